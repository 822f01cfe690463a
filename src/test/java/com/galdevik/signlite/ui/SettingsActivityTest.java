/*
 * Tests the settings screen by reading back what other parts of the app see: SignSharedPrefs
 * values, the service's foreground state, started intents, the colour picker, and the help and
 * about screens. Each test hosts the service, builds SettingsActivity and drains the main looper.
 * click() finds a preference in the list by key or by title and taps it through the list, so the
 * same handlers run as for a user. started() reads the starts an activity recorded, oldest first.
 * The service kept from Start.host is checked for foreground notifications.
 */
package com.galdevik.signlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevik.signlite.R;
import com.galdevik.signlite.SignApplication;
import com.galdevik.signlite.SignService;
import com.galdevik.signlite.SignSharedPrefs;
import com.galdevik.signlite.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private SignService service;
	private SettingsActivity settings;

	@Before
	public void open() {
		service = Start.host();
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference in the settings list, as the user does. */
	private Preference click(String title) {
		// The list adapter holds the Preference objects in display order.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference preference = (Preference) list.getAdapter().getItem(i);
			// Either a key such as "dsrEnabled" or a visible title such as "Upgrade to Premium"
			// selects the row.
			if (title.equals(preference.getKey()) || title.equals(preference.getTitle())) {
				// The tap goes through the list, so the preference's own click handling runs; the
				// main looper is then drained so the handlers finish before the caller asserts.
				list.performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return preference;
			}
		}
		// No row matched; the failure message is the text that was looked for.
		throw new AssertionError(title);
	}

	private Intent started(Activity activity) {
		// Each call removes the oldest recorded start, so calls made one after another read the
		// starts in the order they happened.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void preferencesChangeWhatTheDialerReads() {
		SignSharedPrefs prefs = new SignSharedPrefs(settings);
		ListPreference threshold = (ListPreference) settings.findPreference("threshold");
		// Every value the list offers must come back as the same number, so a value set here as a
		// string is read back by getGestureThreshold as an int with the same decimal digits.
		for (CharSequence value : threshold.getEntryValues()) {
			threshold.setValue(value.toString());
			assertEquals(value.toString(), Integer.toString(prefs.getGestureThreshold()));
		}
		ListPreference confirmation = (ListPreference) settings.findPreference("confirmationLength");
		for (CharSequence value : confirmation.getEntryValues()) {
			confirmation.setValue(value.toString());
			assertEquals(value.toString(), Integer.toString(prefs.getDialConfirmationLength()));
		}
		((ListPreference) settings.findPreference("mode")).setValue("1");
		// Mode value "1" is read back as text dial mode.
		assertEquals(DialerActivity.DIAL_MODE_TEXT, prefs.getDialMode());

		// The first tap leaves DSR off, so the checkbox starts checked; while DSR is off the mode
		// list is enabled and the summary says so.
		CheckBoxPreference dsr = (CheckBoxPreference) click("dsrEnabled");
		assertFalse(prefs.isDsrEnabled());
		assertTrue(settings.findPreference("mode").isEnabled());
		assertTrue(dsr.getSummary().toString().startsWith("DSR is off"));
		click("dsrEnabled");
		// With DSR on, the mode list is disabled.
		assertFalse(settings.findPreference("mode").isEnabled());
		assertTrue(dsr.getSummary().toString().startsWith("DSR is on"));
		// The third tap leaves DSR off for the dialer checks below.
		click("dsrEnabled");

		// Haptic feedback starts off, so one tap turns it on.
		click("hapticFeedback");
		assertTrue(prefs.isHapticFeedbackEnabled());
		click("opaqueBackground");
		// A dialer built after these changes picks them up: a black background, the text button in
		// its "on" image after text mode was chosen above, and the bottom menu visible.
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		assertEquals(Color.BLACK, ((ColorDrawable) dialer.findViewById(R.id.main_layout).getBackground()).getColor());
		assertEquals(R.drawable.text_btn_on, shadowOf(((ImageView) dialer.findViewById(R.id.button_text))
				.getDrawable()).getCreatedFromResId());
		assertEquals(ViewGroup.VISIBLE, dialer.findViewById(R.id.llBottomMenu).getVisibility());
	}

	@Test
	public void quickStartKeepsTheServiceInTheForeground() {
		// The first tap puts the service in the foreground with a notification that opens the
		// dialer; the second tap takes it out again.
		click("quickStart");
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals(DialerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		click("quickStart");
		assertTrue(shadowOf(service).isForegroundStopped());

		// Tapped while the service is disconnected, the setting is kept for the next start.
		for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			// Calling each bound connection's onServiceDisconnected directly makes the screen
			// behave as if the service were gone.
			connection.onServiceDisconnected(new ComponentName(settings, SignService.class));
		}
		click("quickStart");
		// A fresh service instance is expected to go to the foreground at once, because the
		// setting was stored while disconnected.
		SignService restarted = Robolectric.setupService(SignService.class);
		assertNotNull(shadowOf(restarted).getLastForegroundNotification());
	}

	@Test
	public void shareRateAndUpgradeOpenTheirPages() {
		click("share");
		ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 shares by email and item 1 by SMS; each started intent carries the real one in
		// EXTRA_INTENT.
		share.clickOnItem(0);
		Intent email = started(settings).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The email text must end with the app's page address.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(SignApplication.getAppUrl()));
		share.clickOnItem(1);
		Intent sms = started(settings).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());

		click("like");
		assertEquals(SignApplication.getAppUrl(), started(settings).getDataString());
		click("Upgrade to Premium");
		// The upgrade start is recorded on the application rather than on the settings activity,
		// so it is read from the application.
		assertEquals(SignApplication.getPremiumAppUrl(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void pickedColourIsUsedByBothDrawPads() {
		click("gestureColor");
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof UberColorPickerDialog);
		// The picker's content view holds one row of swatch views; taking its first child gives
		// that row.
		ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// The third swatch is tapped so the check does not depend on which colour the picker lists
		// first.
		swatches.getChildAt(2).performClick();
		int color = new SignSharedPrefs(settings).getGestureColor();
		// The stored colour must equal the tapped swatch's background colour.
		assertEquals(((ColorDrawable) swatches.getChildAt(2).getBackground()).getColor(), color);

		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		assertEquals(color, ((GestureOverlayView) dialer.findViewById(R.id.gestures)).getGestureColor());
		// The assign pad is given a contact number in its intent, and its draw pad must use the
		// same stored colour as the dialer's.
		Intent assign = new Intent().putExtra("com.galdevik.signlite.contactnumber", "555-0101");
		AssignGestureActivity pad = Robolectric.buildActivity(AssignGestureActivity.class, assign).setup().get();
		assertEquals(color, ((GestureOverlayView) pad.findViewById(R.id.assign_gesture_overlay)).getGestureColor());
	}

	@Test
	public void helpAndAboutOpenAndGoBack() {
		click("help");
		Intent help = started(settings);
		Activity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.help_demo_link)).getText().toString().startsWith("Watch a demonstration video"));
		// The span range of 0 to 200 covers the contact text; its first link must be the support
		// mailto address.
		URLSpan[] email = ((Spanned) ((TextView) screen.findViewById(R.id.help_contact)).getText()).getSpans(0, 200, URLSpan.class);
		assertEquals("mailto:support@mail.example", email[0].getURL());
		screen.findViewById(R.id.help_back_button).performClick();
		assertTrue(screen.isFinishing());

		click("about");
		// The about screen is built from the intent that settings started, and its back button
		// finishes it like the help screen's does.
		screen = Robolectric.buildActivity(AboutActivity.class, started(settings)).setup().get();
		screen.findViewById(R.id.about_back_button).performClick();
		assertTrue(screen.isFinishing());
	}
}
