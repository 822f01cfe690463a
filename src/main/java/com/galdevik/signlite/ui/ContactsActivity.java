/*
 * Lists the device's callable contacts in an expandable list and lets the user attach, change or
 * remove a drawn sign on a phone number. onCreate starts and binds SignService, and only when that
 * binding connects does the screen get its GestureContactManager, sync it and build the first list
 * by acting as if the all-contacts tab was clicked. The two tab buttons and the search box all go
 * through one click handler, which rebuilds the adapter, while the assigned-contacts list is
 * cached until an edit, delete or clear resets it. Clicking a number opens AssignGestureActivity
 * for a result, and onActivityResult patches the clicked row in place.
 */
package com.galdevik.signlite.ui;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdevik.signlite.ContactListAdapter;
import com.galdevik.signlite.ContactsAccessor;
import com.galdevik.signlite.GestureContactManager;
import com.galdevik.signlite.R;
import com.galdevik.signlite.SignApplication;
import com.galdevik.signlite.SignService;
import com.galdevik.signlite.data.ContactData;
import com.galdevik.signlite.data.GestureContactPhoneData;

import java.util.ArrayList;

public class ContactsActivity extends ExpandableListActivity
{
	/**
	 * Item ids for the options menu, offset from Menu.FIRST so they can be told apart in
	 * onOptionsItemSelected.
	 */
	private final static int  MENU_CLEAR_GESTURES = Menu.FIRST + 4; 
	private final static int  SETTINGS_MENU       = Menu.FIRST + 12; 	
	
    private GestureContactManager gestureContactManager;
    private ContactListAdapter adapter;
    private ExpandableListView expandableListView;
    private Button btnAllContacts ;
    private Button btnAssignedContacts ;    
    private EditText etSearch;
    private ImageButton backButton;

    /**
     * Cache of the assigned-contacts tab; null means the next click on that tab rebuilds it from
     * the manager and the contact store.
     */
    private ArrayList<ContactData> assignContacts = null;

    public ContactListAdapter getAdapter()
    {
    	return adapter;
    }    
    
    /**
     * Position and view of the row last sent to AssignGestureActivity, kept so the returned result
     * can update that row without rebuilding the list.
     */
    private ExpandableListView lastParent;
    private int lastClickedGroupId;    
    private int lastClickedChildId;
    private View lastClickedChildView;  
    private RelativeLayout rlContainer;    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Binding is asynchronous, so the manager is still null here; the list stays empty until
        // onServiceConnected runs.
        doBindService();
        setContentView(R.layout.contact_main_activity);         

        rlContainer = (RelativeLayout)findViewById(R.id.rlContainer);
        
        expandableListView = getExpandableListView();

        btnAllContacts = (Button)findViewById(R.id.btnAllContacts);
        btnAllContacts.setOnClickListener(mButtonOnClickListener);
        
        btnAssignedContacts = (Button)findViewById(R.id.btnAssignedContacts);
        btnAssignedContacts.setOnClickListener(mButtonOnClickListener);
        
