/*
 * Join reply whose body is 8 + 4 + 4 + 2 + 2 = 20 bytes; the constructor keeps cmd and JoinerId
 * from being null.
 */
package com.dorvilio.frii.player.protocol;

class PKT_ES_JOIN_RES {
	public CMD_PKT_ST cmd;
	public JOINER_ID JoinerId;
	public int reserved2;
	public int saJoinerPublicIP;
	public short nJoinerPublicPort;
	public short reserved1;

	public PKT_ES_JOIN_RES()
	{
		cmd = new CMD_PKT_ST();
		JoinerId = new JOINER_ID();
	}
}
