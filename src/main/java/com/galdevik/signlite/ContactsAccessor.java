/*
 * Reads contacts and their phone numbers from the Android contacts provider and wraps the rows in
 * ContactData or GestureContactPhoneData. The list queries return only contacts that have a phone
 * number, sorted by display name with localized collation. The keyword query matches a substring
 * of the name. getPhoneContact resolves a stored contact id and lookup key pair to the contact's
 * current ids, then confirms that the exact number still belongs to it. getPhoneType turns
 * provider type codes into English labels. Each method closes its cursors before returning.
 */
package com.galdevik.signlite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.galdevik.signlite.data.ContactData;
import com.galdevik.signlite.data.GestureContactPhoneData;

import java.util.ArrayList;

public class ContactsAccessor {
	private static final String TAG = "ContactsAccessor";

	public ArrayList<ContactData> getAllCallableContacts(ContentResolver cr) {
		// Column order matters: getString(0), (1) and (2) become the id, lookup key and display
		// name passed to ContactData.
		String[] projection = new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME };
		Cursor contactsCursor = cr.query(Contacts.CONTENT_URI, projection, Contacts.HAS_PHONE_NUMBER + " = 1", null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		ArrayList<ContactData> contacts = new ArrayList<ContactData>();
		
		while(contactsCursor.moveToNext()) {
			contacts.add(new ContactData(contactsCursor.getString(0), contactsCursor.getString(1), contactsCursor.getString(2)));
		}
		contactsCursor.close();
		
		return contacts;
	}

	public ArrayList<ContactData> getAllCallableContactsByKeywords(ContentResolver cr, String keyword) {
        final String[] projection = new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME };
        final String selection = Contacts.HAS_PHONE_NUMBER + " = 1 AND " + Contacts.DISPLAY_NAME + " like ?";
        // Wraps the keyword for a substring LIKE match and passes it as a bound argument; for
        // example "ann" becomes "%ann%" and matches "Joanna".
        final String[] selectionArgs = new String[] { "%" + keyword + "%" };
        Cursor contactsCursor = cr.query(Contacts.CONTENT_URI, projection, selection, selectionArgs, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        ArrayList<ContactData> contacts = new ArrayList<ContactData>();

        while(contactsCursor.moveToNext()) {
            contacts.add(new ContactData(contactsCursor.getString(0), contactsCursor.getString(1), contactsCursor.getString(2)));
        }
        contactsCursor.close();

        return contacts;
    }

