package com.dorvilio.frii.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileInputStream;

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
		s = Stands.start();
	}

	/** The host's part: the active network is of this type. */
	private void network(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Starts the launcher and waits for its start-up version thread to end. */
	private _VingMainActivity launch() throws Exception {
		_VingMainActivity a = Robolectric.buildActivity(_VingMainActivity.class).setup().get();
		java.lang.reflect.Field f = _VingMainActivity.class.getDeclaredField("m_httpThread");
		f.setAccessible(true);
		((Thread) f.get(a)).join(20000);
		idleMainLooper();
		return a;
	}

	private _Ving_stSettingValue saved() throws Exception {
		byte[] b = new byte[256];
		try (FileInputStream in = app.openFileInput(_Ving_stCommand.VING_SETTING_FILE)) {
			in.read(b);
		}
		return new _Ving_stSettingValue(b);
	}

	@Test
	public void startSavesBoxVersionAndOffersNewerOne() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		Stands.settings(app, StandIns.LAN_ID, "12345678", 22861, false);
		s.lan.major = 2; s.lan.minor = 3; s.lan.build = 4;
		s.server.boxVersion = "2.3.4";
		launch();
		assertEquals("V 2.3.4", saved()._Ving_stGetVingBoxVer());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		s.server.boxVersion = "2.4.0";
		_VingMainActivity a = launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.setting_msg_update_check_vingbox), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		assertEquals(_VingSettingVersionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mobileNetworkWarnsUntilTurnedOff() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		AlertDialog d = null;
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
		assertEquals(1, saved()._Ving_stGet3GWarningMsg());
		Robolectric.buildActivity(_VingMainActivity.class).setup();
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}
}
