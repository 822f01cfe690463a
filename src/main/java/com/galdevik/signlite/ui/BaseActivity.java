/*
 * Wraps each subclass's layout in a common shell. onCreate installs lite_shell, and the overridden
 * setContentView inflates the given layout into its lite_body frame, so subclasses must call
 * super.onCreate first.
 */
package com.galdevik.signlite.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.galdevik.signlite.R;
import com.galdevik.signlite.SignApplication;

/**
 * Base activity that contains a common shell for all views. 
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass directly, skipping the override below.
		super.setContentView(R.layout.lite_shell);
	}

	@Override
	public void setContentView(int layoutResId) {
		FrameLayout liteLayout = (FrameLayout) findViewById(R.id.lite_body);
		getLayoutInflater().inflate(layoutResId, liteLayout);
	}

	public void onClickUpgrade(View v)
	{
		Intent purchase = new Intent(Intent.ACTION_VIEW);
		purchase.setData(Uri.parse(SignApplication.getPremiumAppUrl()));
		// Needed when the URL opens outside this task.
		purchase.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(purchase);
	}
}
