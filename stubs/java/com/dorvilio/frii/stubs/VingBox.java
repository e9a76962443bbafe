package com.dorvilio.frii.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stands in for the VingBox, the device on the user's network (a plain stand-in, not a rebuild):
 * its control connection (GET /info with the digest sign-in, GET /snapshot, GET /update, POST /ctrl
 * with application/x-vingctrl packets, each answered with the CSeq and a vingctrl packet), its state
 * (version, password, colour set, IR tables, network, stream) and, while streaming, the interleaved
 * frames the app's _VingHTTPClient.getResponse reads: RTP packets on channels 2 and 0 (no real video or audio),
 * JPEG snapshots on channel 4 and control/status packets on channel 5. A box that the maker's
 * server knows for hole punching also joins the rendezvous and opens its port on a meeting.
 * Tests set the public fields and read what reached the box from the lists.
 */
public class VingBox {
	public static final String REALM = "VingBox Streamer";

	public final List<String> ids;
	public final int port;
	public final boolean searchable;
	public MakerServer server;

	// state that tests may set
	public volatile String password;
	public volatile int major, minor, build;
	public volatile boolean signal, updateFails, updated;
	public volatile int[] color;
	public volatile String table;
	public final Map<String, byte[]> tables = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	public volatile int netType;
	public volatile String ssid, capabilities, netPassword;
	/** last stream start: ratio, size, mode, max bitrate, min bitrate, level, fps, gop */
	public volatile int[] stream;
	public volatile int bitrate;
	/** The remote pointed at the box while it learns a key: true sends a code, false (or 10 s of nothing) fails the learn. */
	public final BlockingQueue<Boolean> remote = new LinkedBlockingQueue<Boolean>();
	/** the stream paused (for snapshots); snapshots sent */
	public volatile boolean paused;
	public volatile int snapshots;

