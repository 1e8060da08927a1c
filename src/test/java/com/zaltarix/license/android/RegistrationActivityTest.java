package com.zaltarix.license.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zaltarix.license.android.RegistrationStart.launch;
import static com.zaltarix.license.android.RegistrationStart.register;
import static com.zaltarix.license.android.RegistrationStart.text;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;

import licenseserver.LicenseServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
	private static LicenseServer server;

	@BeforeClass
	public static void startServer() throws Exception {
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
		assertEquals(before, server.requests);
	}

	@Test
	public void keyIsRefusedByServer() throws Exception {
		RegistrationActivity activity = launch(null, RegistrationDetails.KeyConverter.BASEXX).get();
		int before = server.requests;
		register(activity, "AbCdEfGhIjK");
		assertEquals("Registration failed: The license key AbCdEfGhIjK is not valid.", text(activity, R.id.tv_error));
		assertEquals(before + 1, server.requests);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		assertEquals("Receiving the answer…", shadowOf(progress).getMessage().toString());
	}
}
