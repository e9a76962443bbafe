/*
 * Join request whose body is the 8-byte id plus three 4-byte reserved ints, 20 bytes in all.
 */
package com.dorvilio.frii.player.protocol;

class PKT_ES_JOIN_REQ {
	public CMD_PKT_ST cmd;
	public JOINER_ID JoinerId;
	public int reserved1;
	public int reserved2;
	public int reserved3;

	public PKT_ES_JOIN_REQ()
	{
		// Only the object fields need allocating here, because the int fields already start at 0.
		cmd = new CMD_PKT_ST();
		JoinerId = new JOINER_ID();
	}
}
