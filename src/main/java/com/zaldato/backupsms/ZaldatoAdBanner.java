/*
 * Shows a promotional image in an ImageView, with the app to promote chosen by a remote controller
 * page. The constructor picks the controller URL for the host app and wires the click listener.
 * execute() then fetches that page on a background thread, where setTargetLinks fills in the store
 * link and image URL from the reply. onPostExecute loads the image as a GIF only when the fetch
 * reported success. A tap opens the store link and starts an AdmobAsync with the package name, a
 * label and the promoted package id.
 */
package com.zaldato.backupsms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZaldatoAdBanner extends AsyncTask<Object, Object, Boolean> {
    private Context mContext;
    /**
     * mLink and mLinkImageSource stay null until setTargetLinks matches a keyword;
     * mLinkControllerPage is fixed by the constructor's switch.
     */
    private String mLinkControllerPage, mLinkImageSource, mLink;
    private ImageView mImageview;
    private View.OnClickListener listener;

    /**
     * Identifies the app hosting the banner; it selects the controller page and is embedded in the
     * label sent on click.
     */
    enum ZaldatoApp {
        MYPHONEBACKUP,
        BACKUPSMS,
        PDFREADER,
        PERCENTAGECALCULATOR
    }

    /**
     * Must run before execute(); the listener is attached at once, while the image appears later
     * only if the background fetch succeeds.
     */
    public ZaldatoAdBanner(Context context, final ZaldatoApp source, ImageView imageview) {

        mContext = context;
        mImageview = imageview;
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mLink is set only after a successful controller response, so a tap before that
                // does nothing.
                if (mLink == null) {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
                mContext.startActivity(i);

                // the package id follows the fixed Play Store prefix
                AdmobAsync admobAsync = new AdmobAsync(mContext);
                // Cutting at index 46 leaves only the id, e.g. "com.zaldato.pdfreader" from the
                // pdfreader link, so every mLink must keep that exact 46-character prefix.
                admobAsync.execute(mContext.getPackageName(), "Banner from " + source.toString(), mLink.substring(46));

            }
        };
        mImageview.setOnClickListener(listener);


        // Each of the four constants maps to a different controller page URL.
        switch (source) {
            case MYPHONEBACKUP:
                mLinkControllerPage = "https://adserver.example/ads/control-pages/mpb.php";
                break;
            case BACKUPSMS:
                mLinkControllerPage = "https://adserver.example/ads/control-pages/bsms.php";
                break;
            case PDFREADER:
                mLinkControllerPage = "https://adserver.example/ads/control-pages/pdfread.php";
                break;
            case PERCENTAGECALCULATOR:
                mLinkControllerPage = "https://adserver.example/ads/control-pages/perccalc.php";
                break;
        }

    }

    /**
     * Holds the last controller reply; it is written on the background thread by ApproveHandler.
     */
    String strResponse = "";

    @Override
    protected Boolean doInBackground(Object... params) {
        Boolean serverResponse;
        try {
            ApproveHandler approveHandler = new ApproveHandler();
            Log.e("zox mControllerPage: ", mLinkControllerPage);
            serverResponse = approveHandler.getServerResponse(mLinkControllerPage);
        } catch (Exception e) {
            serverResponse = false;
        }
        return serverResponse;
    }

    @Override
    protected void onPostExecute(Boolean b) {

        // True means the reply lacked "default" and setTargetLinks ran; the image URL it chose is
        // loaded as an animated GIF.
        if (b) {
            Glide.with(mContext).load(mLinkImageSource).asGif().into(mImageview);

        }

        Log.e("zox in async: ", String.valueOf(b));
    }

    private class ApproveHandler {

        /**
         * Reads the whole body only for HTTP 200, joining lines without separators; any other
         * status code disconnects and returns false. A body containing "default" means there is
         * nothing to promote: "default" returns false, while "pdfreader" stores the pdfreader
         * links and returns true.
         */
        public Boolean getServerResponse(String URL_controller) throws IOException {

            URL obj = new URL(URL_controller);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setRequestMethod("GET");
            int responseCode = con.getResponseCode();
            System.out.println("Response Code :: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                    con.disconnect();
                }
                Log.e("zox in async response: ", response.toString());
                strResponse = response.toString();
                Log.e("zox response string: ", strResponse);

                if (strResponse.contains("default")) {
                    return false;
                } else {
                    setTargetLinks(strResponse);
                    return true;
                }
            } else {
                con.disconnect();
                return false;
            }
        }

    }

    /**
     * Tests keywords in a fixed order and takes the first match, so a reply containing both
     * "backupsms" and "pdfreader" selects backupsms. If nothing matches, the previous links stay
     * as they were, which is null on a fresh banner.
     */
    public void setTargetLinks(String responseApp) {
        // pick the advertised app from the controller page's response
        if (responseApp.contains("myphonebackup")) {
            mLink = "https://play.google.com/store/apps/details?id=com.zaldato.myphonebackup";
            mLinkImageSource = "https://adserver.example/ads/myphonebackup/imagead.gif";
        } else if (responseApp.contains("backupsms")) {
            mLink = "https://play.google.com/store/apps/details?id=com.zaldato.backupsms";
            mLinkImageSource = "https://adserver.example/ads/backupsms/imagead.gif";
        } else if (responseApp.contains("pdfreader")) {
            mLink = "https://play.google.com/store/apps/details?id=com.zaldato.pdfreader";
            mLinkImageSource = "https://adserver.example/ads/pdfreader/imagead50.gif";
        } else if (responseApp.contains("percentagecalculator")) {
            mLink = "https://play.google.com/store/apps/details?id=com.zaldato.percentagecalculator";
            mLinkImageSource = "https://adserver.example/ads/perccalc/imagead.gif";
        } else if (responseApp.contains("relaxvideoloop")) {
            mLink = "https://play.google.com/store/apps/details?id=com.zaldato.relaxvidloop";
            mLinkImageSource = "https://adserver.example/ads/relaxvideoloop/imagead.gif";
        } else if (responseApp.contains("bmicalc")) {
            mLink = "https://play.google.com/store/apps/details?id=com.zaldato.bmicalculator";
            mLinkImageSource = "https://adserver.example/ads/bmicalc/imagead.gif";
        } else if (responseApp.contains("livewp")) {
            mLink = "https://play.google.com/store/apps/details?id=com.zaldato.livewallpapershd";
            mLinkImageSource = "https://adserver.example/ads/livewp/imagead.gif";
        }

        Log.e("zox mLink: ", mLink);
        Log.e("zox mLinkImageSource: ", mLinkImageSource);

    }
}
