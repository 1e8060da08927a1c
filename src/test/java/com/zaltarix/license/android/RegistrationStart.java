package com.zaltarix.license.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import licenseserver.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Starts the program as a product app would: the licence server stand-in runs, RegistrationActivity
 * opens with the product's details, the key of -Dkey (or, with -Dcaller, the caller's package) is
 * registered, and what the screen shows is printed.
 * <pre>mvn -q test -Dtest=RegistrationStart -Dkey=AbCdEfGhIjK</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationStart {

	@Test
	public void start() throws Exception {
		// start() returns the one running server, so a run beside other tests reuses it.
		LicenseServer.start();
		RegistrationActivity activity = launch(System.getProperty("caller"), RegistrationDetails.KeyConverter.BASEXX).get();
		System.out.println(screen(activity));
		// Without -Dkey or -Dcaller, only the opening screen is printed.
		if (System.getProperty("key") != null || System.getProperty("caller") != null) {
			register(activity, System.getProperty("key"));
			System.out.println(screen(activity));
		}
	}

	static ActivityController<RegistrationActivity> launch(String caller, RegistrationDetails.KeyConverter converter) {
		// the device's serial number, which the registration hashes into its device id
		ShadowSystemProperties.override("ro.serialno", "R58M12ABCDE");
		Intent intent = new Intent();
		intent.putExtra(RegistrationActivity.INTENT_EXTRA_REG_DETAIL, new RegistrationDetails(
				RegistrationDetails.Product.IXMAT, converter));
		if (caller != null)
			intent.putExtra(RegistrationActivity.INTENT_EXTRA_CALLER, caller);
		// setup() takes the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(RegistrationActivity.class, intent).setup();
	}

	/** Types the key, presses Register and waits until the answer is shown. */
	static void register(RegistrationActivity activity, String key) throws InterruptedException {
		// A null key leaves the field untouched, as in caller mode, where it is hidden.
		if (key != null)
			((EditText) activity.findViewById(R.id.et_license_key)).setText(key);
		activity.findViewById(R.id.register_button).performClick();
		awaitAnswer(activity);
	}

	/** Waits until the screen shows the answer of the registration. */
	static void awaitAnswer(RegistrationActivity activity) throws InterruptedException {
		// At most 200 * 50 ms = 10 s. After that it returns silently and the caller's assertions
		// fail instead.
		for (int i = 0; i < 200; i++) {
			// Runs work posted to the main thread, such as showing the answer of the background
			// request.
			shadowOf(Looper.getMainLooper()).idle();
			// An answer shows either as a visible error or as the activity finishing.
			if (activity.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE || activity.isFinishing())
				return;
			Thread.sleep(50);
		}
	}

	static String text(RegistrationActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String screen(RegistrationActivity activity) {
		return text(activity, R.id.tv_register) + "\n" + text(activity, R.id.tv_device_info) + "\n"
				+ text(activity, R.id.tv_error);
	}
}
