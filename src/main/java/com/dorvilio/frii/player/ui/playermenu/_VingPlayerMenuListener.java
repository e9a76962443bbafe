package com.dorvilio.frii.player.ui.playermenu;

/**
 * Host of the player menus, which report their clicks through these calls.
 */
public interface _VingPlayerMenuListener {

	public void changeMode(int mode);
	public void changeMenu(int menu);
	
	public void HideMenu(int menu);

	public void setColor(int nA, int nR, int nG, int nB);
	public void putIR(int iValue);
	
	public void onFullScreen(int low);
	
	public boolean isEnable(int nButton);
	
	public String getKeyName(int iKey);
}
