/*
 * Checks when the dialer opens the Getting Started screen and what that screen does. launch()
 * builds a dialer, takes the start it recorded and, if there is one, builds Getting Started from
 * that same intent; null means the dialer opened nothing. One test shows that "later" lets the
 * screen come back and "close" stops it. The other writes an old gesture file to mounted external
 * storage and checks that launching moves only signs with a database entry into the service's
 * store and renames the file. The service returned by Start.host is kept so that its gesture store
 * can be read.
 */
package com.galdevik.signlite.ui;

import static com.galdevik.signlite.Signs.circle;
import static com.galdevik.signlite.Signs.contact;
import static com.galdevik.signlite.Signs.rising;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.galdevik.signlite.R;
import com.galdevik.signlite.SignApplication;
import com.galdevik.signlite.SignDbHelper;
import com.galdevik.signlite.SignService;
import com.galdevik.signlite.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GettingStartedActivityTest {

	private SignService service;

	@Before
	public void host() {
		service = Start.host();
		// The old gesture file below is written under getExternalStorageDirectory, which needs the
		// storage to be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the dialer and returns the Getting Started screen it opened, or null. */
	private GettingStartedActivity launch() {
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		Intent next = shadowOf(dialer).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		assertEquals(GettingStartedActivity.class.getName(), next.getComponent().getClassName());
		// Building the screen from the dialer's own intent passes along whatever extras the dialer
		// put on it.
		GettingStartedActivity screen = Robolectric.buildActivity(GettingStartedActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void laterShowsItAgainAndDoneStopsIt() {
		GettingStartedActivity screen = launch();
		assertEquals(screen.getString(R.string.getting_started_intro),
				((TextView) screen.findViewById(R.id.getting_started_text)).getText().toString());
		assertEquals(screen.getString(R.string.getting_started_whatsnew),
				((TextView) screen.findViewById(R.id.getting_started_text2)).getText().toString());
		// "Later" closes the screen but keeps it coming back: the next launch still finds Getting
		// Started.
		screen.findViewById(R.id.getting_started_button_later).performClick();
		assertTrue(screen.isFinishing());

		// After "close", the following launch returns null because the dialer opens nothing.
		launch().findViewById(R.id.getting_started_button_close).performClick();
		assertNull(launch());
		// Neither button adds signs to the store.
		assertEquals(0, service.getMultistrokeGestureStore().getGestureCount());
	}

	@Test
	public void legacySignsWithADatabaseEntryMoveIntoTheStore() {
		File dir = new File(Environment.getExternalStorageDirectory(), "com.galdevik.signlite");
		dir.mkdirs();
		GestureLibrary legacy = GestureLibraries.fromFile(new File(dir, "dialgestures"));
		// The database row id becomes the sign's name, so this sign has an entry; the sign named
		// "7" is not tied to this row.
		String kept = Long.toString(new SignDbHelper(RuntimeEnvironment.getApplication()).addGestureReference("key1", "1", "555-0101"));
		// Same number as the database entry above.
		contact(1, "Ann", "555-0101");
		legacy.addGesture(kept, circle());
		legacy.addGesture("7", rising());
		assertTrue(legacy.save());
		// Confirms that the folder and file written here are the path the app reads from.
		assertEquals("/" + dir.getName() + "/dialgestures", SignApplication.GESTURE_LIBRARY_PATH);

		launch();
		assertNotNull(service.getMultistrokeGestureStore().getGestureLibrary().getGestures(kept));
		// A count of 1 shows that only the sign with a database entry was moved and the one named
		// "7" was left behind.
		assertEquals(1, service.getMultistrokeGestureStore().getGestureCount());
		assertFalse(new File(dir, "dialgestures").exists());
		// The old file is renamed with a _legacy suffix, not deleted.
		assertTrue(new File(dir, "dialgestures_legacy").exists());
	}
}
