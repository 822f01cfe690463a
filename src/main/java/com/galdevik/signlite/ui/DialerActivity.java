/*
 * Shows a full-screen drawing pad where a drawn sign is matched against stored contact signs and
 * turned into a phone call or a text message. Each gesture goes to the bound SignService for
 * analysis. A single match is called or texted at once, or after a confirmation screen. Several
 * matches are copied into the static contact list and handed to a choice screen, whose result code
 * comes back through onActivityResult. Whether a sign calls or texts depends on the call/text
 * toggle, or, when isDsrEnabled is on, on whether the touch started in the upper area. A daemon
 * timer closes the screen after 15 seconds without interaction, and a screen-off broadcast closes
 * it as well.
 */
package com.galdevik.signlite.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdevik.signlite.MultistrokeGestureStore;
import com.galdevik.signlite.R;
import com.galdevik.signlite.SignService;
import com.galdevik.signlite.SignSharedPrefs;
import com.galdevik.signlite.data.GestureContactPhoneData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DialerActivity extends Activity implements
        GestureOverlayView.OnGesturePerformedListener {
    private final String TAG = DialerActivity.class.getSimpleName();

    public static final int VIEW_MODE_TRANSLUCENT = 0;
    public static final int VIEW_MODE_OPAQUE = 1;
    /**
     * Values stored by the preferences and passed to setDialMode; the call and text buttons switch
     * between them.
     */
    public static final int DIAL_MODE_CALL = 0;
    public static final int DIAL_MODE_TEXT = 1;
    /**
     * Result codes returned under request code 1 by DialerChoiceActivity and
     * DialerConfirmationActivity. The OPTION_1 and OPTION_2 codes pick entry 0 or 1 of the shared
     * contact list, and the cancel codes only restart the timeout.
     */
    public static final int DIAL_OPTION_1 = 5;
    public static final int DIAL_OPTION_2 = 6;
    public static final int DIAL_CANCEL = 7;
    public static final int SMS_OPTION_1 = 81;
    public static final int SMS_OPTION_2 = 82;
    public static final int SMS_CANCEL = 83;
    
    /**
     * Vibrator patterns list a starting delay followed by alternating on and off times in
     * milliseconds. This one gives two 125 ms pulses 75 ms apart, the multiple-match pattern gives
     * three, and a match gives one 250 ms pulse. Each plays once, because the repeat index passed
     * is -1.
     */
    private static final long[] VIBRATE_NO_MATCH = {0, 125, 75, 125};
    private static final long[] VIBRATE_MULTIPLE_MATCHES = {0, 125, 75, 125,
            75, 125};
    private static final long[] VIBRATE_MATCH = {0, 250};
    /**
     * Milliseconds of inactivity before the timer task finishes the activity.
     */
    private static final long DIAL_SCREEN_TIMEOUT = 15000;
    

    private GestureOverlayView gestureOverlayView;

    private ImageButton btnBack;
    private ImageButton btnSettings;
    private ImageButton btnManageContacts;
    private boolean isHapticEnabled;
    
    private Vibrator vibrator;

    private BroadcastReceiver screenOffIntentReceiver;

    /**
     * Static so the choice and confirmation activities can read the matches picked here. It is
     * cleared and refilled before either screen starts, and they read it by index: 0, and also 1
     * on the choice screen.
     */
    private static ArrayList<GestureContactPhoneData> sGestureContacts =
            new ArrayList<GestureContactPhoneData>();

    /**
     * A daemon timer, so its thread does not keep the process alive. resetTimeout replaces the
     * task, because a cancelled TimerTask cannot be scheduled again.
     */
    Timer timer = new Timer(true);
    TimerTask task = new TimerTask() {
        public void run() {
            finish();
        }
    };

    private SignSharedPrefs sharedPrefs;
    
    private RelativeLayout rlTopMenu;
    
    /**
     * Set on every ACTION_DOWN by dispatchTouchEvent and read by isDialAction when isDsrEnabled is
     * on.
     */
    private boolean isTopLayerTouchedFirst = false;
    
    private int dialMode;
    
    private ImageView btnCall;
    private ImageView btnText;
    private LinearLayout llMain;

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected;
     * onGesturePerformed ignores signs while it is null.
     */
    private SignService mBoundService;
    /**
     * Records the bindService call so that doUnbindService unbinds only once.
     */
    private boolean mIsBound = false;
 

    /**
     * Looks up the system vibrator on first use and reuses it afterwards.
     */
    public Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    public static ArrayList<GestureContactPhoneData> getGestureContacts() {
        return sGestureContacts;
    }

    /**
     * Created once and cached, so the instance passed to unregisterReceiver in onPause is the same
     * object that was registered. Any screen-off broadcast finishes the activity.
     */
    BroadcastReceiver getScreenOffIntentReceiver() {
        if (screenOffIntentReceiver == null) {
            screenOffIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        DialerActivity.this.finish();
                    }
                }
            };
        }
        return screenOffIntentReceiver;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts first so the service has the most time to connect before the user draws;
        // signs drawn before it connects are ignored.
        doBindService();
        setContentView(R.layout.dialer_activity);
        llMain = (LinearLayout) findViewById(R.id.main_layout);
        rlTopMenu = (RelativeLayout) findViewById(R.id.rlTopMenu);

        sharedPrefs = new SignSharedPrefs(this);

        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(getScreenOffIntentReceiver(), screenOffFilter);

        gestureOverlayView = (GestureOverlayView) findViewById(R.id.gestures);
        btnBack = (ImageButton) findViewById(R.id.main_back_button);
        btnSettings = (ImageButton) findViewById(R.id.button_settings);
        btnManageContacts = (ImageButton) findViewById(R.id.button_manage_contacts);

        btnCall = (ImageView) findViewById(R.id.button_call);
        btnText = (ImageView) findViewById(R.id.button_text);
        
        btnCall.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) { 
                setDialMode(DIAL_MODE_CALL);
            }
        });
        btnText.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) { 
                setDialMode(DIAL_MODE_TEXT);
            }
        });
        gestureOverlayView.addOnGesturePerformedListener(this);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        btnManageContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                Intent i = new Intent(DialerActivity.this, ContactsActivity.class);
                startActivity(i);
            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DialerActivity.this, SettingsActivity.class);
                DialerActivity.this.startActivity(i);
            }
        });
        
        // Restores the saved call or text mode. This must run after btnCall and btnText are found,
        // since setDialMode changes their images.
        setDialMode(sharedPrefs.getDialMode());
        isHapticEnabled = sharedPrefs.isHapticFeedbackEnabled();
        
        // Starts the first inactivity countdown; onStart later reschedules it through
        // resetTimeout.
        timer.schedule(task, DIAL_SCREEN_TIMEOUT);
        
        String lastKnownVersion = "";
        String currentVersion = "";
        boolean isShowingChangeLog = false;
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        lastKnownVersion = sharedPrefs.getLastVersion();
        // A stored version that differs from the installed versionName means the app was installed
        // or updated since the last launch. The new version is saved, so the getting-started
        // screen appears once per version unless its own preference asks for it every time.
        if (!lastKnownVersion.equals(currentVersion)) {
            isShowingChangeLog = true;
            sharedPrefs.setLastVersion(currentVersion);
        }

        if (isShowingChangeLog || sharedPrefs.isShowingGettingStarted()) {
            Intent intent = new Intent();
            intent.setClass(DialerActivity.this.getApplicationContext(),
                                GettingStartedActivity.class);
            startActivity(intent);    
        }
        
    }
    
    
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        this.resetTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gestureOverlayView.setGestureColor(sharedPrefs.getGestureColor());
        gestureOverlayView.setUncertainGestureColor(sharedPrefs.getGestureUncertainColor());
        
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(getScreenOffIntentReceiver(), screenOffFilter);
        
        int dialMode = sharedPrefs.getDialMode();
        setDialMode(dialMode);
        isHapticEnabled = sharedPrefs.isHapticFeedbackEnabled();
        
        // With layering on, the upper and lower layers replace the bottom call/text toggle, so
        // exactly one of llSeparateLayer and llBottomMenu is visible.
        LinearLayout llSeparateLayer = (LinearLayout) findViewById(R.id.llSeparateLayer);
        llSeparateLayer.setVisibility(sharedPrefs.isDsrEnabled() ? View.VISIBLE : View.GONE);

        if (sharedPrefs.isDsrEnabled()) {
            LinearLayout llCallDSR = (LinearLayout) findViewById(R.id.llCallDSR);
            LinearLayout llTextDSR = (LinearLayout) findViewById(R.id.llTextDSR);
            
            llCallDSR.setBackgroundResource(sharedPrefs.isBackgroundOpaque() ? R.drawable.draw_pad_opaque_background : R.drawable.draw_pad_background);
            llTextDSR.setBackgroundResource(sharedPrefs.isBackgroundOpaque() ? R.drawable.draw_pad_opaque_background : R.drawable.draw_pad_background);
        }
        

        LinearLayout llBottomMenu = (LinearLayout) findViewById(R.id.llBottomMenu);
        llBottomMenu.setVisibility(sharedPrefs.isDsrEnabled() ? View.GONE : View.VISIBLE);

        llMain.setBackgroundColor(sharedPrefs.isBackgroundOpaque() ? Color.BLACK : Color.TRANSPARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        resetTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        task.cancel();
        unregisterReceiver(getScreenOffIntentReceiver());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doUnbindService();
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

        SignService.GestureResult result;
        // Gestures with more than MAX_STROKES strokes are rejected before analysis.
        if (gesture.getStrokesCount() > MultistrokeGestureStore.MAX_STROKES){
            if(isHapticEnabled)
                getVibrator().vibrate(VIBRATE_NO_MATCH, -1);
            Toast.makeText(this, "Signs may not exceed 8 strokes", Toast.LENGTH_LONG).show();
            
        } else if (mBoundService != null) {
            // The threshold preference is read for every gesture, so a change made in settings
            // takes effect on the next sign.
            int threshold = sharedPrefs.getGestureThreshold();
            // mBoundService is assigned only once onServiceConnected has run; a sign drawn before
            // that, or after the service disconnects, is ignored.
            result = mBoundService.analyzeGesture(gesture, threshold);
        
            // The no-match branch is tested first, so a result with no entries never reaches the
            // exact or multiple branches, whatever its code.
            if (result.getResultCode() == SignService.GestureResult.RESULT_NOT_FOUND || result.getResultCount() == 0) {
    
                if (isHapticEnabled) {
                    getVibrator().vibrate(VIBRATE_NO_MATCH, -1);
                }
                Toast.makeText(this, "No matches", Toast.LENGTH_SHORT).show();
    
            } else if (result.getResultCode() == SignService.GestureResult.RESULT_EXACT) {
    
                if (isHapticEnabled) {
                    getVibrator().vibrate(VIBRATE_MATCH, -1);
                }
                initiateContact(result.getBestMatch());
    
            } else if (result.getResultCode() == SignService.GestureResult.RESULT_MULTIPLE) {
    
                if (isHapticEnabled) {
                    getVibrator().vibrate(VIBRATE_MULTIPLE_MATCHES, -1);
                }            
                // Lets the user pick between the first two entries of the match list.
                initiateChooseContact(result.getAllMatches());
    
            }
        }
    }

    /**
     * Both overloads replace the whole shared list, so stale matches from an earlier sign can
     * never be picked by index.
     */
    private static void setGestureContacts(
            ArrayList<GestureContactPhoneData> matches) {
        getGestureContacts().clear();
        getGestureContacts().addAll(matches);
    }

    private static void setGestureContacts(GestureContactPhoneData match) {
        getGestureContacts().clear();
        getGestureContacts().add(match);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ev.getY() < getWindowManager().getDefaultDisplay().getHeight()/2f + rlTopMenu.getHeight()) {
                isTopLayerTouchedFirst = true;
            } else {
                isTopLayerTouchedFirst = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Saves the single match at index 0. It then calls at once when the confirmation length is 0,
     * opens the countdown screen for any other length, or sends a text with no confirmation when
     * the sign is not a dial action.
     */
    public void initiateContact(GestureContactPhoneData match) {
        setGestureContacts(match);

        int dialConfirmLengthPref = sharedPrefs.getDialConfirmationLength();
        
        if (isDialAction()) {
            if (dialConfirmLengthPref == 0) {
                initiateCall(match.number);
            } else {
                Intent i = new Intent(this, DialerConfirmationActivity.class);
                startActivityForResult(i, 1);
            }            
        } else {
            initiateSms(match.number);
        }
    }
    
    /**
     * With layering on, only the layer where the last touch began matters and the toggle is
     * ignored; with layering off, only the toggle matters.
     */
    private boolean isDialAction () {
        // Layered
        if ((sharedPrefs.isDsrEnabled() && isTopLayerTouchedFirst)
                // Toggle
                || (!sharedPrefs.isDsrEnabled() && dialMode == DIAL_MODE_CALL)) {
            return true;
        }
        return false;
    }

    /**
     * Marks text mode by giving the intent an action; DialerChoiceActivity treats any non-null
     * action as text mode and returns the SMS result codes.
     */
    public void initiateChooseContact(
            ArrayList<GestureContactPhoneData> matches) {
        setGestureContacts(matches);
        Intent i = new Intent(this, DialerChoiceActivity.class);
        if (!isDialAction()) {
        	i.setAction("sms");
        }
        startActivityForResult(i, 1);
    }

    private void initiateCall(String number) {
        // Dashes become dots and the number is percent-encoded for the tel: URI. For example,
        // 12-34 becomes tel:12.34, and a character such as # is escaped rather than read as a URI
        // fragment.
        Uri uri = Uri.parse(String.format("tel:%s",
                Uri.encode(number.replace('-', '.'))));
        Intent i = new Intent(Intent.ACTION_CALL);
        i.setData(uri);
        // The dialer starts in its own task, and this activity finishes right after, leaving the
        // pad off the back stack.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        this.finish();
    }

    private void initiateSms(String number) {
    	
    	// fromParts encodes the number itself, so no manual escaping is done here.
    	Uri uri = Uri.fromParts("smsto", number, null);
    	Intent i = new Intent(Intent.ACTION_SENDTO);
    	i.setData(uri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(i);
    	this.finish();
    }
    
    
    /**
     * Values other than the two modes are stored but leave both button images unchanged.
     */
    private void setDialMode(int mode) {
        this.dialMode = mode;
        if (mode == DIAL_MODE_CALL) {
            btnCall.setImageResource(R.drawable.call_btn_on);
            btnText.setImageResource(R.drawable.text_btn_bg_selector);
        } else if (mode == DIAL_MODE_TEXT) {
            btnCall.setImageResource(R.drawable.call_btn_bg_selector);
            btnText.setImageResource(R.drawable.text_btn_on);
        }
    }

    /**
     * Cancelling alone would leave the dead task in the timer queue, so purge removes it. A new
     * TimerTask is built because a cancelled one cannot be scheduled again.
     */
    private void resetTimeout() {
        task.cancel();
        timer.purge();
        task = new TimerTask() {
            public void run() {
                finish();
            }
        };
        timer.schedule(task, DIAL_SCREEN_TIMEOUT);
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 serves both the choice and the confirmation screens; the result code
        // alone tells them apart. Codes other than the six handled here do nothing.
        switch (requestCode) {
        case 1:
            // Get the final dialer result
            if (resultCode == DIAL_OPTION_1) {
                // Entry 0 is either the single match from initiateContact or the first choice from
                // initiateChooseContact.
                initiateCall(getGestureContacts().get(0).number);
            } else if (resultCode == DIAL_OPTION_2) {
                initiateCall(getGestureContacts().get(1).number);
            } else if (resultCode == DIAL_CANCEL) {
                resetTimeout();
            } else if (resultCode == SMS_OPTION_1) {
            	initiateSms(getGestureContacts().get(0).number);
            } else if (resultCode == SMS_OPTION_2) {
            	initiateSms(getGestureContacts().get(1).number);
            } else if (resultCode == SMS_CANCEL) {
            	resetTimeout();
            }  
        }
    }

    /**
     * startService keeps the service running beyond this binding. bindService then connects
     * through mConnection, which already exists when onCreate calls this because it is a field
     * initializer.
     */
    void doBindService() {
        getApplicationContext().startService(new Intent(getApplicationContext(), SignService.class));

        bindService(new Intent(this, SignService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((SignService.SignBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }
}
