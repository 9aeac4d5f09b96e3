/*
 * Builds the main Android screen, which lets the user filter the device's SMS store by
 * conversation, date range and folder, turns the matching messages into one text in a background
 * task, and then previews it, saves it to a file or sends it by email. Each filter change updates
 * the filter fields and calls listSMSs, which queries the SMS provider and hands the cursor to
 * SMSLooper; that task fills SMSMsgs and keeps Preview and Export disabled while it runs. Preview,
 * export and backup/restore go through showInterstitial, with start_after_interstitial recording
 * which action runs once the ad closes or at once if no ad is loaded. Marketing prompts are
 * scheduled from a launch counter and the last exit time kept in the "Settings" preferences, plus
 * static flags that last as long as the class stays loaded.
 */
package com.zaldato.backupsms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FilterSettingsActivity extends AppCompatActivity {
	
	/**
	 * Row positions in the options list, also used as indices into lblBottomText and checkChecked.
	 * The adapter receives its arrays in this row order, so the arrOptions resource, imageId and
	 * checkVisible must follow the same order.
	 */
	final static private int row_conversation = 0;
	final static private int row_date_range = 1;
	final static private int row_sms_type = 2;
	final static private int row_file_type = 3;
	final static private int row_export_options = 4;
	
    /**
     * Values for start_after_interstitial, naming the action that runs after the interstitial
     * closes or when no interstitial could be shown.
     */
    final static private int ad_before_preview = 0;
    final static private int ad_before_export = 1;
    final static private int ad_before_backup_restore = 2;
    /**
     * Static, so the launch counter is raised once while the class stays loaded, even when the
     * language receiver calls recreate() and onCreate runs again.
     */
    private static boolean valueOfCountAppStartedModified = false;
    /**
     * Limits the marketing dialogs to one, across every call of manageMarketingDialogShow, while
     * the class stays loaded.
     */
    private static boolean adShown = false;
    /**
     * Set at launch when more than a day has passed since the last exit and the counter leaves
     * remainder 1 when divided by 3; it makes the back button run the marketing prompts instead of
     * opening AboutActivity.
     */
    private static boolean canShowDialogOnExit = false;
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Set by manageMarketingDialogShow during onCreate; onBackPressed stores its time as the exit
     * time, so that method must have run before any back press.
     */
    Calendar c;
	Button btnPreview, btnExport, btnList;
    private BroadcastReceiver mLangaugeChangedReceiver;
    
    Cursor cur;
    String lblBottomText[], emailSubject;
    /**
     * Only index 0 of fileItems is acted on by showFileTypeDialog; choosing the other entry leaves
     * the dialog open.
     */
    CharSequence items[], fileItems[] = {" Text (*.txt) ", " Comma Delimited (*.csv) (Pro version only) "}, exportItems[];
    AlertDialog chooseSmsFolder, chooseFileType;
    CustomArrayAdapter adapter;
    SharedPreferences prefs;
    private boolean firstTime;
    /**
     * 0 writes a file and 1 sends an email. The value is stored under "exportOption" and also
     * indexes exportItems for the row label, so it must stay within that array.
     */
    int exportOption = 0;
    /**
     * SMS folder to query; showSmsTypeDialog switches it between the whole store and the inbox,
     * sent, outbox and draft folders.
     */
    Uri uriSMS = Uri.parse("content://sms");
    String fpath, emailAddress, fname;
    /**
     * Click counters whose parity decides whether an interstitial goes first. Preview shows the ad
     * on even counts, so the 1st, 3rd and 5th previews are gated; export shows it on odd counts,
     * so the 2nd, 4th and 6th exports are gated.
     */
    private int ad_shown_by_preview = 0;
    private int ad_shown_by_export = 0;
    /**
     * An empty string means the filter is off; getSelection and getArgs pick their branch from
     * which of the three are empty. SMSMsgs holds the text last built by SMSLooper.
     */
    private String fromDate = "", toDate = "", thread_id = "", SMSMsgs = "";
    private AdView mAdView;
    private Menu menu;
    /**
     * True between SMSLooper's onPreExecute and onPostExecute; preview, export and the after-ad
     * actions skip their work while it is set.
     */
    Boolean looping = false;
    /**
     * Checked state per row, passed to the adapter; every change is followed by
     * adapter.notifyDataSetChanged() so the list redraws.
     */
    Boolean[] checkChecked = {false, false, false, false, false};
    ImageView zaldatoAd;
    /**
     * Holds one of the ad_before_* values; it is written just before showInterstitial and read in
     * onAdClosed or in the fallback path of showInterstitial.
     */
    private int start_after_interstitial;
    private InterstitialAd mInterstitialAd;
    /**
     * Set once the back button has run the marketing prompts; the order and share dialog buttons
     * then finish the activity after dismissing.
     */
    boolean fromBackPressed = false;
    /**
     * Result of AsyncApprove; onBackPressed only offers showRate5Offer when it is true.
     */
    boolean allowRate = false;
    Boolean neverShare, neverRate, timeElapsedToShowAd;
    long countAppStarted;

    /**
     * Registered by onBackPressed after it opens the next screen; when a "finish_main_activity"
     * broadcast arrives it unregisters itself and finishes this activity, so this screen closes
     * from elsewhere.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_main_activity")) {
                unregisterReceiver(this);
                finish();
            }
        }
    };
    
    /**
     * Calls the support MenuBuilder's hidden setOptionalIconsVisible through reflection so
     * overflow items show their icons. A missing method is ignored, so the menu still appears
     * without icons; any other reflection failure is rethrown unchecked.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Menu actions mirror the buttons: preview uses the same parity counter and looping check as
     * the Preview button, so both count toward the same ad schedule.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean returnValue = true;
    	Intent i;
        switch (item.getItemId()) {
            case R.id.action_preview:
                // While SMSLooper is still building the text, the click is ignored and the counter
                // is not advanced.
                if (!looping) {
                    if (ad_shown_by_preview % 2 == 0) {
                        start_after_interstitial = ad_before_preview;
                        showInterstitial();
                    } else {
                        i = new Intent(this, PreviewSmsActivity.class);
                        i.putExtra("SMSMsgs", SMSMsgs);
                        startActivity(i);
                    }
                    ad_shown_by_preview++;
                }
                break;
            // Backup/restore is always gated by the interstitial; BackupRestoreActivity opens in
            // onAdClosed, or at once inside showInterstitial when no ad is loaded.
            case R.id.action_restore:
                start_after_interstitial = ad_before_backup_restore;
                showInterstitial();
            	break;
            case R.id.action_settings:
            	i = new Intent(this, GeneralSettingsActivity.class);
                startActivity(i);           	  	
            	break;
            // The market: URI with this app's package name opens its page in the store app.
            case R.id.action_rate_app:
            	i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
            break;
            case R.id.action_remove_banner:
                android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this).create();
                alert.setCancelable(false);
                alert.setMessage(getString(R.string.strClickAdsBanner));
                alert.setButton(getString(R.string.strOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            break;
            case R.id.action_order_pro:
            	getContentResolver().delete(Uri
                        .parse("content://sms/conversations/-1"), null, null);
            	i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://store.eSellerate.net/s.asp?s=YOUR_STORE_ID&Cmd=BUY&SKURefnum=YOUR_PRO_SKU"));
            	startActivity(i);
            	break;
            case R.id.action_contribute_better_translation:
                confirmContributeTramslation();
                break;
            case R.id.action_about:
                i = new Intent(this, AboutActivity.class);
                i.putExtra("fromMenu", true);
                startActivity(i);
                break;
            // Items not handled here, such as the home button, fall through to the default
            // handling, whose result is returned.
            default:
            	returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Order matters: default file name and folder are computed first and then overridden from
     * preferences, the marketing check runs before anything reads c, and the interstitial is
     * created before any click can call showInterstitial.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_settings);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.ic_launcher);

        // Default export folder is the public Downloads directory; a stored "fileFolder" value
        // replaces it below.
        fpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
       
        // The quoted parts of the pattern are literal text, so the default name is the prefix,
        // then year-month-day-hour-minute of launch time, then the .txt suffix.
        SimpleDateFormat format = new SimpleDateFormat("'SMS-Export-'yyyy-MM-dd-HH-mm'.txt'");           
        fname = format.format(Calendar.getInstance().getTime());
        format = new SimpleDateFormat("'Your SMS-s: 'yyyy-MM-dd-HH:mm");
        emailSubject = format.format(Calendar.getInstance().getTime());
        emailAddress = "";
        items = getResources().getStringArray(R.array.arrMessagesFolders);
        exportItems = getResources().getStringArray(R.array.arrExportItems);
        lblBottomText = getResources().getStringArray(R.array.arrLabelBottomText);
        prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Stays true until the user presses Continue in the EULA dialog, which writes false.
        firstTime = prefs.getBoolean("firstTime", true);
        
		if (firstTime) {
			confirmEula();
		}       
        
        // Stored values override the defaults computed above; when a key is absent the default is
        // kept.
        fpath = prefs.getString("fileFolder", fpath);
        fname = prefs.getString("fileName", fname);
        exportOption = prefs.getInt("exportOption", 0);

        // Raises the launch counter and may show the rate or order dialog; it also sets c, which
        // onBackPressed later relies on.
        manageMarketingDialogShow(true);

        // Builds the export row label from the saved option before the adapter is created, so the
        // list opens showing the current choice.
        lblBottomText[row_export_options] = getString(R.string.strSelected) + exportItems[exportOption].toString();

    	btnExport = (Button)findViewById(R.id.btnExport);
    	btnExport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                // The counter advances on every click, including clicks ignored because looping is
                // set, so the ad and no-ad turns simply alternate. Example: counter 0 exports
                // directly, counter 1 shows the ad first, counter 2 exports directly again.
                if (ad_shown_by_export % 2 == 1) {
                    start_after_interstitial = ad_before_export;
                    showInterstitial();
                } else if (!looping) {
                    if (exportOption == 0) {
                        writeFile(fname, SMSMsgs);
                    } else if (exportOption == 1){
                        sendMailBody();
                    } else if (exportOption == 2) {
                    }
                }
                // Counts this click for the parity check above.
                ad_shown_by_export++;
			}
		});
    	
    	Button btnShare = (Button)findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				shareApp();
			}
		});
		
		btnList = (Button)findViewById(R.id.btnList);
    	btnList.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				listSMSs(false);
			}
		});
		
		btnPreview = (Button)findViewById(R.id.btnPreview);
    	btnPreview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                // Preview is ignored while the text is being built, and only then does the counter
                // stay unchanged; the first preview of a session is the gated one.
                if (!looping) {
                    if (ad_shown_by_preview % 2 == 0) {
                        start_after_interstitial = ad_before_preview;
                        showInterstitial();
                    } else {
                        Intent i = new Intent(FilterSettingsActivity.this, PreviewSmsActivity.class);
                        i.putExtra("SMSMsgs", SMSMsgs);
                        startActivity(i);
                    }
                    // counter for ad:
                    ad_shown_by_preview++;
                }
			}
		});
		
		// Recreating the activity reloads every string in the newly chosen language; the static
		// flags survive, so the launch counter is not raised a second time.
		mLangaugeChangedReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
			// reload all the UI components and all their children
			   recreate();

			}
		};
		registerReceiver(mLangaugeChangedReceiver, new IntentFilter("Language.changed"));

		zaldatoAd = (ImageView)findViewById(R.id.ivAd);
		// A false result from the banner task means its own banner could not be used, and the
		// AdMob banner replaces it.
		ZaldatoAdBanner zaldatoAdBanner = new ZaldatoAdBanner(this, ZaldatoAdBanner.ZaldatoApp.BACKUPSMS, zaldatoAd) {
			protected void onPostExecute(Boolean b) {
				super.onPostExecute(b);
				Log.e("zox in main: ", String.valueOf(b));
				if (!b) {
					setAdMobBanner();
				}
			}
		};
		zaldatoAdBanner.execute();

		// Only the result is kept; allowRate decides in onBackPressed whether the rate-for-free
		// offer may appear.
		AsyncApprove asyncApprove = new AsyncApprove() {
			protected void onPostExecute(Boolean b) {
				allowRate = b;
				Log.e("zox in main: ", String.valueOf(b));
			}
		};
		asyncApprove.execute();

		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		// Create the InterstitialAd and set the adUnitId.
		mInterstitialAd = new InterstitialAd(FilterSettingsActivity.this);

		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        loadInterstitial();

        // The listener is attached after the first load starts. On close it first requests the
        // next ad, then runs the action recorded in start_after_interstitial, unless a new message
        // list is being built.
        mInterstitialAd.setAdListener(new AdListener() {
			
			@Override
			public void onAdClosed() {
                if (!looping) {
                    loadInterstitial();
                    if (start_after_interstitial == ad_before_preview) {
                        Intent i = new Intent(FilterSettingsActivity.this, PreviewSmsActivity.class);
                        i.putExtra("SMSMsgs", SMSMsgs);
                        startActivity(i);
                    }
                    if (start_after_interstitial == ad_before_export && !looping) {
                        if (exportOption == 0) {
                            writeFile(fname, SMSMsgs);
                        } else if (exportOption == 1) {
                            sendMailBody();
                        } else if (exportOption == 2) {
                        }
                    }
                    if (start_after_interstitial == ad_before_backup_restore) {
                        Intent i = new Intent(FilterSettingsActivity.this, BackupRestoreActivity.class);
                        startActivity(i);
                    }
                }
			}

			@Override
			public void onAdLeftApplication() {
				AdmobAsync admobAsync = new AdmobAsync(FilterSettingsActivity.this);
				admobAsync.execute(new String[]  {getPackageName(), "BackupSmsInterstitial", "YOUR_INTERSTITIAL_AD_UNIT_ID"});
			}
		});

    	// The five parallel arrays (titles, labels, icons, checkbox visibility, checked state) are
    	// all indexed by the row_* constants; only the conversation and date rows show a checkbox
    	// because only they toggle a filter on and off.
    	String[] options = getResources().getStringArray(R.array.arrOptions);

		Integer[] imageId = {
		        R.drawable.user,
		        R.drawable.calendar,
                R.drawable.message_type,
                R.drawable.file_type,
				R.drawable.export
	    };
		Boolean checkVisible[] = {
				true, true, false, false, false
		};
		    
		adapter = new CustomArrayAdapter(this, options, lblBottomText, imageId, checkVisible, checkChecked);
		ListView list = (ListView)findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id)  {
			  Intent i;
			  // An unchecked conversation row opens the picker (result code 101); a checked one
			  // clears the filter and requeries at once.
			  if(position == row_conversation){
		    		if (!checkChecked[row_conversation]){ // checking
		    			i = new Intent(FilterSettingsActivity.this, ConversationListActivity.class);
			    		startActivityForResult(i, 101);
		    		} else { // unchecking
		    			checkChecked[row_conversation] = false;
		    			thread_id = "";
		    			// The default label is read from resources again because the array entry
		    			// was overwritten with the selected conversation's text.
		    			lblBottomText[row_conversation] = getResources().getStringArray(R.array.arrLabelBottomText)[row_conversation];
		    			adapter.notifyDataSetChanged();
		    			listSMSs(false);
		    		}			    	
		    	}
		   
		    	// Same toggle pattern as the conversation row, using request code 1 and clearing
		    	// both dates so getSelection drops the date condition.
		    	if(position == row_date_range){				    		
		    		if (!checkChecked[row_date_range]) {
		    			i = new Intent(FilterSettingsActivity.this, DateRangeActivity.class);
		    			startActivityForResult(i, 1);
		    		} else { //uncheck
		    			checkChecked[row_date_range] = false;
		    			lblBottomText[row_date_range] = getResources().getStringArray(R.array.arrLabelBottomText)[row_date_range];
		    			adapter.notifyDataSetChanged();
			    		fromDate = ""; // reset also
			    		toDate = "";
		    			listSMSs(false);
		    		}			    	
		    	}

		    	// The other three rows are not toggles; each opens a single-choice dialog.
		    	if(position == row_sms_type){
		    		showSmsTypeDialog();
		    	}

		        if(position == row_file_type){
		            showFileTypeDialog();
		        }

				if(position == row_export_options){
					showExportOptionsDialog();
				}

			}

		});

        // Asks for all three permissions at once whenever any one of them is missing.
        managePermissions();
    }

	/**
	 * Hides the image banner, loads the AdMob banner with the emulator registered as a test
	 * device, and destroys the banner view once the user leaves the app through it.
	 */
	private void setAdMobBanner() {
		zaldatoAd.setVisibility(View.GONE);
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		mAdView = (AdView) findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLeftApplication() {

				AdmobAsync admobAsync = new AdmobAsync(FilterSettingsActivity.this);
				admobAsync.execute(new String[]  {getPackageName(), "BackupSmsBanner", "YOUR_BANNER_AD_UNIT_ID"});

				if (mAdView != null) {
					mAdView.destroy();
				}
			}
		});
	}

    private void managePermissions() {
        if (!checkPermission()) {
            requestPermission();
        }
    }

    /**
     * Returns true only when SMS reading, contacts reading and external storage writing are all
     * granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {

                    boolean smsAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean contactsAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (smsAccepted && contactsAccepted && writeAccepted){
                        Toast.makeText(getApplicationContext(), getString(R.string.strThxForTrust),Toast.LENGTH_LONG).show();
                    }
                    else {

                        // On Android 6.0 and later, when the system says a rationale should be
                        // shown for READ_SMS, the user gets an explanation and OK asks for all
                        // three again; otherwise nothing more is done.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_SMS)) {
                                showMessageOKCancel(getString(R.string.strPleaseAcceptAllPermissions),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{android.Manifest.permission.READ_SMS,
                                                            android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });

                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * Cancel has no listener and only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(FilterSettingsActivity.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.strOk), okListener)
                .setNegativeButton(getString(R.string.strCancel), null)
                .create()
                .show();
    }

	/**
	 * Code 1 comes from DateRangeActivity with the two date bounds and a label text; code 101
	 * comes from ConversationListActivity with a thread_id and label text. Any result other than
	 * RESULT_OK leaves the filters and labels unchanged.
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    super.onActivityResult(requestCode, resultCode, data); 
		 switch(requestCode) { 
		   case (1) : { 
		     if (resultCode == Activity.RESULT_OK) { 
		       fromDate = data.getStringExtra("fromDate");
		       toDate = data.getStringExtra("toDate");
		       lblBottomText[row_date_range] = getString(R.string.strYesDateRange) + data.getStringExtra("dateRangeText");
		       checkChecked[row_date_range] = true;
		       adapter.notifyDataSetChanged();
		       listSMSs(false);
		     } 
		     break; 
		   } 
		   case (101) : {
		     if (resultCode == Activity.RESULT_OK){
                 thread_id = data.getStringExtra("thread_id");
                 lblBottomText[row_conversation] = getString(R.string.strYesConversationWith) + data.getStringExtra("conversationText");
                 checkChecked[row_conversation] = true;
                 adapter.notifyDataSetChanged();
                 listSMSs(false);
             } break;
		   }
		 }    
	}
  	
    /**
     * The count is shown at once from the cursor, while the full text is built afterwards by
     * SMSLooper; results are ordered by thread and then by date. The write parameter is not read.
     */
    public void listSMSs(Boolean write){
		cur = getContentResolver().query(uriSMS, null, getSelection(fromDate, toDate, thread_id), getArgs(fromDate, toDate, thread_id), "thread_id, date");
		// stats:
		String sms = cur.getCount() + getString(R.string.strReportSummarySmsFound);
		// The task takes over the cursor and closes it when it finishes.
		SMSLooper loopy = new SMSLooper();
		loopy.execute(cur);
		TextView textView = (TextView) findViewById(R.id.tvStatus);
		textView.setText(sms);
    }
    
    /**
     * Writes data to fpath/filename as one text file; a toast reports success or failure, and any
     * exception counts as failure.
     */
    public void writeFile(String filename, String data) {
		try {
			File myFile = new File(fpath + "/" +filename);
			// createNewFile leaves an existing file in place, and the FileOutputStream then
			// overwrites its content from the start.
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			try {
				OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
				myOutWriter.append(data);
				myOutWriter.close();
			} finally {
				// Runs even when append or close of the writer throws, so the stream is released
				// before the failure toast.
				fOut.close();
			}
			Toast.makeText(getApplicationContext(), filename + getString(R.string.strSaved),Toast.LENGTH_LONG).show();
		} catch (Exception e) {
				Toast.makeText(getApplicationContext(), filename + getString(R.string.strNotSaved), Toast.LENGTH_LONG).show();
			}
    }
    
    public void sendMailBody(){
    	// Read again on every send, so a changed address in the preferences applies without
    	// recreating this screen.
    	emailAddress = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("emailAddress", "");
    	try  
	    {  
    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
		    emailIntent.setType("plain/text");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress}); 
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		    // The body is only attached when SMSLooper produced some text; otherwise the email has
		    // just recipient and subject.
		    if(!SMSMsgs.equals("")){ emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, SMSMsgs);} 
		    startActivity(Intent.createChooser(emailIntent, getString(R.string.strSendEmail)));	    
    	}  
        catch(Throwable t)  
        {  
            Toast.makeText(this, getString(R.string.strRequestFailedTryAgain) + t.toString(), Toast.LENGTH_LONG).show();  
        }
    }  
    
    /**
     * Formats a millisecond timestamp as month abbreviation, day, year, hours and minutes, using
     * the default time zone and locale.
     */
    public static String millisToDate(long currentTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		Date date = calendar.getTime();
		SimpleDateFormat outputFormat = new SimpleDateFormat("MMM-dd-yyyy HH:mm");
		String finalDate = outputFormat.format(date);
		return finalDate;
	}
    
   /**
    * Picks one of four WHERE clauses from which filters are empty. Example: dates set and
    * thread_id empty gives date >= ? and date <= ?, and getArgs returns {fromDate, toDate} to fill
    * the two placeholders.
    */
   private String getSelection(String fromDate, String toDate, String thread_id){
	   String selection;
	   if (fromDate == "" && toDate == "" && thread_id == ""){
		   selection = null;
	   } else if (thread_id == ""){
			// Both date bounds are always used together; DateRangeActivity supplies both in one
			// result.
			selection = "\"date\">=? and \"date\"<=?";
		} else if (fromDate == "" && toDate == "") {
			selection = "\"thread_id\"=?";
		} else {
			selection = "\"date\">=? AND \"date\"<=? AND \"thread_id\"=?";
		}
		return selection;
   }

	/**
	 * Follows the same four branches in the same order as getSelection, so the number of arguments
	 * always matches the number of ? placeholders.
	 */
	private String[] getArgs( String fromDate, String toDate, String thread_id){
		if (fromDate == "" && toDate == "" && thread_id == ""){
			return null;
		} else if (thread_id == ""){
			return new String[] {fromDate, toDate};
		} else if (fromDate == "" && toDate == ""){
			return new String[] {thread_id};
		} else {
			return new String[] {fromDate, toDate, thread_id};
		}
	}
	
	/**
	 * Copies the dialog window's current attributes and sets width and height to wrap content;
	 * every caller invokes it after show().
	 */
	private static void doKeepDialog(Dialog dialog){
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(dialog.getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    dialog.getWindow().setAttributes(lp);
	}

	/**
	 * The item index maps to the folder URI, so the arrMessagesFolders resource must list its
	 * entries in this order. No item is preselected (-1).
	 */
	public void showSmsTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DBlack);
		builder.setTitle(R.string.strFilterSmsType);
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {		       
		        switch(item){
		        	case 0:
		        		uriSMS = Uri.parse("content://sms");
		        		lblBottomText[row_sms_type] = getString(R.string.strYesFilterSmsType) + items[item].toString();
		        		adapter.notifyDataSetChanged();
		        		break;   
		        	case 1: 			
			    		uriSMS = Uri.parse("content://sms/inbox");
			    		lblBottomText[row_sms_type] = getString(R.string.strYesFilterSmsType) + items[item].toString();
			    		adapter.notifyDataSetChanged();
			    		break;     	
		       	    case 2:
		       	    	uriSMS = Uri.parse("content://sms/sent");
		       	    	lblBottomText[row_sms_type] = getString(R.string.strYesFilterSmsType) + items[item].toString();
		       	    	adapter.notifyDataSetChanged();
		       	    	break;
		       	    case 3:
		       	    	uriSMS = Uri.parse("content://sms/outbox");
		       	    	lblBottomText[row_sms_type] = getString(R.string.strYesFilterSmsType) + items[item].toString();
		       	    	adapter.notifyDataSetChanged();
		       	    	break;
		       	    case 4:
		       	    	uriSMS = Uri.parse("content://sms/draft");
		       	    	lblBottomText[row_sms_type] = getString(R.string.strYesFilterSmsType) + items[item].toString();
		       	    	adapter.notifyDataSetChanged();
		       	    	break;
	        	}		        	
	        	// Requeries with the new folder and the current date and conversation filters,
	        	// then closes the dialog through the stored field.
	        	listSMSs(false);
		        chooseSmsFolder.dismiss();
	    }
	
	});

		chooseSmsFolder = builder.create();	
		chooseSmsFolder.show();
		doKeepDialog(chooseSmsFolder);
	}

    public void showFileTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DBlack);
        builder.setTitle(R.string.strChooseFileType);
        builder.setSingleChoiceItems(fileItems, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch(item){
                    case 0:
                        lblBottomText[row_file_type] = getString(R.string.strYesFilterSmsType) + fileItems[item].toString();
                        adapter.notifyDataSetChanged();
                        chooseFileType.dismiss();
                        break;
                    // Any other file type is ignored and the dialog stays open, so the user must
                    // pick index 0 or close it.
                    default:
                        break;
                }
            }

        });

        chooseFileType = builder.create();
        chooseFileType.show();
        doKeepDialog(chooseFileType);
    }

    /**
     * The current option is preselected. The listener dismisses through chooseFileType, which is
     * reassigned to this dialog right after create, so it holds this dialog by the time the user
     * can click.
     */
    public void showExportOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DBlack);
        builder.setTitle(R.string.strChooseExportOption);
        builder.setSingleChoiceItems(exportItems, exportOption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                switch(item){
                    case 0:
                        exportOption = 0;
                        // The choice is stored before the label update below, so the next launch
                        // restores it in onCreate.
                        chooseFileType.dismiss();
                        break;
                    case 1:
                        exportOption = 1;
                        chooseFileType.dismiss();
                        break;
                    default:
                        break;
                }
                prefs.edit().putInt("exportOption", exportOption).commit();
                lblBottomText[row_export_options] = getString(R.string.strYesFilterSmsType) + exportItems[item].toString();
                adapter.notifyDataSetChanged();
            }

        });

		chooseFileType = builder.create();	
		chooseFileType.show();
		doKeepDialog(chooseFileType);
	}

    /**
     * onPreExecute disables Export and Preview, clears SMSMsgs and sets looping on the UI thread;
     * doInBackground walks the cursor and builds the text; onPostExecute stores it and re-enables
     * the buttons.
     */
    private class SMSLooper extends AsyncTask<Cursor, Integer, String> {

		int curRec, numRec;
		private String SMSs = "";
		/**
		 * Looked up when the task is constructed, which happens on the UI thread inside listSMSs.
		 */
		TextView tv = (TextView) findViewById(R.id.tvStatusPrepare);

		@Override
		protected String doInBackground(Cursor... params) {
			
			final Cursor c = params[0];
			
			numRec = c.getCount(); 
			
				// On cancel the text built so far is returned.
				while(c.moveToNext()) {
					if (isCancelled()) {
						cur.close();
						return SMSs;
					} else {
						curRec = c.getPosition();
						// The loop body only runs after moveToNext found a row, so numRec is at
						// least 1 here. Example: position 250 of 1000 rows publishes 25.
						publishProgress(curRec * 100 / numRec);
						Long d = Long.parseLong(c.getString(c.getColumnIndex("date")));
						String PhoneNumber = c.getString(c.getColumnIndex("address"));
						String fromWho;
						// A type containing "1" is treated as received and the sender's contact
						// name is looked up from the number; every other type is labelled with the
						// string for the user.
						if (c.getString(c.getColumnIndexOrThrow("type")).contains("1")) {
							fromWho = ConversationListActivity.getContactName(FilterSettingsActivity.this,PhoneNumber);
						} else {
							fromWho = getString(R.string.strMessageMe);
						}
                        // Each message adds a date line, the correspondent and the body, followed
                        // by a blank line.
                        SMSs +=  getString(R.string.strMessageDateOn)+ mToDate(d) + getString(R.string.strMessageCorrespondentSenderFrom)+
                                fromWho + " Message : \n"+ c.getString(cur.getColumnIndex("body")) +"\n\n";	
					}
				} 

			c.close();
			return SMSs;
		}

		/**
		 * Same as millisToDate, with " At: " as literal text between the date and the time.
		 */
		String mToDate(long currentTime) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currentTime);
			Date date = calendar.getTime();
			SimpleDateFormat outputFormat = new SimpleDateFormat("MMM-dd-yyyy ' At: 'HH:mm");
			String finalDate = outputFormat.format(date);
			return finalDate;
		}
		
		/**
		 * Publishes the text for preview and export and clears the progress line.
		 */
		@Override
		protected void onPostExecute(String result) {
			SMSMsgs = result;
			looping = false;
			tv.setText("");
			btnExport.setEnabled(true);
			btnPreview.setEnabled(true);
         }
		
		@Override
		 protected void onPreExecute () {
			 btnExport.setEnabled(false);
			 btnPreview.setEnabled(false);
			 SMSMsgs = "";
			 looping = true;
		 }

		@Override
		protected void onProgressUpdate(Integer... values) {
			tv.setText(getString(R.string.strPreparingSelection)+values[0]+" %");
		}  
     }

	/**
	 * Requests a new ad only when none is loading or loaded, so at most one request is
	 * outstanding.
	 */
	private void loadInterstitial() {
		// Load the interstitial ad.
        // Check the loading state (isLoading) and the loaded state (isLoaded) to ensure that only one ad is requested
        // and loaded at a time.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
	}

	/**
	 * When no ad is ready, the gated action runs at once so the user is never blocked.
	 */
	private void showInterstitial() {
		// When an ad is shown, the gated action waits for onAdClosed instead of running here.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
            if (start_after_interstitial == ad_before_preview) {
                Intent i = new Intent(FilterSettingsActivity.this, PreviewSmsActivity.class);
                i.putExtra("SMSMsgs", SMSMsgs);
                startActivity(i);
            }
            if (start_after_interstitial == ad_before_export) {
                if (exportOption == 0) {
                    writeFile(fname, SMSMsgs);
                } else if (exportOption == 1) {
                    sendMailBody();
                }
            }
            if (start_after_interstitial == ad_before_backup_restore) {
                Intent i = new Intent(FilterSettingsActivity.this, BackupRestoreActivity.class);
                startActivity(i);
            }
		}
	}

    /**
     * The banner is paused before the activity pauses and resumed only after it has resumed.
     */
    @Override
	public void onPause() {
    	if (mAdView != null) {
    	    mAdView.pause();
    	  }
		
		super.onPause();
	}
	
	@Override
	public void onResume() {

		super.onResume();
		if (mAdView != null) {
    	    mAdView.resume();
    	  }
	}
	
	/**
	 * The banner is destroyed first. Unregistering a receiver that is not registered throws, so
	 * both unregister calls swallow exceptions.
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
    	    mAdView.destroy();
    	}
		
		super.onDestroy();
		if (mLangaugeChangedReceiver != null) {
    		try {
    			unregisterReceiver(mLangaugeChangedReceiver);
    			mLangaugeChangedReceiver = null;
    		} catch (Exception e) {
    		}
        }
		// The finish receiver is still registered when the screen closes without its broadcast.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
	}

    // ================= MARKETING ===========================================

    private void shareApp() {
        try {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String sAux = getString(R.string.strThisAppCanBeUseful);
            sAux = sAux + "https://play.google.com/store/apps/details?id=com.zaldato.backupsms \n\n";
            i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, getString(R.string.strShareLink)));
        } catch (Exception e)
        {
        }
    }

    /**
     * Raises the launch counter once while the class stays loaded and decides which single
     * marketing dialog, if any, appears. On start the rate dialog needs remainder 0 of 3 and the
     * order dialog remainder 2 of 12; on exit the share dialog needs only the one-day rule.
     * Example: count 12 after a day away shows the rate dialog, while count 14 shows the order
     * dialog.
     */
    private void manageMarketingDialogShow(boolean onStart){
        neverRate = prefs.getBoolean("neverRate", false);
        neverShare = prefs.getBoolean("neverShare", false);
        timeElapsedToShowAd = prefs.getBoolean("timeElapsedToShowAd", false);
        countAppStarted = prefs.getLong("countAppStarted", 0);
        c = Calendar.getInstance();
        long appLastStarted = prefs.getLong("appLastStarted", c.getTimeInMillis());

        // The in-memory flag is set only when the commit succeeds.
        if (!valueOfCountAppStartedModified) {
            if (prefs.edit().putLong("countAppStarted", ++countAppStarted).commit()) {
                valueOfCountAppStartedModified = true;
            }
        }

        // Prompts are eligible only if the last exit recorded by onBackPressed is more than a day
        // old. On first run the stored value defaults to now, so the difference is near zero.
        if ((c.getTimeInMillis() - appLastStarted) > DateUtils.DAY_IN_MILLIS) { // more than 1 day old?
            timeElapsedToShowAd = true;
            // Remainder 1 of 3 marks this launch for the exit prompt, e.g. counts 4, 7 and 10.
            if ((countAppStarted % 3) == 1) {
                canShowDialogOnExit = true;
            }
        };

        // onStart is true only from onCreate, so rate and order can only appear at launch, and
        // adShown keeps it to one dialog.
        if (!neverRate && timeElapsedToShowAd && ((countAppStarted % 3) == 0) && onStart && !adShown){
            //From time to time, stop more than 1 day:
            showDialogRateDark();
            adShown = true;
        }

        // No "never" flag is checked for the order dialog; the modulus 12 makes it appear less
        // often than the rate dialog.
        if (timeElapsedToShowAd && ((countAppStarted % 12) == 2) && onStart && !adShown){
            // From time to time, stop more than 1 day:
            // ORDER appears rarely
            showDialogOrderDark();
            adShown = true;
        }

        // Only the back-button call passes onStart false, so this branch is the exit prompt.
        if (!neverShare && timeElapsedToShowAd && !onStart && !adShown){
            // From time to time, stop more than 1 day:
            showDialogShareDark();
            adShown = true;
        }

        // Writes the counter again, whether or not the guarded increment above ran.
        prefs.edit().putLong("countAppStarted", countAppStarted).commit();

        final String TAG = "mrk";
        Log.d(TAG, String.valueOf(countAppStarted));
    }

    /**
     * Checks neverRate again before building the dialog.
     */
    public void showDialogRateDark(){
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("neverRate", false)){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rate_dark);
            Button btnNever = (Button) dialog.findViewById(R.id.btn_never);
            Button btnLater = (Button) dialog.findViewById(R.id.btn_later);
            Button btnRate5 = (Button) dialog.findViewById(R.id.btn_rate5);

            // Never and Rate both set neverRate, so the dialog does not return; Later only closes
            // it, so a later eligible launch asks again.
            btnNever.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("neverRate", true).commit();
                    dialog.dismiss();
                }
            });

            btnLater.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          dialog.dismiss();
                                      }
                                  }
            );

            btnRate5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(i);
                    prefs.edit().putBoolean("neverRate", true).commit();
                    dialog.dismiss();
                }
            });

            dialog.show();
            doKeepDialog(dialog);
        }
    }

    /**
     * The order dialog has no way to turn it off permanently.
     */
    public void showDialogOrderDark(){
        // never from user in dialog...
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_dark);
        Button btnLater = (Button) dialog.findViewById(R.id.btn_later);
        Button btnShare = (Button) dialog.findViewById(R.id.btn_order);

        // After a back press, Later also finishes the activity, because onBackPressed did not.
        btnLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (fromBackPressed) {
                        finish();
                    }
                }
            }
        );

        // Opens the purchase page in a browser and leaves the dialog open.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://store.eSellerate.net/s.asp?s=YOUR_STORE_ID&Cmd=BUY&SKURefnum=YOUR_ORDER_SKU"));
                startActivity(i);
            }
        });

        dialog.show();
        doKeepDialog(dialog);
    }

    /**
     * Same layout as the rate dialog; the third button shares the app instead of rating it.
     */
    public void showDialogShareDark(){
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("neverShare", false)){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_share_dark);

            Button btnNever = (Button) dialog.findViewById(R.id.btn_never);
            Button btnLater = (Button) dialog.findViewById(R.id.btn_later);
            Button btnShare = (Button) dialog.findViewById(R.id.btn_rate5);

            // Every button finishes the activity when the dialog came from the back button.
            // fromBackPressed is read at click time, so it is already true even though
            // onBackPressed sets it after the dialog opens.
            btnNever.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("neverShare", true).commit();
                    dialog.dismiss();
                    if (fromBackPressed) {
                        finish();
                    }
                }
            });

            btnLater.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                      if (fromBackPressed) {
                          finish();
                      }
                  }
              }
            );

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareApp();
                    prefs.edit().putBoolean("neverShare", true).commit();
                    dialog.dismiss();
                    if (fromBackPressed) {
                        finish();
                    }
                }
            });

            dialog.show();
            doKeepDialog(dialog);
        }
    }

    /**
     * YES opens the translation email and NO only closes the dialog.
     */
    private void confirmContributeTramslation() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Offer translation help?");
        builder.setMessage("We can offer ad-free app version free of charge,\nand optional credits on our site.\nAre you sure you want to help?\n(please do not apply if you are paid translation service)");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // positive
                sendMailTranslate();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills a fixed recipient, subject and body, and lets the user pick the email app; a failure
     * is reported in a toast.
     */
    private void sendMailTranslate(){
        try
        {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "translations@company.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Backup SMS Translation");
            String text = "I would like to translate Backup SMS to language: (please specify)\n" +
                    "Please send me needed files and instructions.";
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(emailIntent, getString(R.string.strSendEmail)));
        }
        catch(Throwable t)
        {
            Toast.makeText(this, getString(R.string.strRequestFailedTryAgain) + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user leaves it only through Continue.
     */
    public void confirmEula() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tos_dark);
        dialog.setCancelable(false);
        CheckBox chkAccept = (CheckBox) dialog.findViewById(R.id.chkAccept);
        final Button btnContinue = (Button) dialog.findViewById(R.id.btn_continue);

        // Continue is enabled only while the checkbox is checked.
        chkAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnContinue.setEnabled(true);
                } else {
                    btnContinue.setEnabled(false);
                }
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // apply() writes in the background; firstTime false keeps the dialog from showing
                // again on later launches.
                prefs.edit().putBoolean("firstTime", false).apply();
            }
        });

        dialog.show();
        doKeepDialog(dialog);
    }

    /**
     * Both buttons open another screen; "No, thanks" opens AboutActivity with fromMenu false, the
     * same as the plain back path.
     */
    private void showRate5Offer() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Remove ads for free?");
        builder.setMessage("Would you like to have app free of ads, free of charge?");
        builder.setPositiveButton("Show me how", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(FilterSettingsActivity.this, ActivityRate5.class);
                startActivity(i);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(FilterSettingsActivity.this, AboutActivity.class);
                i.putExtra("fromMenu", false);
                startActivity(i);
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The default back handling is not called. When the exit prompt is due, the share dialog's
     * buttons finish the activity; otherwise another screen is opened and the finish receiver is
     * registered so that screen can close this one.
     */
    @Override
    public void onBackPressed() {
        // Passing false makes only the share prompt eligible.
        if (canShowDialogOnExit){
            manageMarketingDialogShow(false);
            fromBackPressed = true; // used in marketing dialogs
            final String TAG = "mrk";
            Log.d(TAG, "back");
            Log.d(TAG, String.valueOf(canShowDialogOnExit));
            Log.d("mrk count", String.valueOf(countAppStarted));
        } else {
            // Uses the stored counter: remainder 2 of 5 (counts 2, 7, 12) shows the offer, but
            // only when AsyncApprove returned true.
            if ((prefs.getLong("countAppStarted", 0) % 5) == 2 && allowRate) {
                // From time to time:
                showRate5Offer();
            } else {
                Intent i = new Intent(this, AboutActivity.class);
                i.putExtra("fromMenu", false);
                startActivity(i);
            }
            // Registered on this path only, since it is the one that opens another screen.
            registerReceiver(broadcastReceiver, new IntentFilter("finish_main_activity"));
        }
        // Stores the exit time that the next launch compares against for the one-day rule. It uses
        // the instant captured in manageMarketingDialogShow, not the current time. It is stored
        // last, so that the share prompt above still compares against the previous exit.
        prefs.edit().putLong("appLastStarted", c.getTimeInMillis()).commit();
    }

    // ================= END MARKETING ==========================================

    @Override
	protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleHelper.onAttach becomes the base context, so every string
        // and resource this screen loads goes through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}
}
