/*
 * Binds to SignService on creation and takes the gesture contact manager and gesture store from
 * the connection callback, so save and delete depend on that callback having run first. onCreate
 * reads the target phone and any existing sign from the launching intent's extras and sets up the
 * view. Each accepted drawing in onGesturePerformed becomes newGesture and enables saving. Save
 * either replaces the sign stored under gestureId or stores a new record and keeps its returned
 * id, and delete removes the record under gestureId. The fields existingGesture, newGesture and
 * gestureId are shared by these steps and decide which branch runs.
 */
package com.galdevik.signlite.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevik.signlite.GestureContactManager;
import com.galdevik.signlite.MultistrokeGestureStore;
import com.galdevik.signlite.R;
import com.galdevik.signlite.SignService;
import com.galdevik.signlite.SignSharedPrefs;
import com.galdevik.signlite.data.GestureContactPhoneData;

/**
 * Lets the user draw a sign for one contact phone and save it as new or as a replacement. Save
 * returns RESULT_OK with the gesture and its id, and delete returns
 * ContactsActivity.RESULT_DELETE.
 */
public class AssignGestureActivity extends BaseActivity implements GestureOverlayView.OnGesturePerformedListener {

	private GestureOverlayView gestureOverlay;
	
	private ImageView gestureImage;
	
	private ImageButton backButton;
	private Button saveButton;
	private Button deleteButton;
	private TextView textView;
	private TextView textViewLower;

	/**
	 * Inputs for setButtonState; only the save button uses them.
	 */
	private static final int BUTTON_STATE_SAVABLE = 0;
	private static final int BUTTON_STATE_NOT_SAVABLE = 1;

	/**
	 * Filled from the launching intent's extras; phoneType is not read from them, so it is null
	 * whenever a new sign is saved.
	 */
	String contactId = null;
	String lookupKey = null;
	String contactName = null;
	String contactNumber = null;
	String phoneType = null;
	String gestureId = null;
	/**
	 * Non-null means a sign already exists: save replaces it instead of adding a new one, and
	 * delete is enabled.
	 */
	Gesture existingGesture = null;
	/**
	 * Set only by an accepted drawing; save stays disabled until then, so a click on save always
	 * has a gesture to store.
	 */
	Gesture newGesture = null;

	private SignService mBoundService;


	
	/**
	 * Lets doUnbindService skip unbinding when no bind was made.
	 */
	private boolean mIsBound = false;
	
	private MultistrokeGestureStore multiStrokeGestureStore;
	
	private SignSharedPrefs prefs;

