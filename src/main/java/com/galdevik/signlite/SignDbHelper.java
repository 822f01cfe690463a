package com.galdevik.signlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdevik.signlite.data.GestureContactPhoneData;

import java.util.ArrayList;

/**
 * Class to interact with SQLite Database for associating gestures to contacts.
 */
public class SignDbHelper {

    /**
     * Column names are public so callers can build queries and read cursors by name; the key
     * column is "_id", the row id name Android's cursor adapters expect.
     */
    public static final String GESTURE_ID = "_id";
    public static final String CONTACT_LOOKUP_KEY = "contactlookup";
    public static final String CONTACT_ID = "contactrawid";
    public static final String PHONE_NUMBER = "phonenumber";
    private final String TAG = "SignDb";

    private static final String DATABASE_NAME = "SignContacts";
    private static final String DATABASE_TABLE = "Gestures";
    private static final String TABLE_CREATE =
        "create table Gestures(_id integer primary key autoincrement, " +
        "contactlookup text, contactrawid integer, phonenumber text);";

    private SQLiteDatabase db;

    /**
     * Constructs a new SignDbHelper object, instantiates a SQLiteDatabase
     */
    public SignDbHelper (Context ctx) {
        // Opens the database file, creating it if absent; the table itself is created below only
        // when it is missing.
        db = ctx.openOrCreateDatabase(DATABASE_NAME,
                SQLiteDatabase.OPEN_READWRITE, null);
        Cursor testCursor = null;
        try {
            // Probe query: when the Gestures table does not exist it throws and the catch creates
            // the table. Any other failure of this query also leads to the create statement.
            testCursor = db.query(DATABASE_TABLE, null, null, null, null,
                    null, null);
        } catch (Exception e) {
            // Runs only after the probe fails; if the table already exists this plain create
            // statement throws instead.
            db.execSQL(TABLE_CREATE);
        } finally {
            if (testCursor != null) {
                testCursor.close();
            }
        }
    }

    /**
     * Performs cleanup, particularly when the activity that holds an instance
     * of this object terminates.
     */
    public void close () {
        db.close();
    }

    /**
     * Gets a Cursor object for all the gesture contacts in the database.
     *
     * @return Cursor object containing all Gesture-Contact Phone associations,
     * or null if the query failed
     */
    public Cursor getAllGestureReferences () {
        Cursor mCursor = null;
        try {
            // The caller owns the returned cursor and must close it; getAllGestureContacts does so
            // after reading.
            mCursor = db.query(DATABASE_TABLE, new String[] {GESTURE_ID,
                CONTACT_LOOKUP_KEY, CONTACT_ID, PHONE_NUMBER},
                null, null, null, null, null);
        } catch (SQLException ex) {
            Log.e("Exception on query", ex.toString());
        }

        return mCursor;
    }

    /**
     * Store contact-to-gesture association.
     *
     * @param lookupKey the Contact's Lookup Key for later retrieving the
     * Contact meta data.
     * @param contactId the Contact's ID for retrieving the phone numbers
     * @param phoneNumber the phone number used for the dialed confirmation
     *
     * @return the new gesture ID, or 0 if the insert failed
     */
    public long addGestureReference (String lookupKey, String contactId,
            String phoneNumber) {

        ContentValues vals = new ContentValues();
        vals.put(CONTACT_LOOKUP_KEY, lookupKey);
        vals.put(CONTACT_ID, contactId);
        vals.put(PHONE_NUMBER, phoneNumber);

        // insert returns the new row id, or -1 on failure; autoincrement ids start at 1, so rowId
        // > 0 means the row was stored.
        long rowId = db.insert(DATABASE_TABLE, null, vals);
        long gestureId = 0;

        if (rowId > 0) {
            // The row id is the new row's _id, also when other rows hold the same three values.
            gestureId = rowId;
        }

        return gestureId;
    }

    /**
     * Deletes a particular gesture contact.
     *
     * @param gestureId the gesture contact _ID in the database.
     */
    public void deleteGesture (String gestureId) {
        // An id that is not present deletes nothing and is not reported.
        db.delete(DATABASE_TABLE, GESTURE_ID + "=?",
                new String[] { gestureId });
    }

    /**
     * Removes all entries from the database.
     */
    public void deleteAllGestures () {
        db.delete(DATABASE_TABLE, null, null);
    }
    
