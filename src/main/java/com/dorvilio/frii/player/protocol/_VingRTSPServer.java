/*
 * Runs a loopback RTSP server on its own thread that serves one client at a time and relays RTP
 * packets handed to it by another thread. startServer binds the listening socket and starts run,
 * which alternates between accepting a client and handling one request at a time. getRTSPRequest
 * collects bytes up to a blank line, ParseRTSPHeader turns them into a command code plus client
 * fields, and putRTSPResponse writes the reply, opening per-track sockets on SETUP. The producer
 * calls setAVPacket and then sendAVPacket or sendAVPacketTcp for each packet; nothing is sent
 * until PLAY enables the tracks, and PLAY itself blocks until the producer has recorded both first
 * timestamps. stopServer raises m_threadStatus and closes sockets so that blocking calls return
 * and the loop ends.
 */
package com.dorvilio.frii.player.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Extends Thread so that run is the server loop; build it with the ports, session id and SDP text,
 * then call startServer once.
 */
public class _VingRTSPServer extends Thread {
	// status
	public boolean accepted;
	/**
	 * Set by initTransport on SETUP when the client asks for RTP over TCP, and cleared when it
	 * asks for UDP.
	 */
	public boolean audioTcpRequest;
	public boolean videoTcpRequest;
	public boolean audioAccepted;
	public boolean videoAccepted;

	/**
	 * Number of recognized header names; it must equal the size of RTSP_Field, whose order matches
	 * the RTSP_FIELD_* indices.
	 */
	private final int RTSP_FIELD_COUNT = 4;

	public final static int RTSP_TRACK_AUDIO = 1;
	public final static int RTSP_TRACK_VIDEO = 2;

	/**
	 * Lifecycle counter: 2 after construction, 0 once startServer succeeds, 1 after stopServer,
	 * and 2 again when run exits; every loop in this class keeps going only while it is 0.
	 */
	public volatile int m_threadStatus;

	private short m_port;
	/**
	 * UDP SETUP replies advertise server ports from this base: base and base+1 for audio, base+2
	 * and base+3 for video (e.g. 6970 gives 6970-6971 and 6972-6973).
	 */
	private short m_rtp_baseport;

	private ServerSocket m_proxySvrSoc;
	private Socket m_clientSoc;

	private Socket m_audioClientSoc;
	private Socket m_videoClientSoc;
	private OutputStream m_audioClientOutput;
	private OutputStream m_videoClientOutput;
	private InputStream m_clientInput;
	private OutputStream m_clientOutput;
	public DatagramSocket m_audioSoc;
	public DatagramSocket m_videoSoc;
	public ServerSocket m_tcpAudioSoc;
	public ServerSocket m_tcpVideoSoc;

	/**
	 * Wraps the producer's current packet buffer; its first bytes are read as an RTP header when
	 * the first sequence numbers and timestamps are captured.
	 */
	private DatagramPacket m_avOut;
	private int m_avOutSize;

	// RTSP COMMAND
	private final static int RTSP_COMMAND_OPTIONS = 0;
	private final static int RTSP_COMMAND_DESCRIBE = 1;
	private final static int RTSP_COMMAND_SETUP = 2;
	private final static int RTSP_COMMAND_TEARDOWN = 3;
	private final static int RTSP_COMMAND_PLAY = 4;
	private final static int RTSP_COMMAND_PAUSE = 5;
	/**
	 * Count of names in RTSP_Cmd; a name's index in that list is the command code that
	 * ParseRTSPHeader returns.
	 */
	private final static int RTSP_COMMAND_LISTSIZE = 6;

	private final static int TRANS_RTP_UDP = 0;
	private final static int TRANS_RTP_TCP = 1;

	private final static int TRANS_MULTICAST = 1;
	private final static int TRANS_UNICAST = 0;

	private final static int RTSP_FIELD_TRANSPORT = 0;
	private final static int RTSP_FIELD_SEQ = 1;
	private final static int RTSP_FIELD_BLOCKSIZE = 2;
	private final static int RTSP_FIELD_CONTENT_LENGTH = 3;

	private int m_session_ver;
	private String m_sdp;
	private String m_session_id;