	/**
	 * Fills mBoundService and the two service-owned objects once binding completes.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			mBoundService = ((SignService.SignBinder)service).getService();
			/*
			 * Until this callback has run, getGestureContactManager() and
			 * getMultistrokeGestureStore() return null.
			 */
            gestureContactManager= mBoundService.getGestureContactManager();  
			multiStrokeGestureStore = mBoundService.getMultistrokeGestureStore();  
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mBoundService = null;
		}
	};

	/**
	 * Cleared in onDestroy before the service is unbound.
	 */
	private GestureContactManager gestureContactManager;

	/**
	 * @return the gesture contact manager
	 */
	public GestureContactManager getGestureContactManager() {

		return gestureContactManager;
	}
	

	/**
	 * @return the multiStrokeGestureStore
	 */
	public MultistrokeGestureStore getMultistrokeGestureStore() {

		return multiStrokeGestureStore;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through the BaseActivity override, so this layout is inflated into the shell's body
		// frame.
		setContentView(R.layout.assign_gesture_activity);
		// Binding completes asynchronously, so the manager and store fields are still null when
		// onCreate returns.
		doBindService();

		// Must exist before the overlay colors below are read from it.
		prefs = new SignSharedPrefs(this);
		
		textView = (TextView) findViewById(R.id.assign_gestures_textview);
		textViewLower = (TextView) findViewById(R.id.assign_gestures_textviewlower);
		backButton = (ImageButton) findViewById(R.id.assign_back_button);
		saveButton = (Button) findViewById(R.id.gesture_save_button);
		deleteButton = (Button) findViewById(R.id.gesture_delete_button);
		this.gestureOverlay = (GestureOverlayView) findViewById(R.id.assign_gesture_overlay);
		gestureOverlay.setGestureColor(prefs.getGestureColor());
		gestureOverlay.setUncertainGestureColor(prefs.getGestureUncertainColor());
		gestureOverlay.addOnGesturePerformedListener(this);
		gestureImage = (ImageView) findViewById(R.id.gesture_imageview);

		Bundle b = getIntent().getExtras();

		// Any key absent from the extras leaves its field null; a null gesture means no sign
		// exists yet.
		if (!b.isEmpty()) {
			this.existingGesture = (Gesture) b
					.get(GestureContactPhoneData.EXTRA_NAME_CONTACT_GESTURE);
			this.gestureId = b
					.getString(GestureContactPhoneData.EXTRA_NAME_GESTURE_ID);
			this.contactName = b
					.getString(GestureContactPhoneData.EXTRA_NAME_CONTACT_NAME);
			this.contactNumber = b
					.getString(GestureContactPhoneData.EXTRA_NAME_CONTACT_NUMBER);
			this.contactId = b
					.getString(GestureContactPhoneData.EXTRA_NAME_CONTACT_ID);
			this.lookupKey = b
					.getString(GestureContactPhoneData.EXTRA_NAME_CONTACT_LOOKUP_KEY);
		}

		if (existingGesture != null) {
			setGestureImage(existingGesture);
			this.deleteButton.setEnabled(true);
		}
		else {
			// Dims the disabled delete button with the same white alpha of 150 that the disabled
			// save button uses.
			this.deleteButton.setEnabled(false);
			this.deleteButton.setTextColor(Color.argb(150, 255, 255, 255));
			this.deleteButton.setShadowLayer(3, -3, 3, Color.argb(120, 0, 0, 0));
			
		}
			
		// Save starts disabled even when a sign exists, because only a fresh drawing may be saved.
		setButtonState(BUTTON_STATE_NOT_SAVABLE);
		
		String textViewText = "";
		
		// The name is preferred; the number is the fallback heading when no name was passed.
		if (this.contactName != null)
			textViewText = "Draw in the space below to create a sign for " + this.contactName;
		else
			textViewText = "Draw in the space below to create a sign for " + this.contactNumber; 
			
		this.textView.setText(textViewText);
		if (existingGesture != null)
			this.textViewLower.setText("(if you don't like the existing sign, just draw another)");
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Replacing keeps the received gestureId; a new save overwrites it only when the
				// returned id is 0 or greater, so a negative id leaves the value received from the
				// intent in the result.
				if (existingGesture != null)
				{
					replaceGesture();
				}
				else
				{
					long id = getGestureContactManager().saveNewGestureContact(new GestureContactPhoneData(contactId, lookupKey, contactName,
						phoneType, contactNumber, newGesture));
					
					if (id >= 0)
						gestureId = Long.toString(id);
				}

				Intent intent = new Intent();
				intent.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_GESTURE,
						newGesture);
				intent.putExtra(GestureContactPhoneData.EXTRA_NAME_GESTURE_ID,
						gestureId);

				setResult(RESULT_OK, intent);

				finish();
				
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (existingGesture != null)
				{
					// A false result only logs; the activity stays open and sets no result.
					if (getGestureContactManager().deleteGestureContact(gestureId))
					{
						// A custom code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0),
						// and comes with no data intent.
						setResult(ContactsActivity.RESULT_DELETE);
						finish(); // this is a delete
						
					}
					else
						Log.v("AssignGestureActivity", "Attempted to delete nonexistent gesture contact");
				}
				else
				{
					// Delete is disabled in onCreate when no sign exists, so this covers a click
					// that the disabled button should not deliver.
					Toast.makeText(v.getContext(), "Error deleting sign", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	/**
	 * Called by the overlay once per finished drawing.
	 */
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

		// MAX_STROKES strokes is accepted and one more is rejected. A rejected drawing leaves the
		// previous newGesture and the save button state untouched.
		if (gesture.getStrokesCount() <= MultistrokeGestureStore.MAX_STROKES) {
			newGesture = gesture;
			setButtonState(BUTTON_STATE_SAVABLE);
			setGestureImage(gesture);
			this.textViewLower.setText("(if you don't like this sign, just draw another)");
		}
		else
		{
			Toast.makeText(this, "Signs are limited to 8 or fewer strokes. Please try again.", Toast.LENGTH_LONG).show();
		}
		
	}

	private void replaceGesture() 
	{
		// Stores the gesture under the existing id, so the result's gestureId stays the same.
		getGestureContactManager().replaceGesture(this.gestureId, newGesture);
		
	}

	private void setGestureImage(Gesture gesture) {
		// Renders a 128 by 128 preview with no inset, drawn in the gesture color from prefs.
		Bitmap bitmap = gesture.toBitmap(128, 128, 0, prefs.getGestureColor());
		gestureImage.setImageBitmap(bitmap);

	}

	private void setButtonState(int state) {

		// Any other state value changes nothing.
		switch (state) {
		case BUTTON_STATE_SAVABLE:
			saveButton.setEnabled(true);
			this.saveButton.setTextColor(Color.WHITE);
			this.saveButton.setShadowLayer(3, 0, 3, Color.argb(255, 0, 0, 0));
			break;
		case BUTTON_STATE_NOT_SAVABLE:
			saveButton.setEnabled(false);
			this.saveButton.setTextColor(Color.argb(150, 255, 255, 255));
			this.saveButton.setShadowLayer(3, 0, 3, Color.argb(120, 0, 0, 0));
			break;
		}

	}

	@Override
	protected void onDestroy() {

		if (gestureContactManager != null)
			gestureContactManager = null;
		
		doUnbindService();
		super.onDestroy();
	}

	void doBindService() {
		// Start the service so it outlives this binding, then bind to it.
		getApplicationContext().startService( new Intent( getApplicationContext(), SignService.class ) );
		bindService(new Intent(this, SignService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;

		}
	}

	
}
