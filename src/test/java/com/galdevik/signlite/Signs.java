package com.galdevik.signlite;

import android.content.ContentValues;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.galdevik.signlite.data.GestureContactPhoneData;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Drawn signs and contacts for the tests. */
public class Signs {

	/** A stroke along a straight line. */
	public static GestureStroke line(float x0, float y0, float x1, float y1) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		for (int i = 0; i <= 20; i++) {
			points.add(new GesturePoint(x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, i * 10));
		}
		return new GestureStroke(points);
	}

	/** A closed stroke around an ellipse. */
	public static GestureStroke ellipse(float width, float height) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		for (int i = 0; i <= 36; i++) {
			points.add(new GesturePoint((float) (width * Math.cos(i * Math.PI / 18)),
					(float) (height * Math.sin(i * Math.PI / 18)), i * 10));
		}
		return new GestureStroke(points);
	}

	public static Gesture sign(GestureStroke... strokes) {
		Gesture gesture = new Gesture();
		for (GestureStroke stroke : strokes) {
			gesture.addStroke(stroke);
		}
		return gesture;
	}

	public static Gesture circle() {
		return sign(ellipse(80, 80));
	}

	/** Rising, falling and level lines: a level one matches the first two closely. */
	public static Gesture rising() {
		return sign(line(0, 100, 200, 80));
	}

	public static Gesture falling() {
		return sign(line(0, 100, 200, 120));
	}

	public static Gesture level() {
		return sign(line(0, 100, 200, 101));
	}

	/** Gives the contacts stand-in a contact with one number and returns that phone. */
	public static GestureContactPhoneData contact(long id, String name, String number) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts._ID, id);
		contact.put(Contacts.LOOKUP_KEY, "key" + id);
		contact.put(Contacts.DISPLAY_NAME, name);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, contact);
		addPhone(id, number, Phone.TYPE_MOBILE);
		return new GestureContactPhoneData(Long.toString(id), "key" + id, name, "Mobile", number);
	}

	public static void addPhone(long contactId, String number, int type) {
		ContentValues phone = new ContentValues();
		phone.put(Phone.CONTACT_ID, contactId);
		phone.put(Phone.NUMBER, number);
		phone.put(Phone.TYPE, type);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, phone);
	}

	/** Saves the sign for the phone the way the assign screen does and returns its id. */
	public static String assign(SignService service, GestureContactPhoneData phone, Gesture gesture) {
		phone.gesture = gesture;
		return Long.toString(service.getGestureContactManager().saveNewGestureContact(phone));
	}
}
