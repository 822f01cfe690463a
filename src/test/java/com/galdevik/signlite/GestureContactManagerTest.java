/*
 * Checks that GestureContactManager saves signs to the gesture file and the reference database
 * together. It also checks that references whose gesture has vanished are dropped, and that
 * clearing empties both stores at once.
 */
package com.galdevik.signlite;

import static com.galdevik.signlite.Signs.assign;
import static com.galdevik.signlite.Signs.circle;
import static com.galdevik.signlite.Signs.contact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureContactManagerTest {

	@Test
	public void signsAreSavedToTheFileAndDanglingReferencesDropped() {
		SignService service = Start.host();
		GestureContactManager manager = service.getGestureContactManager();
		String id = assign(service, contact(1, "Ann", "555-0101"), circle());
		// A fresh store built on the application finds the sign, so the save reached storage
		// rather than staying only in this service's instance.
		assertEquals(1, new MultistrokeGestureStore(RuntimeEnvironment.getApplication()).getGestureCount());
		assertTrue(manager.isContactHasAnyGesture("1"));

		// A reference whose gesture is gone is removed when the contact's phones are listed.
		service.getMultistrokeGestureStore().removeGesture(id);
		assertFalse(manager.isContactHasAnyGesture("1"));
		// The phone is still listed for the contact, now with a null gesture.
		assertNull(manager.getGestureContactsForContact("key1", "1").get(0).gesture);
		assertNull(manager.getGestureContactByGestureId(id));

		assign(service, contact(2, "Bob", "555-0202"), circle());
		manager.clearAllGestures();
		// Both contacts' references and gestures must be gone, checked again through a newly built
		// store.
		assertEquals(0, new MultistrokeGestureStore(RuntimeEnvironment.getApplication()).getGestureCount());
		assertTrue(manager.getAllAssignedContactsId().isEmpty());
	}
}
