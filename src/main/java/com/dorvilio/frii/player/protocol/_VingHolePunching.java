/*
 * Finds this device's public IPv4 address and port mappings by running short TCP request/reply
 * exchanges with a rendezvous server and two echo-server ports on the same host. setVBId packs a
 * textual ID into an 8-byte binary ID. estimatePort probes from three consecutive local ports,
 * extrapolates the next public port and stores it in shared state.
 * getVingBoxPortByRendezvousServer then sends a join request to learn the public IPv4, followed by
 * a meeting request carrying the ID, that IP and the stored port, and returns the port in the
 * server's acknowledgement. Every exchange is one fixed-size request and one fixed-size reply, and
 * any failure yields 0.
 */
package com.dorvilio.frii.player.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import com.dorvilio.frii.player.struct._Ving_stCommand;

public class _VingHolePunching {
    public static final int IPV4_ARRAY_SIZE = 4;
    public static final int VINGBOX_ID_SIZE = 8;

    private static final String TAG = "_VingHolePunching";

    /**
     * Both servers use the host from _Ving_stCommand.SERVER_IP and are told apart only by port.
     */
    private static final String m_rendezvous_server_ip = _Ving_stCommand.SERVER_IP;
    private static final int m_rendezvous_server_port = 9080;

    private static final String m_echo_server_ip = _Ving_stCommand.SERVER_IP;
    private static final int m_echo_server_port1 = 9090;
    private static final int m_echo_server_port2 = 9091;

    /**
     * Base local port; getMyRealBindPort cycles upward from here and wraps back to it.
     */
    private static final int m_my_bind_port = 32861;

    /**
     * Last local port handed out by getMyRealBindPort, so it stays within 32862..40000 after the
     * first call.
     */
    private int m_my_real_bind_port = m_my_bind_port;
    private String m_my_public_ip = null;
    /**
     * Stays 0 until estimatePort runs, and is reset to 0 whenever estimation fails; the meeting
     * request sends whatever value is here.
     */
    private int m_my_estimated_public_port = 0;
    /**
     * Filled by setVBId; the meeting request copies all eight bytes as they stand.
     */
    private byte[] m_my_VBId = new byte[VINGBOX_ID_SIZE];

    /**
     * The socket and streams live in fields so that the public wrapper can close whatever the
     * private method opened, whichever step it stopped at.
     */
    private Socket m_rendezvous_server_sock = null;
    private OutputStream m_rendezvous_server_outputstream = null;
    private InputStream m_rendezvous_server_inputstream = null;

    /**
     * Reused for each echo probe; estimatePort closes and nulls these between probes because
     * getMyPublicPort overwrites them.
     */
    private Socket m_echo_server_sock = null;
    private OutputStream m_echo_server_outputstream = null;
    private InputStream m_echo_server_inputstream = null;

    _VingHolePunching() {
        // do nothing
    }