	// client request
	private ArrayList<String> RTSP_Cmd;
	private ArrayList<String> RTSP_Field;

	private String m_cli_request_url;
	private int m_cli_transport_method;
	private int m_cli_transport_cast;
	private int m_cli_client_rtp_port_audio;
	private int m_cli_client_rtcp_port_audio;
	private int m_cli_client_rtp_port_video;
	private int m_cli_client_rtcp_port_video;
	private int m_cli_track;
	private int m_cli_seq;
	private int m_cli_block_size;
	private int m_cli_content_length;
	private byte[] m_rtsp_chunk;
	/**
	 * Nonzero only after PLAY; both send methods drop every packet while it is 0, and
	 * releaseClient resets it.
	 */
	private long m_cli_track_enable;
	/**
	 * Volatile because the producer thread writes these first timestamps in the send methods while
	 * the server thread polls them in the PLAY wait; 0 means not captured yet.
	 */
	private volatile long m_cli_first_audio_ts;
	private volatile long m_cli_first_video_ts;
	private int m_cli_first_audio_seq;
	private int m_cli_first_video_seq;
	
	/**
	 * Returns 0 until the send methods have accepted a first video packet for the current session.
	 */
	public long getVideoStartTS() {
		return m_cli_first_video_ts;
	}

	// creator

	public _VingRTSPServer(short port, short rtp_baseport, int ver, String id,
			String sdp) {
		// Initial state: no client, no track sockets and a status of 2, which stopServer treats as
		// not running.
		accepted = false;
		audioTcpRequest = false;
		videoTcpRequest = false;
		audioAccepted = false;
		videoAccepted = false;

		m_port = port;
		m_rtp_baseport = rtp_baseport;
		m_threadStatus = 2;

		m_proxySvrSoc = null;

		m_clientSoc = null;
		m_audioClientSoc = null;
		m_videoClientSoc = null;
		m_audioClientOutput = null;
		m_videoClientOutput = null;
		m_clientInput = null;
		m_clientOutput = null;
		m_audioSoc = null;
		m_videoSoc = null;
		m_tcpAudioSoc = null;
		m_tcpVideoSoc = null;
		m_avOut = null;
		m_avOutSize = 0;

		m_session_ver = ver;
		m_sdp = sdp;
		m_session_id = id;

		// Order matters: the index of each name is the command code, so it must follow
		// RTSP_COMMAND_OPTIONS through RTSP_COMMAND_PAUSE.
		RTSP_Cmd = new ArrayList<String>();
		RTSP_Cmd.add("OPTIONS");
		RTSP_Cmd.add("DESCRIBE");
		RTSP_Cmd.add("SETUP");
		RTSP_Cmd.add("TEARDOWN");
		RTSP_Cmd.add("PLAY");
		RTSP_Cmd.add("PAUSE");

		RTSP_Field = new ArrayList<String>();
		RTSP_Field.add("Transport:");
		RTSP_Field.add("CSeq:");
		RTSP_Field.add("Blocksize:");
		RTSP_Field.add("Content-Length:");

		// A request longer than this buffer without reaching its terminating blank line makes
		// getRTSPRequest fail with -1.
		m_rtsp_chunk = new byte[2048];

		m_cli_track_enable = 0;
		m_cli_first_audio_ts = 0;
		m_cli_first_video_ts = 0;
		m_cli_first_audio_seq = 0;
		m_cli_first_video_seq = 0;
	}

	// functions

	public void startServer() {
		try {
			// Listens only on the loopback address (getByName(null)) with a backlog of 50; the
			// 1500 ms accept timeout lets run recheck m_threadStatus between waits.
			m_proxySvrSoc = new ServerSocket(m_port, 50, InetAddress.getByName(null));
			m_proxySvrSoc.setReuseAddress(true);
			m_proxySvrSoc.setSoTimeout(1500);
			// The status is set before start() so that run's loop condition holds on entry; if
			// binding fails the status stays 2 and the thread never starts.
			m_threadStatus = 0;
			this.start();
		} catch (IOException ioe) {
		}
	}

