/*
 * Holds the frame size, ID and text content parsed from an SDP packet, with zero and empty
 * defaults.
 */
package com.dorvilio.frii.player.protocol;

class VingCtrlPacketSDP {
	public VingCtrlPacketSDP() { m_width = m_height = 0; m_sdp_id = ""; m_sdp_content = ""; }

	public int m_width;
	public int m_height;
	public String m_sdp_id;
	public String m_sdp_content;
};
