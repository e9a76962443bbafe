/*
 * Builds one settings list row from a _VingSettingItem. layoutType 2 inflates settinglist1 and
 * fills a main and a sub text; any other value inflates settinglist2 and fills one text.
 */
package com.dorvilio.frii.player.ui.settingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilio.frii.player.R;

public class _VingSettingTextView extends LinearLayout{

	private TextView mMainText;  

	private TextView mSubText;  

	private TextView mOneMenuText;
	
	/**
	 * Sizes passed to setTextSize(float) are in scaled pixels: 20 for the main line and 14 for the
	 * sub line.
	 */
	private int mFontSize1 = 20;  

	private int mFontSize2 = 14;  
	
	_VingSettingItem settingItem = null;
	public _VingSettingTextView(Context context, _VingSettingItem si, int layoutType)  
	{  
		super(context); 
		if(layoutType == 2)
		{
			LayoutInflater mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			// Inflating into this with attachToRoot true adds the row's views as children of this
			// LinearLayout, unlike the panels that inflate with a null parent.
			mInflate.inflate(R.layout.settinglist1, this, true);
	
			mMainText = (TextView) findViewById(R.id.mainText);  
			mMainText.setText(si.getData(0));  
			mMainText.setTextSize(mFontSize1);  
			
			mSubText = (TextView) findViewById(R.id.subText);  
			mSubText.setText(si.getData(1));  
			mSubText.setTextSize(mFontSize2);
		} else
		{
			LayoutInflater mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			mInflate.inflate(R.layout.settinglist2, this, true);
			mOneMenuText = (TextView) findViewById(R.id.OneMainText);  
			mOneMenuText.setText(si.getData(0));  
			mOneMenuText.setTextSize(mFontSize1);
		}
		this.settingItem = si;
	}  

}
