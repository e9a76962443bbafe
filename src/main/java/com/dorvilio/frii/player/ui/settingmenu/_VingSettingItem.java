/*
 * Holds one or two strings for a settings row. They can be read back by position, or as a fixed
 * two-slot array whose second slot is null when only one string was given.
 */
package com.dorvilio.frii.player.ui.settingmenu;

import java.util.Vector;

public class _VingSettingItem {

	private Vector<String> mData;  

	/**
	 * text must have at least two elements, or index 1 throws; any extra elements are ignored.
	 */
	public _VingSettingItem(String[] text)  
	{  
		mData = new Vector<String>();  
		mData.add(text[0]);
		mData.add(text[1]);  
	}  

	public _VingSettingItem(String MainObj, String SubObj)  
	{  
		mData = new Vector<String>();  
		mData.add(MainObj);  
		mData.add(SubObj);  
	}
	
	public _VingSettingItem(String MainObj)
	{
		mData = new Vector<String>();  
		mData.add(MainObj);
	}
	public String[] getData()  
	{ 
		String[] data = new String[2];
		data[0] = mData.elementAt(0);
		if(mData.size() == 2)
			data[1] = mData.elementAt(1);
		else
			data[1] = null;
		return data;  
	}  

	public int getSize()  
	{  
		return mData.size();  
	}  

	public String getData(int index)  
	{  
		if(mData.size() == 0 || index >= mData.size()) return null;  
		return mData.elementAt(index);  
	}  
}
