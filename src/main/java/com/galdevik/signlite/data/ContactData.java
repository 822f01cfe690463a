package com.galdevik.signlite.data;

import java.util.ArrayList;

/**
 * Pairs one system contact with the gesture contacts found for its phones.
 */
public class ContactData {
	
	public String contactId = null;
	public String lookupKey = null;
	public String fullName = null;
	public ArrayList<GestureContactPhoneData> gestureContacts = null; // will hold all of the gesture contacts associated with a given system contact
	public boolean hasLookedUpForGestures = false;
	public boolean hasCountAnyGesture = false;
	
	/** Sets to true if the we found a gesture to associate with any one phone of this contact.
	 * 
	 */
	public boolean mHasAnyGesture = false;
	
	/**
	 * Both constructors replace the null default with an empty list, so gestureContacts is
	 * non-null after construction unless reassigned.
	 */
	public ContactData()
	{
		gestureContacts = new ArrayList<GestureContactPhoneData>();
	}
	
	public ContactData(String id, String lookupKey, String s)
	{
		this.contactId = id;
		this.lookupKey = lookupKey;
		this.fullName = s;
		gestureContacts = new ArrayList<GestureContactPhoneData>();
		
	}
	
	
}