	// what reached the box
	public final List<Integer> keys = Collections.synchronizedList(new ArrayList<Integer>());
	public final List<int[]> colorSets = Collections.synchronizedList(new ArrayList<int[]>());
	public final List<Integer> bitrates = Collections.synchronizedList(new ArrayList<Integer>());
	public final List<String> networks = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private volatile ServerSocket listener;
	private final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>());
	private volatile Socket rendezvous;

	public VingBox(int port, boolean searchable, String... ids) {
		this.ids = Arrays.asList(ids);
		this.port = port;
		this.searchable = searchable;
		reset();
	}

	/** Factory state: password 12345678, version 1.0.5, signal on, the tables "Custom" and the first remote. */
	public synchronized void reset() {
		password = "12345678";
		major = 1; minor = 0; build = 5;
		signal = true; updateFails = false; updated = false;
		color = new int[] {38, 100, 64, 72};
		tables.clear();
		byte[] custom = new byte[25568];
		for (int i = 0; i < 48; i++)
			custom[32 + 532 * i + 1] = (byte)i;
		putTable("Custom", custom);
		try {
			byte[] t = Files.readAllBytes(Paths.get(MakerServer.DATA, "remote", "key", "cable_a.vir"));
			putTable(str(t, 0, 32), t);
		} catch (IOException e) {
			table = "Custom";
		}
		netType = 0; ssid = capabilities = netPassword = "";
		stream = null; bitrate = 0; paused = false; snapshots = 0;
		keys.clear(); colorSets.clear(); bitrates.clear(); networks.clear(); requests.clear(); remote.clear();
	}

	/** Stores a 25568-byte table under name and selects it. */
	public void putTable(String name, byte[] t) {
		t = Arrays.copyOf(t, 25568);
		Arrays.fill(t, 0, 32, (byte)0);
		System.arraycopy(name.getBytes(), 0, t, 0, Math.min(32, name.length()));
		tables.put(name, t);
		table = name;
	}

	public byte[] currentTable() {
		return tables.get(table);
	}

	public boolean isOn() {
		return listener != null;
	}

	/** Switches the box on (listening, answering search, joined to the rendezvous) or off. */
	public synchronized void power(boolean on) throws IOException {
		if (on == isOn())
			return;
		if (!on) {
			close(listener);
			listener = null;
			close(rendezvous);
			drop();
			return;
		}
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		listener = ss;
		daemon("box " + port, () -> {
			while (!ss.isClosed()) {
				try {
					Session s = new Session(ss.accept());
					sessions.add(s);
					daemon("box session " + port, s::run);
				} catch (IOException e) {
					break;
				}
			}
		});
		if (server != null && server.typeOf(ids.get(0)) == 4)
			daemon("box rendezvous " + port, () -> meetings(ss));
	}

	/** Drops every open control connection. */
	public void drop() {
		synchronized (sessions) {
			for (Session s : sessions)
				close(s.soc);
			sessions.clear();
		}
	}

	/** Brings the box to the server's box version; false when it fails (updateFails). */
	public boolean update() {
		if (updateFails)
			return false;
		if (server != null) {
			String[] v = server.boxVersion.split("\\.");
			major = Integer.parseInt(v[0]);
			minor = Integer.parseInt(v[1]);
			build = Integer.parseInt(v[2]);
		}
		updated = true;
		return true;
	}

	static String digest(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, md.digest(s.getBytes())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String str(byte[] b, int off, int len) {
		int n = 0;
		while (n < len && b[off + n] != 0)
			n++;
		return new String(b, off, n);
	}

	static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}

	static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** A vingctrl packet: 24-byte header (pts, cmd, ptype, size, seq) and its payload. */
	static byte[] packet(int cmd, int ptype, long seq, long pts, byte[] payload) {
		int n = payload == null ? 0 : payload.length;
		byte[] b = new byte[24 + n];
		be(pts, b, 4, 4);
		b[12] = (byte)cmd;
		b[13] = (byte)ptype;
		be(n, b, 14, 2);
		b[16] = (byte)(pts >> 32);
		be(seq, b, 20, 4);
		if (n > 0)
			System.arraycopy(payload, 0, b, 24, n);
		return b;
	}

	static void be(long v, byte[] b, int off, int len) {
		for (int i = 0; i < len; i++)
			b[off + i] = (byte)(v >> (8 * (len - i - 1)));
	}

	static int beInt(byte[] b, int off, int len) {
		int v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}

	/** The hole-punching part: joins the rendezvous and answers each meeting with the port it listens on. */
	private void meetings(ServerSocket on) {
		while (listener == on) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(MakerServer.HOST, MakerServer.RENDEZVOUS_PORT), 3000);
				rendezvous = s;
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				byte[] p = MakerServer.cmd(1, 0);
				System.arraycopy(MakerServer.vbId(ids.get(0)), 0, p, 16, 8);
				out.write(p);
				while (MakerServer.read(in, p)) {
					if (MakerServer.le(p, 4, 4) == 34) {
						byte[] open = MakerServer.cmd(35, 1);
						System.arraycopy(s.getLocalAddress().getAddress(), 0, open, 24, 4);
						MakerServer.putLe(port, open, 28, 2);
						out.write(open);
					}
				}
			} catch (IOException e) {
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One control connection from the app. */
	class Session implements Runnable {
		final Socket soc;
		final String nonce;
		OutputStream out;
		volatile boolean streaming, paused;
		long pts = 90000;
		int rtpSeq, shots;
		Thread pump;

		Session(Socket soc) {
			this.soc = soc;
			byte[] r = new byte[16];
			new Random().nextBytes(r);
			nonce = String.format("%032x", new BigInteger(1, r));
		}

		public void run() {
			try {
				InputStream in = soc.getInputStream();
				out = soc.getOutputStream();
				while (true) {
					String head = readHead(in);
					if (head == null)
						break;
					String[] lines = head.split("\r\n");
					String[] req = lines[0].split(" ");
					Map<String, String> h = new LinkedHashMap<String, String>();
					for (int i = 1; i < lines.length; i++) {
						int c = lines[i].indexOf(':');
						if (c > 0)
							h.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
					}
					byte[] body = new byte[h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0];
					for (int off = 0; off < body.length; ) {
						int n = in.read(body, off, body.length - off);
						if (n < 0)
							throw new IOException("eof");
						off += n;
					}
					handle(req[0], req[1], h.get("cseq"), h.get("authorization"), body);
				}
			} catch (IOException e) {
			} finally {
				streaming = false;
				close(soc);
				sessions.remove(this);
			}
		}

		String readHead(InputStream in) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c, n = 0;
			while ((c = in.read()) >= 0) {
				b.write(c);
				n = (c == '\r' || c == '\n') ? n + 1 : 0;
				if (n == 4)
					return b.toString("ISO-8859-1");
			}
			return null;
		}

		boolean signedIn(String method, String path, String auth) {
			if (auth == null)
				return false;
			String ha1 = digest("vingapp:" + REALM + ":" + password);
			String ha2 = digest(method + ":" + path);
			return auth.contains("nonce=\"" + nonce + "\"") && auth.contains("response=\"" + digest(ha1 + ":" + nonce + ":" + ha2) + "\"");
		}

		void handle(String method, String path, String cseq, String auth, byte[] body) throws IOException {
			requests.add(method + " " + path);
			long seq = cseq == null ? 0 : Long.parseLong(cseq);
			if (!signedIn(method, path, auth)) {
				send("HTTP/1.1 401 Unauthorized\r\nCSeq: " + cseq + "\r\nWWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\"\r\n\r\n", null);
				return;
			}
			if (path.equals("/info")) {
				byte[] info = new byte[68];
				byte[] id = ids.get(0).getBytes();
				System.arraycopy(id, 0, info, 0, Math.min(64, id.length));
				info[64] = (byte)major;
				info[65] = (byte)minor;
				be(build, info, 66, 2);
				reply(seq, packet(0, 1, seq, pts, info));
			} else if (path.equals("/snapshot")) {
				reply(seq, packet(0, 0, seq, pts, null));
				snapshot();
			} else if (path.equals("/update")) {
				reply(seq, update() ? packet(0, 0, seq, pts, null) : error(seq, 1));
			} else if (path.equals("/ctrl") && body.length >= 24) {
				reply(seq, control(body));
			} else {
				send("HTTP/1.1 404 Not Found\r\nCSeq: " + cseq + "\r\n\r\n", null);
			}
		}

		byte[] error(long seq, int code) {
			byte[] e = new byte[4];
			be(code, e, 0, 4);
			return packet(1, 3, seq, pts, e);
		}

		/** Acts on one vingctrl request and gives the packet that answers it. */
		byte[] control(byte[] p) {
			int cmd = p[12];
			long seq = beInt(p, 20, 4) & 0xffffffffL;
			int size = beInt(p, 14, 2);
			byte[] d = Arrays.copyOfRange(p, 24, 24 + Math.min(size, p.length - 24));
			byte[] ack = packet(0, 0, seq, pts, null);
			byte[] t = currentTable();
			switch (cmd) {
			case 21: // start streaming: answers with the SDP
				stream = new int[] {p[24], p[25], p[28], beInt(p, 32, 4), beInt(p, 36, 4), p[29], p[30], p[31]};
				bitrate = stream[3];
				int w = stream[1] == 0 ? 640 : 320, hgt = stream[1] == 0 ? 480 : 240;
				byte[] sdp = new byte[660];
				be(w, sdp, 0, 2);
				be(hgt, sdp, 2, 2);
				String sid = String.format("%08X", soc.getPort() * 7919);
				System.arraycopy(sid.getBytes(), 0, sdp, 4, sid.length());
				String s = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=VingBox\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1\r\na=control:track2\r\n";
				System.arraycopy(s.getBytes(), 0, sdp, 20, s.length());
				streaming = true;
				paused = VingBox.this.paused = false;
				if (pump == null)
					pump = daemon("box stream " + port, this::pump);
				return packet(25, 5, seq, pts, sdp);
			case 22:
				streaming = false;
				return ack;
			case 23:
				paused = VingBox.this.paused = true;
				return ack;
			case 24:
				bitrate = beInt(p, 32, 4);
				bitrates.add(bitrate);
				return ack;
			case 26:
				color = new int[] {p[24], p[25], p[26], p[27]};
				colorSets.add(color);
				return ack;
			case 27:
				int[] c = color;
				return packet(0, 9, seq, pts, new byte[] {(byte)c[0], (byte)c[1], (byte)c[2], (byte)c[3]});
			case 41: // execute key
				int k = beInt(d, 0, 4);
				keys.add(k);
				return k < 48 && (t[32 + 532 * k] & 1) != 0 ? ack : error(seq, 2);
			case 42: // learn key: once the remote sends a code, the record comes back with it and its name
				int i = d[1];
				if (i < 0 || i >= 48 || d.length < 532 || !learnt())
					return error(seq, 2);
				d[0] |= 1;
				for (int j = 20; j < 532; j++)
					d[j] = (byte)(i * 13 + j * 5 + str(d, 4, 16).length());
				System.arraycopy(d, 0, t, 32 + 532 * i, 532);
				return packet(0, 7, seq, pts, d);
			case 43:
			case 44:
				int e = beInt(d, 0, 4);
				if (e < 0 || e >= 48)
					return error(seq, 2);
				t[32 + 532 * e] = (byte)(cmd == 43 ? t[32 + 532 * e] | 1 : t[32 + 532 * e] & ~1);
				return ack;
			case 51:
				return packet(0, 6, seq, pts, t);
			case 52:
				if (d.length < 25568)
					return error(seq, 2);
				tables.put(str(d, 0, 32), d);
				return ack;
			case 53:
				String name = str(d, 0, d.length);
				if (!tables.containsKey(name))
					return error(seq, 3);
				table = name;
				return ack;
			case 81:
				password = str(d, 0, d.length);
				return ack;
			case 82:
				netType = beInt(d, 0, 4);
				ssid = str(d, 4, 32);
				capabilities = str(d, 36, 32);
				netPassword = str(d, 68, 32);
				networks.add(netType + "," + ssid + "," + capabilities + "," + netPassword);
				return ack;
			}
			return error(seq, 4);
		}

		boolean learnt() {
			try {
				return Boolean.TRUE.equals(remote.poll(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				return false;
			}
		}

		void reply(long seq, byte[] pkt) throws IOException {
			send("HTTP/1.1 200 OK\r\nCSeq: " + seq + "\r\nContent-Type: application/x-vingctrl\r\nContent-Length: " + pkt.length + "\r\n\r\n", pkt);
		}

		synchronized void send(String head, byte[] body) throws IOException {
			out.write(head.getBytes("ISO-8859-1"));
			if (body != null)
				out.write(body);
			out.flush();
		}

		/** One interleaved frame as getResponse reads it: a hex line, '$', channel, length, data. */
		synchronized void frame(int channel, byte[] data) throws IOException {
			byte[] h = {'$', (byte)channel, (byte)(data.length >> 8), (byte)data.length};
			out.write((Integer.toHexString(data.length + 4) + "\r\n").getBytes());
			out.write(h);
			out.write(data);
			out.flush();
		}

		/** A small JPEG showing the colour set and a frame count, in slices on channel 4. */
		void snapshot() throws IOException {
			int[] c = color;
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(Math.min(255, Math.abs(c[0]) * 2), Math.min(255, Math.abs(c[1])), Math.min(255, Math.abs(c[3]) * 2)));
			g.fillRect(0, 0, 160, 120);
			g.setColor(Color.WHITE);
			g.fillRect(0, 100, ++shots % 160, 20);
			snapshots++;
			g.dispose();
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", jpg);
			byte[] j = jpg.toByteArray();
			for (int off = 0, n = 1; off < j.length; off += 1400, n++) {
				int len = Math.min(1400, j.length - off);
				byte[] s = new byte[24 + len];
				s[1] = (byte)(off + len == j.length ? 0x80 : 0);
				be(n, s, 2, 2);
				be(pts, s, 4, 4);
				System.arraycopy(j, off, s, 24, len);
				frame(4, s);
			}
		}

		/** While streaming: a video and an audio RTP packet (channels 2, 0) every 100 ms unless paused, the status on channel 5 every two seconds. */
		void pump() {
			try {
				for (int tick = 0; !soc.isClosed(); tick++) {
					Thread.sleep(100);
					if (!streaming)
						continue;
					pts += 9000;
					if (!paused) {
						byte[] rtp = new byte[200];
						rtp[0] = (byte)0x80;
						rtp[1] = (byte)(0x80 | 96);
						be(++rtpSeq, rtp, 2, 2);
						be(pts, rtp, 4, 4);
						be(0x56420001, rtp, 8, 4);
						rtp[12] = 0x65;
						for (int i = 13; i < rtp.length; i++)
							rtp[i] = (byte)(rtpSeq + i);
						frame(2, rtp);
						byte[] aud = Arrays.copyOf(rtp, 60); // and audio on channel 0, which the proxy waits for too
						aud[1] = (byte)97;
						frame(0, aud);
					}
					if (tick % 20 == 0) {
						byte[] st = new byte[4];
						be(signal ? 0 : 1, st, 0, 2); // the player shows "no signal" for 1
						be(bitrate / 1000, st, 2, 2);
						frame(5, packet(28, 10, 0, pts, st));
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
