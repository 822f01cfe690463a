package com.galdevik.signlite;

import static com.galdevik.signlite.Signs.contact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;

import com.galdevik.signlite.data.GestureContactPhoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsAccessorTest {

	@Test
	public void findsAPhoneOnlyByItsExactNumber() {
		Start.host();
		contact(1, "Ann", "555-0101");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContactsAccessor accessor = new ContactsAccessor();

		GestureContactPhoneData phone = accessor.getPhoneContact(cr, "key1", "1", "555-0101");
		assertEquals("Ann Mobile 555-0101", phone.fullName + " " + phone.type + " " + phone.number);
		// The number must match exactly as stored. Each of these gives null: the number without
		// its dash, the non-numeric id "one", and key2 with id 2, for which no contact exists.
		assertNull(accessor.getPhoneContact(cr, "key1", "1", "5550101"));
		assertNull(accessor.getPhoneContact(cr, "key1", "one", "555-0101"));
		assertNull(accessor.getPhoneContact(cr, "key2", "2", "555-0101"));

		// Type code 99 gives "Other", while a non-numeric or null type gives an empty label.
		assertEquals("Other", accessor.getPhoneType("99"));
		assertEquals("", accessor.getPhoneType("mobile"));
		assertEquals("", accessor.getPhoneType(null));
	}
}
