/*
 * Holds the box ID and three version numbers parsed from an info packet; the ID defaults to "" and
 * the versions to 0.
 */
package com.dorvilio.frii.player.protocol;

class VingCtrlPacketInfo {
	public VingCtrlPacketInfo() { m_box_id = ""; m_box_version_major = m_box_version_minor = m_box_version_build = 0; }

	public String m_box_id;
	public int m_box_version_major;
	public int m_box_version_minor;
	public int m_box_version_build;
};
