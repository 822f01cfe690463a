/*
 * Boots the app in a plain JVM and prints what its first screen shows. main runs the start test
 * through JUnit. That test calls host, then launcher to pick the activity, builds the activity
 * with setup and drains the main looper. It then prints the visible content tree and the next
 * activity the first screen started. host and launcher are public static, so the tests reuse the
 * same service wiring.
 */
package com.galdevik.signlite;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdevik.signlite.stubs.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the app under Robolectric the way Android does: the launcher activity is resolved from
 * the manifest's MAIN/LAUNCHER filter, the contacts stand-in answers com.android.contacts and
 * SignService is handed to bindService. Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * The exit status is 0 only if every test passed, so a script can check it; each failure's
	 * full stack trace goes to stderr.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Does the host's part: registers the contacts stand-in and creates SignService, whose binder
	 * every bindService to it receives.
	 */
	public static SignService host() {
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		SignService service = Robolectric.setupService(SignService.class);
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = Shadows.shadowOf(app);
		// Every later bindService to this component name gets this service's binder, so activities
		// and the caller of host share one instance.
		shadowApp.setComponentNameAndServiceForBindService(
				new ComponentName(app, SignService.class), service.onBind(null));
		return service;
	}

	/** The launcher activity that the manifest names. */
	public static ActivityInfo launcher() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Takes the first match; if the manifest has no launcher activity, get(0) throws
		// IndexOutOfBoundsException.
		return app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
	}

	@Test
	public void start() throws Exception {
		host();
		ActivityInfo info = launcher();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(info.packageName, info.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
		// Runs messages posted to the main looper during setup, so the printed tree and the
		// started activity reflect them.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + info.name);
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		System.out.println("It then opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
	}

	/**
	 * Prints depth first, indenting two more spaces per level; an invisible view is skipped
	 * together with its whole subtree. A positive id must be a resource id, because
	 * getResourceEntryName throws Resources.NotFoundException otherwise.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