    /**
     * Reads six two-character hex pairs at byte indices 5-6, 7-8, 10-11, 12-13, 15-16 and 17-18,
     * skipping 0-4, 9 and 14. Each pair is parsed in base 16 and cast to a byte, so "ff" gives 255
     * and then (byte) -1. A string shorter than 19 bytes throws ArrayIndexOutOfBoundsException,
     * and a non-hex pair throws NumberFormatException.
     */
    public void setVBId(final String vbid) {
        // getBytes uses the platform default charset, so the indices count bytes, not characters;
        // a multi-byte character earlier in the string shifts every pair.
        byte[] tmpid = vbid.getBytes();
        byte[] tmphex = new byte[2];
        tmphex[0] = tmpid[5];
        tmphex[1] = tmpid[6];
        String hex = new String(tmphex);
        int nId = Integer.parseInt(hex, 16);
        m_my_VBId[0] = (byte)nId;

        tmphex[0] = tmpid[7];
        tmphex[1] = tmpid[8];
        hex = new String(tmphex);
        nId = Integer.parseInt(hex, 16);
        m_my_VBId[1] = (byte)nId;

        tmphex[0] = tmpid[10];
        tmphex[1] = tmpid[11];
        hex = new String(tmphex);
        nId = Integer.parseInt(hex, 16);
        m_my_VBId[2] = (byte)nId;

        tmphex[0] = tmpid[12];
        tmphex[1] = tmpid[13];
        hex = new String(tmphex);
        nId = Integer.parseInt(hex, 16);
        m_my_VBId[3] = (byte)nId;

        tmphex[0] = tmpid[15];
        tmphex[1] = tmpid[16];
        hex = new String(tmphex);
        nId = Integer.parseInt(hex, 16);
        m_my_VBId[4] = (byte)nId;

        tmphex[0] = tmpid[17];
        tmphex[1] = tmpid[18];
        hex = new String(tmphex);
        nId = Integer.parseInt(hex, 16);
        m_my_VBId[5] = (byte)nId;

        m_my_VBId[6] = 0x42;  // 'B'
        m_my_VBId[7] = 0x56;  // 'V'
    }

    /**
     * Increments before returning, so the first call gives 32862; a value of 40000 becomes 40001,
     * exceeds the limit and wraps to 32861.
     */
    public int getMyRealBindPort() {
        m_my_real_bind_port++;

        if (m_my_real_bind_port > 40000)
            m_my_real_bind_port = m_my_bind_port;

        return m_my_real_bind_port;
    }

    /**
     * Always returns the private method's result, 0 on any failure, after closing the streams and
     * socket; the private method returns early on errors without closing anything.
     */
    public int getVingBoxPortByRendezvousServer() {
        int r = _getVingBoxPortByRendezvousServer();

        if (m_rendezvous_server_sock != null) {
            try {
                if (m_rendezvous_server_outputstream != null) {
                    m_rendezvous_server_outputstream.close();
                    m_rendezvous_server_outputstream = null;
                }

                if (m_rendezvous_server_inputstream != null) {
                    m_rendezvous_server_inputstream.close();
                    m_rendezvous_server_inputstream = null;
                }

                m_rendezvous_server_sock.close();
                m_rendezvous_server_sock = null;
            } catch (IOException e) {
                Log.d(TAG, "m_rendezvous_server.close IOException");
            }
        }

        return r;
    }

