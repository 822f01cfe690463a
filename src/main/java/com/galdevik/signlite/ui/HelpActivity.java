/*
 * Shows a help screen with a back button that closes it, a text view whose HTML anchor becomes a
 * tappable link, and a contact line whose email address Linkify turns into a link.
 */
package com.galdevik.signlite.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdevik.signlite.R;

public class HelpActivity extends BaseActivity {

	private ImageButton backButton;
	private TextView textViewDemoLink;
	private TextView textViewContact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		backButton = (ImageButton)findViewById(R.id.help_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		textViewDemoLink = (TextView)findViewById(R.id.help_demo_link);
		// Without this movement method, the anchor produced by Html.fromHtml is drawn but does not
		// respond to taps.
		textViewDemoLink.setMovementMethod(LinkMovementMethod.getInstance());
		String text = "<a href='http://www.youtube.com/watch?v=2QsyXtqVAEw&hd=1'>Watch a demonstration video</a> to quickly and easily see how Sign is used.";
		textViewDemoLink.setText(Html.fromHtml(text));
		
		textViewContact = (TextView)findViewById(R.id.help_contact);
		textViewContact.setMovementMethod(LinkMovementMethod.getInstance());
		String text2 = "If you are experiencing problems, please do not hesitate to email us at support@mail.example";
		textViewContact.setText(text2);
		// Linkify scans the text already set, so it must run after setText; only email addresses
		// are turned into links.
		Linkify.addLinks(textViewContact, Linkify.EMAIL_ADDRESSES);
		
		
	}
}
