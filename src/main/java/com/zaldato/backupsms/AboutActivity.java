/*
 * Shows a list of ten other apps, each row built by CustomArrayAdapter from an icon, caption and
 * tagline, and opens the matching store page when a row is tapped. onCreate builds parallel arrays
 * that share one index, so a row position selects the caption, tagline, icon and link together.
 * onBackPressed depends on the "fromMenu" extra read in onCreate: when opened from a menu it
 * behaves as a normal back press, otherwise it broadcasts "finish_main_activity" before closing
 * itself.
 */
package com.zaldato.backupsms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class AboutActivity extends AppCompatActivity {

    CustomArrayAdapter adapter;
    /**
     * Set from the launching intent's "fromMenu" extra; it stays false when the extra is absent,
     * which sends back presses down the broadcast path.
     */
    Boolean fromMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Intent myIntent = getIntent();
        Bundle extras = myIntent.getExtras();
        fromMenu = extras.getBoolean("fromMenu", false);

        // The adapter takes its row count from captions, so these six arrays must stay in the same
        // order and be at least as long; adding an app means adding one entry to each of them.
        final String[] lblBottomText = new String[]{
                "Backup/restore your contacts, messages, calls and more...",
                "Display, read, bookmark and share all your PDF files.",
                "Your instant what percentage counselor",
                "BMI Calculator With Multiple Themes and Formulas",
                "Growing collection of cool live wallpapers HD",
                "Swipe your badge, start your prank",
                "Loop your favorite video scenes",
                "Mix effects over your favorite music",
                "Judge without too many words!",
                "Your sleek, fine, golden calculator"
        };
        final String[] captions = new String[]{
                "My Phone Backup",
                "Sample PDF Reader",
                "Percentage Calculator",
                "BMI Calculator",
                "Live Wallpapers HD",
                "Badge Maker",
                "RelaX Video Looper",
                "Sound Effects Hero",
                "Yellow Card",
                "Trump-U-Lator"

        };
        final String[] urls = new String[]{
                "https://play.google.com/store/apps/details?id=com.example.myphonebackup",
                "https://play.google.com/store/apps/details?id=com.example.pdfreader",
                "https://play.google.com/store/apps/details?id=com.example.percentagecalculator",
                "https://play.google.com/store/apps/details?id=com.example.bmicalculator",
                "https://play.google.com/store/apps/details?id=com.example.livewallpapershd",
                "https://play.google.com/store/apps/details?id=com.example.badgemaker",
                "https://play.google.com/store/apps/details?id=com.example.relaxvidloop",
                "https://play.google.com/store/apps/details?id=com.example.soundeffectshero",
                "https://play.google.com/store/apps/details?id=example.com.yellowcard",
                "https://play.google.com/store/apps/details?id=com.example.trumpulator"
        };
        // All false, so the adapter never makes a row's checkbox visible and draws each one with
        // the unchecked image.
        final Boolean[] checkVisible = new Boolean[]{false,false,false,false,false,false, false, false, false, false};
        final Boolean[] checkChecked = new Boolean[]{false,false,false,false,false,false, false, false, false, false};
        final Integer[] imageId = new Integer[]{
                R.drawable.my_phone_backup,
                R.drawable.pdf_read72,
                R.drawable.perc72,
                R.drawable.bmi_calc,
                R.drawable.live_wp72,
                R.drawable.badgemk,
                R.drawable.relax,
                R.drawable.hero,
                R.drawable.yellow_card,
                R.drawable.trump
        };

        adapter = new CustomArrayAdapter(this, captions, lblBottomText, imageId, checkVisible, checkChecked);

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes urls in the same order as captions, so tapping the third row
                // opens the third link; ACTION_VIEW hands the link to whatever app handles it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urls[position]));
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (fromMenu) {
            super.onBackPressed();
        } else {
            // Used only when the screen was not opened from a menu; the broadcast goes out before
            // finish() so a receiver registered for this action hears of it while this screen
            // closes.
            Intent intent = new Intent("finish_main_activity");
            sendBroadcast(intent);
            finish();
        }
    }
}
