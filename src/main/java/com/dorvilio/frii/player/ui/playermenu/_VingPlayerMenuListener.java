/*
 * Callbacks the player menus use to reach their host: menu and mode switches, remote keys, colour
 * and full screen.
 */
package com.dorvilio.frii.player.ui.playermenu;

public interface _VingPlayerMenuListener {

	public void changeMode(int mode);
	public void changeMenu(int menu);
	
	public void HideMenu(int menu);

	public void setColor(int bright, int contrast, int sharpness, int chroma);
	public void putIR(int iValue);
	
	public void onFullScreen(int first);
	
	public boolean isEnable(int nButton);
	
	public String getKeyName(int iKey);
}