    private int _getVingBoxPortByRendezvousServer() {
        int r = 0;


        m_rendezvous_server_sock = new Socket();

        InetSocketAddress remoteAddr = new InetSocketAddress(m_rendezvous_server_ip, m_rendezvous_server_port);

        try {
            // Gives up after 3000 ms and returns 0.
            m_rendezvous_server_sock.connect(remoteAddr, 3000);
        } catch (IOException e) {
            Log.d(TAG, "m_rendezvous_server_sock.connect IOException");
            return r;
        }

        try {
            // With linger enabled and a zero timeout, close resets the connection at once instead
            // of waiting to deliver unsent data.
            m_rendezvous_server_sock.setSoLinger(true, 0);
        } catch (SocketException e) {
            Log.d(TAG, "m_rendezvous_server_sock.setSoLinger SocketException");
            return r;
        }

        try {
            // Makes each read below fail after 3000 ms with a SocketTimeoutException, which the
            // IOException handlers catch.
            m_rendezvous_server_sock.setSoTimeout(3000);
        } catch (SocketException e) {
            Log.d(TAG, "m_rendezvous_server_sock.setSoTimeout SocketException");
            return r;
        }

        try {
            m_rendezvous_server_outputstream = m_rendezvous_server_sock.getOutputStream();
            m_rendezvous_server_inputstream = m_rendezvous_server_sock.getInputStream();
        } catch (IOException e) {
            Log.d(TAG, "m_rendezvous_server_sock.getStream IOException");
            return r;
        }

        // first send join req
        PKT_RS_JOIN_REQ pkt_rs_join_req = new PKT_RS_JOIN_REQ();
        pkt_rs_join_req.cmd.nSync = CMD_CODE.IM_SYNC_DWORD;
        pkt_rs_join_req.cmd.nCommand = CMD_CODE.CMD_VP_RS_JOIN_REQ;
        pkt_rs_join_req.cmd.nSeq = 0;
        pkt_rs_join_req.cmd.nResultType = 0;
        pkt_rs_join_req.cmd.nSize = CMD_CODE.CMD_BODY_SIZE;

        int offset = 0;
        // The same buffer holds the join request, the join reply, the meeting request and the
        // meeting reply in turn.
        byte[] packet = new byte[CMD_CODE.CMD_TOTAL_SIZE];

        for (int i = 0; i < CMD_CODE.CMD_TOTAL_SIZE; i++)
            packet[i] = 0;

        // The 16-byte header is sync (bytes 0-3), command (4-7), sequence (8-11), result type
        // (12-13) and body size (14-15), each written by _VingConverter.NumberToReverseBytes.
        _VingConverter.NumberToReverseBytes(pkt_rs_join_req.cmd.nSync, packet, offset, 4);
        offset += 4;

        _VingConverter.NumberToReverseBytes(pkt_rs_join_req.cmd.nCommand, packet, offset, 4);
        offset += 4;

        _VingConverter.NumberToReverseBytes(pkt_rs_join_req.cmd.nSeq, packet, offset, 4);
        offset += 4;

        _VingConverter.NumberToReverseBytes(pkt_rs_join_req.cmd.nResultType, packet, offset, 2);
        offset += 2;

        _VingConverter.NumberToReverseBytes(pkt_rs_join_req.cmd.nSize, packet, offset, 2);
        offset += 2;

        try {
            m_rendezvous_server_outputstream.write(packet, 0, CMD_CODE.CMD_TOTAL_SIZE);
            m_rendezvous_server_outputstream.flush();
        } catch (IOException e) {
            Log.d(TAG, "m_rendezvous_server_sock.outputstream.write IOException");
            return r;
        }

        try {
            // A single read call must return the whole reply; a shorter partial read counts as
            // failure, just like an error or a timeout.
            if (CMD_CODE.CMD_TOTAL_SIZE != m_rendezvous_server_inputstream.read(packet, 0, CMD_CODE.CMD_TOTAL_SIZE)) {
                Log.d(TAG, "m_rendezvous_server_sock.inputstream.read != CMD_TOTAL_SIZE");
                return r;
            }
        } catch (IOException e) {
            Log.d(TAG, "m_rendezvous_server_sock.inputstream.read IOException");
            return r;
        }

        // The join reply carries the public IPv4 address in bytes 28..31.
        final int real_resu_offset = 28;
        byte[] my_public_ipaddress = new byte[IPV4_ARRAY_SIZE];
        my_public_ipaddress[0] = packet[real_resu_offset + 0];
        my_public_ipaddress[1] = packet[real_resu_offset + 1];
        my_public_ipaddress[2] = packet[real_resu_offset + 2];
        my_public_ipaddress[3] = packet[real_resu_offset + 3];

        try {
            // getByAddress takes four raw bytes without any lookup; the dotted-decimal string is
            // kept in m_my_public_ip.
            m_my_public_ip = Inet4Address.getByAddress(my_public_ipaddress).getHostAddress();
        } catch (UnknownHostException e) {
            Log.d(TAG, "m_rendezvous_server_sock.Inet4Address.getByAddress UnknownHostException");
            return r;
        }

        // second send meeting req
        PKT_VP_RS_MEETING_REQ pkt_meet_req = new PKT_VP_RS_MEETING_REQ();
        pkt_meet_req.cmd.nSync = CMD_CODE.IM_SYNC_DWORD;
        pkt_meet_req.cmd.nCommand = CMD_CODE.CMD_VP_RS_MEETING_REQ;
        pkt_meet_req.cmd.nSeq = 0;
        pkt_meet_req.cmd.nResultType = 0;
        pkt_meet_req.cmd.nSize = CMD_CODE.CMD_BODY_SIZE;

        for (int i = 0; i < VINGBOX_ID_SIZE; i++)
            pkt_meet_req.VBId.Id[i] = m_my_VBId[i];

        pkt_meet_req.saVPPublicIP = 0;
        // Comes from the last estimatePort call, so calling estimatePort first makes the request
        // carry a real estimate rather than 0.
        int nVPPublicPort = m_my_estimated_public_port;

        offset = 0;
        // Clearing is needed here because the buffer still holds the join reply, whose bytes would
        // otherwise leak into the unused tail of the request.
        for (int i = 0; i < CMD_CODE.CMD_TOTAL_SIZE; i++)
            packet[i] = 0;

        _VingConverter.NumberToReverseBytes(pkt_meet_req.cmd.nSync, packet, offset, 4);
        offset += 4;

        _VingConverter.NumberToReverseBytes(pkt_meet_req.cmd.nCommand, packet, offset, 4);
        offset += 4;

        _VingConverter.NumberToReverseBytes(pkt_meet_req.cmd.nSeq, packet, offset, 4);
        offset += 4;

        _VingConverter.NumberToReverseBytes(pkt_meet_req.cmd.nResultType, packet, offset, 2);
        offset += 2;

        _VingConverter.NumberToReverseBytes(pkt_meet_req.cmd.nSize, packet, offset, 2);
        offset += 2;

        // The body follows the header: the 8-byte ID at 16..23, the public IP at 24..27 and the
        // 2-byte port at 28..29.
        for (int i = 0; i < VINGBOX_ID_SIZE; i++, offset++)
            packet[offset] = pkt_meet_req.VBId.Id[i];

        for (int i = 0; i < IPV4_ARRAY_SIZE; i++, offset++)
            packet[offset] = my_public_ipaddress[i];

        _VingConverter.NumberToReverseBytes(nVPPublicPort, packet, offset, 2);
        offset += 2;

        try {
            m_rendezvous_server_outputstream.write(packet, 0, CMD_CODE.CMD_TOTAL_SIZE);
            m_rendezvous_server_outputstream.flush();
        } catch (IOException e) {
            Log.d(TAG, "m_rendezvous_server_sock.outputstream.write IOException");
            return r;
        }

        try {
            if (CMD_CODE.CMD_TOTAL_SIZE != m_rendezvous_server_inputstream.read(packet, 0, CMD_CODE.CMD_TOTAL_SIZE)) {
                Log.d(TAG, "m_rendezvous_server_sock.inputstream.read != CMD_TOTAL_SIZE");
                return r;
            }
        } catch (IOException e) {
            Log.d(TAG, "m_rendezvous_server_sock.inputstream.read IOException");
            return r;
        }

        // Offset 12 is the result-type field of the reply header, and the returned port sits at
        // byte 28.
        final int RESULT_TYPE_OFFSET = 12;
        final int PORT_OFFSET = 28;

        int result_type = _VingConverter.bytesToReverseUnsignedShort(packet, RESULT_TYPE_OFFSET);

        RESULT_TYPE[] rt = RESULT_TYPE.class.getEnumConstants();
        // Anything other than an acknowledgement, including a value RESULT_TYPE lacks, returns 0.
        if (result_type >= rt.length || RESULT_TYPE.RT_ACK != rt[result_type])
            return r;

        // Read as an unsigned short, so the result is 0..65535; a zero port in an acknowledgement
        // cannot be told apart from failure.
        r = _VingConverter.bytesToReverseUnsignedShort(packet, PORT_OFFSET);

        try {
            // Half-closes both directions before the wrapper closes the streams and socket.
            m_rendezvous_server_sock.shutdownInput();
            m_rendezvous_server_sock.shutdownOutput();
        } catch (IOException e) {
            Log.d(TAG, "m_rendezvous_server_sock.shutdown IOException");
        }

        return r;
    }

