/*
 * Join reply with a body of 8 + 4 + 4 + 2 + 2 = 20 bytes; short port values over 32767 read as
 * negative in Java.
 */
package com.dorvilio.frii.player.protocol;

class PKT_RS_JOIN_RES {
	public CMD_PKT_ST cmd;
	
	public JOINER_ID JoinerId;
	public int saJoinerPublicIP;
	public int nJoinerConnType;
	public short nRSHolePunchPort;
	public short reserved;
	
	public PKT_RS_JOIN_RES()
	{
		cmd = new CMD_PKT_ST();
		JoinerId = new JOINER_ID();
	}

	
}
