package com.zaldato.backupsms;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs on a background thread: asks the ad server's control page whether the "Remove ads for
 * free?" offer may show. True only for HTTP 200 with a body that says "approved"; any failure is
 * false.
 */
public class AsyncApprove extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("https://adserver.example/ads/control-pages/bsmsrate.php").openConnection();
            con.setRequestMethod("GET");
            try {
                // Any answer but 200 is false, and its body is never read.
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer response = new StringBuffer();
                String inputLine;
                try {
                    // The lines are joined without separators. contains then matches "approved"
                    // anywhere in the body.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }
                return response.toString().contains("approved");
            } finally {
                // This runs on every path inside, including the early false and a failed read.
                con.disconnect();
            }
        } catch (Exception e) {
            // A network or read failure reads as not approved, so the offer stays hidden.
            return false;
        }
    }
}
