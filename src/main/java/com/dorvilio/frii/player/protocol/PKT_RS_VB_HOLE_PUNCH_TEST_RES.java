/*
 * Hole-punch test reply carrying VBId and nVBConnType, with a body of 8 + 4 + 4 + 4 = 20 bytes.
 */
package com.dorvilio.frii.player.protocol;

class PKT_RS_VB_HOLE_PUNCH_TEST_RES {	
	public CMD_PKT_ST cmd;
	public JOINER_ID VBId;
	public int nVBConnType;		
	public int reserved1;
	public int reserved2;

	public PKT_RS_VB_HOLE_PUNCH_TEST_RES()
	{
		cmd = new CMD_PKT_ST();
		VBId = new JOINER_ID();
	}
}
