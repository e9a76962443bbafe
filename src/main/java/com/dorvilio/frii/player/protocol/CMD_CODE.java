/*
 * Holds the protocol's shared constants: sync values, fixed packet sizes and the numeric command
 * codes.
 */
package com.dorvilio.frii.player.protocol;

class CMD_CODE
{
	public static final int IM_SYNC_WORD = 0x494D;
	/**
	 * The upper 16 bits equal IM_SYNC_WORD and the lower 16 bits are all set.
	 */
	public static final int IM_SYNC_DWORD = 0x494DFFFF;
	

	public static final int CMD_HEADER_SIZE = 16;
	public static final int CMD_BODY_SIZE = 20;
	/**
	 * 16 + 20 = 36. The header matches CMD_PKT_ST's field widths (4 + 2 + 2 + 4 + 4), and the
	 * fields after cmd in each packet class add up to 20 bytes.
	 */
	public static final int CMD_TOTAL_SIZE = CMD_HEADER_SIZE + CMD_BODY_SIZE;


	public static final int CMD_VB_RS_JOIN_REQ = 1;
	public static final int CMD_VB_RS_HOLE_PUNCH_TEST_REQ = 3;

	/**
	 * Most RES codes are their REQ code plus one (1→2, 3→4, 17→18, 49→50, 65→66); 33 pairs with 36
	 * instead.
	 */
	public static final int CMD_RS_VB_JOIN_RES = 2;
	public static final int CMD_RS_VB_HOLE_PUNCH_TEST_RES = 4;

	public static final int CMD_VP_RS_JOIN_REQ = 17;
	public static final int CMD_VP_RS_MEETING_REQ = 33;
	public static final int CMD_VP_RS_MEETING_RESYN_REQ = 37;

	public static final int CMD_RS_VP_JOIN_RES = 18;
	public static final int CMD_RS_VP_MEETING_RES = 36;

	public static final int CMD_VB_RS_MEETING_OPEN = 35;
	public static final int CMD_RS_VB_MEETING_READY = 34;
	public static final int CMD_RS_VB_MEETING_RESYN_READY = 38;
	public static final int CMD_VP_ES_JOIN_REQ = 65;
	public static final int CMD_ES_VP_JOIN_RES = 66;
	public static final int CMD_VB_ES_JOIN_REQ = 49;
	public static final int CMD_ES_VB_JOIN_RES = 50;
}
