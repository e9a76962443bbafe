/*
 * Robolectric tests of the launcher screen. Both of its buttons show, and the settings button and
 * the first options-menu item each lead to the settings screen. Connecting with no box saved
 * raises the first-connect alert, whose positive button opens the connection info screen.
 */
package com.dorvilio.frii.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsButtonsAndSettingsOpensSettings() {
		_VingMainActivity act = Robolectric.buildActivity(_VingMainActivity.class).setup().get();
		View connect = act.findViewById(R.id._VingConnectBt);
		View settings = act.findViewById(R.id.MainSettingBt);
		assertEquals(View.VISIBLE, connect.getVisibility());
		assertEquals(View.VISIBLE, settings.getVisibility());

		settings.performClick();
		// getNextStartedActivity reads the intent that the click recorded rather than launching
		// it.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(_VingSettingMainActivity.class.getName(), next.getComponent().getClassName());

		RoboMenu menu = new RoboMenu(act);
		// The RoboMenu is filled by calling onCreateOptionsMenu directly; item 0 must carry the
		// settings title and an intent for the settings screen.
		act.onCreateOptionsMenu(menu);
		assertEquals(act.getString(R.string.bt_setting), menu.getItem(0).getTitle());
		assertEquals(_VingSettingMainActivity.class.getName(), menu.getItem(0).getIntent().getComponent().getClassName());
	}

	@Test
	public void connectWithoutBoxAsksForConnectionInfo() {
		_VingMainActivity act = Robolectric.buildActivity(_VingMainActivity.class).setup().get();
		act.findViewById(R.id._VingConnectBt).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dlg);
		assertEquals(act.getString(R.string.msg_alert_firstconnect), shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The alert's button handling runs through the main looper, so the looper must be idled
		// before the started intent exists.
		idleMainLooper();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(_VingSettingConnectionInfoActivity.class.getName(), next.getComponent().getClassName());
	}
}