	public void stopServer() {
		// Acts only while running, so repeated calls are harmless; moving the status to 1 makes
		// run, getRTSPRequest and the PLAY wait leave their loops.
		if (m_threadStatus == 0) {
			m_threadStatus++;

			// Closing the sockets unblocks any accept or read the server thread is blocked in; the
			// first IOException skips the remaining closes.
			try {
				if (m_audioSoc != null)
					m_audioSoc.close();
				if (m_videoSoc != null)
					m_videoSoc.close();
				if (m_audioClientSoc != null) {
					m_audioClientSoc.shutdownOutput();
					m_audioClientOutput.close();
					m_audioClientSoc.close();
				}
				if (m_videoClientSoc != null) {
					m_videoClientSoc.shutdownOutput();
					m_videoClientOutput.close();
					m_videoClientSoc.close();
				}
				if (m_tcpAudioSoc != null)
					m_tcpAudioSoc.close();
				if (m_tcpVideoSoc != null)
					m_tcpVideoSoc.close();
				if (m_clientSoc != null) {
					m_clientSoc.shutdownInput();
					m_clientSoc.shutdownOutput();
					m_clientInput.close();
					m_clientOutput.close();
					m_clientSoc.close();
				}
				if (m_proxySvrSoc != null)
					m_proxySvrSoc.close();
			} catch (IOException ioe) {
			}
		}
	}

	public void setAVPacket(byte[] buffer, int offset, int size) {
		// DatagramPacket keeps a reference to the caller's array, so the caller must not reuse the
		// buffer until the packet has been sent.
		m_avOut = new DatagramPacket(buffer, offset, size);
		try {
			// The destination is the local host; each send method sets only the port, per track
			// and channel.
			m_avOut.setAddress(InetAddress.getLocalHost());
		} catch (Exception e) {
		}
		// Also used later by initTransport as the UDP send buffer size, so a packet should be set
		// before the client sends SETUP.
		m_avOutSize = size;
	}

	/**
	 * Sends the packet from setAVPacket over the track's UDP socket and returns true when it is
	 * passed on, false when it is held back; send errors are swallowed and still count as passed
	 * on.
	 */
	public boolean sendAVPacket(int track, int size, int channel) {
		boolean res = false;

		if (m_cli_track_enable != 0) {
			if (track == RTSP_TRACK_AUDIO) // audio
			{
				// Audio is held back until a first video packet has been accepted, so playback
				// starts from that video packet.
				if (m_cli_first_video_ts == 0)
					return res;
				// Captures the audio sequence number (bytes 2-3) and timestamp (bytes 4-7) of the
				// first audio packet on channel 0; they feed the RTP-Info line of the PLAY reply.
				if (m_cli_first_audio_ts == 0 && channel == 0) {
					byte[] b = m_avOut.getData();
					m_cli_first_audio_seq = _VingConverter.bytesToUnsignedShort(b, 2);
					m_cli_first_audio_ts = _VingConverter.bytesToUnsignedInt(b, 4);
				}
				try {
					m_avOut.setLength(size);
					// Audio channel 0 goes to the client's RTP port and any other channel goes to
					// its RTCP port.
					m_avOut.setPort((channel == 0) ? m_cli_client_rtp_port_audio
							: m_cli_client_rtcp_port_audio);
					m_audioSoc.send(m_avOut);
				} catch (Exception e) {
				}
				res = true;
			} else // video
			{
				// Until a first video packet is accepted, only packets passing the checks on the
				// payload bytes right after the 12-byte RTP header are let through: low five bits
				// 28 with a second byte whose top bit is set and whose low five bits are 5, or a
				// first byte whose low five bits are 5.
				if (m_cli_first_video_ts == 0) {
					byte[] b = m_avOut.getData();
					if ((b[12] & 0x1f) == 28) {
						if ((b[13] & 0x1f) == 5 && (b[13] & 0x80) != 0) {
							m_cli_first_video_seq = _VingConverter.bytesToUnsignedShort(
									b, 2);
							m_cli_first_video_ts = _VingConverter.bytesToUnsignedInt(b,
									4);
						} else
							return res;
					} else if ((b[12] & 0x1f) == 5) {
						m_cli_first_video_seq = _VingConverter.bytesToUnsignedShort(b, 2);
						m_cli_first_video_ts = _VingConverter.bytesToUnsignedInt(b, 4);
					} else
						return res;
				}
				// Still 0 here only if the captured timestamp itself was 0, in which case sending
				// waits for a later packet.
				if (m_cli_first_video_ts == 0)
					return res;

				try {
					m_avOut.setLength(size);
					// Video uses channel 2 for the RTP port; every other channel value goes to the
					// RTCP port.
					m_avOut.setPort((channel == 2) ? m_cli_client_rtp_port_video
							: m_cli_client_rtcp_port_video);
					m_videoSoc.send(m_avOut);
				} catch (Exception e) {
				}
				res = true;
			}
		}

		return res;
	}

