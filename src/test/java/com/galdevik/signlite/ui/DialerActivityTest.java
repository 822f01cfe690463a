/*
 * Tests the dialer screen under Robolectric. Each test first hosts the service with Start.host,
 * then builds a fully set-up DialerActivity and drains the main looper. The first test checks what
 * launching does (launcher entry, a bound service, Getting Started opened first) and then each
 * button; the second checks the two ways the screen closes itself.
 */
package com.galdevik.signlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.galdevik.signlite.R;
import com.galdevik.signlite.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

	private DialerActivity dialer;

	@Before
	public void launch() {
		Start.host();
		// setup() drives the activity through create, start and resume, so the views and bindings
		// exist when the test reads them.
		dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		// Runs the work posted to the main looper during setup, so the assertions see the settled
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithServiceAndButtons() throws Exception {
		assertEquals(DialerActivity.class.getName(), Start.launcher().name);
		// The dialer binds to a service during setup; an empty list would mean no binding was
		// made.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		// getNextStartedActivity removes the oldest recorded start, so this first read must be the
		// Getting Started screen the dialer opened at setup, before the clicks below record
		// theirs.
		assertEquals(GettingStartedActivity.class.getName(),
				shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());

		dialer.findViewById(R.id.button_settings).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
		dialer.findViewById(R.id.button_manage_contacts).performClick();
		assertEquals(ContactsActivity.class.getName(),
				shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());

		dialer.findViewById(R.id.button_text).performClick();
		// The text button shows a different image after one tap: its drawable now comes from
		// text_btn_on.
		assertEquals(R.drawable.text_btn_on, shadowOf(((ImageView) dialer.findViewById(R.id.button_text))
				.getDrawable()).getCreatedFromResId());

		dialer.findViewById(R.id.main_back_button).performClick();
		assertTrue(dialer.isFinishing());
	}

	@Test
	public void closesOnScreenOffAndAfterTimeout() throws Exception {
		assertFalse(dialer.isFinishing());
		// Blocks the test thread for 15.5 seconds of real time; the dialer is expected to have
		// finished on its own within that time.
		Thread.sleep(15500);
		assertTrue(dialer.isFinishing());

		// A second dialer is needed because the first has already finished.
		DialerActivity second = Robolectric.buildActivity(DialerActivity.class).setup().get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The receiver only runs once the main looper is drained after the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
	}
}
