/*
 * Drives the app's promotional screens through Robolectric: the terms dialog, the About list of
 * store links, the share and rate prompts on back, the rate prompt at launch and the ad banner's
 * target link. Before each test, the shared phone set-up runs and the "Settings" preferences are
 * prepared. Each test then writes preference keys to choose which prompt the next launch() shows.
 * Shown dialogs are read back with ShadowDialog.getLatestDialog(). Started screens are read from
 * the shadow's next started intent and built by hand with that intent, so each test follows a flow
 * one screen at a time.
 */
package com.zaldato.backupsms;

import static com.zaldato.backupsms.Phone.clickItem;
import static com.zaldato.backupsms.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MarketingTest {
    /**
     * The app's "Settings" preferences; commit() writes synchronously, so values are in place
     * before the next launch() reads them.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Phone.setUp();
        prefs = Phone.app().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Marks the terms as already accepted so they do not cover other dialogs;
        // termsDialogComesBackUntilAccepted removes this key to bring them back.
        prefs.edit().putBoolean("firstTime", false).commit();
    }

    /**
     * setup() takes a new activity through create, start and resume, so each call shows whatever
     * that launch decides to show.
     */
    static FilterSettingsActivity launch() {
        return Robolectric.buildActivity(FilterSettingsActivity.class).setup().get();
    }

    @Test
    public void termsDialogComesBackUntilAccepted() {
        // With firstTime absent, each launch shows the terms; a second launch giving a different
        // dialog proves an unanswered dialog comes back.
        prefs.edit().remove("firstTime").commit();
        launch();
        Dialog first = ShadowDialog.getLatestDialog();
        launch();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertFalse(terms == first);
        Button accept = terms.findViewById(R.id.btn_continue);
        // Continue stays disabled until the checkbox is ticked.
        assertFalse(accept.isEnabled());
        ((CheckBox) terms.findViewById(R.id.chkAccept)).setChecked(true);
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertFalse(terms.isShowing());
        // Once accepted, a further launch shows no new dialog, so the latest one is still the
        // accepted terms.
        launch();
        assertSame(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backThroughAboutClosesTheMainScreen() {
        FilterSettingsActivity main = launch();
        main.onBackPressed();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A back press on the main screen opens About with fromMenu false, the case where leaving
        // About also closes the main screen.
        assertFalse(intent.getBooleanExtra("fromMenu", true));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        about.onBackPressed();
        // Runs work that the back press posted to the main looper before the finishing checks.
        idle();
        assertTrue(about.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutFromTheMenuOpensStorePagesAndBackReturns() {
        FilterSettingsActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = about.findViewById(R.id.list);
        // Row 3 of the ten rows opens the store page checked below.
        assertEquals(10, list.getCount());
        clickItem(list, 3);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.bmicalculator", shadowOf(about).getNextStartedActivity().getDataString());
        about.onBackPressed();
        idle();
        assertTrue(about.isFinishing());
        // Opened from the menu, About closes alone and the main screen stays.
        assertFalse(main.isFinishing());
    }

    @Test
    public void backShowsTheArmedSharePromptWhoseLaterClosesTheMainScreen() {
        // 25 * 3,600,000 ms = 90,000,000 ms, a last start more than a day ago, which arms the
        // share prompt shown on back.
        prefs.edit().putLong("appLastStarted", System.currentTimeMillis() - 25 * 3600000L).commit();
        FilterSettingsActivity main = launch();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void showMeHowOpensRate5WhoseBackClosesTheMainScreen() {
        // A start count of 1 plus allowRate set to true makes back show the AlertDialog whose
        // positive button starts ActivityRate5.
        prefs.edit().putLong("countAppStarted", 1).commit();
        FilterSettingsActivity main = launch();
        main.allowRate = true;
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ActivityRate5 rate5 = Robolectric.buildActivity(ActivityRate5.class, shadowOf(main).getNextStartedActivity()).setup().get();
        rate5.findViewById(R.id.btn_rate5).performClick();
        assertEquals("market://details?id=com.zaldato.backupsms", shadowOf(rate5).getNextStartedActivity().getDataString());
        rate5.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratePromptShowsOnTheThirdLaunchOnlyADayAfterTheLast() {
        long now = System.currentTimeMillis();
        // The third launch only an hour after the last one must show no dialog.
        prefs.edit().putLong("countAppStarted", 2).putLong("appLastStarted", now - 3600000L).commit();
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The first launch set this process-wide flag; clearing it lets the next launch count a
        // start again.
        ReflectionHelpers.setStaticField(FilterSettingsActivity.class, "valueOfCountAppStartedModified", false);
        // The same count with the last start 25 hours ago does bring the rate dialog; its rate
        // button opens the market page and stores neverRate.
        prefs.edit().putLong("countAppStarted", 2).putLong("appLastStarted", now - 25 * 3600000L).commit();
        FilterSettingsActivity main = launch();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btn_rate5).performClick();
        assertEquals("market://details?id=com.zaldato.backupsms", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("neverRate", false));
    }

    @Test
    public void setTargetLinksPicksTheFirstNamedAppsLinkAndImage() {
        FilterSettingsActivity main = launch();
        ImageView banner = new ImageView(main);
        ZaldatoAdBanner ad = new ZaldatoAdBanner(main, ZaldatoAdBanner.ZaldatoApp.BACKUPSMS, banner);
        // Before the server names an app, a tap has nowhere to go.
        banner.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Of the two names given, the first, pdfreader, selects both the banner image and the
        // store link.
        ad.setTargetLinks("<p>pdfreader bmicalc</p>");
        assertEquals("https://adserver.example/ads/pdfreader/imagead50.gif", ReflectionHelpers.getField(ad, "mLinkImageSource"));
        banner.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.zaldato.pdfreader", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
