/*
 * Runs a loop that pulls responses from the parent client and hands them to the listener while the
 * thread is running. Each getResponse call returns a code that picks the branch: -1 ends the loop,
 * lower values mean a timeout or skipped packet, 200 and 5 mean a control packet was parsed into
 * the parent's m_ctrl_data, and 205 and 404 report success or failure. The thread writes parent
 * fields that other threads read, such as m_last_info_gettime, which the sender watches, and
 * m_change_req, which the RTCP checker watches.
 */
package com.dorvilio.frii.player.protocol;

import android.util.Log;

class VingHTTPReceiver extends VingHTTPThread
{
    public VingHTTPReceiver(_VingHTTPClient parent)
    {
        super(parent);
    }
    
    public void run()
    {
        while(isRunning())
        {
            // Only the status code comes back here; the packet itself is read afterwards from
            // m_parent.m_ctrl_data.
            int cmd = m_parent.getResponse(0, this);
            if (cmd == -1) break;
            else if (cmd <= -2)
            {
                // timeout
                Log.d("Disconnect"," timeout or skip packet ");
                // Only -2 waits 100 ms before polling again; codes below -2 poll again at once.
                if (cmd == -2)
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) { }
                }
            }
            else if (cmd == 200 || cmd == 5)
            {
                if (m_parent.m_ctrl_data.getPacketType() == VingCtrlPacket.PTYPE_INFO)
                {
                    // This timestamp keeps the sender thread alive, because the sender stops once
                    // 8000 ms pass without it being refreshed (unless m_skip_timeout is set).
                    m_parent.m_last_info_gettime = System.currentTimeMillis();
                }
                else
                {
                    switch(m_parent.m_ctrl_data.getPacketType())
                    {
                    case VingCtrlPacket.PTYPE_ERROR:
                        if (m_parent.m_listener != null) 
                            m_parent.m_listener.onCtrlNotCompleted(m_parent.m_ctrl_data.getSeq(), m_parent.m_ctrl_data.getError());
                        break;
                    default:
                        // The session id and SDP are stored on the parent before the RTSP server
                        // starts. The break here, like the one after the status case, skips the
                        // m_change_req reset and onCtrlCompleted further down.
                        if (m_parent.m_ctrl_data.getCode() == VingCtrlPacket.VINGCTRL_INFO_STREAMING) {
                            m_parent.m_session_id = m_parent.m_ctrl_data.getSDP().m_sdp_id;
                            m_parent.m_sdp = m_parent.m_ctrl_data.getSDP().m_sdp_content;
                            m_parent.startRTSPServer();
                            if (m_parent.m_listener != null) 
                                m_parent.m_listener.onStreamingStart(m_parent.m_ctrl_data.getSDP().m_width, m_parent.m_ctrl_data.getSDP().m_height);
                            break;
                        }
                        else if (m_parent.m_ctrl_data.getCode() == VingCtrlPacket.VINGCTRL_INFO_STATUS) {
                            // Status reports kilobits per second, and the parent keeps bits per
                            // second, so 2500 kbps is stored as 2500000.
                            m_parent.m_cur_bitrate = m_parent.m_ctrl_data.getStatus().m_vkbps*1000;
                            if (m_parent.m_listener != null) 
                                m_parent.m_listener.onBoxStatus(m_parent.m_ctrl_data.getStatus().m_vin, m_parent.m_ctrl_data.getStatus().m_vkbps, m_parent.m_ctrl_data.getPTS());
                            break;
                        }
                        else if (m_parent.m_ctrl_data.getPacketType() == VingCtrlPacket.PTYPE_IRTABLE) m_parent.loadIRTableFromBytes(m_parent.m_ctrl_data.getChunk());
                        else if (m_parent.m_ctrl_data.getPacketType() == VingCtrlPacket.PTYPE_IR) 
                        {
                            // Byte 1 of the chunk is the entry index, at the same position
                            // VingIR.load reads it from. It is bounds-checked against m_irtable so
                            // that only an existing entry is reloaded in place.
                            byte[] chunkbuf = m_parent.m_ctrl_data.getChunk();
                            if (chunkbuf != null && chunkbuf.length >= VingIR.VINGIR_SIZE)
                            {
                                int idx = chunkbuf[1];
                                if (idx >= 0 && idx < m_parent.m_irtable.size())
                                    m_parent.m_irtable.get(idx).load(chunkbuf, 0);
                            }
                        }
                        else if (m_parent.m_ctrl_data.getPacketType() == VingCtrlPacket.PTYPE_COLORSET) {
                            // color set
                        	if (m_parent.m_listener != null) {
                        		m_parent.m_listener.onColorSet(m_parent.m_ctrl_data.m_colorset.m_brightness, m_parent.m_ctrl_data.m_colorset.m_contrast, 
                            			m_parent.m_ctrl_data.m_colorset.m_sharpness, m_parent.m_ctrl_data.m_colorset.m_chroma);
                        	}
                        }
                        
                        // A pending change request whose sequence number matches this reply is
                        // cleared back to 0, meaning none is pending. The RTCP checker only counts
                        // packet loss while this field is 0.
                        if (m_parent.m_change_req == m_parent.m_ctrl_data.getSeq())
                            m_parent.m_change_req = 0;
                        if (m_parent.m_listener != null) 
                            m_parent.m_listener.onCtrlCompleted(m_parent.m_ctrl_data.getSeq(), m_parent.m_ctrl_data.getPTS());
                        break;
                    }
                }
            }
            else if (cmd == 205)
            {
                if (m_parent.m_listener != null) 
                    m_parent.m_listener.onCtrlCompleted(m_parent.m_ctrl_data.getSeq(), m_parent.m_ctrl_data.getPTS());
            }
            else if (cmd == 404)
            {
                if (m_parent.m_listener != null) 
                    m_parent.m_listener.onCtrlNotCompleted(m_parent.m_ctrl_data.getSeq(), m_parent.m_ctrl_data.getError());
            }
        }
        // The sender thread ends with the same check, so the listener's onDisconnected can come
        // from either thread.
        if (m_parent.m_listener != null && m_parent.isConnected())
        {
        	Log.d("VingPlayer", "recv thread terminated m_listener ="+m_parent.m_listener+", connect="+m_parent.isConnected());
            m_parent.m_listener.onDisconnected();
        }
    }
}
