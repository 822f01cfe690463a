/*
 * Holds one contact phone number together with its drawn sign, and defines the intent extra keys
 * under which these fields travel between activities. The constructors fill different subsets of
 * the public fields and leave the rest null; AssignGestureActivity reads its inputs under these
 * keys and returns the gesture and its id under two of them.
 */
package com.galdevik.signlite.data;

import android.gesture.Gesture;

public class GestureContactPhoneData {

	
	public static final String EXTRA_NAME_GESTURE_ID = "com.galdevik.signlite.gestureid";
	public static final String EXTRA_NAME_CONTACT_GESTURE = "com.galdevik.signlite.contactgesture";
	public static final String EXTRA_NAME_CONTACT_NAME = "com.galdevik.signlite.contactname";
	public static final String EXTRA_NAME_CONTACT_NUMBER = "com.galdevik.signlite.contactnumber";
	public static final String EXTRA_NAME_CONTACT_ID = "com.galdevik.signlite.contactid";
	public static final String EXTRA_NAME_CONTACT_LOOKUP_KEY = "com.galdevik.signlite.contactlookupkey";

	public String contactId = null;
	public String lookupKey = null;
	public String fullName = null;
	public String gestureId = null;
	public Gesture gesture = null;
	public String type = null;
	public String number = null;

	public GestureContactPhoneData() {
		
	}
	
	/**
	 * Full form used when saving a new sign; gestureId is left null here because
	 * saveNewGestureContact hands the new id back as its return value.
	 */
	public GestureContactPhoneData(String contactId, String lookupKey, String fullName, String type, String number, Gesture gesture) {
		this.contactId = contactId;
		this.lookupKey = lookupKey;
		this.fullName = fullName;
		this.type = type;
		this.number = number;
		this.gesture = gesture;
	}

	/**
	 * Leaves lookupKey and gesture null.
	 */
	public GestureContactPhoneData(String contactId,String fullName, String type, String number) {
		this.contactId = contactId;
		this.fullName = fullName;
		this.type = type;
		this.number = number;
	}
	
	public GestureContactPhoneData(String contactId, String lookupKey, String fullName, String type, String number) {
		this.contactId = contactId;
		this.lookupKey = lookupKey;
		this.fullName = fullName;	
		this.type = type;
		this.number = number;
	}
	
	/**
	 * Shows only name and number, so an instance with no name prints as "fullname=null,
	 * number=..." with the number appended.
	 */
	public String toString()
	{
		return "fullname=" + this.fullName + ", number=" + this.number; 
	}
		
}
