/*
 * Feeds an expandable list in which each group is a contact and each child is one of that
 * contact's phone numbers, shown with a thumbnail of its assigned gesture. Gesture data is loaded
 * lazily and cached on the shared ContactData objects. Drawing a group looks up and caches whether
 * the contact has any gesture. getGroupId fills the contact's phone list once through
 * GestureContactManager. In assigned-only mode, numbers without a gesture are dropped from that
 * list and names are not highlighted. clearAllGestures wipes the cached gesture state so the list
 * can be redrawn after the stored gestures are deleted.
 */
package com.galdevik.signlite;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.signlite.data.ContactData;
import com.galdevik.signlite.data.GestureContactPhoneData;

import java.util.ArrayList;

public class ContactListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Source of the lazy lookups: the has-any-gesture check per group and the per-contact phone
	 * list with attached gestures.
	 */
	private GestureContactManager gestureContactManager;
	
	private LayoutInflater inflater;
	private ArrayList<ContactData> contacts;
	/**
	 * When true, children are limited to numbers that have a gesture, and group names are never
	 * highlighted.
	 */
	private boolean isAssignedOnly;

	/**
	 * Supplies the stroke color used when rendering gesture thumbnails in getChildView.
	 */
	private SignSharedPrefs prefs;
	
	public ContactListAdapter(Context context, GestureContactManager gcm, ArrayList<ContactData> contacts, boolean isAssignedOnly){
		this.gestureContactManager = gcm;
		this.contacts = contacts;
        this.isAssignedOnly = isAssignedOnly;
		this.inflater = LayoutInflater.from(context);
		prefs = new SignSharedPrefs(context);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	public void registerDataSetObserver(DataSetObserver observer) {

	}

	public void onGroupExpanded(int groupPosition) {
		
	}

	public void onGroupCollapsed(int groupPosition) {
		
	}

	public boolean isEmpty() {
		return contacts.isEmpty();
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder gvh;
		
		// Inflates a row only when there is no recycled view, and keeps the looked-up child views
		// in the tag so later rows skip findViewById.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.contact_group_view_listadapter, null);
			gvh = new GroupViewHolder();
			gvh.llRoot = (LinearLayout)convertView.findViewById(R.id.llRoot);
			gvh.mTxtName = (TextView)convertView.findViewById(R.id.txtName);
			convertView.setTag(gvh);
		} else {
			gvh = (GroupViewHolder)convertView.getTag();
		}

		ContactData contactData = contacts.get(groupPosition);
		
		gvh.mTxtName.setText(contactData.fullName);
		
		if (isAssignedOnly) {
			gvh.mTxtName.setTextColor(Color.WHITE);
		} else {
			// Highlights the name orange when the contact has at least one stored gesture; the
			// answer is cached, so scrolling does not query again.
			countGestureForContact(contactData);
			if (contactData.mHasAnyGesture) {
				gvh.mTxtName.setTextColor(Color.parseColor("#FF7F00"));
			} else {
				gvh.mTxtName.setTextColor(Color.WHITE);
			}
		}
		
		return convertView;
	}

	/**
	 * Runs the manager query at most once per contact: hasCountAnyGesture marks the cached
	 * mHasAnyGesture as valid until clearAllGestures resets it.
	 */
	private void countGestureForContact(ContactData contactData) {
		if (!contactData.hasCountAnyGesture) {
			contactData.mHasAnyGesture = gestureContactManager.isContactHasAnyGesture(contactData.contactId);
			contactData.hasCountAnyGesture = true;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Also serves as the lazy-load hook: the group's phone list is fetched here, and the
		// returned id is just the position.
		ContactData group = contacts.get(groupPosition);

		//lazy load the gestures for the group
		getGroupGestures(group);
		
		return groupPosition;
	}

	private void getGroupGestures(ContactData group) {
		// hasLookedUpForGestures keeps the provider and database queries from repeating on each
		// getGroupId call.
		if (!group.hasLookedUpForGestures) {
			group.gestureContacts = gestureContactManager.getGestureContactsForContact(group.lookupKey, group.contactId);

			//remove the items without gestures
			if (isAssignedOnly) {
				for (int i = 0; i < group.gestureContacts.size(); i++) {
					if (null == group.gestureContacts.get(i).gesture) {
						group.gestureContacts.remove(i);
						// Steps back because remove shifts later items left; with [A(null),
						// B(null), C], removing A at index 0 moves B to index 0, and i-- makes the
						// loop check it.
						i--;
					}
				}
			}
			group.hasLookedUpForGestures = true;
		}
	}

	@Override
	public int getGroupCount() {
		return contacts.size();
	}

	@Override
	public ContactData getGroup(int groupPosition) {
		return contacts.get(groupPosition);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the list that getGroupGestures filled in for this contact.
		return contacts.get(groupPosition).gestureContacts.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cvh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_child_view_list_adapter,
					null);
			cvh = new ChildViewHolder();
			cvh.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);
			cvh.mTxtText = (TextView) convertView.findViewById(R.id.txtText);
			convertView.setTag(cvh);
		} else {
			cvh = (ChildViewHolder)convertView.getTag();
		}

		GestureContactPhoneData gc = contacts.get(groupPosition).gestureContacts.get(childPosition);

		if (null != gc.gesture) {
			// Renders the gesture into a 64x64 bitmap with an inset of 6 and the color from
			// preferences.
			final Bitmap gestureBitmap = gc.gesture.toBitmap(64, 64, 6, prefs.getGestureColor());
			cvh.mIvImage.setImageBitmap(gestureBitmap);
		} else {
			// Clears the image so a recycled row does not keep showing the previous row's gesture.
			cvh.mIvImage.setImageDrawable(null);
		}

		String number = contacts.get(groupPosition).gestureContacts.get(childPosition).number;
		String type = contacts.get(groupPosition).gestureContacts.get(childPosition).type;
		// Shows the number on the first line and the type label, such as "Mobile", on the second.
		cvh.mTxtText.setText(number + "\n" + type);

	    return convertView;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public GestureContactPhoneData getChild(int groupPosition, int childPosition) {
		return contacts.get(groupPosition).gestureContacts.get(childPosition);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Clears only the in-memory gesture fields of loaded phones and the cached has-gesture flags.
	 * Stored gestures are left as they are; GestureContactManager.clearAllGestures removes those.
	 */
	public void clearAllGestures() {
		// hasLookedUpForGestures is left set, so the loaded phone lists stay and are not reloaded;
		// their children then render with no thumbnail.
		for (ContactData contact : contacts) {
			contact.hasCountAnyGesture = false;
			for (GestureContactPhoneData gc : contact.gestureContacts) {
				gc.gesture = null;
				gc.gestureId = null;
			}
		}
	}
	
	private class GroupViewHolder {
		LinearLayout llRoot;
		TextView mTxtName;
	}
	
	private class ChildViewHolder {
		ImageView mIvImage;
		TextView mTxtText;
	}
}
