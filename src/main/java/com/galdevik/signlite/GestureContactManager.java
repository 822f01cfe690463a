/*
 * Links three stores: SignDbHelper rows that tie a gesture id to a contact lookup key, contact id
 * and number; the MultistrokeGestureStore library, whose entries are named by the same id as a
 * string; and the contacts provider, read through ContactsAccessor. A new assignment inserts the
 * database row first, and its generated id names the stored gesture. Reads combine the provider's
 * phone list with the database rows and library gestures, and drop references whose gesture is
 * missing. syncGestureContacts reconciles stored references with the contacts provider. Each
 * change to the gesture store is followed by save().
 */
package com.galdevik.signlite;

import android.content.ContentResolver;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.util.Log;

import com.galdevik.signlite.data.ContactData;
import com.galdevik.signlite.data.GestureContactPhoneData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class GestureContactManager{

	private final String TAG = "GestureContactManager";

    private SignDbHelper mSignDb;
    private ContactsAccessor mContactsAccessor;
    private ContentResolver mCr;
    private MultistrokeGestureStore mMultistrokeGestureStore;
    
	public GestureContactManager(SignDbHelper signDb, ContentResolver cr, MultistrokeGestureStore gestureStore) {
		mSignDb = signDb;
		mContactsAccessor = new ContactsAccessor();
		mCr = cr;
		mMultistrokeGestureStore = gestureStore;
	}

	public ArrayList<ContactData> getAllCallableContacts(){
		return mContactsAccessor.getAllCallableContacts(mCr);
	}

	public ArrayList<ContactData> getAllCallableContactsByKeywords(String keyword){
		return mContactsAccessor.getAllCallableContactsByKeywords(mCr, keyword);
	}

	public ArrayList<GestureContactPhoneData> getGestureContactsForContact(String contactLookupKey, String contactId){
		ArrayList<GestureContactPhoneData> gestureContacts = mContactsAccessor.getGestureContactPhonesForContact(mCr, contactLookupKey, contactId);
		
		// For each phone, fetches the database rows for that exact number; if several match, later
		// rows overwrite gestureId set by earlier ones.
		for(GestureContactPhoneData gc : gestureContacts){
			ArrayList<GestureContactPhoneData> assignedGestureContacts = 
					mSignDb.getGesturesContactPhone(contactLookupKey, contactId, gc.number);

			for (GestureContactPhoneData agc : assignedGestureContacts) {
				gc.gestureId = agc.gestureId;
				// A null result means the library has no entry under that id. Only the first
				// gesture of an entry is displayed.
				ArrayList<Gesture> gestures = mMultistrokeGestureStore.getGestureLibrary().getGestures(gc.gestureId);
				if (null != gestures) {
					if (gestures.size() > 0) {
						gc.gesture = gestures.get(0);
					}
				} else {
					// A database row whose gesture is gone is removed from both the database and
					// the gesture store.
					deleteGestureContact(gc.gestureId);
				}
			}
		}
		
		return gestureContacts;
	}

	public boolean isContactHasAnyGesture(String contactId) {
		// Returns true on the first id that still has a library entry; rows whose gesture is
		// missing do not count, and a contact with no rows gives false.
		ArrayList<String> assignedGestureContacts = mSignDb.getGestureIdsForContact(contactId);

		for (String agc : assignedGestureContacts) {
			if(mMultistrokeGestureStore.getGestureLibrary().getGestures(agc) != null) {
				return true;
			}
		}

		return false;
	}

	public int getGestureCount() {
		return mMultistrokeGestureStore.getGestureCount();
	}

	public void replaceGesture(String gestureId, Gesture newGesture) {
		// Removing first leaves the entry holding only the new gesture, since adding appends to an
		// existing name.
		mMultistrokeGestureStore.removeGesture(gestureId);
		mMultistrokeGestureStore.addGesture(gestureId, newGesture);
		mMultistrokeGestureStore.save();
	}

	public boolean deleteGestureContact(String gestureId){
		Log.d(TAG, "deleting GestureContact - " + gestureId);
		mSignDb.deleteGesture(gestureId);
		mMultistrokeGestureStore.removeGesture(gestureId);
		mMultistrokeGestureStore.save();
		
		// The result reflects only whether the library entry is gone after saving, not the outcome
		// of the database delete.
		if(null == mMultistrokeGestureStore.getGestureLibrary().getGestures(gestureId)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean updateGestureContact(GestureContactPhoneData gestureContact){
		// Rewrites only the database reference; the stored gesture under gestureId is not touched.
		return mSignDb.updateGesture(gestureContact.gestureId, gestureContact.lookupKey, gestureContact.contactId, gestureContact.number);
	}

	public long saveNewGestureContact(GestureContactPhoneData gestureContact) {
		// The database insert comes first because its generated id names the gesture; for example,
		// id 42 stores the gesture under "42" and sets gestureContact.gestureId to "42". An id of
		// 0 or less returns -1 and leaves the store unchanged.
		long gestureId = mSignDb.addGestureReference(gestureContact.lookupKey, gestureContact.contactId, gestureContact.number);
		
		if(gestureId > 0) {
			mMultistrokeGestureStore.addGesture(Long.toString(gestureId), gestureContact.gesture);
			gestureContact.gestureId = Long.toString(gestureId);
			mMultistrokeGestureStore.save();
		} else {
			return -1;
		}
		
		return gestureId;
	}

	public GestureContactPhoneData getGestureContactByGestureId(String gestureId) {
		// Returns null when there is no database row, or when the contact or number no longer
		// resolves in the provider; otherwise the result holds current provider data plus the
		// stored gestureId.
		GestureContactPhoneData agc = mSignDb.getGestureById(gestureId);
		GestureContactPhoneData gc = null;

		if(agc != null) {
			gc = mContactsAccessor.getPhoneContact(mCr, agc.lookupKey, agc.contactId, agc.number);
			
			if(gc == null) return null;
			
			gc.gestureId = agc.gestureId;
		}
		return gc;
	}

	public void syncGestureContacts() {
		ArrayList<GestureContactPhoneData> gestureContacts = mSignDb.getAllGestureContacts();
		
		for (GestureContactPhoneData gc : gestureContacts) {
			// A null result means the contact or number is gone, so the reference and its gesture
			// are deleted and saved for each entry. If the contact still exists under a new id or
			// lookup key, the row is rewritten with the new pair and the same number.
			GestureContactPhoneData gcFromContactsDb = mContactsAccessor.getPhoneContact(mCr, gc.lookupKey, gc.contactId, gc.number);

			if(gcFromContactsDb == null) {
				mSignDb.deleteGesture(gc.gestureId);
				mMultistrokeGestureStore.removeGesture(gc.gestureId);
				mMultistrokeGestureStore.save();
			} else if (!gcFromContactsDb.contactId.equals(gc.contactId) || !gcFromContactsDb.lookupKey.equals(gc.lookupKey)) {
				mSignDb.updateGesture(gc.gestureId, gcFromContactsDb.lookupKey, gcFromContactsDb.contactId, gc.number);
			}
		}
	}

	public ArrayList<String> getAllAssignedContactsId() {
		return mSignDb.getAllAssignedContactsId();
	}

	public void clearAllGestures() {
		mSignDb.deleteAllGestures();

		GestureLibrary gestureLibrary = mMultistrokeGestureStore.getGestureLibrary();

		// Copies the entry names into a list first, so removals do not change the set while it is
		// being iterated.
		ArrayList<String> gestureEntriesArray = new ArrayList<String>();
		Set<String> gestureEntries = gestureLibrary.getGestureEntries();

		for(Iterator<String> entries = gestureEntries.iterator(); entries.hasNext();) {
			String entry = entries.next();
			gestureEntriesArray.add(entry);
		}

		for (int i = 0; i < gestureEntriesArray.size(); i++) {
			mMultistrokeGestureStore.removeGesture(gestureEntriesArray.get(i));
		}

		// Saves once after all removals rather than once per entry.
		mMultistrokeGestureStore.save();
	}

	public void close() {
		mSignDb.close();
	}
}
