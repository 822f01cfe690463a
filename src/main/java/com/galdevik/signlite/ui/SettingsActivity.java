/*
 * Builds the settings screen from R.xml.preferences and starts and binds the background service,
 * so toggling quick start can move the service in or out of the foreground at once. The base
 * version gets an extra upgrade entry. While DSR is on, the dial-mode list is disabled. Other
 * entries share the app by email or SMS, open the app page, help or about screens, or show a color
 * picker whose choice is stored as the gesture color. The service binding is released in
 * onDestroy.
 */
package com.galdevik.signlite.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.galdevik.signlite.R;
import com.galdevik.signlite.SignApplication;
import com.galdevik.signlite.SignService;
import com.galdevik.signlite.SignSharedPrefs;

public class SettingsActivity extends PreferenceActivity implements UberColorPickerDialog.OnColorChangedListener{
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_COLOR = 1;
	/**
	 * Null until the asynchronous connection arrives and again after a disconnect; the quick-start
	 * listener must check it.
	 */
	private SignService mBoundService;
	private boolean mIsBound = false;
	private SignSharedPrefs sharedPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Binding first thing in onCreate gives the asynchronous connection the most time to
		// arrive before the user taps quick start.
		doBindService();
		
		addPreferencesFromResource(R.xml.preferences);
		sharedPrefs = new SignSharedPrefs(this);
		
		if(SignApplication.isBaseVersion()){
			Preference buyNow = new Preference(getApplicationContext());
			buyNow.setTitle("Upgrade to Premium");
			Intent openProLink = new Intent(Intent.ACTION_VIEW);
			openProLink.setData(Uri.parse(SignApplication.getPremiumAppUrl()));
			openProLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			buyNow.setIntent(openProLink);
			// Order 6 places this entry among the screen's preferences, which are sorted by their
			// order values.
			buyNow.setOrder(6);
			getPreferenceScreen().addPreference(buyNow);
		}
		
		final ListPreference dialModePref = (ListPreference)findPreference("mode");
		final CheckBoxPreference dsrPref = (CheckBoxPreference)findPreference("dsrEnabled");
		// Sets the initial state from the stored DSR flag; the click listener keeps it in step
		// afterwards.
		dialModePref.setEnabled(!sharedPrefs.isDsrEnabled());
		
		dsrPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if(sharedPrefs.isDsrEnabled()){
					dialModePref.setEnabled(false);
					// The summary is set only in this listener, not in onCreate, so it changes
					// only after the checkbox is tapped.
					dsrPref.setSummary("DSR is on, the location you START to draw the Sign on the screen will dictate whether it is a Call or Text");
				} else {
					dialModePref.setEnabled(true);
					dsrPref.setSummary("DSR is off, you will have to manually select Call or Text");
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
		
		final Preference quickStartPref = findPreference("quickStart");
		quickStartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Also runs after the checkbox has saved its new value, so foreground state
				// follows the new setting. Without a connected service the saved value is applied
				// when the service is next created.
				if(mBoundService == null){
					return false;
				} else if(!sharedPrefs.isQuickStart()){
					mBoundService.stopForeground();
				} else {
					mBoundService.runInForeground();
				}
				return false;
			}
		});
		
		Preference sharePref = findPreference("share");
		sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		 	    builder.setTitle("Share");
		 	    // The item index passed to onClick follows this array, so 0 is Email and 1 is SMS.
		 	    builder.setItems(new CharSequence[]
		 	    	        {"Email", "SMS"}, new DialogInterface.OnClickListener() {
	    	            public void onClick(DialogInterface dialog, int which) {
	    	                String subject = "A cool Android speed dial app you should check out.";
	    	                String text = "Sign is a unique speed dial and texting app which lets you call or text anyone simply by using gestures.\n" + SignApplication.getAppUrl();
	    	                Intent i;
	    	                switch (which) {
	    	                    case 0: 
	    	                        // Email uses ACTION_SEND with plain text, so any app accepting
	    	                        // text/plain can appear in the chooser.
	    	                        i = new Intent(Intent.ACTION_SEND);
	    	                        i.setType("text/plain");
	    	                        i.putExtra(Intent.EXTRA_SUBJECT, subject);
	    	                        i.putExtra(Intent.EXTRA_TEXT, text);
	    	                        break;
	    	                    case 1: 
	    	                        
	    	                        i = new Intent(Intent.ACTION_VIEW);
	    	                        // The SMS intent has no subject field, so the subject and text
	    	                        // are both put into the message body.
	    	                        i.putExtra("sms_body", subject + text);  
	    	                        i.setType("vnd.android-dir/mms-sms");
	    	                        break;
	    	                    // With only two items, which is always 0 or 1, so this default
	    	                    // branch repeats the SMS case.
	    	                    default: 
	    	                        i = new Intent(Intent.ACTION_VIEW);
	    	                        i.putExtra("sms_body", subject + text);  
	    	                        i.setType("vnd.android-dir/mms-sms");
	    	                        break;
	    	                    }
	    	                // The chooser lets the user pick which app handles the intent; the
	    	                // null title leaves the chooser's own default.
	    	                startActivity(Intent.createChooser(i, null));
	    	            }
		 	       });
	    	    	builder.show();
				return true;
			}
		});
		
		Preference gestureColor = findPreference("gestureColor");
		gestureColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Activity.showDialog calls onCreateDialog only the first time and reuses the
				// dialog afterwards.
				showDialog(DIALOG_COLOR);		
				return true;
			}
		});
		
		Preference rateSign = findPreference("like");
		rateSign.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Rating opens the same app URL used in the share text.
				Intent sendRatingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SignApplication.getAppUrl()));
				startActivity(sendRatingIntent);
				return true;
			}
		});
		
		Preference helpPref = findPreference("help");
		helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent openHelpIntent = new Intent(getApplicationContext(), HelpActivity.class);
				startActivity(openHelpIntent);
				return false;
			}
		});
		
		Preference aboutPref = findPreference("about");
		aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent openAboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
				startActivity(openAboutIntent);
				return false;
			}
		});
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((SignService.SignBinder)service).getService();
		}
		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};
	
	void doBindService() {
		// The started state keeps the service alive after the unbind in onDestroy.
		getApplicationContext().startService(new Intent(getApplicationContext(), SignService.class));
		bindService(new Intent(this, SignService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		
		if (mIsBound) {			
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    doUnbindService();
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	
		switch (id){
	
			case DIALOG_COLOR:
				// The current gesture color is read only when the dialog is first built; later
				// openings reuse that dialog.
				dialog = new UberColorPickerDialog(this, this,	sharedPrefs.getGestureColor(), false);
				break;
			default:
				// Unknown ids yield null, so showDialog fails for any id but DIALOG_COLOR.
				dialog = null;
		}
	
		return dialog;
	}
	
	@Override
	public void colorChanged(int color) {
		// Called by the color picker with the chosen color, which is stored straight away with no
		// confirm step here.
		sharedPrefs.setGestureColor(color);
	}
	
}
