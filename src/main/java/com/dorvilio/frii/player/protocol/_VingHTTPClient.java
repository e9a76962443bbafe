/*
 * Connects to a remote streaming box and drives it over an HTTP-style control channel that also
 * carries interleaved binary frames. The constructor finds the box's address, by UDP broadcast on
 * the local network or through a server lookup. start then opens a TCP socket, directly or by hole
 * punching, and runs initSession, which does a nonce-based digest login. Only after that does it
 * start the sender, RTCP checker and receiver helpers, which call getResponse. The public control
 * methods build a packet in the shared m_streaming_format_data, send it through sendRequest and
 * return the CSeq used. getResponse splits incoming data into HTTP responses and interleaved
 * frames using the single buffer m_http_response, which the local RTSP proxy also reads media
 * payloads from.
 */
package com.dorvilio.frii.player.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import com.dorvilio.frii.player.struct._Ving_stCommand;

public class _VingHTTPClient{
	
	/**
	 * Indices into HTTP_Field. parseHTTPHeader switches on the position of the matched header
	 * name, so the order of HTTP_Field.add in the constructor must match these values.
	 */
	private final int HTTP_FIELD_COUNT = 4;
	private final int HTTP_FIELD_SEQ = 0;
	private final int HTTP_FIELD_AUTHENTICATE = 1;
	private final int HTTP_FIELD_CONTENT_TYPE = 2;
	private final int HTTP_FIELD_CONTENT_LENGTH = 3;
	/**
	 * Indices into Content_Type. After parsing, m_cli_content_type equals CONTENT_TYPE_COUNT when
	 * no known content type matched.
	 */
	private final int CONTENT_TYPE_COUNT = 1;
	private final int CONTENT_TYPE_VINGCTRL = 0;
	/**
	 * Opened by start and closed by stop. Every response and frame is read from m_is.
	 */
	protected Socket m_soc = null;
	protected OutputStream m_os = null;
	protected InputStream m_is = null;
	private String m_host;
	private String m_VBId;
	private CONNECTION_TYPE m_connect_type;
	protected int m_port;
	/**
	 * CSeq counter. sendRequest and initSession pre-increment it, so control packets are built
	 * with m_seq + 1 to carry the same number as the header that follows, and that number is
	 * returned to the caller.
	 */
	protected int m_seq;
	private String m_password;
	/**
	 * Rebuilt by buildAuthorization just before each authenticated request.
	 */
	private String m_authorization;
	private long m_cli_seq;
	/**
	 * Taken from the WWW-Authenticate header of a response. initSession's first, unauthenticated
	 * request exists to obtain it before any digest is computed.
	 */
	private String m_cli_nonce;
	private int	m_cli_content_type;
	/**
	 * Reset to 0 before each header parse, so a response without Content-Length is treated as
	 * having no body.
	 */
	private int m_cli_content_length;
	private VingHTTPReceiver m_receiver = null;
	private VingHTTPSender m_sender = null;
	protected String m_session_id;
	protected String m_sdp;
	protected _VingRTSPServer m_rtsp_server = null;
	protected VingRTCPChecker m_rtcp_checker = null;
	protected _VingHTTPClientListener m_listener;
	protected VingCtrlPacketInfo m_info;
	protected String m_irtable_desc;
	protected ArrayList<VingIR> m_irtable;
	/**
	 * Snapshot reassembly state: the buffer, the size of the last complete image, the write offset
	 * for the next slice, and the sequence number of the last accepted slice (0 means slice 1 is
	 * expected next).
	 */
	protected byte[] m_snapshot;
	protected int m_snapshot_size;
	protected int m_snapshot_offset;
	protected int m_snapshot_lastseq;
	/**
	 * Set to true by saveIRTableToBox and studyIR before they send.
	 */
	protected boolean m_skip_timeout;
	protected int m_cur_bitrate;
	/**
	 * CSeq of a pending relative bitrate decrease from changeStream, or 0 when none is pending.
	 */
	protected int m_change_req;
	private ArrayList<String> HTTP_Field;
	private ArrayList<String> Content_Type;
	/**
	 * 32768-byte buffer shared by header reads, response bodies and interleaved frames, and handed
	 * to the RTSP proxy as its packet source. Its contents are only valid until the next read.
	 */
	protected byte[] m_http_response;
	private boolean m_connected;
	/**
	 * Time in milliseconds of the last successful /info response.
	 */
	protected long m_last_info_gettime;
	/**
	 * One packet object reused for every outgoing control request. changeStream reads the last
	 * stream configuration back out of it to fill in unchanged fields.
	 */
	protected VingCtrlPacket m_streaming_format_data;
	/**
	 * Holds the most recently received control payload, whether from an HTTP body or from channel
	 * 5.
	 */
	protected VingCtrlPacket m_ctrl_data;
	
	/**
	 * Address lookup tries a 1000 ms LAN broadcast first. Only if no box answers does it ask the
	 * server, which supplies the address, connection type and port.
	 */
	public _VingHTTPClient(String id, String password, int port, boolean use_port) {
		m_host = findBox(id, 1000);
		m_VBId = id;
		if (m_host.length()  == 0) {
			_VingServerHttp server = new _VingServerHttp(id);
			try {
				if (server._VingServerGet()) {
					m_host = server.getVingBoxIp();
					m_connect_type = server.getVingBoxType();
					// With CT_NAT_PORT_FORWARD and use_port true, the caller's port replaces the
					// one the server reports.
					if (m_connect_type == CONNECTION_TYPE.CT_NAT_PORT_FORWARD && use_port) {
						m_port = port;
					} else {
						m_port = server.getVingBoxPort();
					}
				} else {
					// The server lookup failed, so m_host stays empty and m_connect_type is left
					// unset. Only the caller's port is kept.
					m_port = port;
				}
			} catch(Exception e) {
				// Exceptions from the lookup are only logged, and construction continues.
				Log.d("VingPlayer", "error " + e.getMessage());
			}
		} else {
			m_connect_type = CONNECTION_TYPE.CT_NONE;
			// Found on the LAN, so the connection is direct on the fixed port 22861.
			m_port = 22861;
		}
		m_seq = 0;
		m_password = password;
		m_authorization = "";
		m_session_id = "";
		m_sdp = "";
		m_listener = null;
		m_info = new VingCtrlPacketInfo();
		m_irtable_desc = "Custom";
		m_irtable = new ArrayList<VingIR>();
		// Prefilled with VINGIR_ENTRIES empty entries indexed by position, so get(pos) works
		// before any table has been loaded.
		for( int i = 0; i < VingIR.VINGIR_ENTRIES; ++i )
		{
			m_irtable.add(new VingIR("", i));
		}
		m_snapshot = null;
		m_snapshot_size = 0;
		m_snapshot_offset = 0;
		m_snapshot_lastseq = 0;
		m_skip_timeout = false;
		m_cur_bitrate = 0;
		m_change_req = 0;
		// Must follow the HTTP_FIELD_* index order.
		HTTP_Field = new ArrayList<String>();
		HTTP_Field.add("CSeq:");
		HTTP_Field.add("WWW-Authenticate:");			
		HTTP_Field.add("Content-Type:");
		HTTP_Field.add("Content-Length:");
		Content_Type = new ArrayList<String>();
		Content_Type.add("application/x-vingctrl");
		m_http_response = new byte[32768];
		m_connected = false;
		m_last_info_gettime = 0;
		m_streaming_format_data = new VingCtrlPacket();
		m_ctrl_data = new VingCtrlPacket();
	}

