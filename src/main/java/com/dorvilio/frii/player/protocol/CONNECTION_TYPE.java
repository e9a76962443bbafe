/*
 * Connection kinds; declaration order fixes the ordinals, with CT_NONE being 0.
 */
package com.dorvilio.frii.player.protocol;

enum CONNECTION_TYPE 
{
	CT_NONE,
	CT_PUBLICIP,
	CT_NAT_UPNP,
	CT_NAT_PORT_FORWARD,
	CT_NAT_TCP_HOLE_PUNCHING
}
