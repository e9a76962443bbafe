/*
 * Checks how the launcher and the Version screen compare box and player versions with the update
 * server run by StandIns, and how they act on the result. The launcher's start-up thread saves the
 * box version to the settings file and offers an update when the server's is newer. On a mobile
 * network the launcher warns until the user ticks the hide box. The Version screen shows both
 * versions and runs checks and box updates on its own thread; launch, tap and await wait for that
 * thread through join or Stands.await before asserting. verCheck is then called directly with
 * tables of version strings.
 */
package com.dorvilio.frii.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;


import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.stubs.StandIns;

/** Jobs 4, 5 and 25: the box version at start, the 3G warning, the Version screen; the version rules. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private StandIns s;

	@Before
	public void up() {
		// Resets the shared StandIns before each test, so server versions and box flags start the
		// same in every test.
		s = Stands.start();
	}

	/** The host's part: the active network is of this type. */
	private void network(int type) {
		// The launcher reads this network through ConnectivityManager to decide whether to show
		// the 3G warning.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Starts the launcher and waits for its start-up version thread to end. */
	private _VingMainActivity launch() throws Exception {
		_VingMainActivity a = Robolectric.buildActivity(_VingMainActivity.class).setup().get();
		// m_httpThread is private, so it is read by reflection and joined for up to 20 s;
		// idleMainLooper then runs what it posted, such as the update dialog.
		ReflectionHelpers.<Thread>getField(a, "m_httpThread").join(20000);
		idleMainLooper();
		return a;
	}

	/** Opens the Version screen with the intent the launcher's update dialog and the settings' Version row start. */
	private _VingSettingVersionActivity version() {
		return Robolectric.buildActivity(_VingSettingVersionActivity.class, new Intent(app, _VingSettingVersionActivity.class)).setup().get();
	}

	private static String row(Activity a, int i) {
		ListView l = a.findViewById(R.id.menuListview);
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.subText)).getText().toString();
	}

	/** Taps the row and waits for the showing dialog that says msg. */
	private static AlertDialog tap(Activity a, int row, int msg) {
		shadowOf((ListView) a.findViewById(R.id.menuListview)).performItemClick(row);
		return await(a, msg);
	}

	private static AlertDialog await(Activity a, int msg) {
		AlertDialog[] d = new AlertDialog[1];
		// The one-slot array lets the lambda keep the dialog it checked; the wait ends only when
		// the latest dialog is showing and reads msg, so an older dialog still on record can't end
		// it.
		Stands.await(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing() && a.getString(msg).equals(text(d[0])));
		return d[0];
	}

	private static String text(AlertDialog d) {
		TextView t = d.findViewById(R.id.UserText);
		// Some dialogs put their text in a UserText view and others in the standard message;
		// String.valueOf turns a missing message into "null" instead of throwing.
		return t != null ? t.getText().toString() : String.valueOf(shadowOf(d).getMessage());
	}

	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMainLooper();
	}

	private void savedBoxVersion(String id, int major, int minor, int build) {
		_Ving_stSettingValue v = Stands.settings(app, id, "12345678", 22861, false);
		// The version is stored as major, minor and build and reads back as "V major.minor.build",
		// for example V 1.0.5.
		v._Ving_stSetVingBoxVer((short) major, (short) minor, build);
		Stands.write(app, v);
	}

	@Test
	public void startSavesBoxVersionAndOffersNewerOne() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		Stands.settings(app, StandIns.LAN_ID, "12345678", 22861, false);
		s.lan.major = 2; s.lan.minor = 3; s.lan.build = 4;
		// 2.3.4 is equal, 2.3.3 is older, and 2.4 lacks a third part: none of them opens a dialog,
		// yet each start still saves V 2.3.4 from the box.
		for (String notNewer : new String[] {"2.3.4", "2.3.3", "2.4"}) {
			s.server.boxVersion = notNewer;
			launch();
			assertEquals("V 2.3.4", Stands.saved(app)._Ving_stGetVingBoxVer());
			assertNull(notNewer, ShadowAlertDialog.getLatestAlertDialog());
		}
		// 2.4.0 beats 2.3.4 at the minor part, so the update dialog shows, and OK opens the
		// Version screen with the saved version.
		s.server.boxVersion = "2.4.0";
		_VingMainActivity a = launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.setting_msg_update_check_vingbox), shadowOf(d).getMessage().toString());
		ok(d);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(_VingSettingVersionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("V 2.3.4", row(Robolectric.buildActivity(_VingSettingVersionActivity.class, next).setup().get(), 0));
	}

	@Test
	public void mobileNetworkWarnsUntilTurnedOff() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		AlertDialog d = null;
		// The first pass leaves hide unticked, so the next start warns again with a new dialog;
		// the second pass ticks it and saves 3GWarningMsg as 1.
		for (boolean tick : new boolean[] {false, true}) {
			_VingMainActivity a = Robolectric.buildActivity(_VingMainActivity.class).setup().get();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(d, shown);
			assertEquals(a.getString(R.string.msg_alert_3g_warning), shadowOf(shown).getMessage().toString());
			((CheckBox) shown.findViewById(R.id.msghide)).setChecked(tick);
			shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idleMainLooper();
			d = shown;
		}
		assertEquals(1, Stands.saved(app)._Ving_stGet3GWarningMsg());
		// With the flag saved, a third start shows no warning, so the latest dialog is still the
		// one from before.
		Robolectric.buildActivity(_VingMainActivity.class).setup();
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionScreenShowsVersionsAndUpdatesBoxOnLan() throws Exception {
		savedBoxVersion(StandIns.LAN_ID, 1, 0, 5);
		// launch runs the start-up thread before the server's version is raised to 1.1.0.
		_VingMainActivity main = launch();
		s.server.boxVersion = "1.1.0";
		_VingSettingVersionActivity a = version();
		assertEquals("V 1.0.5", row(a, 0));
		assertEquals("V 1.8.1", row(a, 1));
		// 1.1.0 beats the saved 1.0.5, so the tap asks to update; confirming updates the LAN box
		// to 1.1.0 without any GET /update request.
		ok(tap(a, 0, R.string.setting_msg_update_vingbox));
		ok(await(a, R.string.setting_msg_update_vingbox_sucess));
		assertEquals("1.1.0", s.lan.major + "." + s.lan.minor + "." + s.lan.build);
		assertFalse(s.lan.requests.contains("GET /update"));
		// After a successful update, every activity in actList, this screen and the launcher
		// included, is finishing.
		assertTrue(_VingMainActivity.actList.contains(a) && _VingMainActivity.actList.contains(main));
		for (Activity x : _VingMainActivity.actList)
			assertTrue(x.isFinishing());
	}

	@Test
	public void boxRowWithoutVersionRetryFailureAndControlConnection() {
		Stands.settings(app, StandIns.FORWARD_ID, "12345678", 22861, false);
		// With no box version saved, row 0 says there is nothing to update.
		ok(tap(version(), 0, R.string.setting_msg_update_no));
		savedBoxVersion(StandIns.FORWARD_ID, 1, 0, 5);
		_VingSettingVersionActivity a = version();
		// With updateFails set, the tap offers a retry, and confirming ends in the fail message;
		// once the flag is cleared the same path succeeds, and this box does receive GET /update.
		s.forward.updateFails = true;
		ok(tap(a, 0, R.string.setting_msg_update_vingbox_retry));
		ok(await(a, R.string.setting_msg_update_vingbox_fail));
		s.forward.updateFails = false;
		ok(tap(a, 0, R.string.setting_msg_update_vingbox_retry));
		await(a, R.string.setting_msg_update_vingbox_sucess);
		assertTrue(s.forward.updated);
		assertTrue(s.forward.requests.contains("GET /update"));
	}

	@Test
	public void appRowAsksForStoreOnlyWhenNewer() throws Exception {
		_VingSettingVersionActivity a = version();
		// 1.9.0 beats the installed 1.8.1, so confirming opens UPDATE_VINGPLAYER_URI with
		// ACTION_VIEW; 1.8.1, being equal, gives the no-update message.
		s.server.playerVersion = "1.9.0";
		ok(tap(a, 1, R.string.setting_msg_update_vingplayer));
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(_Ving_stCommand.UPDATE_VINGPLAYER_URI, store.getData());
		s.server.playerVersion = "1.8.1";
		ok(tap(a, 1, R.string.setting_msg_update_no));

		// back during a check: its result shows nothing on the closed screen
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((ListView) a.findViewById(R.id.menuListview)).performItemClick(1);
		a.onBackPressed();
		ReflectionHelpers.<Thread>getField(a, "updThread").join(20000);
		idleMainLooper();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** verCheck: 1 newer, 2 the same box version, 0 older, none saved or a file not "major.minor.build". */
	@Test
	public void versionFilesAreComparedPartByPart() {
		Stands.settings(app, StandIns.LAN_ID, "12345678", 22861, false);
		_VingSettingVersionActivity a = version();
		// For the player (kind 1) against 1.8.1, only a newer three-part string gives 1. For
		// example, 1.9.0 wins at the minor part, while 1.0.9 loses there despite its larger build.
		for (String c : new String[] {"1.8.1=0", "1.8.2=1", "1.9.0=1", "2.0.0=1", "1.7.5=0", "1.0.9=0", "0.9.9=0", "1.9=0", "new=0"}) {
			s.server.playerVersion = c.split("=")[0];
			assertEquals(c, Integer.parseInt(c.split("=")[1]), a.verCheck(1, _Ving_stCommand.UPDATE_VINGPLAYER_VERSION_URL));
		}
		s.server.boxVersion = "1.2.3";
		// With no box version saved, any server version gives 0.
		assertEquals(0, a.verCheck(0, _Ving_stCommand.UPDATE_VINGBOX_VERSION_URL));
		savedBoxVersion(StandIns.LAN_ID, 1, 2, 3);
		a = version();
		// Against a saved 1.2.3, an equal version gives 2, a version newer at any part gives 1,
		// and older or two-part strings give 0.
		for (String c : new String[] {"1.2.3=2", "1.2.4=1", "1.3.0=1", "2.0.0=1", "1.2.2=0", "1.1.9=0", "0.9.9=0", "1.3=0"}) {
			s.server.boxVersion = c.split("=")[0];
			assertEquals(c, Integer.parseInt(c.split("=")[1]), a.verCheck(0, _Ving_stCommand.UPDATE_VINGBOX_VERSION_URL));
		}
	}
}
