/*
 * Listens on a local UDP socket at the parent port plus 5 for RTCP packets and watches the
 * cumulative-lost count in receiver reports. Each time that count changes while no change request
 * is pending, a counter goes up, and an unchanged report resets it. The second counted change
 * calls changeStream(-1, 0, 0) and starts a 4000 ms cooldown in m_cuttime, during which no further
 * change is requested. prepareStop closes the socket so the blocking receive in run returns.
 */
package com.dorvilio.frii.player.protocol;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

class VingRTCPChecker extends VingHTTPThread
{
    private DatagramSocket m_soc;
    private byte[] m_buffer;
    private DatagramPacket m_packet;
    /**
     * Last cumulative-lost value seen, compared with each new report.
     */
    private long m_packet_lost;
    /**
     * Time of the last stream change request; 0 means no cooldown is active.
     */
    private long m_cuttime;
    /**
     * Consecutive changed-loss reports counted while no change request was pending.
     */
    private int m_lost;
    
    public VingRTCPChecker(_VingHTTPClient parent)
    {
        super(parent);
        m_buffer = new byte[2048];
        try
        {
            m_soc = DatagramChannel.open().socket();
            m_packet = new DatagramPacket(m_buffer, 0, 2048);
            m_soc.setReuseAddress(true);
            m_soc.setReceiveBufferSize(2048);
            
            // rtcp port = parent port + 5
            m_soc.bind(new InetSocketAddress("127.0.0.1", m_parent.m_port+5));
        }
        catch (Exception e) { } 
        m_packet_lost = 0;
        m_cuttime = 0;
        m_lost = 0;
    }
    
    public void prepareStop()
    {
        super.prepareStop();
        // Closing the socket makes a blocked receive throw, so the loop wakes and sees the cleared
        // flag.
        if (m_soc != null) m_soc.close();
    }
    
    protected void parseRTCP()
    {
        int psize = m_packet.getLength();
        int cur = 0;
        while(cur + 4 <= psize)
        {
            // In the RTCP common header, byte 1 is the packet type and bytes 2-3 give the length
            // in 32-bit words minus one. After the 4 header bytes are skipped, adding len*4 lands
            // on the next packet; for example, length 7 means a 32-byte packet.
            byte type = m_buffer[cur+1];
            int ulen = _VingConverter.bytesToUnsignedShort(m_buffer, cur+2)*4;
            cur += 4;
            if (type == (byte)0xC9 && cur + 12 <= psize)
            {
                // Skipping the sender SSRC and the report block SSRC leaves the fraction-lost byte
                // followed by the 24-bit cumulative lost count, which the mask keeps.
                long plost = _VingConverter.bytesToUnsignedInt(m_buffer, cur+8) & 0x00FFFFFF;
                
                if (plost != this.m_packet_lost)
                {
                    if (this.m_parent.m_change_req == 0)
                    {
                        Log.d("VingPlayer", "RTCP : plost = "+plost+", lost_cc="+(m_lost+1));
                        m_lost++;
                        if (m_cuttime == 0)
                        {
                            // The first counted change only arms the counter; the second one
                            // triggers the stream change, and only when no cooldown is running.
                            if (m_lost > 1) 
                            {
                                m_parent.changeStream(-1, 0, 0);
                                m_cuttime = System.currentTimeMillis();
                            }
                        }
                    }
                    m_packet_lost = plost;
                }
                
                else m_lost = 0;
            }
            cur += ulen;
        }
    }
    
    public void run()
    {
        while(isRunning())
        {
            try
            {
                m_packet.setLength(2048);
                m_soc.receive(m_packet);
                parseRTCP();
                if (m_cuttime != 0)
                {
                    // The cooldown is only checked after a packet arrives, so it ends at the first
                    // packet received 4000 ms or more after the change.
                    if ((System.currentTimeMillis() - m_cuttime) >= 4000)
                        m_cuttime = 0; 
                }
            }catch(IOException ex) 
            {
                Log.d("VingPlayer", "rtcp recv error : " + ex.getMessage());
            }
        }
    }
}