	/**
	 * The RTSP proxy listens two ports above the control port; for example, 22861 gives 22863.
	 * startRTSPServer binds this port and the next one.
	 */
	public int getProxyPort() {
		return m_port + 2;
	}
	
	/**
	 * Broadcasts a 68-byte datagram to UDP port 22860 and reads replies until the receive timeout
	 * expires. With an empty id it returns the IDs of every reply joined by semicolons. With
	 * UPDATE_ID it returns the first reply's ID. Otherwise it returns the IP address of the first
	 * reply whose ID equals id. It returns an empty result when no reply matches or a socket step
	 * fails.
	 */
	public static String findBox(String id, int timeout) {
		String res = "";
		DatagramSocket soc;
		try {
			soc = new DatagramSocket();
			soc.setBroadcast(true);
			soc.setSoTimeout(timeout);
		} catch (SocketException e) {
			return res;
		}
		// Except in the UPDATE_ID case, the probe payload stays zero-filled.
		byte[] binfo = new byte[68];
		DatagramPacket packet = new DatagramPacket(binfo, binfo.length);
		try {
			packet.setPort(22860);
			packet.setAddress(InetAddress.getByName(_Ving_stCommand.BROADCAST_IP));
			// The UPDATE_ID probe carries the id's bytes at the start of the payload.
			if (id.compareTo(_Ving_stCommand.UPDATE_ID) == 0) {
				for (int i = 0; i < id.length(); i++) {
					binfo[i] = id.getBytes()[i];
				}

				packet.setData(binfo);
				Log.d("VingPlayer", "UPDATE_ID");
			}
			soc.send(packet);
		} catch (IOException e) {
			soc.close();
			return res;
		}
		// Each reply overwrites binfo, because the packet wraps that array. The loop ends when a
		// receive times out, when a zero-length reply arrives, or on a match.
		while (packet.getLength() > 0) {
			try {
				soc.receive(packet);				
			} catch (IOException e){
				break;
			}
			// Only full 68-byte replies are examined. The first 64 bytes hold the replying box's
			// ID.
			if (packet.getLength() == binfo.length) {
				if (id.length() == 0) {
					if (res.length() > 0) {
						res += ";";
					}
					res += _VingConverter.bytesToString(binfo, 0, 64);
				} else if (id.compareTo(_Ving_stCommand.UPDATE_ID) == 0) {
					Log.d("VingPlayer", _VingConverter.bytesToString(packet.getData(), 0, packet.getLength()));
					res = _VingConverter.bytesToString(binfo, 0, 64);
					break;
				} else {
					if (id.compareTo(_VingConverter.bytesToString(binfo, 0, 64)) == 0) {
						// The address comes from the datagram's source, not from its payload.
						res = packet.getAddress().getHostAddress();
						break;
					}
				}
			}
			try {
				Thread.sleep(1);
			} catch(InterruptedException e) {

			}
		}
		soc.close();

		return res;
	}

	/**
	 * what 0, 1 and 2 select major, minor and build. Any other value returns 0. The values are
	 * filled from the first info packet that getResponse receives.
	 */
	public int getBoxVersion(int what) {
		int res = 0;
		switch (what) {
			case 0:
				res = m_info.m_box_version_major;
				break;
			case 1:
				res = m_info.m_box_version_minor;
				break;
			case 2:
				res = m_info.m_box_version_build;
				break;
		}
		return res;
	}

	public void setListener(_VingHTTPClientListener listener) {
		m_listener = listener;
	}
	