    /**
     * Connects from local ports my_real_bind_port-3, -2 and -1 and records the public port the
     * echo server reports for each. If all three are nonzero and evenly spaced, it predicts the
     * next one: 50001, 50003, 50005 gives a step of 2 and an estimate of 50007. Otherwise it
     * returns 0. The result is also stored for the meeting request.
     */
    public int estimatePort(final int my_real_bind_port) {
        int r = 0;

        // The three probes bind to consecutive local ports just below my_real_bind_port, so they
        // never bind the port itself.
        int port1 = getMyPublicPort(my_real_bind_port - 3, m_echo_server_port1);

        // Each probe's socket is closed before the next probe starts, because getMyPublicPort
        // replaces the shared fields.
        if (m_echo_server_sock != null) {
            try {
                if (m_echo_server_outputstream != null) {
                    m_echo_server_outputstream.close();
                    m_echo_server_outputstream = null;
                }

                if (m_echo_server_inputstream != null) {
                    m_echo_server_inputstream.close();
                    m_echo_server_inputstream = null;
                }

                m_echo_server_sock.close();
                m_echo_server_sock = null;
            } catch (IOException e) {
                Log.d(TAG, "m_echo_server.close IOException");
            }
        }

        int port2 = getMyPublicPort(my_real_bind_port - 2, m_echo_server_port2);

        if (m_echo_server_sock != null) {
            try {
                if (m_echo_server_outputstream != null) {
                    m_echo_server_outputstream.close();
                    m_echo_server_outputstream = null;
                }

                if (m_echo_server_inputstream != null) {
                    m_echo_server_inputstream.close();
                    m_echo_server_inputstream = null;
                }

                m_echo_server_sock.close();
                m_echo_server_sock = null;
            } catch (IOException e) {
                Log.d(TAG, "m_echo_server.close IOException");
            }
        }

        int port3 = getMyPublicPort(my_real_bind_port - 1, m_echo_server_port2);

        if (m_echo_server_sock != null) {
            try {
                if (m_echo_server_outputstream != null) {
                    m_echo_server_outputstream.close();
                    m_echo_server_outputstream = null;
                }

                if (m_echo_server_inputstream != null) {
                    m_echo_server_inputstream.close();
                    m_echo_server_inputstream = null;
                }

                m_echo_server_sock.close();
                m_echo_server_sock = null;
            } catch (IOException e) {
                Log.d(TAG, "m_echo_server.close IOException");
            }
        }

        // Requiring equal steps means unevenly spaced mappings, such as 50001, 50003, 50010,
        // produce 0 instead of a guess.
        if (0 != port1 && 0 != port2 && 0 != port3 && ((port2 - port1) == (port3 - port2)))
            r = port3 + (port3 - port2);

        // Stored even when the estimate is 0, which overwrites any earlier estimate.
        m_my_estimated_public_port = r;

        return r;  // return estimated my_public_port
    }

