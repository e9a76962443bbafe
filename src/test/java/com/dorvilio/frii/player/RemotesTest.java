/*
 * Robolectric tests of remote-control setup against the LAN test box: the remote list loaded from
 * the server, choosing a remote so its key file is copied to the box and selected, the "User
 * Setting" row's three buttons, and key learning. Helpers chain the screens as a user does and
 * step from dialog to dialog by waiting for the latest one to change. Learning is scripted by
 * queueing on s.lan.remote whether each learn hears a code, and the result is read back from the
 * box's key table bytes.
 */
package com.dorvilio.frii.player;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingAdapter;
import com.dorvilio.frii.stubs.MakerServer;
import com.dorvilio.frii.stubs.StandIns;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 22 to 24: the server's remotes loaded into the box, "User Setting", and key learning. */
@RunWith(RobolectricTestRunner.class)
public class RemotesTest {
	private StandIns s;
	private Context ctx;
	private _Ving_stSettingValue set;
	/**
	 * The key-learning activity that learning() builds, kept so tests can read its views and see
	 * whether it finishes.
	 */
	private Activity keys;

	@Before
	public void up() {
		s = Stands.start();
		ctx = RuntimeEnvironment.getApplication();
		set = Stands.settings(ctx, StandIns.LAN_ID, "12345678", 22861, false);
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The next dialog the app shows after prev. */
	private static AlertDialog next(Dialog prev) {
		Stands.await(() -> ShadowDialog.getLatestDialog() != prev);
		return latest();
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Clicks hand their work to the main looper, so idling runs that work before the next
		// step.
		idleMainLooper();
	}

	/** Learn (or OK on a key name): the remote then sends a code to the box, or nothing (heard false). */
	private AlertDialog learn(AlertDialog d, boolean heard) {
		press(d, BUTTON_POSITIVE);
		// The flag is queued after the press and decides whether the box's remote reports a code
		// for this learn.
		s.lan.remote.add(heard);
		return next(d);
	}

	private static String text(AlertDialog d) {
		TextView t = d.findViewById(R.id.UserText);
		// Key prompts show their text in a UserText view; plain alerts have none, so their message
		// is read instead.
		return t != null ? t.getText().toString() : shadowOf(d).getMessage().toString();
	}

	private String str(String name) throws Exception {
		return ctx.getString(R.string.class.getField(name).getInt(null));
	}

	private static String rows(ListView lv) {
		_VingSettingAdapter a = (_VingSettingAdapter) lv.getAdapter();
		String r = "";
		// Joins each row's first string with commas, for example "Cable, Satellite, User Setting".
		for (int i = 0; i < a.getCount(); i++)
			r += (i > 0 ? ", " : "") + a.getItemString(i);
		return r;
	}

	/** The remote list as the settings' Remote row opens it, once it shows the server's remotes. */
	private Activity list() {
		Activity settings = Robolectric.buildActivity(_VingSettingMainActivity.class).setup().get();
		((ListView) settings.findViewById(R.id.menuListview)).performItemClick(null, 1, 1);
		// Row 1 of the settings list is the Remote row; the list activity is built from the intent
		// that this click recorded.
		Activity list = Robolectric.buildActivity(_VingSettingRemoteListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView lv = list.findViewById(R.id.menuListview);
		// The list's adapter is set once the server's remotes arrive, so the caller polls for it.
		Stands.await(() -> lv.getAdapter() != null);
		return list;
	}

	/** Chooses row, then the remote at pick in its dialog (-1: as it opens), then OK or Cancel; gives the dialog. */
	private static AlertDialog remote(Activity list, int row, int pick, int button) {
		((ListView) list.findViewById(R.id.menuListview)).performItemClick(null, row, row);
		AlertDialog d = latest();
		if (pick >= 0)
			d.getListView().performItemClick(null, pick, pick);
		press(d, button);
		return d;
	}

	/** "User Setting" in the remote list and its button; gives the activity the app then starts. */
	private Intent userSetting(int button) {
		Activity list = list();
		((ListView) list.findViewById(R.id.menuListview)).performItemClick(null, 2, 2);
		press(latest(), button);
		Stands.await(list::isFinishing);
		return shadowOf(list).getNextStartedActivity();
	}

	/** Key learning as "User Setting" starts it, at its first learn dialog. */
	private AlertDialog learning(int button) {
		Intent it = userSetting(button);
		Dialog prev = latest();
		keys = Robolectric.buildActivity(_VingSettingRemoteKeyMappingMenuActivity.class, it).setup().get();
		return next(prev);
	}

	private static String flags(byte[] t, int n) {
		String f = "";
		// Each key entry spans 532 bytes, with its flag byte at offset 32. Key 24's flag therefore
		// sits at 32 + 532 * 24 = 12800, and its low bit gives one character per key.
		for (int i = 0; i < n; i++)
			f += t[32 + 532 * i] & 1;
		return f;
	}

	private static String name(byte[] t, int key) {
		// A key's name is 16 bytes from offset 36 in its entry, trimmed of padding; key 24's name
		// starts at 12804.
		return new String(t, 36 + 532 * key, 16).trim();
	}

	@Test
	public void chosenRemoteIsLoadedSavedAndSelectedOnTheBox() throws Exception {
		Activity list = list();
		assertEquals("Cable, Satellite, User Setting", rows(list.findViewById(R.id.menuListview)));
		// Row 1 is the Satellite group, and pick 1 chooses its second remote, Sat Box S2, whose
		// key file must reach the box byte for byte.
		AlertDialog d = remote(list, 1, 1, BUTTON_POSITIVE);
		assertEquals("Satellite", shadowOf(d).getTitle().toString());
		d = next(d);
		assertEquals(str("msg_keysetting_ok"), text(d));
		assertEquals("Sat Box S2", s.lan.table);
		assertArrayEquals(Files.readAllBytes(Paths.get(MakerServer.DATA, "remote/key/sat_s2.vir")), s.lan.currentTable());
		press(d, BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
	}

	@Test
	public void eachGroupStartsAtItsFirstRemoteAndAMissingKeyFileFails() throws Exception {
		// The box's table is set to Custom first, so a change to a loaded remote can be seen.
		s.lan.table = "Custom";
		Activity list = list();
		remote(list, 1, 1, BUTTON_NEGATIVE);
		// A cancelled pick in one group does not carry over: group 0 opens at its first remote,
		// Cable Box A.
		AlertDialog d = remote(list, 0, -1, BUTTON_POSITIVE);
		assertEquals(str("msg_keysetting_ok"), text(next(d)));
		assertEquals("Cable Box A", s.lan.table);

		s.lan.table = "Custom";
		list = list();
		// Remote 1 in the Cable group has no key file, so the box keeps Custom and the failure
		// message shows.
		d = remote(list, 0, 1, BUTTON_POSITIVE);
		d = next(d);
		assertEquals(str("msg_keysetting_fail"), text(d));
		assertEquals("Custom", s.lan.table);

		// the list still takes a choice after a failure; with the box off that choice fails too
		press(d, BUTTON_POSITIVE);
		s.lan.power(false);
		assertEquals(str("msg_keysetting_fail"), text(next(remote(list, 0, 0, BUTTON_POSITIVE))));
	}

	@Test
	public void userSettingSelectsTheCustomTableOrStartsKeyLearning() throws Exception {
		Intent it = userSetting(BUTTON_NEUTRAL);
		assertEquals(_VingSettingRemoteKeyMappingMenuActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(0, it.getIntExtra("type", -1));
		// the extended keys' learning disables just those keys in its copy, then asks for the first
		assertEquals(str("msg_input_key25"), text(learning(BUTTON_NEGATIVE)));
		// Keys 0 to 23 stay on and keys 24 to 29 are cleared, so the 30 flags read 24 ones and
		// then 6 zeros.
		assertEquals("111111111111111111111111000000", flags(s.lan.currentTable(), 30));

		s.lan.table = "Cable Box A";
		Activity list = list();
		((ListView) list.findViewById(R.id.menuListview)).performItemClick(null, 2, 2);
		AlertDialog d = latest();
		// Positive selects the custom table, neutral learns from the default keys and negative
		// learns the extended keys.
		assertEquals(str("bt_selectkey") + str("bt_defautkey") + str("bt_extendkey"), d.getButton(BUTTON_POSITIVE).getText()
				+ "" + d.getButton(BUTTON_NEUTRAL).getText() + d.getButton(BUTTON_NEGATIVE).getText());
		press(d, BUTTON_POSITIVE);
		assertEquals(str("msg_keysetting_ok"), text(next(d)));
		assertEquals("Custom", s.lan.table);

		// a box without the custom table refuses it: the failure message
		s.lan.table = "Cable Box A";
		s.lan.tables.remove("Custom");
		((ListView) list.findViewById(R.id.menuListview)).performItemClick(null, 2, 2);
		d = latest();
		press(d, BUTTON_POSITIVE);
		assertEquals(str("msg_keysetting_fail"), text(next(d)));
	}

	@Test
	public void keyLearningCopiesTheTableAndLearnsRemotePadAndNamedExtendedKeys() throws Exception {
		AlertDialog d = learning(BUTTON_NEUTRAL);
		byte[] t = s.lan.currentTable();
		assertEquals("Custom", s.lan.table);
		// The full learning copy starts the other way round: keys 0 to 23 are off, the six named
		// extended keys 24 to 29 are on, and key 24 is named Input.
		assertEquals("000000000000000000000000111111", flags(t, 30));
		assertEquals("Input", name(t, 24));
		for (int i = 0; i < 24; i++) {
			assertEquals(str("msg_input_key" + (i + 1)), text(d));
			d = learn(d, true);
		}
		// After the pad keys the app asks whether to set extended keys; OK goes on to keys 24 to
		// 38.
		assertEquals(str("msg_keymap_extendsest"), text(d));
		press(d, BUTTON_POSITIVE);
		d = next(d);
		for (int i = 24; i < 39; i++) {
			assertEquals(str("msg_input_key" + (i + 1)), text(d));
			press(d, BUTTON_POSITIVE);
			d = latest();
			// Each extended key then asks for a name, from msg_keyext_text1 for key 24 up to
			// msg_keyext_text15 for key 38, and the name typed into ExtText is saved with the
			// learnt code.
			assertEquals(str("msg_keyext_text" + (i - 23)), text(d));
			((EditText) d.findViewById(R.id.ExtText)).setText("Key " + i);
			d = learn(d, true);
		}
		assertEquals(str("msg_keysetting_ok"), text(d));
		t = s.lan.tables.get("Custom");
		// All 39 flags are now set, and the typed names appear in the table and on the learning
		// screen's first extended key.
		assertEquals("111111111111111111111111111111111111111", flags(t, 39));
		assertEquals("Key 24", name(t, 24));
		assertEquals("Key 38", name(t, 38));
		assertEquals("Key 24", ((TextView) keys.findViewById(R.id.extKey1)).getText().toString());
		press(d, BUTTON_POSITIVE);
		assertTrue(keys.isFinishing());

		// back before the box is reached closes the screen and leaves the box alone
		Stands.settings(ctx, StandIns.FORWARD_ID, "12345678", 22861, false);
		Intent it = new Intent(ctx, _VingSettingRemoteKeyMappingMenuActivity.class).putExtra("type", 0);
		keys = Robolectric.buildActivity(_VingSettingRemoteKeyMappingMenuActivity.class, it).setup().get();
		keys.onBackPressed();
		// The screen's HTTP thread must end on its own, and no request may reach the forward box.
		Thread th = ReflectionHelpers.getField(keys, "m_httpThread");
		th.join(10000);
		assertTrue(keys.isFinishing() && !th.isAlive() && s.forward.requests.isEmpty());
		// with the box off, the screen's thread ends too
		s.lan.power(false);
		Stands.settings(ctx, StandIns.LAN_ID, "12345678", 22861, false);
		th = ReflectionHelpers.getField(Robolectric.buildActivity(_VingSettingRemoteKeyMappingMenuActivity.class, it).setup().get(), "m_httpThread");
		th.join(10000);
		assertFalse(th.isAlive());
	}

	@Test
	public void japanesePadKeyOrderWithSkipRetryAndFailedLearns() throws Exception {
		set._Ving_stSetNumKey(1);
		Stands.write(ctx, set);
		AlertDialog d = learning(BUTTON_NEUTRAL);
		// The Japanese pad asks for keys 0 to 12, then 14 to 22, then 39 to 41; it never asks for
		// keys 13 or 23 to 38.
		int[] order = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19, 20, 21, 22, 39, 40, 41};
		for (int i : order) {
			assertEquals(str("msg_input_key" + (i + 1)), text(d));
			if (i == 5 || i == 40) {
				press(d, BUTTON_NEGATIVE);
				d = next(d);
				continue;
			}
			// The learns of 12, 17 and 22 hear no code and show the failure dialog.
			boolean fails = i == 12 || i == 17 || i == 22;
			d = learn(d, !fails);
			if (fails) {
				assertEquals(str("msg_keymap_fail"), text(d));
				// 12 and 22, where the pad's order jumps, are retried and then learnt; 17 is skipped
				press(d, i == 17 ? BUTTON_NEGATIVE : BUTTON_POSITIVE);
				if (i != 17)
					s.lan.remote.add(true);
				d = next(d);
			}
		}
		assertEquals(str("msg_keymap_extendsest"), text(d));
		press(d, BUTTON_NEGATIVE);
		assertTrue(keys.isFinishing());
		// The flags are off at 5, 13, 17, 23, 30 to 38 and 40. Keys 24 to 29 stay on from the
		// copied table, and every other key that was asked is learnt.
		assertEquals("111110111111101110111110111111000000000101", flags(s.lan.currentTable(), 42));
	}
}