	/**
	 * Returns 0 on success, -1 when any socket step fails, and -2 when initSession fails. The
	 * connected flag is set before the helpers start, so they see isConnected() as true from their
	 * first check.
	 */
	public int start() {
		stop();
		try {
			// Makes up to 10 attempts to get both an estimated public port and the box's NAT port.
			// The first attempt that gets both binds a fresh socket to the same private port and
			// connects with a 3000 ms timeout. Address reuse is what allows that port to be bound
			// again.
			if(CONNECTION_TYPE.CT_NAT_TCP_HOLE_PUNCHING == m_connect_type) {
				_VingHolePunching hp = new _VingHolePunching();
				hp.setVBId(m_VBId);
				int k = 0;
				for(;k<10;k++) {
					int myPrivatePort = hp.getMyRealBindPort();
					int myPublicPort = hp.estimatePort(myPrivatePort);
					if(myPublicPort > 0) {
						int vingboxNatPort =  hp.getVingBoxPortByRendezvousServer();
						if(0 != vingboxNatPort) {
							m_soc = new Socket();
							
							try {
								m_soc.setReuseAddress(true);
							} catch (SocketException e) {
								Log.d("_VingHTTPClient", "m_sock.setReuseAddress SocketException");
								return -1;
							}
							
							try {
								InetSocketAddress localAddr =  new InetSocketAddress(myPrivatePort);
								m_soc.bind(localAddr);
							} catch (IOException e) {
								Log.d("_VingHTTPClient", "m_sock.bind IOException");
								return -1;
							}	
								
							InetSocketAddress remoteAddr = new InetSocketAddress(m_host, vingboxNatPort);
							try {
								m_soc.connect(remoteAddr, 3000);
							} catch (IOException e) {
								Log.d("_VingHTTPClient", "m_sock.connect IOException");
								return -1;
							}	

							break;
						}				
					}	
				}
				// k reaches 10 only if no attempt produced both ports.
				if(k >= 10) {
					return -1;
				}
			} else {
				m_soc = new Socket(m_host, m_port);	
			}
			
			try {
				// A linger time of 0 makes close reset the connection at once instead of draining
				// unsent data.
				m_soc.setSoLinger(true, 0);
			} catch(IOException e) {
				Log.d("Disconnect", "m_soc.setSoLinger IOException");
				return -1;
			}

			try {
				// The 1500 ms read timeout lets getResponse wake up periodically and check whether
				// the sender thread is still running.
				m_soc.setSoTimeout(1500);
			} catch(IOException e) {
				Log.d("Disconnect", "m_soc.setSoLinger IOException");
				return -1;
			}

			try {
				m_os = m_soc.getOutputStream();
			} catch(IOException e) {
				Log.d("Disconnect", "m_soc.getOutputStream IOException");
				return -1;
			}
			try {
				m_is = m_soc.getInputStream();
			} catch(IOException e) {
				Log.d("Disconnect", "m_soc.getInputStream() IOException");
				return -1;
			}

		} catch (IOException e) {
			return -1;
		}
		// initSession reads its responses synchronously on this thread, so it must finish before
		// the receiver starts reading the same stream.
		if( initSession() == true ) {
			changeConnectionStatus(true);
			m_sender = new VingHTTPSender(this);
			m_sender.start();
			m_rtcp_checker = new VingRTCPChecker(this);
			m_rtcp_checker.start();
			m_receiver = new VingHTTPReceiver(this);
			m_receiver.start();
		} else {
			return -2;
		}
		return 0;
	}
	
	/**
	 * Clears the connected flag first, so control methods refuse to send. It then asks each helper
	 * to stop and shuts down and closes the socket, which also unblocks pending reads. The fields
	 * are not cleared, so start can call this first, and exceptions from an already closed socket
	 * are swallowed.
	 */
	public void stop() {
			changeConnectionStatus(false);
			if( null != m_rtsp_server )
				m_rtsp_server.stopServer();
			if( null != m_rtcp_checker )
				m_rtcp_checker.prepareStop();
			if( null != m_sender )
			{
				m_sender.prepareStop();
			}
			if( null != m_receiver )
			{
				m_receiver.prepareStop();
			}
			
			if( null != m_soc )
			{
				try {
					m_soc.shutdownInput();
					m_soc.shutdownOutput();
					m_os.close();
					m_is.close();
				} catch (IOException e) {
				} finally {
					try {
						m_soc.close();
					} catch (IOException e) {}
				}
			}
	}
	
	/**
	 * Synchronized so that the flag written by start and stop is visible to the helper threads
	 * calling isConnected.
	 */
	synchronized private void changeConnectionStatus(final boolean connected) {
		m_connected = connected;
	}
	
	synchronized public boolean isConnected() {
		return m_connected;
	}
	
	/**
	 * Returns the CSeq of the request, or 0 when not connected or the write fails. After
	 * initSession, m_seq is at least 1, so 0 never names a real request.
	 */
	public long startStream(int pps_ratio, int pps_size, int pps_mode, int max_bitrate, int min_bitrate, int vid_level, int vid_fps, int vid_gop, int aud_samples, int voc_bitrate) {
		if( !isConnected() )
			return 0;
		m_streaming_format_data.buildStreamConfig(VingCtrlPacket.VINGCTRL_START_STREAMING, m_seq + 1, pps_ratio, pps_size, pps_mode, max_bitrate, min_bitrate, vid_level, vid_fps, vid_gop, aud_samples, voc_bitrate);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}
	
	public long changeStream(int bitrate, int fps, int gop) {
		if( !isConnected() )
			return 0;
		// A negative bitrate means a decrease in 100 kbps steps from m_cur_bitrate, with a floor
		// of 800000. For example, a current 1500000 with -3 gives 1200000, and with -10 gives
		// 500000, which is raised to 800000. A positive bitrate is used as an absolute value.
		if( bitrate < 0 )
		{
			// The decrease is refused when the configured maximum or the current bitrate already
			// sits at or below the floor.
			if( m_streaming_format_data.m_streaming.m_strm_max_bitrate <= 800000 || m_cur_bitrate < 800000 )
				return 0;
			bitrate = m_cur_bitrate + bitrate * 100000;
			if( bitrate < 800000 )
				bitrate = 800000;
			// Records the CSeq this request will use, so its reply can be recognised. It is
			// cleared again if the send fails.
			m_change_req = m_seq + 1;
			Log.d("VingPlayer", "change maximum bitrate => " + bitrate / 1000 + " kbps");
		}
		// An fps or gop of 0 keeps the previous value. Every other field is copied from the
		// configuration stored in the shared packet.
		if( 0 == fps )
			fps = m_streaming_format_data.m_streaming.m_strm_fps;
		if( 0 == gop )
			gop = m_streaming_format_data.m_streaming.m_strm_gop;
		m_streaming_format_data.buildStreamConfig(VingCtrlPacket.VINGCTRL_CHANGE_STREAMING, m_seq + 1, m_streaming_format_data.m_streaming.m_strm_ratio, m_streaming_format_data.m_streaming.m_strm_size, m_streaming_format_data.m_streaming.m_strm_mode, bitrate, m_streaming_format_data.m_streaming.m_strm_min_bitrate, m_streaming_format_data.m_streaming.m_strm_level, fps, gop, m_streaming_format_data.m_streaming.m_strm_audio_samples, m_streaming_format_data.m_streaming.m_strm_audio_bitrate);
		if( !sendRequest(2, m_streaming_format_data) )
		{
			m_change_req = 0;
			return 0;
		}
		return m_seq;
	}
	
