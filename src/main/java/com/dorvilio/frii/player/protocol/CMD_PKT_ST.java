/*
 * Common header that every packet class holds first as cmd; its fields total 16 bytes.
 */
package com.dorvilio.frii.player.protocol;

class CMD_PKT_ST {
	public int nSync;
	/**
	 * A Java short is signed, so values above 32767 read as negative.
	 */
	public short nSize;
	public short nResultType;
	public int nCommand;
	public int nSeq;
}
