/*
 * Hole-punch test request; unlike the reply, it sends a public address as well as nVBConnType, in
 * 20 body bytes.
 */
package com.dorvilio.frii.player.protocol;

class PKT_VB_RS_HOLE_PUNCH_TEST_REQ {	
	public CMD_PKT_ST cmd;
	public JOINER_ID VBId;
	public int saVBPublicIP;
	public short nVBPublicPort;
	public short reserved;
	public int nVBConnType;				

	public PKT_VB_RS_HOLE_PUNCH_TEST_REQ()
	{
		cmd = new CMD_PKT_ST();
		VBId = new JOINER_ID();
	}
}
