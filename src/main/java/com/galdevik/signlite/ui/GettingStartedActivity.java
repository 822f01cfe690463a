/*
 * Shows a getting-started screen whose two buttons record whether it should appear again and then
 * close it. On creation, if external storage is mounted, it starts and binds the app's background
 * service. Once connected, it copies a legacy gesture file from external storage into the
 * service's gesture store, keeping only gestures whose id has a matching contact record. It then
 * renames the legacy file with a "_legacy" suffix, so later runs no longer find it at the original
 * path. The binding is released in onDestroy, and a flag ensures unbinding happens only if binding
 * was requested.
 */
package com.galdevik.signlite.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdevik.signlite.GestureContactManager;
import com.galdevik.signlite.MultistrokeGestureStore;
import com.galdevik.signlite.R;
import com.galdevik.signlite.SignApplication;
import com.galdevik.signlite.SignService;
import com.galdevik.signlite.SignSharedPrefs;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class GettingStartedActivity extends Activity {

	private TextView text1;
	private TextView text2;
	private Button buttonDone;
	private Button buttonLater;
	private SignSharedPrefs prefs;
	private SignService mBoundService;
	/**
	 * Set as soon as bindService is called, not when the connection arrives, so doUnbindService
	 * unbinds even if the service never connected.
	 */
	private boolean mIsBound = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.getting_started_title);
		setContentView(R.layout.getting_started_activity);
		prefs = new SignSharedPrefs(this);
	
		text1 = (TextView)findViewById(R.id.getting_started_text);
		
		text2 = (TextView)findViewById(R.id.getting_started_text2);
		
		buttonDone = (Button)findViewById(R.id.getting_started_button_close);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Done clears the show-again preference before finishing; Later below stores true
				// instead.
				prefs.setShowGettingStarted(false);
				finish();
			}
		});
	
		buttonLater = (Button)findViewById(R.id.getting_started_button_later);
		buttonLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prefs.setShowGettingStarted(true);
				finish();
			}
		});
	
		Log.v("Sign", "Beginning Gesture migration...");
		//If SDCard present
		if(Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)) {
			// Without mounted storage the service is never bound here, mIsBound stays false, and
			// onDestroy's unbind is skipped.
			doBindService();
		}
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
		
			mBoundService = ((SignService.SignBinder)service).getService();
			File gestureFileLegacy = new File(Environment.getExternalStorageDirectory(), SignApplication.GESTURE_LIBRARY_PATH);
			
			// Copy gestures that still have a contact from the legacy store into the current one
			if(gestureFileLegacy.exists()){
				Log.v("Sign", "Legacy Gesture Store found!");
			
				try {
					MultistrokeGestureStore gestureLibraryNew = mBoundService.getMultistrokeGestureStore();
					MultistrokeGestureStore gestureLibraryOld = new MultistrokeGestureStore(gestureFileLegacy);
					GestureContactManager gestureContactManager = mBoundService.getGestureContactManager();
					Hashtable<String,Gesture> gestureTable = gestureLibraryOld.getGesturesTable();
							
					for(Enumeration<String> s = gestureTable.keys(); s.hasMoreElements();){
						String name = s.nextElement();
						Gesture gesture = gestureTable.get(name);
						Log.v("Sign", "Verifying that Gesture with ID = " + name + " has a corresponding database entry...");
								
						// Gestures with no contact record are not copied and stay only in the
						// renamed legacy file.
						if(gestureContactManager.getGestureContactByGestureId(name) != null){
							Log.v("Sign", "Adding Gesture with ID = " + name + " ...");
							// Removing first makes the legacy gesture replace whatever the new
							// store holds under this name.
							gestureLibraryNew.removeGesture(name);
							gestureLibraryNew.addGesture(name, gesture);
							// Saving after every gesture means one failed save is only logged, and
							// the loop goes on with the next name.
							if(gestureLibraryNew.save()){
								Log.v("Sign", "Gesture saved");
							} else {
								Log.v("Sign", "Failed saving Gesture!");
							}
						}
					}
					// The rename runs even if some saves failed; if it fails, the migration
					// repeats on the next connection.
					if (gestureFileLegacy.renameTo(new File(Environment.getExternalStorageDirectory(), SignApplication.GESTURE_LIBRARY_PATH + "_legacy"))){
						Log.v("Sign", "Legacy Gesture Store renamed");
					} else{
						Log.v("Sign", "Could not rename legacy Gesture Store");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else{
				Log.v("Sign", "No legacy Gesture Store found. Nothing else special to see here.");
			}
		}										
		
		public void onServiceDisconnected(ComponentName className) {
			
		    mBoundService = null;
		}
	};
	
	void doBindService() {
		// Starting the service before binding keeps it running after this activity unbinds in
		// onDestroy.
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
}
