/*
 * Runs SignDbHelper's reference table through add, lookup, update and delete with three phones
 * spread over two contacts. It then checks reopening and duplicate inserts.
 */
package com.galdevik.signlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdevik.signlite.data.GestureContactPhoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignDbHelperTest {

	@Test
	public void addsFindsUpdatesAndDeletesReferences() {
		SignDbHelper db = new SignDbHelper(RuntimeEnvironment.getApplication());
		String first = Long.toString(db.addGestureReference("key1", "1", "555-0101"));
		String second = Long.toString(db.addGestureReference("key1", "1", "555-0111"));
		String other = Long.toString(db.addGestureReference("key2", "2", "555-0202"));
		// Ids start at 1 in an empty database and come back as longs, so they are turned into
		// strings to match the lookup methods.
		assertEquals("1", first);

		GestureContactPhoneData found = db.getGestureById(second);
		assertEquals(Arrays.asList(second, "key1", "1", "555-0111"),
				Arrays.asList(found.gestureId, found.lookupKey, found.contactId, found.number));
		assertEquals(Arrays.asList(first, second), db.getGestureIdsForContact("1"));
		// Contact 1 owns two rows but is listed once: one entry per contact.
		assertEquals(Arrays.asList("1", "2"), db.getAllAssignedContactsId());
		// Lookup by key, contact id and number finds only the 555-0111 row.
		assertEquals(second, db.getGesturesContactPhone("key1", "1", "555-0111").get(0).gestureId);

		// updateGesture reports whether a row with that id existed: true for other, false for the
		// unused id 99.
		assertTrue(db.updateGesture(other, "key3", "3", "555-0303"));
		assertEquals("key3", db.getGestureById(other).lookupKey);
		assertFalse(db.updateGesture("99", "key3", "3", "555-0303"));

		db.deleteGesture(first);
		assertNull(db.getGestureById(first));
		// Two of the three rows remain after first is deleted.
		assertEquals(2, db.getAllGestureContacts().size());
		db.deleteAllGestures();
		assertTrue(db.getAllGestureContacts().isEmpty());

		// A second helper finds the table already there.
		assertTrue(new SignDbHelper(RuntimeEnvironment.getApplication()).getAllGestureContacts().isEmpty());

		// The same phone twice gives two rows, each reported under its own id.
		String once = Long.toString(db.addGestureReference("key1", "1", "555-0101"));
		String twice = Long.toString(db.addGestureReference("key1", "1", "555-0101"));
		assertEquals(Arrays.asList(once, twice), db.getGestureIdsForContact("1"));
	}
}
