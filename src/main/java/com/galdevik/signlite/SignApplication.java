package com.galdevik.signlite;

import android.app.Application;

public class SignApplication extends Application {
	// Are we a premium or base edition?
	private final static boolean IS_BASE = true;
	// Are we using play or amazon?
	private final static boolean IS_PLAY = true;
	
	// The various URLs for both platforms and both editions
	private final static String URL_PLAY_BASE = "https://play.google.com/store/apps/details?id=com.galdevik.signlite";
	private final static String URL_PLAY_PREMIUM = "https://play.google.com/store/apps/details?id=com.galdevik.sign";
	private final static String URL_AMAZON_BASE = "http://www.amazon.com/gp/mas/dl/android?p=com.galdevik.signlite";
	private final static String URL_AMAZON_PREMIUM = "http://www.amazon.com/gp/mas/dl/android?p=com.galdevik.sign";

	// Path where gesture information is saved
	public final static String GESTURE_LIBRARY_PATH = "/com.galdevik.signlite/dialgestures";
	
	/** Returns the appropriate URL to the app */
	static public String getAppUrl() {
		// Always the Play listing of this base package.
		return URL_PLAY_BASE;
	}
	
	// Returns the appropriate URL to the premium app
	static public String getPremiumAppUrl() {
		// Always the Play listing of the premium package.
		return URL_PLAY_PREMIUM;
	}
	
	/**
	 * Compile-time constant, so this always returns true in this build.
	 */
	static public boolean isBaseVersion() {
		return IS_BASE;
	}
}
