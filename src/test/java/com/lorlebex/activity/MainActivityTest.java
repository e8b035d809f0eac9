package com.lorlebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lorlebex.Device;
import com.lorlebex.appfirewall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Device.startCategoryServer();
		Device.reportOwnSize();
		prefs = PreferenceManager.getDefaultSharedPreferences(Device.context());
	}

	private ActivityController<MainActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	@Test
	public void eulaDeclineFinishesAndAsksAgainThenAcceptLoads() throws Exception {
		MainActivity first = launch().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Device.context().getString(R.string.EULA), ((TextView) eula.findViewById(android.R.id.message)).getText().toString());
		eula.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());
		assertFalse(prefs.getBoolean("launchEULA", false));

		launch();
		eula = ShadowAlertDialog.getLatestAlertDialog();
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("launchEULA", false));
		Device.waitFor(() -> prefs.getBoolean("isInitialized", false));
	}
}
