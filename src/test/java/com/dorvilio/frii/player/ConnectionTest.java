/*
 * Robolectric tests that start fresh test boxes and a lookup server, then connect as the app does.
 * Each test compares one string built from the client's start() code and the box version the
 * client read. Before connecting, each test changes the boxes' state (version, password or power),
 * and afterwards it checks the requests that a box or the server recorded.
 */
package com.dorvilio.frii.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorvilio.frii.player.protocol._VingHTTPClient;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.stubs.StandIns;
import com.dorvilio.frii.stubs.VingBox;

/** The app's client reaches the box by each path: search, the server's lookup with port forwarding or hole punching. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private StandIns s;

	@Before
	public void up() {
		s = Stands.start();
	}

	/** Connects as the activities do, from the settings; gives start()'s result and the box version read. */
	private String connect(String id, String password) {
		// Id, password, port 22861 and flag false go through the settings value into the client's
		// constructor.
		_Ving_stSettingValue v = Stands.settings(RuntimeEnvironment.getApplication(), id, password, 22861, false);
		_VingHTTPClient c = new _VingHTTPClient(v._Ving_stGetDeviceID(), v._Ving_stGetPassword(), v._Ving_stGetPort(), v._Ving_stGetUsePort());
		int res = c.start();
		// A started LAN box at version 2.3.4 gives "0 2.3.4"; a failed start leaves the version at
		// 0.0.0.
		String ver = res + " " + c.getBoxVersion(0) + "." + c.getBoxVersion(1) + "." + c.getBoxVersion(2);
		c.stop();
		return ver;
	}

	@Test
	public void boxFoundBySearchSignsIn() {
		String found = _VingHTTPClient.findBox("", 1000);
		assertTrue(found, found.contains(StandIns.LAN_ID) && found.contains(StandIns.LAN_ID2));
		s.lan.major = 2; s.lan.minor = 3; s.lan.build = 4;
		assertEquals("0 2.3.4", connect(StandIns.LAN_ID, "12345678"));
		assertEquals("[GET /info, GET /info]", s.lan.requests.toString());
	}

	@Test
	public void boxKnownToTheLookupConnectsByPortForwardAndHolePunching() {
		assertEquals("0 1.0.5", connect(StandIns.FORWARD_ID, "12345678"));
		assertTrue(s.forward.requests.contains("GET /info"));
		assertEquals("0 1.0.5", connect(StandIns.PUNCH_ID, "12345678"));
		assertTrue(s.punch.requests.contains("GET /info"));
		assertEquals(3, s.server.echoed.size());
		assertFalse(s.server.meetings.isEmpty());
	}

	@Test
	public void wrongPasswordAndNoBoxAreRefused() throws Exception {
		s.lan.password = "other";
		// A password the box rejects gives -2. A box that does not answer gives -1, and so does
		// the LAN path once every box is off.
		assertEquals("-2 0.0.0", connect(StandIns.LAN_ID, "12345678"));
		s.punch.power(false);
		assertEquals("-1 0.0.0", connect(StandIns.PUNCH_ID, "12345678"));
		for (VingBox b : s.boxes)
			b.power(false);
		assertEquals("-1 0.0.0", connect(StandIns.LAN_ID, "12345678"));
	}
}
