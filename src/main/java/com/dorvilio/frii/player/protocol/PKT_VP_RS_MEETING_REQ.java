/*
 * Mirror of PKT_VB_RS_MEETING_OPEN: keyed by VBId but carrying the VP public address, in 20 body
 * bytes.
 */
package com.dorvilio.frii.player.protocol;

class PKT_VP_RS_MEETING_REQ {
	public CMD_PKT_ST cmd;
	public JOINER_ID VBId;
	public int saVPPublicIP;
	public short nVPPublicPort;
	public short reserved1;
	public int reserved2;


	public PKT_VP_RS_MEETING_REQ()
	{
		cmd = new CMD_PKT_ST();
		VBId = new JOINER_ID();
	}
}
