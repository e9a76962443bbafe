/*
 * Holds the four colorset picture settings as single bytes, all zero until set.
 */
package com.dorvilio.frii.player.protocol;

class VingCtrlPacketColorSet {
	public VingCtrlPacketColorSet() { m_brightness = m_contrast = m_sharpness = m_chroma = 0; }

	public byte m_brightness;
	public byte m_contrast;
	public byte m_sharpness;
	public byte m_chroma;
};
