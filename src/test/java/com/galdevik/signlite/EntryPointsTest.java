/*
 * Exercises two entry points that arrive from outside an activity: a home-screen widget click and
 * the phone-state broadcast for an ended call. The widget test swaps in a shadow that spreads
 * provider-wide updates to each widget. The call test drives the receiver through the main looper
 * and reads which activity it started.
 */
package com.galdevik.signlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.galdevik.signlite.ui.DialerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

	/** The home screen's part: a provider-wide update reaches each of the provider's widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderWideUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = ProviderWideUpdates.class)
	public void widgetButtonOpensTheDialer() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(SignAppWidgetProvider.class, R.layout.sign_appwidget);
		// performClick fires whatever the provider attached to gestureButton; the test expects
		// that to start DialerActivity from the application.
		widgets.getViewFor(id).findViewById(R.id.gestureButton).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialerActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void endedCallGoesHomeOnlyWithCallLogOn() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Intent ended = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
		RuntimeEnvironment.getApplication().sendBroadcast(ended);
		// sendBroadcast only queues delivery on the main looper, so idle() is what runs the
		// receiver before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Without the callLog preference or the one-time request, an ended call starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The app's own request goes home once, whatever the preference says.
		PhoneStateBroadcastReceiver.setNoCallLog();
		RuntimeEnvironment.getApplication().sendBroadcast(ended);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		RuntimeEnvironment.getApplication().sendBroadcast(ended);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("callLog", true).commit();
		RuntimeEnvironment.getApplication().sendBroadcast(ended);
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Flags must equal FLAG_ACTIVITY_NEW_TASK exactly, so any other flag added to the home
		// intent fails this check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
	}
}
