/*
 * Same field layout as PKT_RS_VB_MEETING_READY, but it names VBId and VB's public address instead.
 */
package com.dorvilio.frii.player.protocol;

class PKT_RS_VP_MEETING_RES {
	public CMD_PKT_ST cmd;
	public JOINER_ID VBId;
	public int saVBPublicIP;
	public short nVBPublicPort;
	public short reserved1;
	public int reserved2;


	public PKT_RS_VP_MEETING_RES()
	{
		cmd = new CMD_PKT_ST();
		VBId = new JOINER_ID();
	}
}
