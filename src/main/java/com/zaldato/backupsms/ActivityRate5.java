package com.zaldato.backupsms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Tells how to have the app without ads: rate it with five stars on its store page. Opened from
 * the offer on the way out, so Back closes the main screen too.
 */
public class ActivityRate5 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate5);

        Button btnRate = (Button) findViewById(R.id.btn_rate5);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The store app's own scheme, keyed by this app's package name, so the page always
                // matches the installed app.
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The main screen closes as well when it gets this action, so Back leaves the app instead
        // of returning to it.
        sendBroadcast(new Intent("finish_main_activity"));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every screen wraps its base context this way, so the stored language applies before the
        // layout is inflated.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