    /**
     * Binds a fresh socket to my_bind_port, connects to the echo server on remote_port and returns
     * the port found at byte 28 of the reply, or 0 if any step fails.
     */
    private int getMyPublicPort(final int my_bind_port, final int remote_port) {
        int r = 0;


        m_echo_server_sock = new Socket();

        try {
            // SO_REUSEADDR only takes effect if it is set before bind; it lets the probe bind a
            // local port that a recent connection has just released.
            m_echo_server_sock.setReuseAddress(true);
        } catch (SocketException e) {
            Log.d(TAG, "m_echo_server_sock.setReuseAddress SocketException");
            return r;
        }

        try {
            // Binds to the wildcard address, so only the port is fixed.
            InetSocketAddress localAddr = new InetSocketAddress(my_bind_port);
            m_echo_server_sock.bind(localAddr);
        } catch (IOException e) {
            Log.d(TAG, "m_echo_server_sock.bind IOException");
            return r;
        }

        InetSocketAddress remoteAddr = new InetSocketAddress(m_echo_server_ip, remote_port);

        try {
            m_echo_server_sock.connect(remoteAddr, 3000);
        } catch (IOException e) {
            Log.d(TAG, "m_echo_server_sock.connect IOException");
            return r;
        }

        try {
            m_echo_server_sock.setSoLinger(true, 0);
        } catch (SocketException e) {
            Log.d(TAG, "m_echo_server_sock.setSoLinger SocketException");
            return r;
        }

        try {
            m_echo_server_sock.setSoTimeout(3000);
        } catch (SocketException e) {
            Log.d(TAG, "m_echo_server_sock.setSoTimeout SocketException");
            return r;
        }

        try {
            m_echo_server_outputstream = m_echo_server_sock.getOutputStream();
            m_echo_server_inputstream = m_echo_server_sock.getInputStream();
        } catch (IOException e) {
            Log.d(TAG, "m_echo_server_sock.getStream IOException");
            return r;
        }

        // first send join req
        PKT_ES_JOIN_REQ pkt_es_join_req = new PKT_ES_JOIN_REQ();
        // The echo request uses the same 16-byte header layout as the rendezvous requests, with a
        // literal command value and an empty body.
        pkt_es_join_req.cmd.nSync = CMD_CODE.IM_SYNC_DWORD;
        pkt_es_join_req.cmd.nCommand = 0x0031;
        pkt_es_join_req.cmd.nSeq = 0;
        pkt_es_join_req.cmd.nResultType = 0;
        pkt_es_join_req.cmd.nSize = CMD_CODE.CMD_BODY_SIZE;

        int offset = 0;
        byte[] packet = new byte[CMD_CODE.CMD_TOTAL_SIZE];

        for (int i = 0; i < CMD_CODE.CMD_TOTAL_SIZE; i++)
            packet[i] = 0;

        _VingConverter.NumberToReverseBytes(pkt_es_join_req.cmd.nSync, packet, offset, 4);
        offset += 4;

        _VingConverter.NumberToReverseBytes(pkt_es_join_req.cmd.nCommand, packet, offset, 4);
        offset += 4;

        _VingConverter.NumberToReverseBytes(pkt_es_join_req.cmd.nSeq, packet, offset, 4);
        offset += 4;

        _VingConverter.NumberToReverseBytes(pkt_es_join_req.cmd.nResultType, packet, offset, 2);
        offset += 2;

        _VingConverter.NumberToReverseBytes(pkt_es_join_req.cmd.nSize, packet, offset, 2);
        offset += 2;

        try {
            m_echo_server_outputstream.write(packet, 0, CMD_CODE.CMD_TOTAL_SIZE);
            m_echo_server_outputstream.flush();
        } catch (IOException e) {
            Log.d(TAG, "m_echo_server_sock.outputstream.write IOException");
            return r;
        }

        try {
            if (CMD_CODE.CMD_TOTAL_SIZE != m_echo_server_inputstream.read(packet, 0, CMD_CODE.CMD_TOTAL_SIZE)) {
                Log.d(TAG, "m_echo_server_sock.inputstream.read != CMD_TOTAL_SIZE");
                return r;
            }
        } catch (IOException e) {
            Log.d(TAG, "m_echo_server_sock.inputstream.read IOException");
            return r;
        }

        // Parsed as an unsigned short from the reply; estimatePort treats 0 as a failed probe.
        r = _VingConverter.bytesToReverseUnsignedShort(packet, 28);

        try {
            m_echo_server_sock.shutdownInput();
            m_echo_server_sock.shutdownOutput();
        } catch (IOException e) {
            Log.d(TAG, "m_echo_server_sock.shutdown IOException");
        }

        return r;
    }
}
