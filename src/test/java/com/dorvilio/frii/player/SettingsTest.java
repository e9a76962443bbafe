/*
 * Drives the settings screens under Robolectric against the box and server objects that StandIns
 * runs, and checks three things: what each row opens, what reaches the box, and what ends up in
 * the settings file. Each test seeds or reads that file through Stands, opens a screen with open,
 * taps rows with press, and answers the AlertDialogs that follow with choose, type and button.
 * Work done on the app's own threads is waited for through after, which polls the main looper
 * until a different, non-progress dialog is the latest one. The last test checks the byte record
 * itself and that the launcher swaps a record of another version for defaults.
 */
package com.dorvilio.frii.player;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.stubs.StandIns;
import com.dorvilio.frii.stubs.VingBox;

/** Settings, connection info and Wi-Fi (jobs 16 to 21) against the box stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Application context; every settings file the tests read or write goes through its private
	 * file storage.
	 */
	private final Context c = RuntimeEnvironment.getApplication();
	private StandIns s;

	@Before
	public void up() {
		// Stands.start resets the shared StandIns before each test, so changes such as s.lan.table
		// or a powered-off box don't carry over into the next test.
		s = Stands.start();
	}

	/**
	 * setup runs the activity through its whole start-up; a null intent becomes a plain explicit
	 * one for cls, while a given one lets a test reuse the intent another screen started.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent it) {
		return Robolectric.buildActivity(cls, it == null ? new Intent(c, cls) : it).setup().get();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.menuListview);
	}

	/**
	 * getChildAt counts only the visible children, so row matches the adapter position only while
	 * the list is at its top; idleMainLooper then runs what the click posted, such as showing a
	 * dialog.
	 */
	private static void press(ListView l, int row) {
		l.performItemClick(l.getChildAt(row), row, row);
		idleMainLooper();
	}

	private static AlertDialog dlg() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The next dialog after d, once the app's threads have shown it (progress dialogs passed over). */
	private static AlertDialog after(Dialog d) {
		// d is compared by identity, so the wait ends only once a new dialog is on record, not
		// when the same one is shown again.
		Stands.await(() -> dlg() != d && !(dlg() instanceof ProgressDialog));
		return dlg();
	}

	/**
	 * Marks item in the latest dialog's list and confirms it with the positive button, which is
	 * how each single-choice setting dialog here is answered.
	 */
	private static void choose(int item) {
		shadowOf(dlg()).clickOnItem(item);
		button(BUTTON_POSITIVE);
	}

	private static void button(int which) {
		dlg().getButton(which).performClick();
		idleMainLooper();
	}

	/**
	 * Pairs ids and texts by position, so texts needs at least ids.length entries; the dialog is
	 * returned so a caller can later use assertNotSame to check that a refused entry brought up a
	 * new one.
	 */
	private static AlertDialog type(int[] ids, String... texts) {
		AlertDialog d = dlg();
		for (int i = 0; i < ids.length; i++)
			((EditText) d.findViewById(ids[i])).setText(texts[i]);
		return d;
	}

	private static String msg(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static String sub(ListView l, int row) {
		// Builds a fresh row view from the adapter instead of reading the child on screen, so it
		// reflects the adapter's current data; null means that row has no subText view.
		TextView t = l.getAdapter().getView(row, null, l).findViewById(R.id.subText);
		return t == null ? null : t.getText().toString();
	}

	private String next(Activity a) {
		// getNextStartedActivity consumes the intent it returns and gives null when nothing was
		// started, which makes this throw. Explicit intents give the short class name, which
		// starts with a dot, and others give the action and data, as for the home-page row.
		Intent it = shadowOf(a).getNextStartedActivity();
		return it.getComponent() != null ? it.getComponent().getShortClassName() : it.getAction() + " " + it.getData();
	}

	@Test
	public void settingsListShowsTheRemoteOpensItsScreensAndSavesEachChoice() throws Exception {
		// The box reports the table "Custom"; the wait below expects row 1 to read "User Setting"
		// once the screen has asked the box.
		s.lan.table = "Custom";
		Stands.settings(c, StandIns.LAN_ID, "12345678", 22861, false);
		_VingSettingMainActivity a = open(_VingSettingMainActivity.class, null);
		ListView l = list(a);
		// The second child of the content frame is the loading view; waiting for it to be hidden
		// makes sure the box query has ended before any row is pressed.
		View loading = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1);
		Stands.await(() -> "User Setting".equals(sub(l, 1)) && loading.getVisibility() == View.INVISIBLE);

		String opened = "";
		// Rows 0, 1, 6 and 9 start another screen or the home page rather than a dialog, and their
		// results are joined in this order.
		for (int row : new int[] {0, 1, 6, 9}) {
			press(l, row);
			opened += next(a) + ";";
		}
		assertEquals("._VingSettingConnectionInfoActivity;._VingSettingRemoteListActivity;._VingSettingVersionActivity;"
				+ Intent.ACTION_VIEW + " " + _Ving_stCommand.WITV_HOME_PAGE + ";", opened);

		// number pad, opacity, quick mode, quality, device type, developer
		int[] rows = {2, 3, 4, 5, 7, 8}, items = {1, 2, 1, 2, 2, 1};
		// The index picked in each dialog is saved as the value itself: for example, row 3 with
		// item 2 gives a BgOpacity of 2.
		for (int i = 0; i < rows.length; i++) {
			press(l, rows[i]);
			choose(items[i]);
		}
		_Ving_stSettingValue v = Stands.saved(c);
		assertEquals("1 2 1 2 2 1", v._Ving_stGetNumKey() + " " + v._Ving_stGetBgOpacity() + " " + v._Ving_stGetQuickMode() + " "
				+ v._Ving_stGetQuality() + " " + v._Ving_stGetDevType() + " " + v._Ving_stGetDeveloper());
		// Quality was set to item 2, which the quality row names with setting_submenu_low.
		assertEquals(a.getString(R.string.setting_submenu_low), sub(l, 5));
		// Reopening the opacity row must preselect the saved value, item 2.
		press(l, 3);
		assertEquals(2, dlg().getListView().getCheckedItemPosition());
	}

	@Test
	public void boxSearchListsEachBoxAnsweringAndSavesTheChosenOne() throws Exception {
		_VingSettingConnectionInfoActivity a = open(_VingSettingConnectionInfoActivity.class, null);
		ListView l = list(a);
		// Row 0 first asks how to find the box; the negative button starts a search, and after
		// waits past its progress dialog for the result.
		press(l, 0);
		AlertDialog ask = dlg();
		button(BUTTON_NEGATIVE);
		AlertDialog found = after(ask);
		// Both LAN ids answer, listed as LAN_ID then LAN_ID2; picking index 1 saves the second id
		// and shows it as row 0's subtitle.
		assertEquals("[" + StandIns.LAN_ID + ", " + StandIns.LAN_ID2 + "]", Arrays.toString(shadowOf(found).getItems()));
		shadowOf(found).clickOnItem(1);
		idleMainLooper();
		assertEquals(StandIns.LAN_ID2, Stands.saved(c)._Ving_stGetDeviceID());
		assertEquals(StandIns.LAN_ID2, sub(l, 0));

		// With s.lan powered off, the same search ends in msg_noserch_device instead of a list.
		s.lan.power(false);
		press(l, 0);
		ask = dlg();
		button(BUTTON_NEGATIVE);
		assertEquals(a.getString(R.string.msg_noserch_device), msg(after(ask)));
	}

	@Test
	public void passwordChangeIsMadeOnTheBoxThenSavedAndARefusalGivesTheError() throws Exception {
		// A saved id and password are needed before row 1 offers the password dialog;
		// passwordRulesAndBoxIdFormat covers the case without them.
		Stands.settings(c, StandIns.LAN_ID, "12345678", 22861, false);
		_VingSettingConnectionInfoActivity a = open(_VingSettingConnectionInfoActivity.class, null);
		int[] fields = {R.id.password1, R.id.new_password, R.id.confirm_password};
		press(list(a), 1);
		AlertDialog d = type(fields, "12345678", "newpass1", "newpass1");
		// The neutral button submits the change, and the box's answer comes back on another
		// thread, hence the use of after.
		button(BUTTON_NEUTRAL);
		assertEquals(a.getString(R.string.msg_password_ok), msg(after(d)));
		// The new password has to be taken by the box and also written to the settings file.
		assertEquals("newpass1", s.lan.password);
		assertEquals("newpass1", Stands.saved(c)._Ving_stGetPassword());

		// a wrong old password, with a new one or kept as it is (new fields empty), is refused and no later save keeps it
		for (String next : new String[] {"other22", ""}) {
			press(list(a), 1);
			d = type(fields, "wrongone", next, next);
			button(BUTTON_NEUTRAL);
			assertEquals(a.getString(R.string.msg_password_error1), msg(after(d)));
			assertEquals("newpass1", s.lan.password);
			// Row 2 confirmed with the positive button writes the whole record again; the saved
			// password must still be newpass1, not the refused entry.
			press(list(a), 2);
			button(BUTTON_POSITIVE);
			assertEquals("newpass1", Stands.saved(c)._Ving_stGetPassword());
		}
	}

	@Test
	public void portAndUsePortAreSavedAndAPortOver65535IsRefused() throws Exception {
		_VingSettingConnectionInfoActivity a = open(_VingSettingConnectionInfoActivity.class, null);
		press(list(a), 2);
		// An empty field and 65536 are each refused with a toast, and the dialog comes back as a
		// new one, so the next pass types into the latest dialog.
		for (String refused : new String[] {"", "65536"}) {
			AlertDialog d = type(new int[] {R.id.portnum}, refused);
			button(BUTTON_POSITIVE);
			assertEquals(a.getString(R.string.msg_error_port), ShadowToast.getTextOfLatestToast());
			assertNotSame(d, dlg());
		}
		// 65535 is accepted; with use_port ticked, both values are saved.
		type(new int[] {R.id.portnum}, "65535");
		((CheckBox) dlg().findViewById(R.id.use_port)).setChecked(true);
		button(BUTTON_POSITIVE);
		_Ving_stSettingValue v = Stands.saved(c);
		assertEquals("65535 true", v._Ving_stGetPort() + " " + v._Ving_stGetUsePort());
	}

	@Test
	public void wiredNetworkIsSentToTheBoxAndWirelessOpensTheWifiScreen() throws Exception {
		Stands.settings(c, StandIns.LAN_ID, "12345678", 22861, false);
		_VingSettingConnectionInfoActivity a = open(_VingSettingConnectionInfoActivity.class, null);
		// Row 3 picks the network type: item 0, wired, is sent to the box at once, while item 1,
		// wireless, opens the Wi-Fi screen.
		press(list(a), 3);
		choose(0);
		Stands.await(() -> s.lan.networks.size() == 1);
		// The entry's fields follow the wireless entries below (type, name, capabilities,
		// password): a type 0 with all the rest empty.
		assertEquals("[0,,,]", s.lan.networks.toString());

		press(list(a), 3);
		choose(1);
		assertEquals("._VingSettingWirelessNetworkActivity", next(a));
		// The wireless choice is saved as network type 1, and row 3 then names it.
		assertEquals(1, Stands.saved(c)._Ving_stGetNetworkType());
		assertEquals(a.getString(R.string.setting_submenu_wirelessNetwork), sub(list(a), 3));
	}

	@Test
	public void wifiScanListsEachNetworkOnceAndSendsTheChosenOneToTheBox() throws Exception {
		Stands.settings(c, StandIns.LAN_ID, "12345678", 22861, false);
		_VingSettingConnectionInfoActivity info = open(_VingSettingConnectionInfoActivity.class, null);
		press(list(info), 3);
		choose(1);
		// The wireless screen is opened with the very intent the info screen started.
		_VingSettingWirelessNetworkActivity a = open(_VingSettingWirelessNetworkActivity.class, shadowOf(info).getNextStartedActivity());
		// Two of the three results share the SSID Home, so a list that holds each name once has
		// two rows.
		shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Home", "00:11:22:33:44:01", "", -40, 2412),
				ShadowScanResult.newInstance("Home", "00:11:22:33:44:02", "", -70, 2437),
				ShadowScanResult.newInstance("Office", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -60, 2462)));
		// The broadcast is sent twice to check that a repeated scan adds no duplicate rows.
		for (int i = 0; i < 2; i++) {
			c.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			idleMainLooper();
		}
		ListView l = list(a);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Home Office", a.m_adapter.getItemString(0) + " " + a.m_adapter.getItemString(1));

		// Home has no capabilities and is joined without a password dialog; Office carries WPA2,
		// so it asks for a password first.
		press(l, 0);
		assertEquals(a.getString(R.string.setting_submenu_wirelesscomplete), msg(after(dlg())));
		press(l, 1);
		AlertDialog pass = after(dlg());
		((EditText) pass.findViewById(R.id.wifipassword)).setText("secret12");
		button(BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.setting_submenu_wirelesscomplete), msg(after(pass)));
		// Each join reaches the box as type 1, SSID, capabilities and password, in the order the
		// networks were chosen.
		assertEquals("[1,Home,,, 1,Office,[WPA2-PSK-CCMP][ESS],secret12]", s.lan.networks.toString());

		// With every box in s.boxes powered off, joining again ends in msg_noconnect_device.
		for (VingBox b : s.boxes)
			b.power(false);
		AlertDialog done = dlg();
		press(l, 0);
		assertEquals(a.getString(R.string.msg_noconnect_device), msg(after(done)));

		// Wi-Fi off when the screen opens, then scan results: the screen takes them
		((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		a = open(_VingSettingWirelessNetworkActivity.class, null);
		c.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idleMainLooper();
		// The count is the same two rows as above, with the duplicate Home left out.
		assertEquals(2, a.m_adapter.getCount());
	}

	@Test
	public void passwordRulesAndBoxIdFormat() throws Exception {
		_VingSettingConnectionInfoActivity a = open(_VingSettingConnectionInfoActivity.class, null);
		ListView l = list(a);
		// without a box, the password and network rows say so
		for (int row : new int[] {1, 3}) {
			press(l, row);
			assertEquals(a.getString(R.string.msg_error_nodeivce), msg(dlg()));
		}

		// the id is three parts of 4 characters, saved upper-cased; another length is refused
		int[] parts = {R.id.device2, R.id.device3, R.id.device4};
		// The positive button on row 0's first question leads to typing the id parts by hand.
		press(l, 0);
		button(BUTTON_POSITIVE);
		AlertDialog d = type(parts, "ab12", "cd34", "ef5");
		button(BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.msg_error_reinput_device), ShadowToast.getTextOfLatestToast());
		assertNotSame(d, dlg());
		// ab12, cd34 and ef56 are saved as VB01-AB12-CD34-EF56: VB01 first, then the parts
		// upper-cased and joined with dashes.
		type(parts, "ab12", "cd34", "ef56");
		button(BUTTON_POSITIVE);
		assertEquals("VB01-AB12-CD34-EF56", Stands.saved(c)._Ving_stGetDeviceID());

		// each password rule: old missing, new too short, confirmation missing, no match
		String[][] cases = {{"", "abcd", "abcd"}, {"old1", "a", "a"}, {"old1", "abcd", ""}, {"old1", "abcd", "abce"}};
		int[] errors = {R.string.msg_password_error2, R.string.msg_password_error4, R.string.msg_password_error3, R.string.msg_password_error5};
		int[] fields = {R.id.password1, R.id.new_password, R.id.confirm_password};
		press(l, 1);
		for (int i = 0; i < cases.length; i++) {
			d = type(fields, cases[i]);
			button(BUTTON_NEUTRAL);
			assertEquals(a.getString(errors[i]), ShadowToast.getTextOfLatestToast());
			// Each refusal brings up a new dialog, so the next case types into that one.
			assertNotSame(d, dlg());
		}
	}

	/**
	 * Joins every field in one fixed order, so that two records compare as a single string; the
	 * last part is the record's version array.
	 */
	private static String all(_Ving_stSettingValue v) {
		return v._Ving_stGetDeviceID() + " " + v._Ving_stGetPassword() + " " + v._Ving_stGetVingBoxVer() + " " + v._Ving_stGet3GWarningMsg() + " "
				+ v._Ving_stGetDevType() + " " + v._Ving_stGetQuality() + " " + v._Ving_stGetNumKey() + " " + v._Ving_stGetBgOpacity() + " "
				+ v._Ving_stGetQuickMode() + " " + v._Ving_stGetDeveloper() + " " + v._Ving_stGetScreenSize() + " " + v._Ving_stGetNetworkType() + " "
				+ v._Ving_stGetPort() + " " + v._Ving_stGetUsePort() + " " + Arrays.toString(v._Ving_stGetSettingVer());
	}

	@Test
	public void settingsRecordKeepsEveryValueAndARecordOfAnotherVersionGivesWayToDefaults() throws Exception {
		// Fields 1 to 9 get distinct values, so a swapped field would show up in the string.
		_Ving_stSettingValue v = Stands.settings(c, "VB01-AAAA-BBBB-CCCC", "pass1234", 30000, true);
		v._Ving_stSetVingBoxVer((short)2, (short)3, 456);
		v._Ving_stSet3GWarningMsg(1); v._Ving_stSetDevType(2); v._Ving_stSetQuality(3); v._Ving_stSetNumKey(4); v._Ving_stSetBgOpacity(5);
		v._Ving_stSetQuickMode(6); v._Ving_stSetDeveloper(7); v._Ving_stSetScreenSize(8); v._Ving_stSetNetworkType(9);
		String expected = "VB01-AAAA-BBBB-CCCC pass1234 V 2.3.456 1 2 3 4 5 6 7 8 9 30000 true [0, 0, 0, 3]";
		// The record is turned into bytes and parsed back, and must keep every value; the box
		// version reads back as "V 2.3.456".
		assertEquals(expected, all(new _Ving_stSettingValue(v._Ving_stGetSettingByte())));

		// the launcher reads the record and keeps it when its version is this app's
		Stands.write(c, v);
		// Opening the launcher reads this file; a record of this app's version must stay exactly
		// as written.
		open(_VingMainActivity.class, null);
		assertEquals(expected, all(Stands.saved(c)));

		byte[] old = v._Ving_stGetSettingByte();
		// Byte 3 is set to 2, which the launcher has to treat as a record of another version.
		old[3] = 2;
		new _Ving_stSettingValue()._Ving_stSetValue(old); // a record loaded into a default one leaves this app's version as it is
		try (FileOutputStream f = c.openFileOutput(_Ving_stCommand.VING_SETTING_FILE, Context.MODE_PRIVATE)) {
			f.write(old);
		}
		open(_VingMainActivity.class, null);
		// The launcher then replaces that file with a default record.
		assertEquals(all(new _Ving_stSettingValue()), all(Stands.saved(c)));
	}
}
