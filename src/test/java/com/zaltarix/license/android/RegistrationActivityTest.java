/*
 * Drives RegistrationActivity under Robolectric against the local LicenseServer, which answers
 * every well-formed request with a refusal. The tests start the activity with
 * RegistrationStart.launch, type and submit through register, and read the screen through text.
 * server.requests shows whether a registration reached the network. Further tests cover a stored
 * answer file, the fixed-language extra, and a configuration change while a registration waits for
 * its answer.
 */
package com.zaltarix.license.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zaltarix.license.android.RegistrationStart.awaitAnswer;
import static com.zaltarix.license.android.RegistrationStart.launch;
import static com.zaltarix.license.android.RegistrationStart.register;
import static com.zaltarix.license.android.RegistrationStart.text;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import licenseserver.LicenseServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
	/**
	 * All tests share this server and its request counter is never reset, so each test compares
	 * the counter with the value read before it acts.
	 */
	private static LicenseServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// start creates one server per JVM and returns that same instance on later calls.
		server = LicenseServer.start();
	}

	@Test
	public void opensWithPromptAndDeviceInfo() {
		RegistrationActivity activity = launch(null, RegistrationDetails.KeyConverter.BASEXX).get();
		assertTrue(text(activity, R.id.tv_register).startsWith("Please register "));
		assertTrue(text(activity, R.id.tv_device_info).contains("Device id hash: "));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.et_license_key).getVisibility());
	}

	@Test
	public void shortKeyShowsLengthErrorAndSendsNothing() throws Exception {
		RegistrationActivity activity = launch(null, RegistrationDetails.KeyConverter.BASEXX).get();
		int before = server.requests;
		register(activity, "short");
		assertEquals("Registration failed: The license key has the wrong length.", text(activity, R.id.tv_error));
		// The length check refuses the five-character key before any connection is made, so the
		// count is unchanged.
		assertEquals(before, server.requests);
	}

	@Test
	public void keyIsRefusedByServer() throws Exception {
		RegistrationActivity activity = launch(null, RegistrationDetails.KeyConverter.BASEXX).get();
		int before = server.requests;
		// The 11-character key passes the length check and is sent, and the server's refusal
		// becomes the error text.
		register(activity, "AbCdEfGhIjK");
		assertEquals("Registration failed: The license key AbCdEfGhIjK is not valid.", text(activity, R.id.tv_error));
		assertEquals(before + 1, server.requests);
		// After the answer, the progress dialog is dismissed but keeps its last message.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		assertEquals("Receiving the answer…", shadowOf(progress).getMessage().toString());
	}

	@Test
	public void callerModeRegistersTheCallerAndShowsTheRefusal() throws Exception {
		// In caller mode with the HASHED converter the key field is hidden, and register gets no
		// key, so only the button is pressed. The caller's package name appears in place of a key
		// in the refusal.
		RegistrationActivity activity = launch("com.example.app", RegistrationDetails.KeyConverter.HASHED).get();
		assertEquals("Registration registers com.example.app on this device.", text(activity, R.id.tv_register));
		assertEquals(View.GONE, activity.findViewById(R.id.et_license_key).getVisibility());
		int before = server.requests;
		register(activity, null);
		assertEquals("Registration failed: The license key com.example.app is not valid.", text(activity, R.id.tv_error));
		assertEquals(before + 1, server.requests);
	}

	@Test
	public void storedAnswerWithBadSignatureLeavesTheRegisterPrompt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String product = context.getPackageName();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(answer);
		// The stored answer holds a byte 1, a time one day (86400000 ms) ahead, the long 42 and a
		// 128-byte block, 145 bytes in all. It goes into the file named after the package with
		// .iaf.
		out.writeByte(1);
		out.writeLong(System.currentTimeMillis() + 86400000L);
		out.writeLong(42L);
		out.write(new byte[128]);
		try (OutputStream os = context.openFileOutput(product + ".iaf", Context.MODE_PRIVATE)) {
			os.write(answer.toByteArray());
		}
		// A three-byte file with the .irf suffix is written beside it.
		try (OutputStream os = context.openFileOutput(product + ".irf", Context.MODE_PRIVATE)) {
			os.write(new byte[] { 1, 2, 3 });
		}
		RegistrationActivity activity = launch(null, RegistrationDetails.KeyConverter.BASEXX).get();
		// The stored answer is not accepted: the activity stays open and still asks for
		// registration.
		assertFalse(activity.isFinishing());
		assertTrue(text(activity, R.id.tv_register).startsWith("Please register "));
	}

	@Test
	public void fixLanguageSetsTheLocale() {
		Locale before = Locale.getDefault();
		try {
			// The extra asks for German, and both the default locale and the resources'
			// configuration must follow it.
			Intent intent = new Intent().putExtra(RegistrationActivity.INTENT_EXTRA_FIX_LANGUAGE, "de")
					.putExtra(RegistrationActivity.INTENT_EXTRA_REG_DETAIL, new RegistrationDetails(
							RegistrationDetails.Product.IXMAT, RegistrationDetails.KeyConverter.BASEXX));
			RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
			assertEquals("de", Locale.getDefault().getLanguage());
			assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
		} finally {
			// The default locale is global to the JVM, so it is restored for later tests.
			Locale.setDefault(before);
		}
	}

	@Test
	public void configurationChangeKeepsTheRunningRegistration() throws Exception {
		ActivityController<RegistrationActivity> controller = launch(null, RegistrationDetails.KeyConverter.BASEXX);
		// a silent connection keeps the server busy, so the registration waits for its answer
		try (Socket busy = new Socket("127.0.0.1", LicenseServer.PORT)) {
			// The pause lets the server thread accept the silent socket first. Its read then
			// blocks for up to the 5-second socket timeout, and the registration's connection
			// waits in the backlog.
			Thread.sleep(200);
			((EditText) controller.get().findViewById(R.id.et_license_key)).setText("AbCdEfGhIjK");
			controller.get().findViewById(R.id.register_button).performClick();
			// The activity is recreated while the registration is still waiting for the server.
			controller.recreate();
			// Android restores the managed progress dialog of the new activity; Robolectric's
			// shadow does not, so it is shown again here as the platform would
			controller.get().showDialog(0);
		}
		RegistrationActivity activity = controller.get();
		// Closing the busy socket frees the server, which then answers the waiting registration.
		// awaitAnswer idles the main looper for up to 200 rounds of 50 ms, until the new activity
		// shows the error or finishes.
		awaitAnswer(activity);
		// The refusal reaching the recreated activity shows that the pending registration outlived
		// the change.
		assertEquals("Registration failed: The license key AbCdEfGhIjK is not valid.", text(activity, R.id.tv_error));
	}
}
