package com.dorvilio.frii.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the maker's servers: the web server on port 8080 (the box and player version files,
 * remote/irtable.xml and remote/key/<file> served from stubs/data, and search_vingbox_info.php, which
 * looks an id up among the registered boxes), the echo servers on 9090 and 9091 (each answers with
 * the port it saw) and the rendezvous on 9080 (answers a join with the address it saw, and a
 * meeting request with the port the joined box opens). Packets are 36 bytes as _VingHolePunching
 * writes and reads them: sync, command, seq, result type, size (little-endian), then the body.
 */
public class MakerServer {
	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = 8080, RENDEZVOUS_PORT = 9080, ECHO_PORT1 = 9090, ECHO_PORT2 = 9091;
	public static final String DATA = System.getProperty("frii.stubs.data", "stubs/data");

	/** "major.minor.build" of the newest box firmware and player app */
	public volatile String boxVersion, playerVersion;
	/** id to the line search_vingbox_info.php answers: "id=..,type=..,ip=..,port=.." (type: index of the app's CONNECTION_TYPE) */
	public final Map<String, String> boxes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** ports the echo servers saw, and the meeting requests (box id bytes, player port) the rendezvous got */
	public final List<Integer> echoed = Collections.synchronizedList(new ArrayList<Integer>());
	public final List<String> meetings = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, Socket> joined = Collections.synchronizedMap(new LinkedHashMap<String, Socket>());
	private final List<java.io.Closeable> open = new ArrayList<java.io.Closeable>();
	private HttpServer http;

	public MakerServer() {
		reset();
	}

	public void reset() {
		boxVersion = "1.0.5";
		playerVersion = "1.8.1";
		echoed.clear();
		meetings.clear();
	}

	public void register(String id, int type, String ip, int port) {
		boxes.put(id, "id=" + id + ",type=" + type + ",ip=" + ip + ",port=" + port);
	}

	public int typeOf(String id) {
		String b = boxes.get(id);
		return b == null ? -1 : Integer.parseInt(b.split(",")[1].substring(5));
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), HTTP_PORT), 8);
		http.createContext("/", this::serve);
		http.start();
		for (final int p : new int[] {ECHO_PORT1, ECHO_PORT2, RENDEZVOUS_PORT}) {
			final ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(InetAddress.getByName(HOST), p));
			open.add(ss);
			VingBox.daemon("server " + p, () -> {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						VingBox.daemon("server conn " + p, () -> {
							if (p == RENDEZVOUS_PORT) rendezvous(s); else echo(s);
						});
					} catch (IOException e) {
						break;
					}
				}
			});
		}
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		for (java.io.Closeable c : open)
			VingBox.close(c);
		synchronized (joined) {
			for (Socket s : joined.values())
				VingBox.close(s);
		}
	}

	private void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/VingBoxVersion.html")) {
			body = boxVersion.getBytes();
		} else if (path.equals("/VingPlayerVersion_frii.html")) {
			body = playerVersion.getBytes();
		} else if (path.equals("/search_vingbox_info.php")) {
			String q = x.getRequestURI().getQuery();
			String id = q != null && q.startsWith("id=") ? q.substring(3) : "";
			String b = boxes.get(id);
			body = (b == null ? "" : b + "\n").getBytes();
		} else if (path.startsWith("/remote/") && !path.contains("..")) {
			Path f = Paths.get(DATA, path.substring(1));
			if (Files.isRegularFile(f))
				body = Files.readAllBytes(f);
		}
		x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			x.getResponseBody().write(body);
		x.close();
	}

	/** The echo: answers the join with the port it saw at offset 28, then waits for the close. */
	private void echo(Socket s) {
		try (Socket c = s) {
			byte[] p = new byte[36];
			if (!read(c.getInputStream(), p))
				return;
			byte[] r = cmd((int)le(p, 4, 4) + 1, 1);
			putLe(c.getPort(), r, 28, 2);
			echoed.add(c.getPort());
			c.getOutputStream().write(r);
			while (c.getInputStream().read() >= 0) {
			}
		} catch (IOException e) {
		}
	}

	/** The rendezvous: a box joins (1) and stays; a player joins (17) and asks for a meeting (33). */
	private void rendezvous(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] p = new byte[36];
			while (read(in, p)) {
				int cmd = (int)le(p, 4, 4);
				if (cmd == 1 || cmd == 17) {
					byte[] r = cmd(cmd + 1, 1);
					System.arraycopy(p, 16, r, 16, 8);
					System.arraycopy(s.getInetAddress().getAddress(), 0, r, 28, 4);
					out.write(r);
					if (cmd == 1) {
						joined.put(hex(p, 16), s);
						return;
					}
				} else if (cmd == 33) {
					meetings.add(hex(p, 16) + "," + le(p, 28, 2));
					Socket box = joined.get(hex(p, 16));
					byte[] r = cmd(36, 3);
					System.arraycopy(p, 16, r, 16, 8);
					if (box != null) {
						synchronized (box) {
							byte[] ready = cmd(34, 1);
							System.arraycopy(p, 24, ready, 24, 6);
							byte[] open = new byte[36];
							try {
								box.getOutputStream().write(ready);
								if (read(box.getInputStream(), open) && le(open, 4, 4) == 35) {
									putLe(1, r, 12, 2);
									System.arraycopy(open, 24, r, 24, 6);
								}
							} catch (IOException e) {
								joined.remove(hex(p, 16));
							}
						}
					}
					out.write(r);
				}
			}
		} catch (IOException e) {
		}
		VingBox.close(s);
	}

	static String hex(byte[] b, int off) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 8; i++)
			s.append(String.format("%02X", b[off + i]));
		return s.toString();
	}

	/** A 36-byte packet with the sync word, command, result type and body size 20. */
	static byte[] cmd(int cmd, int result) {
		byte[] p = new byte[36];
		putLe(0x494DFFFF, p, 0, 4);
		putLe(cmd, p, 4, 4);
		putLe(result, p, 12, 2);
		putLe(20, p, 14, 2);
		return p;
	}

	/** The 8-byte box id the app sends: the hex pairs of "VB01-XXXX-XXXX-XXXX", then 'B', 'V'. */
	static byte[] vbId(String id) {
		byte[] b = new byte[8];
		String h = id.substring(5, 9) + id.substring(10, 14) + id.substring(15, 19);
		for (int i = 0; i < 6; i++)
			b[i] = (byte)Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		b[6] = 0x42;
		b[7] = 0x56;
		return b;
	}

	static void putLe(long v, byte[] b, int off, int len) {
		for (int i = 0; i < len; i++)
			b[off + i] = (byte)(v >> (8 * i));
	}

	static long le(byte[] b, int off, int len) {
		long v = 0;
		for (int i = len - 1; i >= 0; i--)
			v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}

	static boolean read(InputStream in, byte[] p) throws IOException {
		for (int off = 0; off < p.length; ) {
			int n = in.read(p, off, p.length - off);
			if (n < 0)
				return false;
			off += n;
		}
		return true;
	}
}
