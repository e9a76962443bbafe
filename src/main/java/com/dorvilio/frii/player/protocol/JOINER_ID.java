/*
 * Wraps a fixed SIZE-byte identifier, and each instance allocates its own array.
 */
package com.dorvilio.frii.player.protocol;

class JOINER_ID 
{
	public static final int SIZE = 8;
	
	public byte[] Id;

	public JOINER_ID()
	{
		Id = new byte[SIZE];
	}
}