	public long pauseStream() {
		if( !isConnected() )
			return 0;
		// A pause sends a configuration with every numeric field set to 0.
		m_streaming_format_data.buildStreamConfig(VingCtrlPacket.VINGCTRL_PAUSE_STREAMING, m_seq + 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}
	
	/**
	 * Returns nothing. The image arrives later as channel 4 slices in getResponse, and is
	 * announced through onSnapshotUpdate.
	 */
	public void updateSnapshot() {
		if( !isConnected() )
			return;
		sendRequest(1, null);
	}
	
	public long updateVingBox() {
		if ( !isConnected() )
			return 0;

		if (!sendRequest(3,null)) {
			return 0;
		}

		return m_seq;
	}
	
	public long changePassword(String newpassword) {
		if( !isConnected() )
			return 0;
		// The new password is sent as the raw bytes of the platform's default charset.
		m_streaming_format_data.buildChunk(VingCtrlPacket.VINGCTRL_CHANGE_PASSWORD, m_seq + 1, newpassword.getBytes(), newpassword.getBytes().length);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}

	public long setNetworktype(int nettype, String essid, String capabilities,String password) {
		if( !isConnected() )
			return 0;
		m_streaming_format_data.buildNetworkType(VingCtrlPacket.VINGCTRL_NETWORK_TYPE, m_seq + 1, nettype, essid, capabilities, password);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}
	
	/**
	 * Expects a 32-byte description followed by VINGIR_ENTRIES records of VINGIR_SIZE bytes each.
	 * The array must be exactly 25568 bytes, or it is rejected and nothing changes.
	 */
	public boolean loadIRTableFromBytes(byte[] data) {
		if( 25568 != data.length )
			return false;
		for( int i = 0; i < VingIR.VINGIR_ENTRIES; ++i )
		{
			m_irtable.get(i).load(data, VingIR.VINGIR_SIZE * i + 32);
		}
		m_irtable_desc = _VingConverter.bytesToString(data, 0, 32);
		return true;
	}
	
	public long saveIRTableToBox() {
		if( !isConnected() )
			return 0;
		m_skip_timeout = true;
		m_streaming_format_data.buildIRTable(VingCtrlPacket.VINGCTRL_SAVE_IRTABLE, m_seq + 1, m_irtable, m_irtable_desc);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}
	
	public void setIRTableDesc(String desc) {
		m_irtable_desc = desc;
	}
	
	public long selectIRTableAtBox(String name) {
		if( !isConnected() )
			return 0;
		// A null name selects the current m_irtable_desc.
		m_streaming_format_data.buildChunk(VingCtrlPacket.VINGCTRL_SELECT_IRTABLE, m_seq + 1, null == name ? m_irtable_desc.getBytes() : name.getBytes(), null == name ? m_irtable_desc.length() : name.length());
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}	
	
	public long loadIRTableFromBox() {
		if( !isConnected() )
			return 0;
		m_streaming_format_data.buildNone(VingCtrlPacket.VINGCTRL_GET_IRTABLE, m_seq + 1);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}
	
	public String getCurrentIRTableDesc() {
		return m_irtable_desc;
	}
	
	/**
	 * The inverse of loadIRTableFromBytes. The description is cut to 32 characters, each cast to a
	 * byte and zero-padded; for example, "Custom" gives 6 bytes followed by 26 zeros.
	 */
	public byte[] getCurrentIRTableData() {
		byte[] res = new byte[25568];
		for( int i = 0; i < m_irtable.size(); ++i )
		{
			m_irtable.get(i).getBytes(res, VingIR.VINGIR_SIZE * i + 32);
		}
		int i;
		for( i = 0; i < 32; ++i )
		{
			if( i < m_irtable_desc.length() )
				res[i] = (byte)m_irtable_desc.charAt(i);
			else
				res[i] = 0;
		}
		return res;
	}
	
	/**
	 * pos must be in 0..VINGIR_ENTRIES-1, otherwise the ArrayList throws
	 * IndexOutOfBoundsException. The same range applies to isIREnable, executeIR, studyIR and
	 * enableIR.
	 */
	public String getIRDesc(int pos) {
		return m_irtable.get(pos).getDesc();
	}
	
	public boolean isIREnable(int pos) {
		return m_irtable.get(pos).isEnable();
	}
	
	public long executeIR(int pos) {
		if( !isConnected() )
			return 0;
		m_streaming_format_data.buildNumber(VingCtrlPacket.VINGCTRL_EXECUTE_IR, m_seq + 1, pos);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}
	
	public long studyIR(int pos, String desc) {
		if( !isConnected() )
			return 0;
		m_skip_timeout = true;
		// Sends the current entry at pos together with the new description.
		m_streaming_format_data.buildIR(VingCtrlPacket.VINGCTRL_STUDY_IR, m_seq + 1, m_irtable.get(pos), desc);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}
	
	public long enableIR(boolean enable, int pos) {
		if( !isConnected() )
			return 0;
		m_streaming_format_data.buildNumber(enable ? VingCtrlPacket.VINGCTRL_ENABLE_IR : VingCtrlPacket.VINGCTRL_DISABLE_IR, m_seq + 1, pos);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}
	
	public long setColorSet(int brightness, int contrast, int sharpness, int chroma) {
		if( !isConnected() )
			return 0;
		m_streaming_format_data.buildColorSet(VingCtrlPacket.VINGCTRL_SET_COLORSET, m_seq + 1, brightness, contrast, sharpness, chroma);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}
	
	public long getColorSet() {
		if( !isConnected() )
			return 0;
		m_streaming_format_data.buildNone(VingCtrlPacket.VINGCTRL_GET_COLORSET, m_seq + 1);
		if( !sendRequest(2, m_streaming_format_data) )
			return 0;
		return m_seq;
	}

	
	/**
	 * Converts a 90 kHz timestamp to milliseconds. While a proxy exists, the result is relative to
	 * its video start and earlier values give 0. For example, a start of 900000 and a pos of
	 * 990000 give 90000 * 1000 / 90000 = 1000 ms; without a proxy, 90000 alone also gives 1000.
	 */
	public long convertPlayerPos(long pos) {
		if( null != m_rtsp_server )
		{
			long start_pts = m_rtsp_server.getVideoStartTS();
			if( pos > start_pts )
				return (pos - start_pts) * 1000 / 90000;
			else
				return 0;
		}
		else
			return pos * 1000 / 90000;			
	}
	
	/**
	 * Returns the reassembly buffer itself, which is null before the first slice and reused for
	 * later images. Only getSnapshotSize() bytes are valid.
	 */
	public byte[] getSnapshot() {
		return m_snapshot;
	}
	
	public int getSnapshotSize() {
		return m_snapshot_size;
	}
	
	/**
	 * ctrl_type 0, 1 and 3 send GET requests for /info, /snapshot and /update. Any other value
	 * sends POST /ctrl with pkt as the body, and returns false if pkt is null. Synchronized so
	 * that concurrent callers cannot interleave a header with another request's body, or race on
	 * the m_seq increment. It returns once the write is done, without waiting for a reply.
	 */
	synchronized protected boolean sendRequest(int ctrl_type, VingCtrlPacket pkt) {
		if( ctrl_type == 0 )
		{
		    buildAuthorization("GET", "/info");
		    String req_header = "GET /info HTTP/1.1\r\nHost: " + m_host + ":" + m_port + "\r\nCSeq: " + (++m_seq) + "\r\nAuthorization: " + m_authorization + "\r\nUser-Agent: VingPlayer/1.0.1 (os=android)\r\nConnection: Keep-Alive\r\n\r\n";
		    try {
				m_os.write(req_header.getBytes(), 0, req_header.length());
		    } catch (IOException e) {
				Log.d("VingPlayer", "send(info) error " + e.getMessage());
				return false;
		    }
		}
		else if( ctrl_type == 1 )
		{
			buildAuthorization("GET", "/snapshot");
			String req_header = "GET /snapshot HTTP/1.1\r\nHost: " + m_host + ":" + m_port + "\r\nCSeq: " + (++m_seq) + "\r\nAuthorization: " + m_authorization + "\r\nUser-Agent: VingPlayer/1.0.1 (os=android)\r\nConnection: Keep-Alive\r\n\r\n";
			try {
				m_os.write(req_header.getBytes(), 0, req_header.length());
			} catch (IOException e) {
				Log.d("VingPlayer", "send(snapshot) error " + e.getMessage());
				return false;
			}
		}
		else if( ctrl_type == 3 )
		{
			buildAuthorization("GET", "/update");
			String req_header = "GET /update HTTP/1.1\r\nHost: " + m_host + ":" + m_port + "\r\nCSeq: " + (++m_seq) + "\r\nAuthorization: " + m_authorization + "\r\nUser-Agent: VingPlayer/1.0.1 (os=android)\r\nConnection: Keep-Alive\r\n\r\n";
			try {
				m_os.write(req_header.getBytes(), 0, req_header.length());
			} catch (IOException e) {
				Log.d("VingPlayer", "send(update vingBox) error " + e.getMessage());
				return false;
			}
		}
		else if( null == pkt )
			return false;
		else
		{
			buildAuthorization("POST", "/ctrl");
			// Content-Length is pkt.length(), and exactly that many packet bytes follow the blank
			// line.
			String req_header = "POST /ctrl HTTP/1.1\r\nHost: " + m_host + ":" + m_port + "\r\nCSeq: " + (++m_seq) + "\r\nAuthorization: " + m_authorization + "\r\nContent-Type: application/x-vingctrl\r\nContent-Length: " + pkt.length() + "\r\nUser-Agent: VingPlayer/1.0.1 (os=android)\r\nConnection: Keep-Alive\r\n\r\n";
			try {
				m_os.write(req_header.getBytes(), 0, req_header.length());
				m_os.write(pkt.getBytes(), 0, pkt.length());
			} catch (IOException e) {
				Log.d("VingPlayer", "send(control) error " + e.getMessage());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reads one unit from the socket and classifies it by its first byte. It returns an HTTP
	 * status code, a channel number for an interleaved frame, -1 on error, -2 when nothing arrived
	 * after all retries, -3 for an out-of-order snapshot slice that was discarded, or -5 when a
	 * read timed out while sender_thread has stopped. prev_code is the number of retries left when
	 * nothing arrives.
	 */
	protected int getResponse(int prev_code, VingHTTPThread sender_thread) {
		int cur_pos = 0;
		int res = -1;
		try {
			// A timeout here leaves cur_pos at 0, which leads to the retry branch, unless the
			// sender has stopped, in which case it returns -5.
			if (m_is.read(m_http_response, cur_pos, 1) > 0) {
				++cur_pos;
			}
		} catch (SocketTimeoutException e){
			Log.d("Disconnect", "2755 Line : SocketTimeoutException ");
			if(null != sender_thread && !sender_thread.isRunning() )
			{
				return -5;
			}
		} catch(IOException e) {
			return res;
		}
		
		if( 0 == cur_pos )
		{
			// Each retry recurses with one fewer attempt left after a 200 ms pause. From
			// initSession's 10, that is 11 reads in all.
			if(prev_code > 0)
			{
				prev_code--;
				try {
					Log.d("Disconnect",  "error happend");
					Thread.sleep(200);
				}catch (InterruptedException e) {}
				res = getResponse(prev_code, sender_thread);
			}
			else
				res = -2;
		}
		else if((m_http_response[0] >= '0' && m_http_response[0] <= '9') || (m_http_response[0] >= 'a' && m_http_response[0] <= 'f')) // interleaved frame
		{
			// A frame starting with a hex digit is preceded by a text line. That line is read byte
			// by byte up to CRLF and then discarded. Timeouts here keep waiting as long as the
			// sender is running.
			while(cur_pos < this.m_http_response.length)
			{
				try {
					int rcvlen = m_is.read(m_http_response, cur_pos, 1);
					if(rcvlen > 0)
					{
						if(cur_pos > 1 && this.m_http_response[cur_pos-1] == 0x0d && this.m_http_response[cur_pos] == 0x0a)
						{
							break;
						}
						cur_pos += rcvlen;
					}
					else
						return -1;
				} catch (SocketTimeoutException e) {
					Log.d("Disconnect",  "2808 Line : SocketTimeoutException ");
					if(null != sender_thread && !sender_thread.isRunning() )
					{
						return -5;
					}
				} catch(IOException e) {
					Log.d("Disconnect",  "2812 Line getResponse : IOException");
					return -1;
				}
			}
			
			// Next comes a 4-byte header: byte 1 is the channel, and bytes 2–3 are the unsigned
			// 16-bit payload length.
			cur_pos = 0;
			// get channel, length
			while(cur_pos < 4)
			{
				try
				{
					if(m_is.read(m_http_response, cur_pos, 1) > 0)
						cur_pos++;
					else
						return -1;
				} catch (SocketTimeoutException e) {
					Log.d("Disconnect",  "2826 Line : SocketTimeoutException ");
					if(null != sender_thread && !sender_thread.isRunning() )
					{
						return -5;
					}
				} catch (IOException e) {
					Log.d("VingPlayer", "get rtsp interleaved header failed, " + cur_pos + " / 4 error = " + e.getMessage());
					return -1;
				}
			}
			int channel = this.m_http_response[1];
			int datalen = _VingConverter.bytesToUnsignedShort(this.m_http_response, 2);
			res = channel;
			// Channel 4 carries snapshot slices, each with a 24-byte slice header that counts
			// toward datalen.
			if( 4 == res )
			{
				cur_pos = 0;
				while(cur_pos < 24)
				{
					try
					{
						int rcvlen = m_is.read(m_http_response, cur_pos, 24 - cur_pos);
						if(rcvlen > 0)
							cur_pos += rcvlen;
						else
							return -1;
					} catch (SocketTimeoutException e) {
						Log.d("Disconnect",  "2856 Line : SocketTimeoutException ");
						Log.d("VingPlayer",  "SocketTimeoutException #3");
						if(null != sender_thread && !sender_thread.isRunning() )
						{
							return -5;
						}
					} catch (IOException e) {
						Log.d("VingPlayer", "get jpeg slice header, " + cur_pos + " / 24 error = " + e.getMessage());
						return -1;
					}
				}
				// The timestamp is the 32-bit value at offset 4, plus byte 16 multiplied by MAX32
				// as the high part.
				long pts = _VingConverter.bytesToUnsignedInt(this.m_http_response, 4);
				pts += this.m_http_response[16] * VingCtrlPacket.MAX32;
				if(cur_pos == 24)
				{
					cur_pos = 0;
					datalen -= 24;
					// The slice sequence number sits at offset 2. Slices must arrive numbered 1,
					// 2, 3 and so on. Any other number drains the payload, resets reassembly and
					// returns -3.
					int seq = _VingConverter.bytesToUnsignedShort(this.m_http_response, 2);
					if(this.m_snapshot_lastseq + 1 == seq)
					{
						if(null == this.m_snapshot)
							this.m_snapshot = new byte[65536];
						// A slice that would overflow the 65536-byte buffer resets reassembly and
						// returns -1.
						if(this.m_snapshot_offset + datalen > this.m_snapshot.length)
						{
							this.m_snapshot_offset = 0;
							this.m_snapshot_lastseq = 0;
							return -1;
						}
						this.m_snapshot_lastseq = seq;
						while(cur_pos < datalen)
						{
							try {
								int rcvlen = m_is.read(m_snapshot, this.m_snapshot_offset + cur_pos, datalen - cur_pos);
								if(rcvlen > 0)
									cur_pos += rcvlen;
								else
									break;
							} catch (SocketTimeoutException e) {
								Log.d("Disconnect",  "2933 Line : SocketTimeoutException ");
								if(null != sender_thread && !sender_thread.isRunning() )
								{
									return -5;
								}
							} catch(IOException e) {
								break;
							}
						}
						if(datalen == cur_pos)
						{
							this.m_snapshot_offset += datalen;
							// The high bit of slice header byte 1 marks the last slice. For
							// example, slices of 1000, 1000 and 500 bytes, with the flag set on
							// the third, give a snapshot size of 2500, and the listener then
							// receives the pts.
							if((m_http_response[1] & 0x80) != 0 ) // finish flag
							{
								this.m_snapshot_size = this.m_snapshot_offset;
								this.m_snapshot_offset = 0;
								this.m_snapshot_lastseq = 0;
								if( null != m_listener )
									m_listener.onSnapshotUpdate(pts);
							}
							res = 4;
						}
						else
							res = -1;
					}
					else
					{
						// The out-of-order payload is read into m_http_response only to keep the
						// stream aligned.
						if(datalen > this.m_http_response.length)
							return -1;
						while(cur_pos < datalen)
						{
							try {
								int rcvlen = m_is.read(m_http_response, cur_pos, datalen - cur_pos);
								if(rcvlen > 0)
									cur_pos += rcvlen;
								else
									break;
							} catch (SocketTimeoutException e) {
								if(null != sender_thread && !sender_thread.isRunning() )
								{
									return -5;
								}
							} catch(IOException e) {
								break;
							}
						}
						if(cur_pos == datalen)
						{
							this.m_snapshot_size = 0;
							this.m_snapshot_offset = 0;
							this.m_snapshot_lastseq = 0;
							res = -3;
						}
						else
							res = -1;
					}
				}
				else
					res = -1;
			}
			else
			{
				// For other channels, the payload is read to the start of m_http_response, where
				// onRcvFrame and the proxy expect it. Unlike the other loops, a timeout here ends
				// the frame with -1.
				cur_pos = 0;
				if(datalen > this.m_http_response.length)
					return -1;
				while(cur_pos < datalen)
				{
					try {
						int rcvlen = m_is.read(m_http_response, cur_pos, datalen - cur_pos);
						if(rcvlen > 0)
							cur_pos += rcvlen;
						else
							return -1;
					} catch (SocketTimeoutException e) {
						Log.d("Disconnect",  "while(offset < flen) : SocketTimeoutException ") ;
						if(null != sender_thread && !sender_thread.isRunning() )
						{
							return -5;
						}
						return -1;
					} catch(IOException e) {
						Log.d("Disconnect",  "while(offset < flen) : IOException ") ;
						return -1;
					}
				}
				if(cur_pos == datalen)
				{
					onRcvFrame(res, datalen);
				}
				else
				{
					res = -1;
				}
			}
		}
		else if( m_http_response[0] == 'H' )
		{
			// A response starting with 'H' is an HTTP response. Its header is read byte by byte
			// until CRLFCRLF and parsed for the status and fields. Then Content-Length bytes of
			// body are read to the start of the buffer.
			boolean bStart = true;
			while(cur_pos < this.m_http_response.length)
			{
				try {
					if(m_is.read(m_http_response, cur_pos, 1) > 0)
					{
						if(cur_pos > 3 
								&& this.m_http_response[cur_pos-3] == 0x0d
								&& this.m_http_response[cur_pos-2] == 0x0a
								&& this.m_http_response[cur_pos-1] == 0x0d
								&& this.m_http_response[cur_pos] == 0x0a )
						{
							this.m_cli_content_length = 0;
							res = parseHTTPHeader(_VingConverter.bytesToString(this.m_http_response, 0, cur_pos));
							if( this.m_cli_content_length > 0 )
							{
								if( this.m_cli_content_length > this.m_http_response.length )
									return -1;
								cur_pos = 0;
								while(cur_pos < this.m_cli_content_length)
								{
									try {
										int rcvlen = m_is.read(this.m_http_response, cur_pos, this.m_cli_content_length - cur_pos);
										if(rcvlen > 0)
											cur_pos += rcvlen;
										else
											return -1;
									} catch (IOException e) {
										Log.d("Disconnect",  "getResponse : while offset < this.m_cli_content_length  IOException "); 
										return -1;
									}
								}
								// Only a body of the known control type is loaded into
								// m_ctrl_data. The first info packet fills m_info, and only while
								// m_box_id is still empty.
								if( this.m_cli_content_type == CONTENT_TYPE_VINGCTRL )
								{
									m_ctrl_data.load(m_http_response, this.m_cli_content_length);
									if( m_ctrl_data.getPacketType() == VingCtrlPacket.PTYPE_INFO && m_info.m_box_id.length() == 0 )
									{
										m_info.m_box_id = m_ctrl_data.getBoxID();
										m_info.m_box_version_major = m_ctrl_data.getBoxVersion(0);
										m_info.m_box_version_minor = m_ctrl_data.getBoxVersion(1);
										m_info.m_box_version_build = m_ctrl_data.getBoxVersion(2);
									}
								}
							}
							else
							{
								// A response without a body clears m_ctrl_data.
								m_ctrl_data.load(null, 0);
							}
							break;
						}
						++cur_pos;
					}
					else
					{
						Log.d("Disconnect",  "getResponse : else return ") ;
						bStart = false;
						break;
					}
				} catch (SocketTimeoutException e) {
					Log.d("Disconnect",  "3074 Line : SocketTimeoutException ");
					if(null != sender_thread && !sender_thread.isRunning() )
					{
						return -5;
					}
					return -1;
				} catch(IOException e) {
					break;
				}
			}
			// bStart is false when the stream ended in the middle of a header.
			if(false == bStart)
				res = -1;
		}
		else
		{
			// Any other first byte is treated as a framing error.
			Log.d("VingPlayer", "wrong header, code=" + m_http_response[0]);
			res = -1;
		}
		return res;
	}

	/**
	 * Sends /info without credentials, expecting a 401 whose WWW-Authenticate nonce
	 * parseHTTPHeader stores. It then repeats the request with a digest and requires a 200. An
	 * immediate 200 is also accepted. If the box stays silent, getResponse makes 11 reads of up to
	 * 1.5 s each with ten 200 ms pauses, about 18.5 s, before failing.
	 */
	private boolean initSession() {
		String	req_header;
			req_header = "GET /info HTTP/1.1\r\nHost: " + m_host + ":" + m_port + "\r\nCSeq: " + (++m_seq) + "\r\nUser-Agent: VingPlayer/1.0.1 (os=android)\r\nConnection: Keep-Alive\r\n\r\n";
		try {
			m_os.write(req_header.getBytes(), 0, req_header.length());
		} catch (IOException e) {
			Log.d("Disconnect",  "m_os.write IOException");
			return false;
		}
		Log.d("Disconnect",  "getResponse start");
		int res = getResponse(10, null);
		Log.d("Disconnect",  "getResponse end");
		if( res == 401 )
		{
			buildAuthorization("GET", "/info");
			req_header = "GET /info HTTP/1.1\r\nHost: " + m_host + ":" + m_port + "\r\nCSeq: " + (++m_seq) + "\r\nAuthorization: " + m_authorization + "\r\nUser-Agent: VingPlayer/1.0.1 (os=android)\r\nConnection: Keep-Alive\r\n\r\n";
			try {
				Log.d("Disconnect",  "esponse_code 401 : m_os.write start");
				m_os.write(req_header.getBytes(), 0, req_header.length());
			} catch (IOException e) {
				Log.d("Disconnect",  "esponse_code 401 : m_os.write IOException");
				return false;
			}
			Log.d("Disconnect",  "getResponse start1");
			res = getResponse(10, null);
			Log.d("Disconnect",  "getResponse end1");
			if( res == 200 )
			{
				Log.d("Disconnect",  "esponse_code 20 : m_os.write start");
				m_last_info_gettime = System.currentTimeMillis();
			}
			else
			{
				return false;
			}
		}
		else if( res == 200 )
		{
			m_last_info_gettime = System.currentTimeMillis();
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * HA1 hashes the fixed user and realm with the password, HA2 hashes the method and path, and
	 * the response hashes HA1, the nonce and HA2, all with MD5. The header always names /info as
	 * its uri.
	 */
	private void buildAuthorization(String cmd, String path) {
		try {
			MessageDigest digest=java.security.MessageDigest.getInstance("MD5");
			String fmt = "vingapp:VingBox Streamer:" + m_password;
			digest.reset();
			digest.update(fmt.getBytes());
			String ha1 = new BigInteger(1,digest.digest()).toString(16);
			// BigInteger drops leading zeros, so each digest is left-padded back to 32 hex
			// characters. For example, a digest whose first byte is 0x0a would otherwise print
			// only 31 characters.
			while( ha1.length() < 32 )
				ha1 = "0" + ha1;
			fmt = cmd + ":" + path;
			digest.reset();
			digest.update(fmt.getBytes());
			String ha2 = new BigInteger(1,digest.digest()).toString(16);
			while( ha2.length() < 32 )
				ha2 = "0" + ha2;
			fmt = ha1 + ":" + m_cli_nonce + ":" + ha2;
			digest.reset();
			digest.update(fmt.getBytes());
			ha1 = new BigInteger(1,digest.digest()).toString(16);
			while( ha1.length() < 32 )
				ha1 = "0" + ha1;
			m_authorization = "Digest username=\"vingapp\", realm=\"VingBox Streamer\", nonce=\"" + m_cli_nonce + "\", uri=\"/info\", response=\"" + ha1 + "\"";
		} catch (NoSuchAlgorithmException e) {
			Log.d("VingPlayer", "Password Fail");
			// If MD5 is unavailable, a response of 32 zero characters is sent instead.
			m_authorization = "Digest username=\"vingapp\", realm=\"VingBox Streamer\", nonce=\"" + m_cli_nonce + "\", uri=\"/info\", response=\"00000000000000000000000000000000\"";
		}
	}
	
	/**
	 * Splits the header on CRLF. The second space-separated token of the first line is the status
	 * code. Later lines are named fields, whose values are stored into the m_cli_* fields as side
	 * effects. Returns the status code, or 0 if none was parsed.
	 */
	private int parseHTTPHeader(String command) {
		boolean bFirst = true;
		String strLine;
		int res = 0;
		int start_pos = 0;
		for(int i = 0;i < command.length();i++)
		{
			// The i - 2 > start_pos test skips empty and very short lines, such as the blank line
			// that ends the header.
			if(i - 2 > start_pos && command.charAt(i-1) == '\r' && command.charAt(i) == '\n')
			{
				strLine = command.substring(start_pos, i-1);
				if(bFirst)
				{
					// status line: the second token is the response code
					int count = 0;
					int strpos = 0;
					String strVal;
					// For "HTTP/1.1 401 Unauthorized", the first space closes "HTTP/1.1" and the
					// second closes "401". A status line with no second space, such as "HTTP/1.1
					// 200", leaves the result at 0.
					for(int k = 0;k < strLine.length();k++)
					{
						if(strLine.charAt(k) == ' ')
						{
							strVal = command.substring(strpos, k);
							if(1 == count)
							{
								res = Integer.parseInt(strVal);
								break;
							}
							strpos = k+1;
							count++;
						}
					}
					bFirst = false;
				}
				else
				{
					String strVal = "";
					int j = 0;
					// The name includes its colon, to match entries like "CSeq:". A line without a
					// colon leaves the name empty, and it matches nothing.
					for(j = 0;j < i-start_pos-1;j++)
					{
						if(strLine.charAt(j) == ':')
						{
							strVal = strLine.substring(0, j+1);
							j++;
							break;
						}
					}
					// Skips the spaces after the colon, so the value starts at j.
					while(j < i-start_pos-1)
					{
						if(strLine.charAt(j) == ' ')
							j++;
						else
							break;
					}
					int k = 0;
					for(k = 0;k < HTTP_FIELD_COUNT;k++)
					{
						if(strVal.compareToIgnoreCase(HTTP_Field.get(k)) == 0)
							break;
					}
					if(k < HTTP_FIELD_COUNT)
					{
						strVal = strLine.substring(j);
						switch(k)
						{
						case HTTP_FIELD_SEQ:
							try{
								this.m_cli_seq = Integer.parseInt(strVal);
							}catch(NumberFormatException e){}
							break;
						case HTTP_FIELD_AUTHENTICATE:
							// Finds nonce= and takes the 32 characters after the opening quote. k
							// + 7 skips nonce=", and the loop bound leaves room for all 39
							// characters.
							for(k = 0;k < strVal.length()-39;k++)
							{
								if(strVal.charAt(k) == 'n' 
									&& strVal.charAt(k+1) == 'o'
									&& strVal.charAt(k+2) == 'n'
									&& strVal.charAt(k+3) == 'c'
									&& strVal.charAt(k+4) == 'e'
									&& strVal.charAt(k+5) == '=')
								{
									this.m_cli_nonce = strVal.substring(k+7, k+39);
									break;
								}
							}
							break;
						case HTTP_FIELD_CONTENT_TYPE:
							// An unmatched type leaves the index at CONTENT_TYPE_COUNT, which
							// getResponse treats as not a control body.
							m_cli_content_type = 0;
							while(m_cli_content_type < CONTENT_TYPE_COUNT)
							{
								if(strVal.compareToIgnoreCase(Content_Type.get(m_cli_content_type)) == 0)
									break;
								m_cli_content_type++;
							}
							break;
						case HTTP_FIELD_CONTENT_LENGTH:
							this.m_cli_content_length = Integer.parseInt(strVal);
							break;
						}
					}
				}
				// The next line starts just after the LF.
				start_pos = i+1;
			}
		}
		return res;
	}
	
	/**
	 * Media channels 0 and 2 are forwarded to the proxy, which reads the len bytes from
	 * m_http_response. These cases use m_rtsp_server without a null check, so startRTSPServer must
	 * have run before media arrives. Other channels are ignored.
	 */
	private void onRcvFrame(int channel, int len) {
		switch(channel)
		{
		case 0: // audio
		{
			if (this.m_rtsp_server.audioTcpRequest)
				this.m_rtsp_server.sendAVPacket(_VingRTSPServer.RTSP_TRACK_VIDEO, len, channel);
			else
				this.m_rtsp_server.sendAVPacket(_VingRTSPServer.RTSP_TRACK_AUDIO, len, channel);
		}
		break;
		case 2: // video
		{
			if(this.m_rtsp_server.videoTcpRequest == true )
				this.m_rtsp_server.sendAVPacket(_VingRTSPServer.RTSP_TRACK_VIDEO, len, channel);
			else
				this.m_rtsp_server.sendAVPacket(_VingRTSPServer.RTSP_TRACK_VIDEO, len, channel);
		}
		break;
		case 5: // control
		{
			// Channel 5 carries a control message in the same format as a control response body.
			this.m_ctrl_data.load(m_http_response, len);
		}
		break;
		}
	}
	
	/**
	 * Does nothing until an SDP is available. Any running proxy is stopped and replaced.
	 */
	protected void startRTSPServer() {
		if( m_sdp.length() == 0 )
			return;
		if( null != m_rtsp_server )
		{
			m_rtsp_server.stopServer();
			// The old proxy lets go of the port that the new one binds only once its thread ends.
			try {
				m_rtsp_server.join();
			} catch (InterruptedException e) {}
		}
		// Binds the proxy to m_port + 2 and m_port + 3; for example, 22861 gives 22863 and 22864.
		m_rtsp_server = new _VingRTSPServer((short)(m_port + 2), (short)(m_port + 3), 1, m_session_id, m_sdp);
		// The proxy reads packet payloads straight from m_http_response, where getResponse leaves
		// each frame.
		m_rtsp_server.setAVPacket(m_http_response, 0, 1400);
		m_rtsp_server.startServer();
	}
}