        backButton = (ImageButton)findViewById(R.id.contacts_main_back_button);
        backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                ContactsActivity.this.finish();
			}
        	
        });
        backButton.setFocusable(true);
        backButton.setFocusableInTouchMode(true);
        backButton.requestFocus();
        
        etSearch = (EditText)findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit drops the assigned cache and reruns the handler of the current tab so the
				// list is rebuilt with the new keyword. Before the service connects no tab is set and
				// typing does nothing.
				assignContacts = null;
				if (btnLastButtonClicked != null)
					mButtonOnClickListener.onClick(btnLastButtonClicked);
			}
        });
    }
    
    /**
     * The tab shown now; it stays null until the service connects, which the search watcher and
     * result handling rely on.
     */
    private Button btnLastButtonClicked;
    /**
     * Shared handler for both tabs, also called directly to refresh the current tab after a search
     * edit, delete or clear; v must be one of the two tab buttons.
     */
    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

        	btnLastButtonClicked = (Button)v;
        	// Both buttons are reset before the clicked one is lit, so exactly one tab looks
        	// selected whichever was on before.
        	btnAllContacts.setBackgroundResource(R.drawable.blue_button);
        	btnAllContacts.setShadowLayer(0, 0, 0, Color.argb(255, 0, 0, 0));
        	btnAssignedContacts.setBackgroundResource(R.drawable.blue_button);
        	btnAssignedContacts.setShadowLayer(0, 0, 0, Color.argb(255, 0, 0, 0));      
        	btnLastButtonClicked.setBackgroundResource(R.drawable.blue_button_on);
        	btnLastButtonClicked.setShadowLayer(12, 2, 2, Color.argb(255, 255, 255, 255)); 
        	
        	// Lowercased once so the manager search and the fullName test below both match
        	// regardless of case.
        	String searchKeyword = etSearch.getText().toString().toLowerCase();
        	
            if (btnLastButtonClicked == btnAllContacts)
            {
            	adapter = new ContactListAdapter(ContactsActivity.this, gestureContactManager, searchKeyword.length() > 0 ? 
            			gestureContactManager.getAllCallableContactsByKeywords(searchKeyword) : 
                        gestureContactManager.getAllCallableContacts(), false);
            	setListAdapter(adapter);            	
            }
            else
            {
            	// The cached list is reused as it is, so it must be set to null whenever a sign or
            	// the keyword changes, or stale rows show.
            	if (assignContacts == null)
            	{
            		ArrayList<String> assignContactIds = gestureContactManager.getAllAssignedContactsId();
            		assignContacts = new ArrayList<ContactData>();
        			for (String id : assignContactIds)
        			{
        				// Each assigned id is looked up again in the contact store; ids that
        				// return null, such as deleted contacts, are skipped.
        				ContactData contactData = new ContactsAccessor().getContactData(getContentResolver(), id);
        				if (contactData != null)
        				{
                			// With keyword "an", a contact named "Dana" is kept because "dana"
                			// contains "an", and "Bob" is dropped.
                			if (searchKeyword.length() <= 0)                				
                				assignContacts.add(contactData);
                			else if ((searchKeyword.length() > 0 && (contactData.fullName.toLowerCase().contains(searchKeyword))))
                				assignContacts.add(contactData);
        				}
        			}
            	}
            	adapter = new ContactListAdapter(ContactsActivity.this, gestureContactManager, assignContacts, true);
            	setListAdapter(adapter);
            }
        }
    };
    
    @Override
    public boolean  onChildClick (ExpandableListView  parent, View  v, int groupPosition, int  childPosition, long id)
    {
    	// At three or more signs, only numbers without a sign are blocked; a number that already
    	// has one can still be opened to edit or delete its sign.
    	if (gestureContactManager.getGestureCount() >= 3 && adapter.getChild(groupPosition, childPosition).gesture == null)
    	{
            AlertDialog alertDialog = new AlertDialog.Builder(ContactsActivity.this).create();
            alertDialog.setTitle("Sign Limit Reached!");
        	alertDialog.setMessage("Sign Lite is limited to 3 phone numbers. Purchase the full version of Sign to get access to unlimited assignments. Go to store page?");
        	alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
        	      public void onClick(DialogInterface dialog, int which) {
        	    	  Intent i = new Intent("android.intent.action.VIEW");  
        	    	  // Opens whatever URL SignApplication.getPremiumAppUrl returns with a plain
        	    	  // VIEW intent.
        	    	  i.setData(Uri.parse(SignApplication.getPremiumAppUrl()));    
        	    	  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	          startActivity(i);      	    	  
        	        return; }
        	});
        	
        	alertDialog.setButton2("No thanks", new DialogInterface.OnClickListener() {
      	      public void onClick(DialogInterface dialog, int which) {
      	    	dialog.dismiss();
      	        return; }
        	});
        	
        	alertDialog.setIcon(R.drawable.icon);
        	alertDialog.show();        	
        	
        	// Returning false leaves the click unhandled, so no assignment screen opens.
        	return false;
    	}
    	else
    	{    	
	    	// Saved before launching so onActivityResult knows which row to change.
	    	lastParent = parent;
	    	lastClickedChildView = v;
	    	lastClickedGroupId = groupPosition;
	    	lastClickedChildId = childPosition;
	    	
	    	Intent intent = new Intent();    
	    	intent.setClass(getApplicationContext(), AssignGestureActivity.class);    
            intent.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_NUMBER, adapter.getChild(groupPosition, childPosition).number);
            intent.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_NAME, adapter.getChild(groupPosition, childPosition).fullName);
            intent.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_ID, adapter.getChild(groupPosition, childPosition).contactId);
            intent.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_LOOKUP_KEY, adapter.getChild(groupPosition, childPosition).lookupKey);         
            
            // The sign and its id are sent only for a row that has one, so the next screen can
            // tell a new assignment from an edit.
            if (adapter.getChild(groupPosition, childPosition).gesture != null)
            {
            	intent.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_GESTURE, adapter.getChild(groupPosition, childPosition).gesture);
            	intent.putExtra(GestureContactPhoneData.EXTRA_NAME_GESTURE_ID, adapter.getChild(groupPosition, childPosition).gestureId);
            }

            // NO_HISTORY keeps the assignment screen out of the back stack once the user leaves
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);  

            startActivityForResult(intent, REQUEST_ASSIGNMENT_ACTIVITY);   

            return super.onChildClick(parent, v, groupPosition, childPosition, id);
    	}
    }

    public final static int  REQUEST_ASSIGNMENT_ACTIVITY = 1;
    /**
     * Built on RESULT_FIRST_USER so these codes never clash with RESULT_OK or RESULT_CANCELED.
     */
    public final static int  RESULT_SAVE_CLOSE = RESULT_FIRST_USER + 1;   
    public final static int  RESULT_DELETE = RESULT_FIRST_USER + 2;   

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		super.onActivityResult(requestCode,resultCode,data);

		if (requestCode == REQUEST_ASSIGNMENT_ACTIVITY)    
		{    
			if (resultCode == RESULT_OK)    
			{    
				// A RESULT_OK reply must carry both the sign and its id in its extras.
				Gesture gesture = (Gesture)data.getExtras().get(GestureContactPhoneData.EXTRA_NAME_CONTACT_GESTURE);  
				String contactGestureId = data.getExtras().getString(GestureContactPhoneData.EXTRA_NAME_GESTURE_ID);
				// A recreated screen has no clicked row; its list is built from the service, sign
				// included, when the service connects.
				if (lastParent != null)
				{
					adapter.getChild(lastClickedGroupId, lastClickedChildId).gesture = gesture;
					adapter.getChild(lastClickedGroupId, lastClickedChildId).gestureId = contactGestureId;
					adapter.getGroup(lastClickedGroupId).mHasAnyGesture = true;					
					// Collapsing and re-expanding the group redraws its children so the new sign
					// shows.
					lastParent.collapseGroup(lastClickedGroupId);
					lastParent.expandGroup(lastClickedGroupId);
				}
				
				// A new sign changes who is assigned, so the cache is dropped for the next visit
				// to the assigned tab.
				if(btnLastButtonClicked == btnAllContacts)
				{
					assignContacts = null;
				}
				Toast.makeText(ContactsActivity.this, "New sign created!", Toast.LENGTH_SHORT).show();
			}
			if (resultCode == RESULT_DELETE)   
			{    
				if (lastParent != null)
				{
					// The row is cleared in place and both group flags are reset before the group
					// is redrawn.
					adapter.getChild(lastClickedGroupId, lastClickedChildId).gesture = null;
					adapter.getChild(lastClickedGroupId, lastClickedChildId).gestureId = null;
					adapter.getGroup(lastClickedGroupId).hasCountAnyGesture = false;					
					adapter.getGroup(lastClickedGroupId).mHasAnyGesture = false;					
					lastParent.collapseGroup(lastClickedGroupId);
					lastParent.expandGroup(lastClickedGroupId);
					adapter.notifyDataSetChanged();
				}
				
				// On the assigned tab the list is rebuilt at once so the contact that lost its
				// sign drops out.
				assignContacts = null;
				if(btnLastButtonClicked == btnAssignedContacts)
				{
					mButtonOnClickListener.onClick(btnAssignedContacts);
				}
				Toast.makeText(ContactsActivity.this, "Sign deleted", Toast.LENGTH_SHORT).show();
			}
			// Setting the text runs the search watcher, which clears the cache and rebuilds the
			// current tab with no keyword.
			etSearch.setText("");
		}   
	}              
    
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        menu.add(0, MENU_CLEAR_GESTURES, 0, "Remove All Signs");    
        menu.add(0, SETTINGS_MENU, 0, "Settings").setIcon(R.drawable.button_settings);
        return super.onCreateOptionsMenu(menu);    
    }    
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case MENU_CLEAR_GESTURES:  {
            	
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to delete all signs? This action is non-recoverable.")
                       .setCancelable(false)
                       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                        	// After the manager forgets every sign, the cache is dropped and the
                        	// current tab is rebuilt so no sign stays on screen.
                        	gestureContactManager.clearAllGestures();
           				 	assignContacts = null;           		             	
           				 	mButtonOnClickListener.onClick(btnLastButtonClicked);
                           }
                       })
                       .setNegativeButton("No", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                           }
                       });
                AlertDialog alert = builder.create();
                alert.show();            	
                break;            	
                
            }
            case SETTINGS_MENU:  {
            	
                Intent nextActivity = new Intent(this, SettingsActivity.class);
                // CLEAR_TOP reuses a SettingsActivity already in the task and closes what sits
                // above it.
                nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);               
                startActivity(nextActivity);
                break;
                
            }
        }    
        
        // Both handled items fall through to the superclass, so its result is what is returned.
        return super.onOptionsItemSelected(item);
    }  
        
    
    /** Go to upgrade the application.
     */
    public void onClickUpgrade(View view){
        // Opens the same URL as the Yes button of the limit dialog; the public (View) signature is
        // the form an android:onClick layout attribute calls.
        Intent i = new Intent("android.intent.action.VIEW");  
        i.setData(Uri.parse(SignApplication.getPremiumAppUrl()));    
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);    	
    }


    @Override 
    protected void onDestroy() 
    {
        // Drops the reference to the service-owned manager before unbinding.
        if (gestureContactManager != null)
        {
            gestureContactManager = null;
        }
    	
    	doUnbindService();
    	super.onDestroy();
    }

    private SignService mBoundService;
    private boolean   mIsBound = false;      
    
    /**
     * Links this screen to SignService; the connection callback is the only place the manager is
     * set.
     */
    private ServiceConnection  mConnection      = new ServiceConnection() {    
        public void onServiceConnected(ComponentName className, IBinder service) 
        {        
            mBoundService      = ((SignService.SignBinder)service).getService();
            gestureContactManager = mBoundService.getGestureContactManager();
            // The manager is synced before the first list is built so the rows match its stored
            // signs.
            gestureContactManager.syncGestureContacts();
            
            // This first simulated click fills the list and sets the current tab that searches and
            // results depend on.
            mButtonOnClickListener.onClick(btnAllContacts);
        }        
        public void onServiceDisconnected(ComponentName className) 
        {        
            // This is called when the connection with the service has been unexpectedly disconnected.        
            mBoundService = null;        
        }    
    };

    
    void doBindService() {
    	// Starting the service as well as binding keeps it running after this screen unbinds.
    	getApplicationContext().startService(new Intent(getApplicationContext(), SignService.class));
        bindService(new Intent(this, SignService.class), mConnection, Context.BIND_AUTO_CREATE);        
        mIsBound = true;    
    }    
    void doUnbindService() {
        // The flag makes unbinding happen once, even if onDestroy follows a manual unbind.
        if (mIsBound) {
            unbindService(mConnection);            
            mIsBound = false;        
        }    
    }   
}
