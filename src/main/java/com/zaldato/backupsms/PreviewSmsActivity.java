/*
 * Displays text handed over by the launching intent on a read-only preview screen, and closes the
 * screen when the OK button is tapped. The base context is routed through LocaleHelper.onAttach,
 * so the screen uses whatever context that call returns.
 */
package com.zaldato.backupsms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PreviewSmsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_sms);


        TextView tv = findViewById(R.id.text_preview);

        Intent intent = getIntent();
        // A missing "SMSMsgs" extra yields null, which the TextView shows as empty text.
        tv.setText(intent.getStringExtra("SMSMsgs"));

        Button ok = findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    public void dismiss() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(LocaleHelper.onAttach(newBase));

    }
}
