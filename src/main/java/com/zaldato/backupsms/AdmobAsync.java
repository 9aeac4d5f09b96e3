package com.zaldato.backupsms;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs on a background thread: reports to the ad server that the user left the app through an
 * ad. Executed with the package name, the ad's name and the ad unit (or the advertised app's id).
 * Any failure is dropped.
 */
public class AdmobAsync extends AsyncTask<String, Void, Void> {

    /**
     * The context is not kept, because the task never needs one.
     */
    public AdmobAsync(Context context) {
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Each part is URL-encoded, so a space, '&' or '=' in a name cannot split the query.
            // Fewer than three params throw here, and that failure is dropped like the others.
            URL obj = new URL("https://adserver.example/ads/click.php?package=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&ad=" + URLEncoder.encode(params[1], "UTF-8") + "&unit=" + URLEncoder.encode(params[2], "UTF-8"));
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            // getResponseCode is what sends the request. Without it, nothing would be reported.
            Log.e("zox click reported: ", String.valueOf(con.getResponseCode()));
            con.disconnect();
        } catch (Exception e) {
        }
        return null;
    }
}
