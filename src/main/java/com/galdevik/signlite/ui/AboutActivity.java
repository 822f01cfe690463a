/*
 * Shows the about layout and closes the screen when its back button is clicked.
 */
package com.galdevik.signlite.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.galdevik.signlite.R;

public class AboutActivity extends BaseActivity {

	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// findViewById must follow setContentView; before it, the lookup returns null and
		// setOnClickListener throws.
		backButton = (ImageButton)findViewById(R.id.about_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
