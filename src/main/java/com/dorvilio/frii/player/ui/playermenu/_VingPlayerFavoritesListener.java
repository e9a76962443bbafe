/*
 * Implemented by both favorites menus and handed to each favorite row.
 */
package com.dorvilio.frii.player.ui.playermenu;

public interface _VingPlayerFavoritesListener {
	public void ClickButton(String ch);
	
	public void setButton();
}
