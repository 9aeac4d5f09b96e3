/*
 * Drives SMS backup and restore from one screen and manages the default SMS app switch around a
 * restore. Export runs ExportDatabaseToCSV and shows a preloaded interstitial ad when it finishes.
 * Restore first shows a notice, then either asks the system to make this app the default SMS
 * handler (request code 1) or, if it already is, opens MyCSVFileReader's file dialog;
 * onActivityResult continues the restore only after confirming the switch took effect. The backup
 * folder comes from FileChooser (REQUEST_PATH), is saved in the "Settings" preferences and is
 * shown with the file name in tv.
 */
package com.zaldato.backupsms;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Telephony;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Backup and restore screen. It backs up SMS to a CSV file, restores SMS from a CSV file while
 * this app is temporarily the default SMS app, and links the other backup kinds to a store page.
 */
public class BackupRestoreActivity extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Request code for FileChooser; kept apart from the literal 1 used for the default SMS app
	 * change so onActivityResult can tell the two results apart.
	 */
	private static final int REQUEST_PATH = 101;
	/**
	 * Static so the package recorded before the switch outlives this activity instance;
	 * restoreDefaultSmsApp hands it back to the system.
	 */
	public static String defaultSmsApp;
	String fpath;
	/**
	 * Fixed when the activity is created, with the quoted parts kept literal: a creation time of
	 * 14:05 gives a name ending in "-14-05.csv", and reopening within the same minute gives the
	 * same name.
	 */
	String fname = new SimpleDateFormat("'BackupSMS-'yyyy-MM-dd-HH-mm'.csv'").format(Calendar.getInstance().getTime());
	TextView tv;
	private AdView mAdView;
    private InterstitialAd mInterstitialAd;
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_restore);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);

		// Records the current default SMS app before any switch, so it can be restored afterwards.
		// Created again while this app is the default, it keeps the app recorded before.
		if (defaultSmsApp == null || !getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
			defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
		}
		
		tv = (TextView)findViewById(R.id.tv_path);
		
		// Public Downloads folder, used only as the fallback when nothing is saved under
		// "backupFileFolder".
		fpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		
		// Shows the saved folder, or Downloads, joined to fname with the platform separator.
		tv.setText(prefs.getString("backupFileFolder", fpath) + File.separator + fname);
		
		Button btnChoosePath = (Button)findViewById(R.id.btnChangePath);
		btnChoosePath.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(BackupRestoreActivity.this, FileChooser.class);
		        startActivityForResult(intent, REQUEST_PATH);
			}
		});
		Button btnContacts = (Button)findViewById(R.id.btnContacts);
		btnContacts.setOnClickListener(this);
		Button btnCalls = (Button)findViewById(R.id.btnCalls);
		btnCalls.setOnClickListener(this);
		Button btnPictures = (Button)findViewById(R.id.btnPictures);
		btnPictures.setOnClickListener(this);
		Button btnApps = (Button)findViewById(R.id.btnApps);
		btnApps.setOnClickListener(this);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mAdView = (AdView)findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();

		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLeftApplication() {
				// When a banner tap leaves the app, AdmobAsync is started with this package name,
				// a label for the banner and its ad unit id, and then the banner view is
				// destroyed.
				AdmobAsync admobAsync = new AdmobAsync(BackupRestoreActivity.this);
				admobAsync.execute(new String[]{getPackageName(), "BackupSmsBanner","YOUR_BANNER_AD_UNIT_ID"});
				if (mAdView != null) { mAdView.destroy(); }
			}
		});

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        // The interstitial is requested here, once, so it may already be loaded by the time an
        // export finishes and showInterstitial runs.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        loadInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                AdmobAsync admobAsync = new AdmobAsync(BackupRestoreActivity.this);
                admobAsync.execute(new String[]{getPackageName(), "BackupSmsInterstitial","YOUR_INTERSTITIAL_AD_UNIT_ID"});

            }
        });
		getPerms();
	}

	private void getPerms(){
		String[] PERMISSIONS = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_SMS
		};
		PermissionHandler permissionHandler = new PermissionHandler() {
			@Override
			public void onGranted() {
			}
			@Override
			public void onDenied(Context context, ArrayList<String> deniedPermissions) {
				// A denial or a fresh block re-runs the whole check, so the permission prompt
				// comes back each time.
				getPerms();
			}
			@Override
			public boolean onBlocked(Context context, ArrayList<String> blockedList) {
				return false;
			}
			@Override
			public void onJustBlocked(Context context, ArrayList<String> justBlockedList, ArrayList<String> deniedPermissions) {
				getPerms();
			}
		};

		Permissions.check(this, PERMISSIONS, getString(R.string.strPleaseAcceptAllPermissions), new Permissions.Options()
				.setSettingsDialogTitle(getString(R.string.strWarning)).setRationaleDialogTitle(getString(R.string.strInfo)), permissionHandler);
	}

	public void exportSMS(View view){
        // Anonymous subclass so the interstitial is shown only after the export task reports back;
        // super.onPostExecute runs first, keeping the base task's behaviour.
        ExportDatabaseToCSV exportDatabaseToCSV = new ExportDatabaseToCSV(this) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                showInterstitial();
            }
        };
        exportDatabaseToCSV.execute();
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void importSMS(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Important Notice");
		builder.setMessage("During SMS restore process you must accept TEMPORARY change of default SMS handling application and allow that app to be Backup SMS in order to successfully restore. Immediately after restore finishes, you will be offered to revert default app to your usual SMS application");
		builder.setPositiveButton("GOT IT", new DialogInterface.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        String myPackageName = getPackageName();
		        // The system change-default prompt is needed only when this app is not already the
		        // default; otherwise the restore goes straight to the file dialog.
		        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(BackupRestoreActivity.this))) {
		            Intent intent =
		                    new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
		                    myPackageName);
		            // Request code 1 routes the user's answer to the first branch of
		            // onActivityResult.
		            startActivityForResult(intent, 1);
		        } else {
		        	MyCSVFileReader.openDialogToReadCSV(BackupRestoreActivity.this, BackupRestoreActivity.this);
		        }
		        dialog.dismiss();
			}
		});
		builder.setNegativeButton("DISAGREE", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1){
			// RESULT_OK alone is not relied on: the default package is read again and the file
			// dialog opens only if this app really became the SMS handler. If the user refuses,
			// nothing further happens.
			if (resultCode == Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            // Make sure this app is now the default SMS app
	            String myPackageName = getPackageName();
	            if (myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
	            	MyCSVFileReader.openDialogToReadCSV(BackupRestoreActivity.this, BackupRestoreActivity.this);
	            }
	        }
		}else if (requestCode == REQUEST_PATH){
			if (resultCode == Activity.RESULT_OK){
				// FileChooser returns the chosen folder in the "backupFileFolder" extra; it
				// replaces fpath and the shown path.
				fpath = data.getStringExtra("backupFileFolder");
                tv.setText(fpath +  File.separator + fname);

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the folder is stored before this returns and
                // the next onCreate shows it instead of Downloads.
                prefs.edit().putString("backupFileFolder", fpath).commit();
			}
		}
    }
	public void restoreDefaultSmsApp() {
		// Asks the system to make the package recorded in defaultSmsApp the default SMS app again;
		// the switch happens only if the user accepts the system prompt.
		Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsApp);
        startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// These four backup kinds are not handled in this app; each button only offers to install
		// another app through confirmInstall, and other view ids do nothing.
		switch (v.getId()){
			case R.id.btnContacts:
				confirmInstall(getString(R.string.strContactsBackupRestore));
				break;
			case R.id.btnCalls:
				confirmInstall(getString(R.string.strCallListBackupRestore));
				break;
			case R.id.btnPictures:
				confirmInstall(getString(R.string.strPicturesBackup));
				break;
			case R.id.btnApps:
				confirmInstall(getString(R.string.strAppBackupRestore));
				break;
		}
	}

	private void confirmInstall(String functionality){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.strConfirmInstall);
		// The prefix string, feature name and suffix string are joined with no added spaces, so
		// any spacing must come from the string resources.
		builder.setMessage(getString(R.string.strInstallApp) + functionality + getString(R.string.strFunctionality));
		builder.setPositiveButton(R.string.strYes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every feature leads to the same store page, whichever button opened the dialog.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.myphonebackup"));
				startActivity(i);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.strNo, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    private void loadInterstitial() {
        // Skips a new request while one is in flight or an ad is already waiting, so repeated
        // calls do not stack requests.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

    }
    private void showInterstitial() {
        // Shows nothing if the ad has not loaded yet, so a quick export finishes without an ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before attaching, so resources
        // are read from the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