	/**
	 * Applies the same gating and first-packet capture as sendAVPacket but writes to the per-track
	 * TCP output streams; write errors are swallowed and still return true.
	 */
	public boolean sendAVPacketTcp(int track, int size, int channel) {
		boolean res = false;

		if (m_cli_track_enable != 0) {
			if (track == RTSP_TRACK_AUDIO) // audio
			{
				if (m_cli_first_video_ts == 0)
					return res;
				if (m_cli_first_audio_ts == 0 && channel == 0) {
					byte[] b = m_avOut.getData();
					m_cli_first_audio_seq = _VingConverter
							.bytesToUnsignedShort(b, 2);
					m_cli_first_audio_ts = _VingConverter.bytesToUnsignedInt(
							b, 4);
				}
				try {
					// The whole backing array of m_avOut is written.
					m_audioClientOutput.write(m_avOut.getData());
				} catch (Exception e) {
				}
				res = true;
			} else // video
			{
				if (m_cli_first_video_ts == 0) {
					byte[] b = m_avOut.getData();
					if ((b[12] & 0x1f) == 28) {
						if ((b[13] & 0x1f) == 5 && (b[13] & 0x80) != 0) {
							m_cli_first_video_seq = _VingConverter
									.bytesToUnsignedShort(b, 2);
							m_cli_first_video_ts = _VingConverter
									.bytesToUnsignedInt(b, 4);
						} else
							return res;
					} else if ((b[12] & 0x1f) == 5) {
						m_cli_first_video_seq = _VingConverter
								.bytesToUnsignedShort(b, 2);
						m_cli_first_video_ts = _VingConverter
								.bytesToUnsignedInt(b, 4);
					} else
						return res;
				}
				if (m_cli_first_video_ts == 0)
					return res;

				try {
					m_videoClientOutput.write(m_avOut.getData());
				} catch (Exception e) {
				}
				res = true;
			}
		}

		return res;
	}

	// client

	private void releaseClient() {
		// Clearing these stops packet flow and makes the next PLAY wait for fresh first
		// timestamps.
		m_cli_track_enable = 0;
		m_cli_first_audio_ts = 0;
		m_cli_first_video_ts = 0;
		try {
			// The UDP sockets are closed and set to null; the TCP listening sockets are only
			// closed.
			if (m_audioSoc != null) {
				m_audioSoc.close();
				m_audioSoc = null;
			}
			if (m_videoSoc != null) {
				m_videoSoc.close();
				m_videoSoc = null;
			}
			if (m_tcpAudioSoc != null) {
				m_tcpAudioSoc.close();
			}
			if (m_tcpVideoSoc != null) {
				m_tcpVideoSoc.close();
			}
			if (m_audioClientOutput != null) {
				m_audioClientOutput.close();
				m_audioClientOutput = null;
			}
			m_audioClientSoc = null;
			if (m_videoClientOutput != null) {
				m_videoClientOutput.close();
				m_videoClientOutput = null;
			}
			m_videoClientSoc = null;
			if (m_clientInput != null) {
				m_clientInput.close();
				m_clientInput = null;
			}
			if (m_clientOutput != null) {
				m_clientOutput.close();
				m_clientOutput = null;
			}
			m_clientSoc = null;
		} catch (IOException ioe) {
		}
	}

