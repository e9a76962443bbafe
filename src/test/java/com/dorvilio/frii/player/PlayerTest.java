package com.dorvilio.frii.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.stubs.StandIns;
import com.dorvilio.frii.stubs.VingBox;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The player (jobs 3, 6 to 15) from the main screen's connect button against the stand-in box. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	static final String URL = "rtsp://127.0.0.1:22863"; // the proxy: box port + 2
	VingBox box;
	Context ctx = RuntimeEnvironment.getApplication();
	_Ving_stSettingValue set;
	ActivityController<_VingPlayerActivity> ctl;
	_VingPlayerActivity act;

	@Before
	public void up() {
		box = Stands.start().lan;
		set = Stands.settings(ctx, StandIns.LAN_ID, "12345678", 22861, false);
		set._Ving_stSet3GWarningMsg(1); // the main screen's mobile network warning was turned off
		host(0);
	}

	@After
	public void down() {
		if (ctl != null) {
			ctl.pause().stop();
			idle(1500);
			ctl.destroy();
		}
	}

	/** The host's part: its media player opens the proxy's URL, prepared after delay ms. */
	static void host(int delay) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + "/"), new ShadowMediaPlayer.MediaInfo(600000, delay));
	}

	/** Connect on the main screen, the player built from the intent it starts, its surface created by the host. */
	void connect() throws InterruptedException {
		Stands.write(ctx, set);
		_VingMainActivity main = Robolectric.buildActivity(_VingMainActivity.class).setup().get();
		// as a user would, connect once the main screen's box check (which rewrites the settings file) is over
		ReflectionHelpers.<Thread>getField(main, "m_httpThread").join(20000);
		main.findViewById(R.id._VingConnectBt).performClick();
		ctl = Robolectric.buildActivity(_VingPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		act = ctl.get();
		SurfaceView sv = act.findViewById(R.id.surface);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(sv.getHolder());
	}

	/** Connects and waits until the loading screen, shown at once, is gone: the video plays. */
	void play() throws InterruptedException {
		connect();
		assertTrue(v(R.id.loading_per).isShown());
		until(() -> !v(R.id.loading_per).isShown() || dialog() != null);
		assertNull(dialog());
	}

	void stop() {
		ctl.pause().stop();
		idle(1500);
		ctl.destroy();
		ctl = null;
	}

	View v(int id) {
		return act.findViewById(id);
	}

	String text(int id) {
		return ((TextView)v(id)).getText().toString();
	}

	/** Presses a button and lets the menus' animations run. */
	void press(int id) {
		v(id).performClick();
		idle(1100);
	}

	void back() {
		act.onBackPressed();
		idle(1100);
	}

	String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper with its clock moving on (the player's position too) until c holds. */
	static void until(BooleanSupplier c) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 90000; !c.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(50);
		}
	}

	@Test
	public void connectPlaysTheBoxThroughTheProxy() throws Exception {
		host(10000); // a host slow to prepare shows the loading steps
		connect();
		assertTrue(v(R.id.loading_per).isShown());
		until(() -> text(R.id.loading_per).equals("80"));
		until(() -> !v(R.id.loading_per).isShown());
		assertEquals(ctx.getString(R.string.msg_alert_change_pass), ShadowToast.getTextOfLatestToast());
		assertTrue(box.requests.containsAll(Arrays.asList("GET /info", "POST /ctrl")));
		assertArrayEquals(new int[] {0, 0, 0, 2000000, 192000, 5, 30, 15}, box.stream);
		new Socket("127.0.0.1", 22863).close(); // a client that leaves at once is dropped, and the next one served
		// the video at the proxy, where the media player stands: the box's SDP and its packets
		try (Socket s = new Socket("127.0.0.1", 22863); DatagramSocket vid = new DatagramSocket(0)) {
			s.setSoTimeout(10000);
			assertTrue(rtsp(s, "DESCRIBE " + URL).endsWith("a=control:track2\r\n"));
			assertTrue(rtsp(s, "SETUP " + URL + "/track2 RTSP/1.0\r\nTransport: RTP/AVP;unicast;client_port=" + vid.getLocalPort() + "-" + (vid.getLocalPort() + 1)).startsWith("RTSP/1.0 200"));
			assertTrue(rtsp(s, "PLAY " + URL).startsWith("RTSP/1.0 200"));
			DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
			vid.setSoTimeout(5000);
			vid.receive(p);
			byte[] b = p.getData();
			assertEquals(200, p.getLength());
			assertEquals(0x65, b[12]);
			for (int i = 13; i < 200; i++)
				assertEquals((byte)(b[3] + i), b[i]);
		}
		stop();
		// the box that the server's lookup sends to hole punching plays from the same button, its proxy at 22881 + 2
		set._Ving_stSetDeviceID(StandIns.PUNCH_ID);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://127.0.0.1:22883/"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		play();
		assertNotNull(StandIns.start().punch.stream);
	}

	/** One RTSP request and its answer, as a media player sends and reads them. */
	static String rtsp(Socket s, String req) throws Exception {
		s.getOutputStream().write((req + (req.contains("RTSP/1.0") ? "" : " RTSP/1.0") + "\r\nCSeq: 1\r\n\r\n").getBytes());
		InputStream in = s.getInputStream();
		StringBuilder r = new StringBuilder();
		while (r.indexOf("\r\n\r\n") < 0)
			r.append((char)in.read());
		int at = r.indexOf("Content-Length: ");
		for (int n = at < 0 ? 0 : Integer.parseInt(r.substring(at + 16, r.indexOf("\r", at))); n > 0; n--)
			r.append((char)in.read());
		return r.toString();
	}

	@Test
	public void otherQualitiesStartTheirPresets() throws Exception {
		for (int q = 1; q <= 2; q++) {
			set._Ving_stSetQuality(q);
			box.stream = null;
			connect();
			until(() -> box.stream != null);
			assertArrayEquals(q == 1 ? new int[] {0, 0, 0, 640000, 128000, 1, 24, 12} : new int[] {0, 1, 0, 240000, 64000, 1, 24, 12}, box.stream);
			stop();
		}
	}

	@Test
	public void failuresToConnectGiveTheirMessages() throws Exception {
		set._Ving_stSetPassword("wrong");
		connect();
		until(() -> dialog() != null);
		assertEquals(ctx.getString(R.string.msg_error_password_connect_fail), dialog());
		stop();
		// no box answers anywhere: the connection fails as with no network
		box.power(false);
		set._Ving_stSetPassword("12345678");
		ShadowAlertDialog.reset();
		connect();
		until(() -> dialog() != null);
		assertEquals(ctx.getString(R.string.msg_alsert_nonetwork), dialog());
		stop();
		// the box lost while the video is still loading
		box.power(true);
		host(60000);
		ShadowAlertDialog.reset();
		connect();
		until(() -> box.stream != null);
		box.drop();
		until(() -> dialog() != null);
		assertEquals(ctx.getString(R.string.msg_error_connect_fail), dialog());
	}

	@Test
	public void tapShowsTheMenuWhoseButtonsOpenSubmenusWithSnapshots() throws Exception {
		play();
		View menu = v(R.id.btMainRemote);
		press(R.id.TopLayout);
		assertTrue(menu.isShown());
		idle(5000); // 5 s without input hide it
		until(() -> !menu.isShown());
		press(R.id.TopLayout);
		press(R.id.btMainSize);
		assertEquals(1, Stands.saved(ctx)._Ving_stGetScreenSize());
		press(R.id.btMainSize);
		assertEquals(0, Stands.saved(ctx)._Ving_stGetScreenSize());
		int[][] opens = {{R.id.btMainRemote, R.id.btRemotePower}, {R.id.btMainNumKey, R.id.btNum1}, {R.id.btMainMode, R.id.videomode_normal}, {R.id.btMainFavor, R.id.favorite_edit}};
		for (int[] o : opens) {
			int shots = box.snapshots;
			press(o[0]);
			assertTrue(v(o[1]).isShown());
			assertFalse(menu.isShown());
			// quick mode off: the stream pauses and the box's snapshots show, decoded
			until(() -> box.paused);
			assertTrue(v(R.id.mJpegview).isShown());
			until(() -> box.snapshots > shots + 2);
			assertEquals(160, act.jfrm.getIntrinsicWidth());
			act.onBackPressed(); // back resumes the video
			assertTrue(v(R.id.changeText).isShown());
			until(() -> !v(R.id.changeText).isShown());
			assertFalse(v(R.id.mJpegview).isShown());
			until(() -> !box.paused);
			press(R.id.TopLayout);
		}
		// a PLAY at the proxy while the stream is paused ends with the proxy when the player stops
		press(R.id.btMainRemote);
		until(() -> box.paused);
		Thread proxy = ReflectionHelpers.getField(ReflectionHelpers.getField(act, "m_pHttpClient"), "m_rtsp_server");
		try (Socket s = new Socket("127.0.0.1", 22863)) {
			rtsp(s, "SETUP " + URL + "/track2 RTSP/1.0\r\nTransport: RTP/AVP;unicast;client_port=5000-5001");
			s.getOutputStream().write(("PLAY " + URL + " RTSP/1.0\r\nCSeq: 2\r\n\r\n").getBytes());
			stop();
			proxy.join(5000);
			assertFalse(proxy.isAlive());
		}
	}

	@Test
	public void remoteNumberAndExtendedKeysSendTheirCodes() throws Exception {
		play();
		press(R.id.TopLayout);
		press(R.id.btMainRemote);
		for (int id : new int[] {R.id.btRemotePower, R.id.btRemoteMenu, R.id.btRemoteGuide, R.id.btRemoteCancel, R.id.btChUp, R.id.btChDown,
				R.id.btVolUp, R.id.btVolDown, R.id.btNavyUp, R.id.btNavyDown, R.id.btNavyLeft, R.id.btNavyRight, R.id.btNavyEnter})
			v(id).performClick();
		press(R.id.btRemoteNumkey);
		for (int id : new int[] {R.id.btNum1, R.id.btNum2, R.id.btNum0, R.id.btNumMinus})
			v(id).performClick();
		assertEquals("120-", text(R.id.NumberTextKr));
		v(R.id.btNumOk).performClick();
		press(R.id.btNumRemote);
		press(R.id.btExt);
		// names and enabled state from the box's IR table: keys 24 to 29 named, 30 to 38 off
		assertEquals("Input", text(R.id.extKey1));
		assertEquals("Blue", text(R.id.extKey6));
		assertFalse(((com.dorvilio.frii.player.ui._VingButton)v(R.id.extKey7)).getEnable());
		for (int id : new int[] {R.id.extKey1, R.id.extKey6, R.id.extKey7})
			v(id).performClick();
		until(() -> box.keys.size() >= 19);
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 13, 23, 24, 29), box.keys);
	}

	@Test
	public void japanesePadInQuickModeShowsApplyingUntilTheBoxAnswers() throws Exception {
		set._Ving_stSetNumKey(1);
		set._Ving_stSetQuickMode(1);
		play();
		v(R.id.TopLayout).performClick();
		v(R.id.btMainNumKey).performClick();
		idle(100); // the pad slides in; the player's position stays behind the box's answers
		v(R.id.btNum10).performClick();
		v(R.id.btNum11).performClick();
		v(R.id.btNum10).performLongClick();
		v(R.id.btNum12).performClick();
		assertEquals("1011012", text(R.id.NumberText));
		v(R.id.btNumOk).performClick();
		idle(0);
		assertEquals(ctx.getString(R.string.msg_apply), text(R.id.ProgressText));
		assertTrue(v(R.id.ProgressText).isShown());
		until(() -> !v(R.id.ProgressText).isShown());
		assertEquals(Arrays.asList(39, 40, 39, 41), box.keys);
		assertFalse(box.paused); // quick mode: no snapshots
		assertEquals(0, box.snapshots);
	}

	@Test
	public void numberPadsSendOnlyTheKeysTheyShow() throws Exception {
		play();
		press(R.id.TopLayout);
		press(R.id.btMainNumKey);
		for (int i = 0; i < 12; i++)
			v(R.id.btNum1).performClick();
		v(R.id.btNum2).performClick(); // the display is full
		assertEquals("111111111111", text(R.id.NumberTextKr));
		v(R.id.btNumOk).performClick();
		v(R.id.btNum0).performClick();
		v(R.id.btNumOk).performClick();
		until(() -> box.keys.contains(13));
		assertEquals(Arrays.asList(14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 13), box.keys);
		stop();
		// the Japanese pad takes ten characters, and a two-character key may pass them
		set._Ving_stSetNumKey(1);
		box.keys.clear();
		play();
		press(R.id.TopLayout);
		press(R.id.btMainNumKey);
		for (int i = 0; i < 9; i++)
			v(R.id.btNum1).performClick();
		v(R.id.btNum10).performClick();
		v(R.id.btNum2).performClick();
		assertEquals("11111111110", text(R.id.NumberText));
		v(R.id.btNumArrow).performClick();
		v(R.id.btNumArrow).performClick();
		assertEquals("11111111", text(R.id.NumberText));
		v(R.id.btNumOk).performClick();
		v(R.id.btNum3).performClick();
		v(R.id.btNumOk).performClick();
		until(() -> box.keys.contains(16));
		assertEquals(Arrays.asList(14, 14, 14, 14, 14, 14, 14, 14, 16), box.keys);
	}

	@Test
	public void videoModesSendColourSetsAndUserModeStartsAtTheBoxs() throws Exception {
		box.color = new int[] {20, 90, 50, 60};
		play();
		press(R.id.TopLayout);
		press(R.id.btMainMode);
		for (int id : new int[] {R.id.videomode_normal, R.id.videomode_movie, R.id.videomode_sport, R.id.videomode_game}) {
			v(id).performClick();
			assertTrue(v(R.id.ProgressText).isShown());
			until(() -> !v(R.id.ProgressText).isShown());
		}
		press(R.id.videomode_user);
		SeekBar bright = (SeekBar)v(R.id.ScreenBright);
		assertEquals(Arrays.asList(20, 90, 50, 60), Arrays.asList(bright.getProgress(), ((SeekBar)v(R.id.ScreenContrast)).getProgress(),
				((SeekBar)v(R.id.ScreenShaprn)).getProgress(), ((SeekBar)v(R.id.ScreenChroma)).getProgress()));
		bright.setProgress(30); // the user's drag, let go
		shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
		press(R.id.usersetReset);
		assertEquals(38, bright.getProgress());
		until(() -> box.colorSets.size() == 6);
		int[][] sent = box.colorSets.toArray(new int[0][]);
		assertArrayEquals(new int[][] {{38, 100, 64, 72}, {46, 100, 64, 72}, {44, 100, 43, 68}, {33, 100, 43, 65}, {30, 90, 50, 60}, {38, 100, 64, 72}}, sent);
		back();
		assertTrue(v(R.id.videomode_normal).isShown());
	}

	@Test
	public void favouritesSendTheirChannelAndTheEditScreenSavesThem() throws Exception {
		File xml = new File(ctx.getFilesDir(), "favorites.xml");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Favorites><Favorites_item><ch>11</ch><name>News</name></Favorites_item>"
				+ "<Favorites_item><ch>7</ch><name>Kids</name></Favorites_item><Favorites_item><ch>9</ch><name>Films</name></Favorites_item></Favorites>").getBytes());
		play();
		press(R.id.TopLayout);
		press(R.id.btMainFavor);
		assertEquals("News", text(R.id.FavoriteName));
		v(R.id.FavoriteCh).performClick();
		until(() -> box.keys.size() == 2);
		assertEquals(Arrays.asList(14, 14), box.keys);
		press(R.id.favorite_edit);
		ViewGroup rows = (ViewGroup)v(R.id.favoritesList);
		rows.getChildAt(1).findViewById(R.id.checkBox).performClick();
		v(R.id.favor_del).performClick();
		// the deleted row filled again stays when another row is deleted
		((TextView)rows.getChildAt(1).findViewById(R.id.strCh)).setText("25");
		((TextView)rows.getChildAt(1).findViewById(R.id.strName)).setText("Sports");
		rows.getChildAt(2).findViewById(R.id.checkBox).performClick();
		v(R.id.favor_del).performClick();
		((TextView)rows.getChildAt(0).findViewById(R.id.strName)).setText("World");
		press(R.id.favor_ok);
		String saved = new String(Files.readAllBytes(xml.toPath())).replaceAll("\\s", "");
		assertTrue(saved, saved.startsWith("<?xmlversion=\"1.0\"encoding=\"UTF-8\"?><Favorites><Favorites_item><ch>11</ch><name>World</name></Favorites_item>"
				+ "<Favorites_item><ch>25</ch><name>Sports</name></Favorites_item><Favorites_item><ch></ch><name></name></Favorites_item>"));
		assertFalse(saved.contains("Kids") || saved.contains("Films"));
		assertTrue(v(R.id.favorite_edit).isShown()); // back on the favourites
		assertEquals("World", text(R.id.FavoriteName));
		press(R.id.favorite_edit);
		back(); // the edit screen steps back to the favourites
		assertTrue(v(R.id.favorite_edit).isShown());
	}

	static TextView find(View v, String end) {
		if (v instanceof TextView && ((TextView)v).getText().toString().endsWith(end))
			return (TextView)v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			TextView t = find(((ViewGroup)v).getChildAt(i), end);
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void noSignalBitrateAndLossReportsFollowTheBox() throws Exception {
		set._Ving_stSetDeveloper(1);
		play();
		TextView kbps = find(act.getWindow().getDecorView(), " kbps");
		assertTrue(kbps.isShown());
		until(() -> kbps.getText().toString().equals("2000 kbps"));
		box.signal = false;
		until(() -> v(R.id.NoSignal).isShown());
		// the picture blinks while the layout stays up
		for (boolean shown : new boolean[] {false, true, false})
			until(() -> {
				assertTrue(v(R.id.NoSignal).isShown());
				return v(R.id.nosignalimg).isShown() == shown;
			});
		box.signal = true;
		until(() -> !v(R.id.NoSignal).isShown());
		assertFalse(v(R.id.nosignalimg).isShown());
		// receiver reports with a changing loss count, sent to the client's RTCP port (box port + 5) as a player does
		try (DatagramSocket s = new DatagramSocket()) {
			for (int lost = 1; lost <= 3; lost++) {
				byte[] rr = new byte[32];
				rr[0] = (byte)0x81;
				rr[1] = (byte)0xC9;
				rr[3] = 7;
				rr[15] = (byte)lost;
				s.send(new DatagramPacket(rr, rr.length, InetAddress.getByName("127.0.0.1"), 22866));
				Thread.sleep(50);
			}
		}
		until(() -> box.bitrates.size() > 0);
		assertEquals(Arrays.asList(1900000), box.bitrates);
	}

	@Test
	public void droppedConnectionReconnectsAndGivesUpAfterTenTries() throws Exception {
		play();
		View menu = v(R.id.btMainRemote);
		box.stream = null;
		box.drop();
		until(() -> box.stream != null);
		until(() -> {
			if (!menu.isShown())
				v(R.id.TopLayout).performClick(); // opens once the video plays again
			return menu.isShown();
		});
		box.password = "changed";
		box.requests.clear();
		box.drop();
		until(() -> dialog() != null);
		assertEquals(ctx.getString(R.string.msg_error_connect_fail), dialog());
		assertEquals(20, box.requests.size()); // ten sign-ins, each asked twice
	}

	@Test
	public void exitDuringAReconnectEndsTheRound() throws Exception {
		play();
		box.drop();
		until(() -> ReflectionHelpers.<Integer>getField(act, "m_iReconCnt") > 0); // the round has begun
		Thread status = ReflectionHelpers.getField(act, "m_statusThread");
		box.requests.clear();
		act.onBackPressed();
		assertTrue(act.isFinishing());
		status.join(10000);
		assertFalse(status.isAlive());
		assertFalse(box.requests.contains("GET /info")); // no new client signs in
	}

	@Test
	public void startedBehindTheLockScreenComesBackToTheFront() {
		shadowOf((KeyguardManager)ctx.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
		ctl = Robolectric.buildActivity(_VingPlayerActivity.class).setup();
		ctl.pause().stop().restart().start().resume();
		assertFalse(ctl.get().isFinishing());
	}

	@Test
	public void backStepsThroughSubmenusAndAsksBeforeExit() throws Exception {
		play();
		View menu = v(R.id.btMainRemote);
		press(R.id.TopLayout);
		press(R.id.btMainRemote);
		press(R.id.btExt);
		back();
		assertTrue(v(R.id.btRemotePower).isShown());
		assertFalse(v(R.id.extKey1).isShown());
		back();
		until(() -> !v(R.id.changeText).isShown());
		assertFalse(v(R.id.btRemotePower).isShown());
		press(R.id.TopLayout);
		back();
		assertFalse(menu.isShown());
		act.onBackPressed();
		assertEquals(ctx.getString(R.string.msg_app_exit), dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(act.isFinishing());
		stop();
		// while loading, back leaves at once
		host(60000);
		connect();
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
