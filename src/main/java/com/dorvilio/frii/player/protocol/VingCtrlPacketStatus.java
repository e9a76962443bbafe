/*
 * Holds the two unsigned 16-bit values load parses from a status packet, both 0 by default.
 */
package com.dorvilio.frii.player.protocol;

class VingCtrlPacketStatus {
	public VingCtrlPacketStatus() { m_vin = m_vkbps = 0; }

	public int m_vin;
	public int m_vkbps;
};
