package com.galdevik.signlite;

import static com.galdevik.signlite.Signs.assign;
import static com.galdevik.signlite.Signs.contact;
import static com.galdevik.signlite.Signs.ellipse;
import static com.galdevik.signlite.Signs.falling;
import static com.galdevik.signlite.Signs.level;
import static com.galdevik.signlite.Signs.line;
import static com.galdevik.signlite.Signs.rising;
import static com.galdevik.signlite.Signs.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdevik.signlite.SignService.GestureResult;
import com.galdevik.signlite.data.GestureContactPhoneData;
import com.galdevik.signlite.data.GesturePredictionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SignServiceTest {

	private SignService service;

	@Before
	public void host() {
		service = Start.host();
	}

	/**
	 * Joins prediction names with single spaces; an empty list gives "", which the assertions use
	 * to mean no match.
	 */
	private static String names(ArrayList<GesturePredictionData> predictions) {
		StringBuilder names = new StringBuilder();
		for (GesturePredictionData prediction : predictions) {
			names.append(prediction.name).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void recognizeDetailedScoresStrokeByStroke() {
		MultistrokeGestureStore store = service.getMultistrokeGestureStore();
		store.addGesture("cross", sign(line(0, 100, 200, 100), line(100, 0, 100, 200)));
		store.addGesture("rising", rising());
		store.addGesture("falling", falling());
		store.addGesture("flat", sign(line(0, 100, 200, 100)));

		// Best first.
		ArrayList<GesturePredictionData> predictions = store.recognizeDetailed(level());
		// For the nearly level drawing, the two slanted lines outrank the flat one, and the
		// two-stroke cross is not listed at all.
		assertEquals("rising falling flat", names(predictions));
		assertTrue(predictions.get(0).score > predictions.get(1).score);
		assertTrue(predictions.get(1).score > predictions.get(2).score);

		// Each stroke must pass 1.2 on its own, in the order drawn.
		assertEquals("cross", names(store.recognizeDetailed(sign(line(0, 100, 200, 100), line(100, 0, 100, 200)))));
		// A cross whose second stroke is an ellipse matches nothing, and neither does the real
		// cross drawn vertical stroke first.
		assertEquals("", names(store.recognizeDetailed(sign(line(0, 100, 200, 100), ellipse(80, 80)))));
		assertEquals("", names(store.recognizeDetailed(sign(line(100, 0, 100, 200), line(0, 100, 200, 100)))));
	}

	@Test
	public void thresholdRisesByAFifthPerStroke() {
		assign(service, contact(1, "Ann", "555-0101"), rising());
		double score = service.getMultistrokeGestureStore().recognizeDetailed(level()).get(0).score;
		// Worked case, taking the bar as the threshold times 1.2 for one stroke. With score/1.1
		// the bar lands near 1.09 times the best score, which the drawing misses. With score/1.3
		// it lands near 0.92 times the best score, which the drawing clears. The int cast only
		// lowers each bar slightly.
		assertEquals(GestureResult.RESULT_NOT_FOUND, service.analyzeGesture(level(), (int) (score / 1.1)).getResultCode());
		assertEquals(GestureResult.RESULT_EXACT, service.analyzeGesture(level(), (int) (score / 1.3)).getResultCode());
	}

	@Test
	public void twoMatchesCountOnlyWithinFifteenPercent() {
		GestureContactPhoneData ann = contact(1, "Ann", "555-0101");
		assign(service, ann, rising());
		String flat = assign(service, contact(2, "Bob", "555-0202"), sign(line(0, 100, 200, 100)));
		// Bob's flat line scores too far below Ann's rising line to count, so only Ann is
		// returned.
		GestureResult result = service.analyzeGesture(level(), 50);
		assertEquals(GestureResult.RESULT_EXACT, result.getResultCode());
		assertEquals("Ann", result.getBestMatch().fullName);

		service.getGestureContactManager().deleteGestureContact(flat);
		assign(service, contact(3, "Cat", "555-0303"), falling());
		result = service.analyzeGesture(level(), 50);
		// With Bob's sign deleted and Cat's falling line added, the two slants are close enough to
		// be offered together, best first.
		assertEquals(GestureResult.RESULT_MULTIPLE, result.getResultCode());
		assertEquals("Ann", result.getAllMatches().get(0).fullName);
		assertEquals("Cat", result.getAllMatches().get(1).fullName);
	}

	@Test
	public void managerFetchedBeforeTheLoadSavesWhereSignsAreRecognized() {
		// Built without setup so onCreate can be called by hand and the manager fetched before
		// idle() runs whatever onCreate posted.
		SignService early = Robolectric.buildService(SignService.class).get();
		early.onCreate();
		early.getGestureContactManager();
		shadowOf(Looper.getMainLooper()).idle();
		assign(early, contact(1, "Ann", "555-0101"), rising());
		assertEquals(GestureResult.RESULT_EXACT, early.analyzeGesture(level(), 50).getResultCode());
	}

	@Test
	public void matchesWithoutAContactAreDroppedAndTheResultDowngraded() {
		assign(service, contact(1, "Ann", "555-0101"), rising());
		String gone = assign(service, new GestureContactPhoneData("9", "key9", "Gone", "Mobile", "555-0909"), falling());
		GestureResult result = service.analyzeGesture(level(), 50);
		assertEquals(GestureResult.RESULT_EXACT, result.getResultCode());
		assertEquals(1, result.getResultCount());
		assertNull(service.getMultistrokeGestureStore().getGestureLibrary().getGestures(gone));

		service.getGestureContactManager().clearAllGestures();
		assign(service, new GestureContactPhoneData("8", "key8", "Gone", "Mobile", "555-0808"), rising());
		assign(service, new GestureContactPhoneData("9", "key9", "Gone", "Mobile", "555-0909"), falling());
		// When every match lacks a contact, the result is not found and each such gesture is
		// deleted from the store.
		assertEquals(GestureResult.RESULT_NOT_FOUND, service.analyzeGesture(level(), 50).getResultCode());
		assertEquals(0, service.getMultistrokeGestureStore().getGestureCount());
	}
}
