/*
 * Result codes whose ordinals run from 0 (RT_NONE) to 3 (RT_JOINER_NOT_EXIST), fixed by
 * declaration order.
 */
package com.dorvilio.frii.player.protocol;

enum RESULT_TYPE 
{
	RT_NONE,
	RT_ACK,
	RT_JOIN_DENY,
	RT_JOINER_NOT_EXIST
}