    /**
     * Gets the gesture ID for a particular contact-phone association
     * 
     * @param lookupKey the Contact's Lookup Key for later retrieving the
     * Contact meta data.
     * @param contactId the Contact's ID for retrieving the phone numbers
     * @param phoneNumber the phone number used for the dialed confirmation
     */
    public long getGestureId (String lookupKey, String contactId,
            String phoneNumber) {

        Cursor mCursor = null;
        long gestureId = 0;

        try {
            // Bind arguments follow the placeholder order: contactId, lookupKey, then phoneNumber.
            // No matching row leaves gestureId at 0, which no row can have since ids start at 1.
            mCursor = db.query(DATABASE_TABLE, new String[] { GESTURE_ID },
                CONTACT_ID + " = ? and " + CONTACT_LOOKUP_KEY + " = ? and " +
                PHONE_NUMBER + " = ?", new String[] {contactId, lookupKey,
                    phoneNumber}, null, null, null, null);

            if (mCursor.moveToFirst()) {
                gestureId = mCursor.getLong(0);
            }
            mCursor.close();
        } catch (SQLException ex) {
            Log.e("Exception on query", ex.toString());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return gestureId;
    }

    /**
     * Updates an existing gesture entry in the database.
     * 
     * @param gestureId the Gesture ID to update
     * @param lookupKey the Contact's Lookup Key for later retrieving the
     * Contact meta data.
     * @param contactId the Contact's ID for retrieving the phone numbers
     * @param phoneNumber the new phone number
     *
     * @return true if the update succeeds, false otherwise
     */
    public boolean updateGesture (String gestureId, String lookupKey,
            String contactId, String phoneNumber) {

        ContentValues vals = new ContentValues();
        vals.put(CONTACT_LOOKUP_KEY, lookupKey);
        vals.put(CONTACT_ID, contactId);
        vals.put(PHONE_NUMBER, phoneNumber);

        // Overwrites all three columns of the row; true only if a row with that id existed.
        return db.update(DATABASE_TABLE, vals, GESTURE_ID + "=?",
                new String[] {gestureId}) > 0;
    }

    /**
     * Gets a list of all the gesture contacts in the database.
     *
     * @return Array List of GestureContactPhoneData objects, one for each
     * gesture contact reference in the database.
     */
    public ArrayList<GestureContactPhoneData>
        getAllGestureContacts() {

        // Columns are read by position, so the order below must match the projection in
        // getAllGestureReferences.
        Cursor gestures = getAllGestureReferences();
        ArrayList<GestureContactPhoneData> gestureContacts =
            new ArrayList<GestureContactPhoneData>();

        // A failed query gives an empty list, never null.
        if (gestures != null) {
            GestureContactPhoneData gestureContact = null;
            while(gestures.moveToNext()) {
                gestureContact = new GestureContactPhoneData();
                gestureContact.gestureId = gestures.getString(0);
                gestureContact.lookupKey = gestures.getString(1);
                gestureContact.contactId = gestures.getString(2);
                gestureContact.number = gestures.getString(3);
                gestureContacts.add(gestureContact);
            }
            
            gestures.close();
        }

        return gestureContacts;
    }
    
    /**
     * Gets a list of all the gesture contacts for a particular contact ID
     *
     * @param contactLookupKey the Contact's lookup key (not used in the query)
     * @param contactId the Contact's ID set to the database
     *
     * @return Array List of GestureContactPhoneData objects, one for each
     * matching gesture contact reference in the database.
     */
    public ArrayList<GestureContactPhoneData> getGesturesContactPhone
        (String contactLookupKey, String contactId) {
        
        Cursor mCursor = null;
        ArrayList<GestureContactPhoneData> gestureContacts =
            new ArrayList<GestureContactPhoneData>();
        
        try {
            mCursor = db.query(DATABASE_TABLE,
                new String[] {GESTURE_ID, CONTACT_LOOKUP_KEY, CONTACT_ID,
                    PHONE_NUMBER}, CONTACT_ID + " = ?", new String[] {contactId},
                    null, null, null, null);

            GestureContactPhoneData gestureContact;
            // Any exception, including one while reading rows, is swallowed, and the rows read so
            // far are returned.
            while(mCursor.moveToNext()) {
                gestureContact = new GestureContactPhoneData();
                gestureContact.gestureId = mCursor.getString(0);
                gestureContact.lookupKey = mCursor.getString(1);
                gestureContact.contactId = mCursor.getString(2);
                gestureContact.number = mCursor.getString(3);
                gestureContacts.add(gestureContact);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return gestureContacts;
    }

    /**
     * Gets a list of all gesture IDs for a particular contact.
     *
     * @param contactId the Contact's ID set to the database
     */
    public ArrayList<String> getGestureIdsForContact (String contactId) {

        Cursor mCursor = null;
        ArrayList<String> gestureIds = new ArrayList<String>();

        try {
            // Only column 0 is read. Setting mCursor to null after closing keeps the finally block
            // from closing it again.
            mCursor = db.query(DATABASE_TABLE,
                new String[] {GESTURE_ID, CONTACT_LOOKUP_KEY, CONTACT_ID,
                    PHONE_NUMBER}, CONTACT_ID + " = ?", new String[] {contactId},
                    null, null, null, null);

            while(mCursor.moveToNext()) {
                gestureIds.add(mCursor.getString(0));
            }

            mCursor.close();
            mCursor = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return gestureIds;
    }
    
    /**
     * Gets a list of all the contact IDs that are assigned.
     *
     * @return Array List of contact ID
     */
    public ArrayList<String>
        getAllAssignedContactsId () {

        Cursor mCursor = null;
        ArrayList<String> assignedContactIds = new ArrayList<String>();
			
        try {
            // distinct is true, so a contact with several gestures or numbers appears once.
            mCursor = db.query(true, DATABASE_TABLE, 
                new String[] {CONTACT_ID}, null, null, null, null, null, null);
        	
            while(mCursor.moveToNext()) {
                assignedContactIds.add(mCursor.getString(0));
            }

            mCursor.close();
            mCursor = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return assignedContactIds;
    }
    
    /**
     * Gets a list of all the gesture contacts for a particular contact ID
     * and phone number
     *
     * @param contactLookupKey the Contact's lookup key (not used in the query)
     * @param contactId the Contact's ID set to the database
     * @param phone the phone number of the assigned gesture for the contact
     *
     * @return Array List of GestureContactPhoneData objects, one for each
     * matching gesture contact reference in the database.
     */
    public ArrayList<GestureContactPhoneData> getGesturesContactPhone
        (String contactLookupKey, String contactId, String phone) {
        
        Cursor mCursor = null;
        ArrayList<GestureContactPhoneData> gestureContacts =
            new ArrayList<GestureContactPhoneData>();
        
        try {
            // Matches on contact id and phone number together; the lookup key plays no part in the
            // filter.
            mCursor = db.query(DATABASE_TABLE,
                new String[] {GESTURE_ID, CONTACT_LOOKUP_KEY, CONTACT_ID,
                    PHONE_NUMBER}, CONTACT_ID + " = ? " +
                    " AND " + PHONE_NUMBER + " = ?", new String[] {contactId,
                        phone}, null, null, null, null);

            GestureContactPhoneData gestureContact;
            while(mCursor.moveToNext()) {
                gestureContact = new GestureContactPhoneData();
                gestureContact.gestureId = mCursor.getString(0);
                gestureContact.lookupKey = mCursor.getString(1);
                gestureContact.contactId = mCursor.getString(2);
                gestureContact.number = mCursor.getString(3);
                gestureContacts.add(gestureContact);
            }

            mCursor.close();
            mCursor = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return gestureContacts;
    }

    /**
     * Gets a GestureContact for a particular gesture ID.
     *
     * @param gestureId gesture ID to retrieve
     *
     * @return the matching GestureContactPhoneData, or null if none is found
     * or the query failed.
     */
    public GestureContactPhoneData getGestureById (String gestureId) {
        Cursor mCursor = null;
        try {
            mCursor = db.query(DATABASE_TABLE, new String[] {GESTURE_ID,
                CONTACT_LOOKUP_KEY, CONTACT_ID, PHONE_NUMBER},
                GESTURE_ID + "= ?", new String[] {gestureId}, null, null,
                null, null);

            // At most one row can match, since _id is the primary key. A missing id and any
            // exception both end in null.
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();

                GestureContactPhoneData data = new GestureContactPhoneData();
                data.gestureId = mCursor.getString(0);
                data.lookupKey = mCursor.getString(1);
                data.contactId = mCursor.getString(2);
                data.number = mCursor.getString(3);
                mCursor.close();
                return data;
            } else {
                mCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return null;
    }
}