	/**
	 * Returns the command code from the request line, or -1 for an unknown method, and stores the
	 * URL, track, CSeq, transport and client ports in fields as it goes. A NumberFormatException
	 * from a numeric header propagates to getRTSPRequest, which turns it into -1.
	 */
	private int ParseRTSPHeader(String header) {
		int result = -1;
		boolean bFirst = true;
		int strStart = 0;
		String strLine = "";
		String strVal = "";

		// Track 0 means none was chosen; the request line below sets it before any Transport
		// header is read.
		m_cli_track = 0;

		for (int i = 0; i < header.length(); i++) {
			// crlf
			if (i - 2 > strStart && header.charAt(i - 1) == 0x0d
					&& header.charAt(i) == 0x0a) {
				// Only lines of at least two characters are handled, so a bare CRLF is skipped;
				// the line excludes its CR and LF.
				strLine = header.substring(strStart, i - 1);

				if (bFirst) {
					String strAll = strLine;
					int strCon = 0;
					int strConId = 0;

					for (int j = 0; j < strAll.length(); j++) {
						if (strAll.charAt(j) == ' ') {
							// The token is cut from the whole header, which matches the line only
							// because the request line begins at offset 0.
							strVal = header.substring(strCon, j);

							if (strConId == 0) {
								int m = 0;
								for (m = 0; m < RTSP_COMMAND_LISTSIZE; m++) {
									if (strVal
											.compareToIgnoreCase(RTSP_Cmd
													.get(m)) == 0) {
										result = m;
										break;
									}
								}
								if (m == RTSP_COMMAND_LISTSIZE)
									return -1;
							} else if (strConId == 1) {
								// A trailing slash is removed so that PLAY's url=<url>/track1 does
								// not get a double slash.
								if (strVal.charAt(strVal.length() - 1) == '/') {
									Log.d("VingPlayer", "delete end char");
									strVal = strVal.substring(0,
											strVal.length() - 1);
								}
								m_cli_request_url = strVal;
								// Uses the last character of the raw URL token: ".../track1"
								// selects audio and any other ending selects video, e.g.
								// ".../track2".
								if (strAll.charAt(j-1) == '1')
									m_cli_track = RTSP_TRACK_AUDIO;
								else
									m_cli_track = RTSP_TRACK_VIDEO;
								// Stops after the URL, so the protocol version token is never
								// examined.
								break;
							}
							strCon = j + 1;
							strConId++;
						}
					}
					bFirst = false;
				} else {
					strVal = "";
					int j = 0;
					// Finds the first colon, keeps the name with its colon for matching ("CSeq:"),
					// and leaves j past any spaces so the value starts at j.
					for (; j < i - strStart - 1; j++) {
						if (strLine.charAt(j) == ':') {
							strVal = strLine.substring(0, j + 1);
							j++;
							while (j < i - strStart - 1
									&& strLine.charAt(j) == ' ')
								j++;
							break;
						}
					}

					int k = 0;
					for (k = 0; k < RTSP_FIELD_COUNT; k++)
						if (strVal.compareToIgnoreCase(RTSP_Field.get(k)) == 0)
							break;

					if (k < RTSP_FIELD_COUNT) {
						strVal = strLine.substring(j);

						switch (k) {
						case RTSP_FIELD_TRANSPORT: {
							// For "RTP/AVP;unicast;client_port=5000-5001" the first token sets UDP
							// (only "RTP/AVP/TCP" selects TCP), and a later token supplies RTP
							// port 5000 and RTCP port 5001 for the track chosen on the request
							// line.
							StringTokenizer st = new StringTokenizer(strVal,
									";");
							try {
								int n =  0;
								while (st.hasMoreTokens()) {
									String tVal = st.nextToken();
									switch (n) {
									case 0: {
										if (tVal
												.compareToIgnoreCase("RTP/AVP/TCP") == 0)
											m_cli_transport_method = TRANS_RTP_TCP;
										else
											m_cli_transport_method = TRANS_RTP_UDP;
										break;
									}
									case 1: {
										if (tVal
												.compareToIgnoreCase("multicast") == 0)
											m_cli_transport_cast = TRANS_MULTICAST;
										else
											m_cli_transport_cast = TRANS_UNICAST;
										break;
									}
									default: {
										if (tVal.length() > 12) {
											String ss = tVal.substring(0, 12);
											if (ss
													.compareToIgnoreCase("client_port=") == 0) {
												ss = tVal.substring(12);
												for (int m = 0; m < ss
														.length(); m++) {
													if (ss.charAt(m) == '-') {
														String s0 = ss.substring(
																0, m);
														if (m_cli_track == RTSP_TRACK_AUDIO)
															m_cli_client_rtp_port_audio = Integer
																	.parseInt(s0);
														else if (m_cli_track == RTSP_TRACK_VIDEO)
															m_cli_client_rtp_port_video = Integer
																	.parseInt(s0);
														s0 = ss.substring(m + 1);
														if (m_cli_track == RTSP_TRACK_AUDIO)
															m_cli_client_rtcp_port_audio = Integer
																	.parseInt(s0);
														else if (m_cli_track == RTSP_TRACK_VIDEO)
															m_cli_client_rtcp_port_video = Integer
																	.parseInt(s0);
														break;
													}
												}
											}
										}
										break;
									}
									}
									// n grows by 2, so only the first token goes to case 0 and
									// every later token goes to the default case.
									n += 2;
								}
							} catch (NoSuchElementException nse) {
							}
							break;
						}
						case RTSP_FIELD_SEQ:
							m_cli_seq = Integer.parseInt(strVal);
							break;
						case RTSP_FIELD_BLOCKSIZE:
							m_cli_block_size = Integer.parseInt(strVal);
							break;
						case RTSP_FIELD_CONTENT_LENGTH:
							m_cli_content_length = Integer.parseInt(strVal);
							break;
						}
					}
				}

				strStart = i + 1;
			}
		}

		return result;
	}

