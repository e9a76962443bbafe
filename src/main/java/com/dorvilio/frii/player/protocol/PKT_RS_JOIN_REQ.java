/*
 * Join request with id, local IP, two ports and connection type, totalling 8 + 4 + 2 + 2 + 4 = 20
 * bytes.
 */
package com.dorvilio.frii.player.protocol;

class PKT_RS_JOIN_REQ {
	
	public CMD_PKT_ST cmd;
	public JOINER_ID JoinerId;
	public int saLocalIP;
	public short nRouterPort;
	public short nLocalListenPort;
	public int nJoinerConnType;	

	public PKT_RS_JOIN_REQ()
	{
		cmd = new CMD_PKT_ST();
		JoinerId = new JOINER_ID();		
	}

}
