/*
 * Shows the single matched contact with a countdown and places the call unless the user cancels
 * first. The contact is entry 0 of DialerActivity's shared list, and the countdown length comes
 * from the dial-confirmation preference. A worker thread counts up, posts the remaining count to
 * the counter view, and returns DIAL_OPTION_1 when it reaches the length. Call returns the same
 * code at once, while Cancel or a pause return DIAL_CANCEL.
 */
package com.galdevik.signlite.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.signlite.R;
import com.galdevik.signlite.SignSharedPrefs;
import com.galdevik.signlite.data.GestureContactPhoneData;

public class DialerConfirmationActivity extends Activity {
    private final String TAG = "DialerConfirmationActivity";

    private SignSharedPrefs prefs;

    private LinearLayout buttonsLayout;
    private TextView counterTextView;
    private TextView nameTextView;
    private Button buttonCall;
    private Button buttonCancel;

    private int confirmationDuration;
    private int dialCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_confirmation_activity);

        prefs = new SignSharedPrefs(this);
        // The number of ticks before the call is confirmed; DialerActivity opens this screen only
        // when the value is not 0.
        confirmationDuration = prefs.getDialConfirmationLength();

        buttonsLayout = (LinearLayout) findViewById(R.id.dialer_confirmation_layout_buttons);
        counterTextView = (TextView) findViewById(R.id.dialer_confirmation_textview_counter);
        nameTextView = (TextView) findViewById(R.id.dialer_confirmation_textview_name);
        buttonCall = (Button) findViewById(R.id.dialer_confirmation_button_call_accept);
        buttonCancel = (Button) findViewById(R.id.dialer_confirmation_button_cancel);

        GestureContactPhoneData gcpd = DialerActivity.getGestureContacts().get(0);

        nameTextView.setText(gcpd.fullName + "\n" + gcpd.number);

        buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(DialerActivity.DIAL_OPTION_1);
                finish();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(DialerActivity.DIAL_CANCEL);
                finish();
            }
        });

        // Shows the full length before the first tick; with a length of 3 the display reads 3,
        // then 2, 1 and 0.
        counterTextView.setText(Integer.toString(confirmationDuration
                - dialCounter));

        Thread countdown = new Thread(new Runnable() {
            public void run() {
                // dialCounter is written on this worker thread. The UI thread reads it only inside
                // the posted runnable.
                // Cancel, Call and a pause finish the screen; the count then stops and sets no
                // result of its own.
                while (dialCounter < confirmationDuration && !isFinishing()) {
                    dialCounter = doWork();
                    counterTextView.post(new Runnable() {
                        public void run() {
                            counterTextView.setText(Integer
                                    .toString(confirmationDuration
                                            - dialCounter));
                        }
                    });
                }
                // The last sleep can end after Cancel or Call has already finished the screen, so
                // the call result is set only if the screen is still open.
                if (!isFinishing()) {
                    setResult(DialerActivity.DIAL_OPTION_1);
                    finish();
                }
            };

            // Sleeps, then increments dialCounter and returns it. With a length of 3 the ticks
            // take 1.5, 1 and 1 seconds, so the call starts about 3.5 seconds after the screen
            // opens. An interrupt cuts the wait short, but that tick still counts.
            private int doWork() {
                try {
                    // The first tick waits longer than the following ones
                    if (dialCounter > 0) {
                        Thread.sleep(1000);
                    } else {
                        Thread.sleep(1500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return ++dialCounter;
            }
        });
        countdown.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setResult(DialerActivity.DIAL_CANCEL);
        finish();
    }
}