	/**
	 * Opens the transport for the track being set up and returns the Transport value for the SETUP
	 * reply, or an empty string if a socket could not be created, which makes putRTSPResponse send
	 * nothing.
	 */
	private String initTransport() {
		String res = "";

		// audio transport initialization
		if (m_cli_track == RTSP_TRACK_AUDIO) {
			if (m_cli_transport_method == TRANS_RTP_UDP) {
				Log.d("VingTCP", "Audio transport method UDP ");
				audioTcpRequest = false;
				try {
					// The UDP socket binds to any free local port.
					m_audioSoc = new DatagramSocket();
					m_audioSoc.setReuseAddress(true);
					m_audioSoc.setSendBufferSize(m_avOutSize);
				} catch (IOException ioe) {
					return res;
				}
				res = "RTP/AVP/UDP;unicast;server_port="
						+ m_rtp_baseport
						+ "-"
						+ (m_rtp_baseport + 1)
						+ ";source=127.0.0.1;client_port="
						+ m_cli_client_rtp_port_audio
						+ "-"
						+ m_cli_client_rtcp_port_audio;
			} else {
				Log.d("VingTCP", "Audio transport method TCP ");
				try {
					// The ServerSocket is left unbound here; audioTcpRequest is set only after its
					// options succeed.
					m_tcpAudioSoc = new ServerSocket();
					m_tcpAudioSoc.setReuseAddress(true);
					m_tcpAudioSoc.setSoTimeout(1500);
					audioTcpRequest=true;
				} catch (IOException ioe) {
					return res;
				}
				res = "RTP/AVP/TCP;unicast;server_port="
						+ m_rtp_baseport
						+ "-"
						+ (m_rtp_baseport + 1)
						+ ";source=127.0.0.1;client_port="
						+ m_cli_client_rtp_port_audio
						+ "-"
						+ m_cli_client_rtcp_port_audio;
			}
			// Reset so that the next PLAY waits for a new first audio packet.
			m_cli_first_audio_ts = 0;
		} else {
			if (m_cli_transport_method == TRANS_RTP_UDP) {
				Log.d("VingTCP", "video transport method UDP ");
				videoTcpRequest = false;
				try {
					m_videoSoc = new DatagramSocket();
					m_videoSoc.setReuseAddress(true);
					m_videoSoc.setSendBufferSize(m_avOutSize);
				} catch (IOException ioe) {
					return res;
				}
				res = "RTP/AVP/UDP;unicast;server_port="
						+ (m_rtp_baseport + 2)
						+ "-"
						+ (m_rtp_baseport + 3)
						+ ";source=127.0.0.1;client_port="
						+ m_cli_client_rtp_port_video
						+ "-"
						+ m_cli_client_rtcp_port_video;
			} else {
				Log.d("VingTCP", "video transport method TCP ");
				try {
					m_tcpVideoSoc = new ServerSocket();
					m_tcpVideoSoc.setReuseAddress(true);
					m_tcpVideoSoc.setSoTimeout(1500);
					videoTcpRequest=true;
				} catch (IOException ioe) {
					return res;
				}
				res = "RTP/AVP/TCP;unicast;server_port="
						+ (m_rtp_baseport + 2)
						+ "-"
						+ (m_rtp_baseport + 3)
						+ ";source=127.0.0.1;client_port="
						+ m_cli_client_rtp_port_video
						+ "-"
						+ m_cli_client_rtcp_port_video;
			}
			m_cli_first_video_ts = 0;
		}

		return res;
	}

