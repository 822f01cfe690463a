package com.galdevik.signlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

//////////////////////////////////////////////////
// Process events related to phone calling
public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStateBroadcastReceiver";
	
	/**
	 * Static because a new receiver instance handles each broadcast.
	 */
	private static boolean msIsNoCallLog = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telemgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if(telemgr.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
			intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		} else if (telemgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			
			//////////
			// Access setting to see if we should log
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// An unset "callLog" preference reads as false. A request made by setNoCallLog is kept.
			msIsNoCallLog |= preferences.getBoolean("callLog", false);
			
			// We want to return to the home activity after leaving
			if(msIsNoCallLog) {
				msIsNoCallLog = false;
				Intent returnHome = new Intent(Intent.ACTION_MAIN);
				returnHome.addCategory(Intent.CATEGORY_HOME);
				// NEW_TASK is required because a receiver's context is not an activity.
				returnHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(returnHome);
			}
		} else if (telemgr.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		}
	}
	
	/** Sets the no-call-log flag */
	public static void setNoCallLog() {
		// Static, so this is visible to whichever receiver instance handles the next broadcast.
		msIsNoCallLog = true;
	}
}
