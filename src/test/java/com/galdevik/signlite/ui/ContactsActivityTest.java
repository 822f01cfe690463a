package com.galdevik.signlite.ui;

import static com.galdevik.signlite.Signs.addPhone;
import static com.galdevik.signlite.Signs.assign;
import static com.galdevik.signlite.Signs.circle;
import static com.galdevik.signlite.Signs.contact;
import static com.galdevik.signlite.Signs.falling;
import static com.galdevik.signlite.Signs.level;
import static com.galdevik.signlite.Signs.rising;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevik.signlite.ContactListAdapter;
import com.galdevik.signlite.MultistrokeGestureStore;
import com.galdevik.signlite.R;
import com.galdevik.signlite.SignApplication;
import com.galdevik.signlite.SignDbHelper;
import com.galdevik.signlite.SignService;
import com.galdevik.signlite.Start;
import com.galdevik.signlite.data.GestureContactPhoneData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	private SignService service;
	private GestureContactPhoneData ann;
	private GestureContactPhoneData bob;
	private ContactsActivity contacts;

	@Before
	public void contacts() {
		service = Start.host();
		ann = contact(1, "Ann", "555-0101");
		// Ann gets a second phone, a work one, so her group has two children.
		addPhone(1, "555-0111", Phone.TYPE_WORK);
		bob = contact(2, "Bob", "555-0202");
		// Al is inserted with only a name and no phone, and the tests expect him never to be
		// listed.
		ContentValues noPhone = new ContentValues();
		noPhone.put(Contacts.DISPLAY_NAME, "Al");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, noPhone);
	}

	private ContactsActivity open() {
		contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// Runs messages posted during setup before the adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		return contacts;
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < contacts.getAdapter().getGroupCount(); i++) {
			names.append(contacts.getAdapter().getGroup(i).fullName).append(' ');
		}
		return names.toString().trim();
	}

	/**
	 * Expands the group, then calls onChildClick directly with a null view and id 0, so the
	 * handler can rely only on the group and child positions.
	 */
	private Intent clickPhone(int group, int child) {
		contacts.getExpandableListView().expandGroup(group);
		contacts.onChildClick(contacts.getExpandableListView(), null, group, child, 0);
		return shadowOf(contacts).getNextStartedActivity();
	}

	/** Draws on the assign screen opened by the intent, saves or deletes, and hands back the result. */
	private Intent assignScreen(Intent opened, Gesture drawn, int button) {
		AssignGestureActivity screen = Robolectric.buildActivity(AssignGestureActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		if (drawn != null) {
			// Calls the overlay callback directly, as if the user had finished drawing; null skips
			// this, as for delete.
			screen.onGesturePerformed((GestureOverlayView) screen.findViewById(R.id.assign_gesture_overlay), drawn);
		}
		screen.findViewById(button).performClick();
		assertTrue(screen.isFinishing());
		// Without this hand-back the list never sees the save or delete. The list is given the
		// same intent that opened the screen.
		shadowOf(contacts).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void listsSearchesAndShowsSigns() {
		assign(service, bob, circle());
		open();
		assertEquals("Ann Bob", names());
		ContactListAdapter adapter = contacts.getAdapter();
		ViewGroup list = contacts.getExpandableListView();
		// Ann has no sign and stays white; Bob has a sign, which turns his name #FF7F00.
		assertEquals(Color.WHITE, ((TextView) adapter.getGroupView(0, false, null, list).findViewById(R.id.txtName)).getCurrentTextColor());
		assertEquals(Color.parseColor("#FF7F00"), ((TextView) adapter.getGroupView(1, false, null, list).findViewById(R.id.txtName)).getCurrentTextColor());

		list = contacts.getExpandableListView();
		contacts.getExpandableListView().expandGroup(0);
		assertEquals(2, adapter.getChildrenCount(0));
		View phone = adapter.getChildView(0, 1, true, null, list);
		// Child 1 of Ann is her work phone, shown as number and type on two lines, with no sign
		// image.
		assertEquals("555-0111\nWork", ((TextView) phone.findViewById(R.id.txtText)).getText().toString());
		assertNull(((ImageView) phone.findViewById(R.id.ivImage)).getDrawable());
		contacts.getExpandableListView().expandGroup(1);
		assertNotNull(((ImageView) adapter.getChildView(1, 0, true, null, list).findViewById(R.id.ivImage)).getDrawable());

		((TextView) contacts.findViewById(R.id.etSearch)).setText("BO");
		// Search ignores case and narrows the list as the text changes.
		assertEquals("Bob", names());
		((TextView) contacts.findViewById(R.id.etSearch)).setText("");
		contacts.findViewById(R.id.btnAssignedContacts).performClick();
		// With the search cleared, the assigned button leaves only Bob, the one contact with a
		// sign.
		assertEquals("Bob", names());
	}

	@Test
	public void assignedTabFollowsTheKeyword() {
		assign(service, ann, circle());
		assign(service, bob, rising());
		open();
		TextView search = (TextView) contacts.findViewById(R.id.etSearch);
		search.setText("ann");
		contacts.findViewById(R.id.btnAssignedContacts).performClick();
		assertEquals("Ann", names());
		search.setText("bo");
		assertEquals("Bob", names());
		search.setText("");
		// Clearing the keyword inside the assigned tab shows every contact with a sign again.
		assertEquals("Ann Bob", names());
		contacts.findViewById(R.id.btnAssignedContacts).performClick();
		// Both listed contacts have signs, so either tab reads "Ann Bob" here.
		assertEquals("Ann Bob", names());
	}

	@Test
	public void assignsReplacesAndDeletesASign() {
		open();
		Intent opened = clickPhone(0, 0);
		assertEquals(AssignGestureActivity.class.getName(), opened.getComponent().getClassName());
		// Ann's first phone has no sign yet, so saving creates one and the result carries its new
		// id.
		Intent saved = assignScreen(opened, circle(), R.id.gesture_save_button);
		assertEquals("New sign created!", ShadowToast.getTextOfLatestToast());
		String id = saved.getStringExtra(GestureContactPhoneData.EXTRA_NAME_GESTURE_ID);
		assertEquals("1", service.getGestureContactManager().getGestureContactByGestureId(id).contactId);
		// assertSame checks that the Gesture object placed in the result is the very one stored,
		// not a copy.
		assertSame(saved.getExtras().get(GestureContactPhoneData.EXTRA_NAME_CONTACT_GESTURE),
				service.getMultistrokeGestureStore().getGestureLibrary().getGestures(id).get(0));

		opened = clickPhone(0, 0);
		// Reopening a phone that has a sign passes its gesture id, so saving replaces the sign
		// under that id.
		assertEquals(id, opened.getStringExtra(GestureContactPhoneData.EXTRA_NAME_GESTURE_ID));
		Gesture replacement = rising();
		assignScreen(opened, replacement, R.id.gesture_save_button);
		assertSame(replacement, service.getMultistrokeGestureStore().getGestureLibrary().getGestures(id).get(0));
		// Exactly one gesture remains under the id after replacing.
		assertEquals(1, service.getMultistrokeGestureStore().getGestureLibrary().getGestures(id).size());
		// The replacement is in the saved file, so a restarted service recognizes it.
		assertEquals(1, new MultistrokeGestureStore(RuntimeEnvironment.getApplication()).recognizeDetailed(level()).size());

		assignScreen(clickPhone(0, 0), null, R.id.gesture_delete_button);
		assertEquals("Sign deleted", ShadowToast.getTextOfLatestToast());
		// Delete removes the gesture from the library and its reference from the database.
		assertNull(service.getMultistrokeGestureStore().getGestureLibrary().getGestures(id));
		assertNull(service.getGestureContactManager().getGestureContactByGestureId(id));
	}

	@Test
	public void signSavedWhileTheListIsRecreatedIsShown() {
		ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class).setup();
		contacts = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = clickPhone(0, 0);
		// The assign screen is still open when the list is recreated. Its result goes to the new
		// instance, which must show Ann as signed.
		contacts = controller.recreate().get();
		assignScreen(opened, circle(), R.id.gesture_save_button);
		assertEquals("New sign created!", ShadowToast.getTextOfLatestToast());
		ViewGroup list = contacts.getExpandableListView();
		assertEquals(Color.parseColor("#FF7F00"), ((TextView) contacts.getAdapter().getGroupView(0, false, null, list)
				.findViewById(R.id.txtName)).getCurrentTextColor());
	}

	@Test
	public void menuRemovesAllSignsAndOpensSettings() {
		assign(service, ann, circle());
		assign(service, bob, rising());
		open();
		// Menu item 5 raises a confirmation dialog. Its positive button, followed by idle(), must
		// empty both the gesture store and the reference database.
		shadowOf(contacts).clickMenuItem(5);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, service.getMultistrokeGestureStore().getGestureCount());
		assertTrue(service.getGestureContactManager().getAllAssignedContactsId().isEmpty());

		// Item 13 starts SettingsActivity.
		shadowOf(contacts).clickMenuItem(13);
		assertEquals(SettingsActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void liteLimitAndUpgradeBannersOpenThePremiumPage() {
		assign(service, ann, circle());
		assign(service, bob, rising());
		assign(service, contact(5, "Cat", "555-0303"), falling());
		open();
		// With three signs already saved, picking Ann's unsigned work phone opens nothing and
		// shows the limit dialog.
		assertNull(clickPhone(0, 1));
		AlertDialog limit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Sign Limit Reached!", shadowOf(limit).getTitle().toString());
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertPremium(contacts);
		// Ann's first phone already has a sign, so the assign screen still opens for it at the
		// limit.
		assertEquals(AssignGestureActivity.class.getName(), clickPhone(0, 0).getComponent().getClassName());

		// The upgrade banner is taken to be the last child of rlContainer's parent.
		ViewGroup root = (ViewGroup) contacts.findViewById(R.id.rlContainer).getParent();
		root.getChildAt(root.getChildCount() - 1).performClick();
		assertPremium(contacts);
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.lite_footer).performClick();
		assertPremium(help);
	}

	private static void assertPremium(Activity activity) {
		// Reads the next started activity's data string, which throws if nothing was started.
		assertEquals(SignApplication.getPremiumAppUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void openingSyncsReferencesWithTheContacts() {
		// Four references disagree with the contacts in different ways: a missing contact, a
		// number Ann lacks, a wrong contact id for key1, and a stale lookup key for Bob.
		String goneContact = assign(service, new GestureContactPhoneData("9", "key9", "Gone", "Mobile", "555-0909"), circle());
		String goneNumber = assign(service, new GestureContactPhoneData("1", "key1", "Ann", "Mobile", "555-0999"), rising());
		String newId = assign(service, new GestureContactPhoneData("77", "key1", "Ann", "Mobile", "555-0101"), falling());
		String newKey = assign(service, new GestureContactPhoneData("2", "old", "Bob", "Mobile", "555-0202"), level());
		open();
		SignDbHelper db = new SignDbHelper(RuntimeEnvironment.getApplication());
		assertNull(db.getGestureById(goneContact));
		assertNull(service.getMultistrokeGestureStore().getGestureLibrary().getGestures(goneContact));
		assertNull(db.getGestureById(goneNumber));
		// Opening the list fixes the wrong id and the stale key from the contacts. It deletes the
		// other two references, including the missing contact's gesture.
		assertEquals("1", db.getGestureById(newId).contactId);
		assertEquals("key2", db.getGestureById(newKey).lookupKey);
	}
}