	public ArrayList<GestureContactPhoneData> getGestureContactPhonesForContact(ContentResolver cr, String contactLookupKey, String contactId) {
		ArrayList<GestureContactPhoneData> gestureContacts = new ArrayList<GestureContactPhoneData>();

		// Selects every number of the contact by lookup key; the columns are NUMBER, TYPE and
		// DISPLAY_NAME, so index 1 goes through getPhoneType, and contactId comes from the caller
		// rather than the row.
		Cursor cursor = cr.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME}, Phone.LOOKUP_KEY + " = ?", new String[]{contactLookupKey}, null);

		while (cursor.moveToNext()) {
			GestureContactPhoneData gestureContact = new GestureContactPhoneData(contactId, contactLookupKey, cursor.getString(2), getPhoneType(cursor.getString(1)), cursor.getString(0));
			gestureContacts.add(gestureContact);
		}
		
		cursor.close();

        return gestureContacts;
	}

    public ContactData getContactData(ContentResolver cr, String contactId) {
        // If contactId is not a number, id stays -1 and the query below looks for _ID = -1; null
        // is returned when no row matches.
        long id = -1;
        try {
            id = Long.parseLong(contactId);
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {e.printStackTrace();}
        }

        final String[] projection = new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME };
        // The id is a parsed long, so concatenating it places only digits, or -1, into the
        // selection.
        Cursor contactsCursor = cr.query(Contacts.CONTENT_URI, projection, Contacts._ID + " = " + id, null, null);

        ContactData contact = null;

        if(contactsCursor.moveToFirst()) {
            contact = new ContactData(contactsCursor.getString(0), contactsCursor.getString(1), contactsCursor.getString(2));
        }
        contactsCursor.close();

        return contact;
    }

	/**
	 * @return the phone contact, or null if the contact or the number was not found
	 */
	public GestureContactPhoneData getPhoneContact(ContentResolver cr, 
													   String lookupKey, 
													   String contactId, 
													   String phoneNumber) {
		GestureContactPhoneData gc = null;
		
		//first look up the current contact id and lookup key
		long id;
		try {
			// A non-numeric id returns null before any query is made.
			id = Long.parseLong(contactId);
		} catch (NumberFormatException ex) {
			return null;
		}

        // The provider can resolve a lookup URI by its lookup key even when the id is out of date,
        // so the row read back carries the contact's current _ID and LOOKUP_KEY;
        // syncGestureContacts compares these with the stored pair.
        Uri lookupUri = Contacts.getLookupUri(id, lookupKey);
		Cursor curContacts = cr.query(lookupUri, new String[] {Contacts._ID, Contacts.LOOKUP_KEY}, null, null, null);
		if (curContacts.getCount() > 0) {
			curContacts.moveToFirst();
			gc = new GestureContactPhoneData();
			gc.contactId = curContacts.getString(0);
			gc.lookupKey = curContacts.getString(1);
		}
		curContacts.close();
		
		if (null == gc) 
			return null;
		
		// Requires an exact string match of the number as the provider stores it. The column order
		// here is NUMBER, DISPLAY_NAME, TYPE, unlike getGestureContactPhonesForContact.
		Cursor cursor = cr.query(Phone.CONTENT_URI, 
				new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE}, 
				Phone.LOOKUP_KEY + " = ? and " + Phone.CONTACT_ID + " = ? and " + Phone.NUMBER + " = ?", 
				new String[]{gc.lookupKey, gc.contactId, phoneNumber}, 
				null);
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			gc.number = cursor.getString(0);
			gc.fullName = cursor.getString(1);
			gc.type = getPhoneType(cursor.getString(2));
			cursor.close();
		} else {
			cursor.close();
			gc = null;
		}
		return gc;
	}

	/**
	 * Maps a numeric type string to a label, for example "2" (TYPE_MOBILE) to "Mobile"; unknown
	 * codes give "Other", and a non-integer or null string gives "".
	 */
	public String getPhoneType(String type) {
		String ret = "";
		try{
			switch (Integer.parseInt(type)){
			case Phone.TYPE_ASSISTANT :ret="Assistant";break;
			case Phone.TYPE_CALLBACK : ret="Callback";break;
			case Phone.TYPE_CAR : ret="Car";break;
			case Phone.TYPE_COMPANY_MAIN : ret="Company Main";break;
			case Phone.TYPE_FAX_HOME : ret="Home(Fax)";break;
			case Phone.TYPE_FAX_WORK : ret="Work(Fax)";break;
			case Phone.TYPE_HOME : ret="Home";break;
			case Phone.TYPE_ISDN: ret="ISDN";break;
			case Phone.TYPE_MAIN : ret="Main";break;
			case Phone.TYPE_MMS : ret="MMS";break;
			case Phone.TYPE_MOBILE : ret="Mobile";break;
			case Phone.TYPE_OTHER : ret="Other";break;
			case Phone.TYPE_OTHER_FAX : ret="Other(Fax)";break;
			case Phone.TYPE_PAGER : ret="Pager";break;
			case Phone.TYPE_RADIO : ret="Radio";break;
			case Phone.TYPE_TELEX: ret="Telex";break;
			case Phone.TYPE_TTY_TDD : ret="TTY/TDD";break;
			case Phone.TYPE_WORK : ret="Work";break;
			case Phone.TYPE_WORK_MOBILE: ret="Work Mobile";break;
			case Phone.TYPE_WORK_PAGER: ret="Work Pager";break;
			default : ret="Other";break;				
			}
		} catch (NumberFormatException ne){
			return ret;
		}
		return ret;
	}

}