	/**
	 * Builds and writes the reply for a command code and returns true only if a reply was written;
	 * PAUSE and any other code write nothing and return false, and run then drops the client.
	 */
	private boolean putRTSPResponse(int code) {
		boolean res = false;
		String response = "";
		boolean build_ok = false;
		String _srcCRLF = "\r\n";

		switch (code) {
		case RTSP_COMMAND_OPTIONS: {
			response = "RTSP/1.0 200 OK" + _srcCRLF + "CSeq: "
					+ m_cli_seq
					+ _srcCRLF
					+ "Server: Example VingProxy v1.0a"
					+ _srcCRLF
					+ "Public: OPTIONS, DESCRIBE, SETUP, TEARDOWN, PLAY, PAUSE"
					+ _srcCRLF + _srcCRLF;
			build_ok = true;
			break;
		}
		case RTSP_COMMAND_DESCRIBE: {
			// With empty SDP no reply is built, so DESCRIBE fails and the client is dropped.
			if (m_sdp.length() > 0) {
				response = "RTSP/1.0 200 OK" + _srcCRLF + "CSeq: "
						+ m_cli_seq + _srcCRLF
						+ "Server: Example VingProxy v1.0a" + _srcCRLF
						+ "Session: " + m_session_id + _srcCRLF
						+ "Content-Base: " + m_cli_request_url + "/"
						+ _srcCRLF + "Content-Type: application/sdp"
						+ _srcCRLF + "Content-Length: " + m_sdp.length()
						+ _srcCRLF + _srcCRLF + m_sdp;
				build_ok = true;
			}
			break;
		}
		case RTSP_COMMAND_SETUP: {
			String trans = initTransport();
			if (trans.length() > 0) {
				String _szUA = "Server: Example VingProxy v1.0a";
				response = "RTSP/1.0 200 OK" + _srcCRLF + "CSeq: "
						+ m_cli_seq + _srcCRLF + _szUA + _srcCRLF
						+ "Session: " + m_session_id + _srcCRLF
						+ "Transport: " + trans + _srcCRLF + _srcCRLF;
				build_ok = true;
			}
			break;
		}
		case RTSP_COMMAND_TEARDOWN: {
			String _szUA = "Server: Example VingProxy v1.0a";
			response = "RTSP/1.0 200 OK" + _srcCRLF + "CSeq: "
					+ m_cli_seq + _srcCRLF + _szUA + _srcCRLF +
					_srcCRLF;
			build_ok = true;
			break;
		}
		case RTSP_COMMAND_PLAY: {
			// Enabling tracks first lets the producer start capturing first packets, which the
			// wait below depends on.
			m_cli_track_enable = 1;
			
			// wait until the first audio and video packets have been seen, or the server stops
			while ((m_cli_first_video_ts == 0 || m_cli_first_audio_ts == 0) && m_threadStatus == 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {

				}
			}
			
			String _szUA = "Server: Example VingProxy v1.0a";
			String _szRT = "Range: npt=now-";
			String _szRI = "RTP-Info: ";
			// The RTP-Info values come from the first packets captured, e.g.
			// url=<url>/track1;seq=100;rtptime=90000 for audio and /track2 for video.
			String _szAudioSeq = ";seq=" + m_cli_first_audio_seq;
			String _szVideoSeq = ";seq=" + m_cli_first_video_seq;
			response = "RTSP/1.0 200 OK" + _srcCRLF + "CSeq: "
					+ m_cli_seq + _srcCRLF + _szUA + _srcCRLF
					+ "Session: " + m_session_id + ";timeout="
					+ 60 + _srcCRLF + _szRT + _srcCRLF + _szRI
					+ "url=" + m_cli_request_url + "/track1" + _szAudioSeq
					+ ";rtptime=" + m_cli_first_audio_ts + ", "
					+ "url=" + m_cli_request_url + "/track2" + _szVideoSeq
					+ ";rtptime=" + m_cli_first_video_ts + _srcCRLF
					+ _srcCRLF;
			build_ok = true;
			break;
		}
		}

		if (build_ok) {
			try {
				Log.d("VingPlayer", "=== response ===============\n");
				Log.d("VingPlayer", response);
				// Writes response.length() bytes.
				m_clientOutput.write(response.getBytes(), 0, response.length());
				res = true;
			} catch (IOException ioe) {
			}
		}

		return res;
	}

