/*
 * Drives DialerActivity's drawing path end to end. Each helper hands a synthetic sign to
 * onGesturePerformed, lets the main looper run, and reads the activity it started. The
 * confirmation and choice screens are then built from that intent, and their result is fed back.
 * It covers one match, an instant call, two close matches, and text mode with its layer choice. It
 * also covers no match, too many strokes, a lost service connection and a contact that no longer
 * exists.
 */
package com.galdevik.signlite.ui;

import static com.galdevik.signlite.Signs.assign;
import static com.galdevik.signlite.Signs.circle;
import static com.galdevik.signlite.Signs.contact;
import static com.galdevik.signlite.Signs.ellipse;
import static com.galdevik.signlite.Signs.falling;
import static com.galdevik.signlite.Signs.level;
import static com.galdevik.signlite.Signs.line;
import static com.galdevik.signlite.Signs.rising;
import static com.galdevik.signlite.Signs.sign;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galdevik.signlite.R;
import com.galdevik.signlite.SignService;
import com.galdevik.signlite.SignSharedPrefs;
import com.galdevik.signlite.Start;
import com.galdevik.signlite.data.GestureContactPhoneData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DialSignTest {

	private SignService service;
	private SignSharedPrefs prefs;
	private GestureContactPhoneData ann;
	private GestureContactPhoneData bob;
	private DialerActivity dialer;

	@Before
	public void signs() {
		service = Start.host();
		prefs = new SignSharedPrefs(RuntimeEnvironment.getApplication());
		// Layer choice is off and haptic feedback on, so each outcome's vibration pattern can be
		// read.
		prefs.setDsrEnabled(false);
		prefs.setHapticFeedbackEnabled(true);
		ann = contact(1, "Ann", "555-0101");
		bob = contact(2, "Bob", "555-0202");
	}

	private DialerActivity open() {
		dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		shadowOf(dialer).getNextStartedActivity(); // Getting Started on the first start
		return dialer;
	}

	private Intent draw(Gesture gesture) {
		// Opens the dialer once per test; later calls reuse it unless the test calls open() again.
		if (dialer == null) {
			open();
		}
		dialer.onGesturePerformed((GestureOverlayView) dialer.findViewById(R.id.gestures), gesture);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(dialer).getNextStartedActivity();
	}

	private long[] vibration() {
		// Returns the pattern last sent to the system vibrator, read right after a drawing.
		return ((ShadowVibrator) shadowOf(service.getSystemService(android.os.Vibrator.class))).getPattern();
	}

	/** Hands the screen's result back to the dialer, as Android does, and returns what it started. */
	private Intent answer(Intent started, int resultCode) {
		shadowOf(dialer).receiveResult(started, resultCode, null);
		return shadowOf(dialer).getNextStartedActivity();
	}

	@Test
	public void oneMatchConfirmsThenCalls() throws Exception {
		assign(service, ann, circle());
		assign(service, bob, rising());
		prefs.setDialConfirmationLength(1);
		// A slightly uneven ellipse matches Ann's circle alone, so a one-match confirmation opens
		// and vibrates once for 250 ms.
		Intent confirm = draw(sign(ellipse(60, 64)));
		assertEquals(DialerConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
		assertArrayEquals(new long[] {0, 250}, vibration());

		DialerConfirmationActivity screen = Robolectric.buildActivity(DialerConfirmationActivity.class, confirm).setup().get();
		assertEquals("Ann\n555-0101", ((TextView) screen.findViewById(R.id.dialer_confirmation_textview_name)).getText().toString());
		// The counter shows the confirmation length set above, 1.
		assertEquals("1", ((TextView) screen.findViewById(R.id.dialer_confirmation_textview_counter)).getText().toString());
		// Real time is waited out, and the screen must then have finished on its own with
		// DIAL_OPTION_1.
		Thread.sleep(2000);
		assertTrue(screen.isFinishing());
		assertEquals(DialerActivity.DIAL_OPTION_1, shadowOf(screen).getResultCode());

		DialerConfirmationActivity cancelled = Robolectric.buildActivity(DialerConfirmationActivity.class, confirm).setup().get();
		cancelled.findViewById(R.id.dialer_confirmation_button_cancel).performClick();
		assertEquals(DialerActivity.DIAL_CANCEL, shadowOf(cancelled).getResultCode());
		// A cancelled confirmation starts nothing and leaves the dialer open.
		assertNull(answer(confirm, DialerActivity.DIAL_CANCEL));
		assertFalse(dialer.isFinishing());

		DialerConfirmationActivity called = Robolectric.buildActivity(DialerConfirmationActivity.class, confirm).setup().get();
		called.findViewById(R.id.dialer_confirmation_button_call_accept).performClick();
		Intent call = answer(confirm, shadowOf(called).getResultCode());
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Accepting calls Ann's number, written as tel:555.0101, and the dialer finishes after
		// starting the call.
		assertEquals("tel:555.0101", call.getDataString());
		assertTrue(dialer.isFinishing());
	}

	@Test
	public void zeroConfirmationCallsAtOnce() {
		assign(service, ann, circle());
		prefs.setDialConfirmationLength(0);
		// Length 0 skips the confirmation screen, so the call intent is the first thing started.
		Intent call = draw(sign(ellipse(60, 64)));
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555.0101", call.getDataString());
	}

	@Test
	public void twoCloseMatchesOfferAChoice() {
		assign(service, ann, rising());
		assign(service, bob, falling());
		Intent choose = draw(level());
		assertEquals(DialerChoiceActivity.class.getName(), choose.getComponent().getClassName());
		// Two close matches open the choice screen and give three 125 ms pulses with 75 ms gaps.
		assertArrayEquals(new long[] {0, 125, 75, 125, 75, 125}, vibration());

		DialerChoiceActivity screen = Robolectric.buildActivity(DialerChoiceActivity.class, choose).setup().get();
		assertEquals("Ann\n555-0101", ((TextView) screen.findViewById(R.id.dialer_choice_button_call_accept1)).getText().toString());
		screen.findViewById(R.id.dialer_choice_button_cancel).performClick();
		assertNull(answer(choose, shadowOf(screen).getResultCode()));

		screen = Robolectric.buildActivity(DialerChoiceActivity.class, choose).setup().get();
		screen.findViewById(R.id.dialer_choice_button_call_accept2).performClick();
		// The second choice button calls Bob, the second-best match.
		assertEquals("tel:555.0202", answer(choose, shadowOf(screen).getResultCode()).getDataString());
	}

	@Test
	public void textModeSendsTexts() {
		assign(service, ann, circle());
		assign(service, bob, falling());
		assign(service, contact(3, "Cat", "555-0303"), rising());
		open().findViewById(R.id.button_text).performClick();
		Intent sms = draw(sign(ellipse(60, 64)));
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// In text mode the same single match texts the number as stored, with its dash kept.
		assertEquals("smsto:555-0101", sms.getDataString());

		open().findViewById(R.id.button_text).performClick();
		Intent choose = draw(level());
		// With several matches in text mode, the choice intent carries the action "sms". Its first
		// button texts Cat, owner of the rising line.
		assertEquals("sms", choose.getAction());
		DialerChoiceActivity screen = Robolectric.buildActivity(DialerChoiceActivity.class, choose).setup().get();
		assertEquals("Cancel SMS", ((TextView) screen.findViewById(R.id.dialer_choice_button_cancel)).getText().toString());
		screen.findViewById(R.id.dialer_choice_button_call_accept1).performClick();
		assertEquals("smsto:555-0303", answer(choose, shadowOf(screen).getResultCode()).getDataString());

		// DSR: the layer where the stroke starts decides, bottom texts and top calls.
		prefs.setDsrEnabled(true);
		prefs.setDialConfirmationLength(0);
		int height = open().getWindowManager().getDefaultDisplay().getHeight();
		// A down event 5 pixels above the bottom edge selects the texting layer for the next
		// drawing.
		touch(height - 5);
		assertEquals(Intent.ACTION_SENDTO, draw(sign(ellipse(60, 64))).getAction());
		open();
		touch(5);
		// A fresh dialer touched near the top calls instead.
		assertEquals(Intent.ACTION_CALL, draw(sign(ellipse(60, 64))).getAction());
	}

	private void touch(float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and its y is what the layer choice depends on.
		dialer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
	}

	@Test
	public void noMatchAndTooManyStrokes() {
		assign(service, ann, circle());
		// A straight line drawn right to left does not match the circle. Nothing starts, a toast
		// shows and two 125 ms pulses play.
		assertNull(draw(sign(line(200, 100, 0, 100))));
		assertEquals("No matches", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new long[] {0, 125, 75, 125}, vibration());

		GestureStroke[] nine = new GestureStroke[9];
		for (int i = 0; i < 9; i++) {
			nine[i] = line(0, i * 20, 200, i * 20);
		}
		// Nine strokes exceed the eight-stroke limit, so nothing starts and the limit toast shows.
		assertNull(draw(sign(nine)));
		assertEquals("Signs may not exceed 8 strokes", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signDrawnWhileTheServiceIsDisconnectedIsIgnored() {
		assign(service, ann, circle());
		open();
		// Every bound connection is told the service went away, so the dialer has no service when
		// the circle is drawn.
		for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			connection.onServiceDisconnected(new ComponentName(dialer, SignService.class));
		}
		assertNull(draw(circle()));
		// The ignored drawing starts nothing and leaves the dialer open.
		assertFalse(dialer.isFinishing());
	}

	@Test
	public void signOfAGoneContactIsRemoved() {
		GestureContactPhoneData gone = new GestureContactPhoneData("9", "key9", "Gone", "Mobile", "555-0909");
		String id = assign(service, gone, circle());
		// Contact 9 exists only in the reference, so the dialer reports no match and removes both
		// the gesture and its reference.
		assertNull(draw(circle()));
		assertEquals("No matches", ShadowToast.getTextOfLatestToast());
		assertNull(service.getMultistrokeGestureStore().getGestureLibrary().getGestures(id));
		assertNull(service.getGestureContactManager().getGestureContactByGestureId(id));
	}
}
