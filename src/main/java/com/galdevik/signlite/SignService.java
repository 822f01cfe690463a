package com.galdevik.signlite;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.galdevik.signlite.data.GestureContactPhoneData;
import com.galdevik.signlite.data.GesturePredictionData;
import com.galdevik.signlite.ui.DialerActivity;

import java.util.ArrayList;

/**
 * Service that owns the gesture store and the gesture-contact manager and matches drawn gestures
 * against them. It is both bound and started, and START_STICKY lets the system restart it after it
 * is killed.
 */
public class SignService extends Service {

    /**
     * Id passed to startForeground; it must be nonzero for the foreground notification to be
     * shown.
     */
    private int NOTIFICATION = 7531;
    private final IBinder mBinder = new SignBinder();
    private Handler mHandler = new Handler();

    private MultistrokeGestureStore mMultistrokeStore;
    private GestureContactManager mGestureContactManager;

    public class SignBinder extends Binder {
        public SignService getService () {
            return SignService.this;
        }
    }

    public void runInForeground () {
        Notification notification = new Notification(R.drawable.icon,
                "Sign", System.currentTimeMillis());
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(
                    this, DialerActivity.class), 0);

        notification.setLatestEventInfo(this, "Sign is standing by",
                "Select to open speed dialer.", intent);
        startForeground(NOTIFICATION, notification);
    }

    public void stopForeground () {
        stopForeground(true);
    }

    @Override
    public void onCreate () {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The service runs in the foreground with a persistent notification only when quick start
        // is on.
        boolean isForegroundService = prefs.getBoolean(
            SignSharedPrefs.PREF_QUICK_START_ENABLED, false);

        if (isForegroundService) {
            runInForeground();
        }

        // Any pending load is dropped before posting, so at most one is queued.
        mHandler.removeCallbacks(mDataAccessRunnable);
        mHandler.post(mDataAccessRunnable);

        // The filter is built but never registered
        IntentFilter f = new IntentFilter();
        f.addAction("android.intent.action.INSERT_OR_EDIT"); 
        try {
            f.addDataType("vnd.android.cursor.item/contact");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand (Intent i, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy () {
        stopForeground(true);
    }

    @Override
    public IBinder onBind (Intent intent) {
        return mBinder;
    }

    public MultistrokeGestureStore getMultistrokeGestureStore () {
        // Created here if asked for before the posted load has run; that load then keeps it, so a
        // manager built in the meantime shares the store that recognition uses.
        if (mMultistrokeStore == null) {
            mMultistrokeStore =
                new MultistrokeGestureStore(getApplicationContext());
        }
        return mMultistrokeStore;
    }

    public GestureContactManager getGestureContactManager () {
        // Built once and reused; it opens its own SignDbHelper.
        if (mGestureContactManager == null) {
            mGestureContactManager =
                new GestureContactManager(
                        new SignDbHelper(getApplicationContext()),
                        getContentResolver(), getMultistrokeGestureStore());
        }
        return mGestureContactManager;
    }

    /**
     * Compute the result of a given gesture by using the specified threshold.
     * The threshold provided is from the user's preference and needs to be
     * adjusted based on the number of strokes in the gesture.
     *
     * @param gesture Gesture recently made
     * @param threshold user-defined threshold value
     *
     * @return the result of an analysis; its result code is RESULT_NOT_FOUND
     *          if nothing was found or an exception occurred.
     */
    public GestureResult analyzeGesture (Gesture gesture, int threshold) {

        final String TAG = "SignService";
        GestureResult result = null;

        // Guards against an exception if any
        try {
            // Raise the threshold by a factor of 1.2 for each stroke in the
            // gesture.
            threshold *= Math.pow(1.2, gesture.getStrokesCount());
            // Gesture library matching based on given gesture.
            ArrayList<GesturePredictionData> predictions = getMultistrokeGestureStore()
                    .recognizeDetailed(gesture);

            // Some sanity checks showing that we recognized something.
            if (predictions.isEmpty()) {
                // An empty prediction list is NOT_FOUND whatever the threshold.
                return new GestureResult(
                        GestureResult.RESULT_NOT_FOUND);
            }

            // Is the highest response strong enough for us?
            if (predictions.get(0).score > threshold) {

                // Number of predictions returned from gesture analysis
                final int count = predictions.size();

                // The list is read as best first, and this branch is reached only when the top
                // score beats the scaled threshold. The default 50 with two strokes becomes 50 ×
                // 1.44 = 72; with three strokes 86.4 truncates to 86 through the compound
                // assignment.
                if (count == 1) {
                    return getGestureResultForExact(predictions.get(0).name);
                }
                else if (count > 1) {
                    // The difference of the two shares equals (score1 - score2) / (score1 +
                    // score2). For 8 and 6 that is 2/14 ≈ 0.14, so both count; for 8 and 5 it is
                    // 3/13 ≈ 0.23, so only the first does.
                    double score1 = predictions.get(0).score;
                    double score2 = predictions.get(1).score;

                    // If the two best scores differ by less than 15% of
                    // their sum, consider both as matches
                    if (Math.abs(score1 / (score1 + score2) -
                                score2 / (score1 + score2)) < 0.15) {

                        GestureContactPhoneData gestureContact1 = getGestureContactManager().getGestureContactByGestureId(predictions.get(0).name);
                        GestureContactPhoneData gestureContact2 = getGestureContactManager().getGestureContactByGestureId(predictions.get(1).name);
                        result = new GestureResult(GestureResult.RESULT_MULTIPLE);
                        // A prediction whose gesture id has no contact has its gesture entry
                        // deleted, so entries without a contact are removed as they are met.
                        if (gestureContact1 != null) {
                            result.addResult(gestureContact1);
                        } else {
                            Log.v(TAG, "Could not find matching contact. "
                                    + "Removing Gesture entry with ID = "
                                    + predictions.get(0).name);
                            getGestureContactManager().deleteGestureContact(
                                    predictions.get(0).name);
                        }
                        if (gestureContact2 != null) {
                            result.addResult(gestureContact2);
                        } else {
                            Log.v(TAG, "Could not find matching contact. "
                                    + "Removing Gesture entry with ID = "
                                    + predictions.get(1).name);
                            getGestureContactManager().deleteGestureContact(
                                    predictions.get(1).name);
                        }

                        // Downgrade the code to match how many contacts were found: one gives
                        // EXACT, none gives NOT_FOUND.
                        if (result.getResultCount() == 1) {
                            result.resultCode = GestureResult.RESULT_EXACT;
                        } else if (result.getResultCount() == 0) {
                            result.resultCode = GestureResult.RESULT_NOT_FOUND;
                        }

                        return result;
                    } else {
                        return getGestureResultForExact(predictions.get(0).name);
                    }
                }
            }
        } catch (Exception ex) {
            // The error is logged and shown, then control falls through to NOT_FOUND.
            Log.e("com.galdevik.signlite", "Failed to analyze gesture", ex);
            Toast.makeText(this, "error: " + ex.toString(), Toast.LENGTH_SHORT).show();
        }

        // Also reached when the top score does not beat the threshold.
        return new GestureResult(GestureResult.RESULT_NOT_FOUND);
    }


    // Loads the gesture store on a later pass of the message loop,
    // after onCreate has returned
    private Runnable mDataAccessRunnable = new Runnable() {
        @Override
        public void run () {
            try {
                // Creates the store unless getMultistrokeGestureStore already has.
                getMultistrokeGestureStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private GestureResult getGestureResultForExact (String predictionName) {
        final String TAG = "SignService";

        GestureResult result = null;

        if (predictionName != null) {
            GestureContactPhoneData gestureContact = getGestureContactManager().
                        getGestureContactByGestureId(predictionName);
            if (gestureContact != null) {
                result = new GestureResult(
                                GestureResult.RESULT_EXACT);
                result.addResult(gestureContact);
                if (result.getResultCount() != 1) {
                    result.resultCode = GestureResult.RESULT_NOT_FOUND;
                }
            } else {
                Log.v(TAG, "Could not find matching contact. "
                        + "Removing Gesture entry with ID = "
                        + predictionName);
                // The gesture id has no contact, so its entry is removed before reporting
                // NOT_FOUND.
                getGestureContactManager().deleteGestureContact(predictionName);
                result = new GestureResult(GestureResult.RESULT_NOT_FOUND);
            }
        } else {
            result = new GestureResult(GestureResult.RESULT_NOT_FOUND);
        }

        return result;
    }

    /**
     * Storage class for encapsulating all the things returned from an analyzed
     * Gesture from the user.
     */
    public class GestureResult {

        // Constants representing types of results from the analyzation
        public static final int RESULT_NOT_FOUND = 0;
        public static final int RESULT_EXACT = 1;
        public static final int RESULT_MULTIPLE = 2;

        /**
         * Private, but SignService writes it directly to downgrade a result after contacts are
         * resolved.
         */
        private int resultCode;

        private ArrayList<GestureContactPhoneData> resultList;

        // Gets the analyzation result code
        public int getResultCode() {
            return this.resultCode;
        }

        public GestureResult (int resultCode) {
            resultList = new ArrayList<GestureContactPhoneData>();
            this.resultCode = resultCode;
        }

        // Returns the number of gestures matching the user's result
        public int getResultCount () {
            return resultList.size();
        }

        // Adds an object result
        public void addResult (GestureContactPhoneData result) {
            // Nulls are dropped, so getResultCount counts only real contacts.
            if (result != null) {
                resultList.add(result);
            }
        }

        // Returns a single object that represents the best returned result or
        // null if nothing is returned.
        public GestureContactPhoneData getBestMatch () {

            GestureContactPhoneData result = null;

            if (getResultCount() > 0) {
                // The first result added wins; in analyzeGesture that is the higher-scoring
                // prediction.
                result = resultList.get(0);
            }

            return result;
        }

        public ArrayList<GestureContactPhoneData> getAllMatches () {
            // Returns the internal list itself, so changes by the caller alter this result.
            return resultList;
        }

    }
}
