package com.dorvilio.frii.stubs;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

/**
 * Starts every stand-in on 127.0.0.1, where the system properties ving.server and ving.broadcast
 * point the app: the maker's servers (MakerServer), the box search on UDP 22860 and three boxes:
 * "lan" (found by the search, answering for two ids, control port 22861), "forward" (known to the
 * server's lookup only, port forwarding, port 22871) and "punch" (lookup only, hole punching,
 * port 22881). Run main to keep them up; tests call start() (once per JVM) and reset().
 */
public class StandIns {
	public static final String LAN_ID = "VB01-0A0B-0C0D-0E0F", LAN_ID2 = "VB01-1A1B-1C1D-1E1F";
	public static final String FORWARD_ID = "VB01-2A2B-2C2D-2E2F", PUNCH_ID = "VB01-3A3B-3C3D-3E3F";
	public static final int SEARCH_PORT = 22860;
	private static final String KEY = "frii.stubs.stop";
	private static StandIns running;

	public final MakerServer server = new MakerServer();
	public final VingBox lan = new VingBox(22861, true, LAN_ID, LAN_ID2);
	public final VingBox forward = new VingBox(22871, false, FORWARD_ID);
	public final VingBox punch = new VingBox(22881, false, PUNCH_ID);
	public final List<VingBox> boxes = Arrays.asList(lan, forward, punch);
	private final Runnable stopper = this::stop;
	private DatagramSocket search;
	private FileLock lock;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-ins up on 127.0.0.1: server http 8080, rendezvous 9080, echo 9090/9091, box search udp "
				+ SEARCH_PORT + "; boxes " + LAN_ID + " and " + LAN_ID2 + " (search, 22861), " + FORWARD_ID
				+ " (port forward, 22871), " + PUNCH_ID + " (hole punching, 22881); password 12345678");
		Thread.currentThread().join();
	}

	/**
	 * Starts the stand-ins once per JVM (stopping any a test class loader started before) and returns
	 * them. The app's ports are fixed, so runs on one machine take turns: this waits (up to 10 min)
	 * while another JVM holds the lock file or the ports.
	 */
	public static synchronized StandIns start() throws IOException {
		if (running != null)
			return running;
		Object other = System.getProperties().get(KEY);
		if (other instanceof Runnable)
			((Runnable)other).run();
		FileChannel ch = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "frii-stubs.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		for (long end = System.currentTimeMillis() + 600000; ; ) {
			StandIns s = new StandIns();
			try {
				s.lock = ch.tryLock();
				if (s.lock != null) {
					s.server.start();
					s.search = new DatagramSocket(null);
					s.search.setReuseAddress(true);
					s.search.bind(new InetSocketAddress(InetAddress.getByName(MakerServer.HOST), SEARCH_PORT));
					VingBox.daemon("box search", s::answer);
					for (VingBox b : s.boxes)
						b.server = s.server;
					s.reset();
					running = s;
					System.getProperties().put(KEY, s.stopper);
					return s;
				}
			} catch (BindException | OverlappingFileLockException e) {
				s.stop();
			}
			if (System.currentTimeMillis() > end)
				throw new IOException("the stand-ins' ports stay held by another run");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}

	/** Back to the start state: boxes on with factory settings, their connections dropped, server defaults. */
	public void reset() throws IOException {
		server.reset();
		server.boxes.clear();
		server.register(FORWARD_ID, 3, MakerServer.HOST, forward.port);
		server.register(PUNCH_ID, 4, MakerServer.HOST, punch.port);
		for (VingBox b : boxes) {
			b.drop();
			b.reset();
			b.power(true);
		}
	}

	public synchronized void stop() {
		for (VingBox b : boxes) {
			try {
				b.power(false);
			} catch (IOException e) {
			}
		}
		server.stop();
		VingBox.close(search);
		try {
			if (lock != null)
				lock.release();
		} catch (IOException e) {
		}
		synchronized (StandIns.class) {
			if (running == this)
				running = null;
		}
		System.getProperties().remove(KEY, stopper);
	}

	/** The box search: a 68-byte probe is answered by each searchable box with each id in the first 64 bytes; "update_vingbox" has the box update itself and say how it went. */
	private void answer() {
		byte[] b = new byte[68];
		while (!search.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(b, b.length);
				search.receive(p);
				String probe = VingBox.str(b, 0, 64);
				for (VingBox box : boxes) {
					if (!box.searchable || !box.isOn())
						continue;
					if (probe.equals("update_vingbox")) {
						send(box.update() ? "update_vingbox_success" : "update_vingbox_fail", p);
						break;
					}
					for (String id : box.ids)
						send(id, p);
				}
			} catch (IOException e) {
			}
		}
	}

	private void send(String s, DatagramPacket to) throws IOException {
		byte[] r = Arrays.copyOf(s.getBytes(), 68);
		search.send(new DatagramPacket(r, r.length, to.getSocketAddress()));
	}
}
