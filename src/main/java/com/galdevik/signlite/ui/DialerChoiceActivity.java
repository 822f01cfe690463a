/*
 * Lets the user choose between the first two contacts of a multi-match sign and reports the pick
 * as a result code to DialerActivity. The contacts are read from DialerActivity's shared list. Any
 * action on the starting intent selects text mode, which switches the buttons to the SMS result
 * codes and relabels cancel. Each button sets its code and finishes, and leaving the screen counts
 * as cancel.
 */
package com.galdevik.signlite.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.signlite.R;
import com.galdevik.signlite.data.GestureContactPhoneData;

public class DialerChoiceActivity extends Activity {
    private LinearLayout buttonsLayout;
    private TextView nameTextView;
    private TextView counterTextView;
    private Button buttonCall;
    private Button buttonAltCall;
    private Button buttonCancel;
    private boolean mIsSMS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_choice_activity);
        
        // DialerActivity sets an action only for texts, so a null action means a call.
        if (getIntent().getAction() != null) {
        	mIsSMS = true;
        } else {
        	mIsSMS = false;
        }

        buttonsLayout = (LinearLayout) findViewById(R.id.dialer_choice_layout_buttons);
        nameTextView = (TextView) findViewById(R.id.dialer_choice_textview);
        buttonCall = (Button) findViewById(R.id.dialer_choice_button_call_accept1);
        buttonAltCall = (Button) findViewById(R.id.dialer_choice_button_call_accept2);
        buttonCancel = (Button) findViewById(R.id.dialer_choice_button_cancel);

        if (mIsSMS) {
        	buttonCancel.setText("Cancel SMS");
        }

        // Reads entries 0 and 1 directly, so the shared list must hold at least two contacts
        // before this activity starts.
        GestureContactPhoneData first = DialerActivity.getGestureContacts().get(0);
        buttonCall.setText(first.fullName + "\n"
                + first.number);
        // Returns SMS_OPTION_1 or DIAL_OPTION_1, which DialerActivity maps back to entry 0; the
        // second button maps to entry 1 in the same way.
        buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mIsSMS) {
            		setResult(DialerActivity.SMS_OPTION_1);
            	} else {
            		setResult(DialerActivity.DIAL_OPTION_1);
            	}
                finish();
            }
        });

        GestureContactPhoneData second = DialerActivity.getGestureContacts().get(1);
        buttonAltCall.setText(second.fullName + "\n"
                + second.number);
        buttonAltCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mIsSMS) {
            		setResult(DialerActivity.SMS_OPTION_2);
            	} else {                
            		setResult(DialerActivity.DIAL_OPTION_2);
            	}
                finish();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mIsSMS) {
            		setResult(DialerActivity.SMS_CANCEL);
            	} else {
            		setResult(DialerActivity.DIAL_CANCEL);
            	}
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    	if (mIsSMS) {
    		setResult(DialerActivity.SMS_CANCEL);
    	} else {
    		setResult(DialerActivity.DIAL_CANCEL);
    	}
        finish();
    }
}
