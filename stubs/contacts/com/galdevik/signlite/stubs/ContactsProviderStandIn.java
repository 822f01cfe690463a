/*
 * Stand-in for Android's contacts provider (authority com.android.contacts), registered by the
 * start and the tests under Robolectric. It keeps contacts and phone numbers in its own in-memory
 * SQLite tables, answers the queries ContactsAccessor makes (Contacts.CONTENT_URI, the lookup URI
 * of Contacts.getLookupUri, Phone.CONTENT_URI) with the projection, selection, arguments and sort
 * order given, and takes inserts so a run can give it contacts and phones.
 */
package com.galdevik.signlite.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProviderStandIn extends ContentProvider {
	private static final int CONTACTS = 1;
	private static final int LOOKUP = 2;
	private static final int PHONES = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", LOOKUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contact_rows(_id integer primary key autoincrement, lookup text, display_name text)");
		db.execSQL("create table phone_rows(_id integer primary key autoincrement, contact_id integer, data1 text, data2 integer)");
		// A contact has a phone while one of its numbers is stored; a number leaves with its contact.
		db.execSQL("create view contacts as select _id, lookup, display_name, exists (select 1 from phone_rows p"
				+ " where p.contact_id = c._id) as has_phone_number from contact_rows c");
		db.execSQL("create view phones as select p._id, p.contact_id, p.data1, p.data2, c.lookup, c.display_name"
				+ " from phone_rows p join contact_rows c on c._id = p.contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case LOOKUP:
			// The lookup key finds the contact even if its _id changed; an unknown key falls back
			// to the _id, as for a contact whose lookup key changed.
			Cursor byKey = queryContact("lookup", uri.getPathSegments().get(2), projection, selection, selectionArgs, sortOrder);
			if (byKey.getCount() > 0) {
				return byKey;
			}
			byKey.close();
			return queryContact("_id", uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
		case PHONES:
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private Cursor queryContact(String column, String value, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return db.query("contacts", projection, DatabaseUtils.concatenateWhere(selection, column + " = ?"),
				DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { value }), null, null, sortOrder);
	}

	private String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return "contact_rows";
		case PHONES:
			return "phone_rows";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