	/**
	 * Reads one byte at a time until CRLFCRLF and returns the parsed command code; -1 means end of
	 * stream, a parse failure, an overflow of the 2048-byte buffer or an error after data arrived,
	 * and -2 means the server stopped before any byte was read.
	 */
	private int getRTSPRequest() {
		int i = 0;

		while (i < 2048) {
			if (m_threadStatus > 0)
				break;
			try {
				// A read of 0 or less means the client has closed the stream, which ends the
				// session.
				if (m_clientInput.read(m_rtsp_chunk, i, 1) <= 0)
					return -1;
				// end of request, \r\n\r\n
				if (i >= 4 && m_rtsp_chunk[i - 3] == 0xd
						&& m_rtsp_chunk[i - 2] == 0xa
						&& m_rtsp_chunk[i - 1] == 0xd
						&& m_rtsp_chunk[i] == 0xa) {
					Log.d("VingPlayer", "=== request ===============\n");
					Log.d("VingPlayer",
							_VingConverter.bytesToString(m_rtsp_chunk, 0, i));
					return ParseRTSPHeader(_VingConverter.bytesToString(
							m_rtsp_chunk, 0, i));
				}
			} catch (IOException ioe) {
				// An IOException before any byte keeps waiting without advancing i; after data has
				// arrived it abandons the request.
				if (i > 0)
					break;
				continue;
			} catch (RuntimeException re) {
				return -1;
			}
			i++;
		}

		// Reached only when the loop stopped because the status changed with nothing read.
		if (i == 0)
			return -2;

		return -1;
	}

	// Thread

	@Override
	public void run() {
		Log.d("VingPlayer", "[rtsp proxy server] thread start...");

		// Each pass either waits for a client or handles one request, so stopServer is noticed
		// within one accept timeout.
		while (m_threadStatus == 0) {
			if (!accepted) {
				try {
					// Clears state left by the previous client before waiting for a new one.
					releaseClient();
					Log.d("VingPlayer",
							"[rtsp proxy server] waiting client......");
					// Throws a timeout IOException every 1500 ms, which only logs and loops back
					// to check the status.
					m_clientSoc = m_proxySvrSoc.accept();
					if (m_clientSoc != null) {
						Log.d("VingPlayer",
							"[rtsp proxy server] new client accepted");
						m_clientInput = m_clientSoc.getInputStream();
						m_clientOutput = m_clientSoc.getOutputStream();
						accepted = true;
					}
				} catch (IOException e) {
					Log.d("VingPlayer", "[rtsp proxy server] IOException");
				}
			} else {
				int code = getRTSPRequest();
				if (code >= 0) {
					// A failed or missing reply, or TEARDOWN, ends the session; the next pass
					// releases the client and accepts again.
					if (!putRTSPResponse(code))
						accepted = false;
					if (code == RTSP_COMMAND_TEARDOWN)
						accepted = false;
				} else if (code == -2) {
					// Code -2 backs off for 100 ms; the loop condition then ends the thread when
					// the server has been stopped.
					try { Thread.sleep(100); } 
					catch (InterruptedException e) { }
				} else 
					accepted = false;
				
			}
		}
		
		Log.d("VingPlayer", "[rtsp proxy server] thread exit");
		accepted = false;
		// Takes the status from 1 to 2, marking the thread as finished.
		m_threadStatus++;
	}

}
