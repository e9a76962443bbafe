/*
 * Keyed by VPId yet carries the VB public address; its layout otherwise matches the meeting
 * request and reply.
 */
package com.dorvilio.frii.player.protocol;

class PKT_VB_RS_MEETING_OPEN {
	public CMD_PKT_ST cmd;
	public JOINER_ID VPId;
	public int saVBPublicIP;
	public short nVBPublicPort;
	public short reserved1;
	public int reserved2;


	public PKT_VB_RS_MEETING_OPEN()
	{
		cmd = new CMD_PKT_ST();
		VPId = new JOINER_ID();
	}
}
