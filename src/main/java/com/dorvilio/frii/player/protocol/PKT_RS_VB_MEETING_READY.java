/*
 * Meeting-ready notice with VPId and its public address, with a body of 8 + 4 + 2 + 2 + 4 = 20
 * bytes.
 */
package com.dorvilio.frii.player.protocol;

class PKT_RS_VB_MEETING_READY {
	public CMD_PKT_ST cmd;
	public JOINER_ID VPId;
	public int saVPPublicIP;
	public short nVPPublicPort;
	public short reserved1;
	public int reserved2;


	public PKT_RS_VB_MEETING_READY()
	{
		cmd = new CMD_PKT_ST();
		VPId = new JOINER_ID();
	}
}
