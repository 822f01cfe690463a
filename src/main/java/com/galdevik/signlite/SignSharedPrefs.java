/*
 * Wraps the app's default SharedPreferences behind typed getters and setters keyed by the public
 * PREF_ constants. Getters supply a default when a key is absent. Dial mode, gesture threshold and
 * confirmation length are stored as strings and parsed to int, falling back to the default when
 * parsing fails. Setters write through one shared editor and commit at once.
 */
package com.galdevik.signlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A simple class to make it easy to encapsulate all the shared preference
 * logic from the rest of the app.
 */
public class SignSharedPrefs {

    // Preferences Values
    public static final String PREF_DIAL_MODE = "mode";
    public static final String PREF_HAPTIC_FEEDBACK = "hapticFeedback";
    public static final String PREF_GESTURE_THRESHOLD = "threshold";
    public static final String PREF_LIKE = "like";
    public static final String PREF_GESTURE_COLOR = "gestureColor";
    public static final String PREF_LAST_VERSION = "lastVersion";
    public static final String PREF_SHOW_GETTING_STARTED = "showGettingStarted";
    public static final String PREF_COUNTER_USE = "counterUse";
    public static final String PREF_DSR_ENABLED = "dsrEnabled";
    public static final String PREF_BACKGROUND_OPAQUE = "opaqueBackground";
    public static final String PREF_DIAL_CONFIRMATION_LENGTH = "confirmationLength";
    public static final String PREF_QUICK_START_ENABLED = "quickStart";

    /**
     * The editor is made once in the constructor and reused by every setter, each of which calls
     * commit right after its put.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public SignSharedPrefs (Context ctx) {
        sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(ctx);
        editor =
            sharedPreferences.edit();
    }

    public int getDialMode () {
        // A stored value that is not an integer string, such as "abc", leaves val at 0, the same
        // as the default "0".
        String mode = sharedPreferences.getString(PREF_DIAL_MODE, "0");
        int val = 0;
        try {
            val = Integer.parseInt(mode);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    public void setDialMode(int mode) {
        editor.putString(PREF_DIAL_MODE, String.valueOf(mode));
        editor.commit();
    }

    public boolean isHapticFeedbackEnabled () {
        return sharedPreferences.getBoolean(PREF_HAPTIC_FEEDBACK, false);
    }

    public void setHapticFeedbackEnabled(boolean isEnabled) {
        editor.putBoolean(PREF_HAPTIC_FEEDBACK, isEnabled);
        editor.commit();
    }

    public int getGestureThreshold() {
        // Parsing falls back to 50 on a bad string, so "" yields 50 just as a missing key does.
        String threshold = sharedPreferences.getString(PREF_GESTURE_THRESHOLD, "50");
        int val = 50;
        try {
            val = Integer.parseInt(threshold);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    public void setGestureThreshold(int val) {
        editor.putString(PREF_GESTURE_THRESHOLD, String.valueOf(val));
        editor.commit();
    }

    public int getCounterUse () {
        return sharedPreferences.getInt(PREF_COUNTER_USE, 0);
    }

    /**
     * Reads the current count and commits that count plus one, so a stored 4 becomes 5; a missing
     * key starts from 0 and becomes 1.
     */
    public void addCounterUse () {
        editor.putInt(PREF_COUNTER_USE, getCounterUse() + 1);
        editor.commit();
    }

    public int getGestureColor() {
        // The default has alpha byte 0xFF, so the color is fully opaque.
        return sharedPreferences.getInt(PREF_GESTURE_COLOR, 0xFF578FDE);
    }

    public int getGestureUncertainColor() {
        // Subtracting 0xAA000000 changes only the top byte, leaving RGB intact: 0xFF578FDE becomes
        // 0x55578FDE, alpha 0xFF down to 0x55. An alpha below 0xAA wraps modulo 256 within that
        // byte.
        return getGestureColor() - 0xAA000000;
    }

    public void setGestureColor(int val) {
        editor.putInt(PREF_GESTURE_COLOR, val);
        editor.commit();
    }

    /**
     * An empty string is returned when no version has been stored yet.
     */
    public String getLastVersion () {
        return sharedPreferences.getString(PREF_LAST_VERSION, "");
    }

    public void setLastVersion (String version) {
        editor.putString(PREF_LAST_VERSION, version);
        editor.commit();
    }

    public boolean isShowingGettingStarted() {
        return sharedPreferences.getBoolean(PREF_SHOW_GETTING_STARTED, false);
    }

    public void setShowGettingStarted(boolean showGettingStarted) {
        editor.putBoolean(PREF_SHOW_GETTING_STARTED, showGettingStarted);
        editor.commit();
    }

    /**
     * Unlike the other boolean flags here, this one defaults to true.
     */
    public boolean isDsrEnabled () {
        return sharedPreferences.getBoolean(PREF_DSR_ENABLED, true);
    }

    public void setDsrEnabled (boolean isEnabled) {
        editor.putBoolean(PREF_DSR_ENABLED, isEnabled);
        editor.commit();
    }

    public boolean isBackgroundOpaque () {
        return sharedPreferences.getBoolean(
                PREF_BACKGROUND_OPAQUE, false);
    }

    public void setBackgroundOpaque (boolean isOpaque) {
        editor.putBoolean(
                PREF_BACKGROUND_OPAQUE, isOpaque);
        editor.commit();
    }

    /**
     * The setter names the value seconds; a missing or unparseable value gives 3.
     */
    public int getDialConfirmationLength () {
        String length = sharedPreferences.
            getString(PREF_DIAL_CONFIRMATION_LENGTH, "3");
        int val = 3;
        try {
            val = Integer.parseInt(length);
        } catch (NumberFormatException e) {
        }
        return val;
    }  

    public void setDialConfirmationLength (int seconds) {
        editor.putString(PREF_DIAL_CONFIRMATION_LENGTH, String.valueOf(seconds));
        editor.commit();
    }

    /**
     * SignService.onCreate reads this same key directly to decide whether to call runInForeground.
     */
    public boolean isQuickStart () {
        return sharedPreferences.getBoolean(PREF_QUICK_START_ENABLED, false);
    }

    public void setQuickStart (boolean isQuickStart) {
        editor.putBoolean(PREF_QUICK_START_ENABLED, isQuickStart);
        editor.commit();
    }
}
