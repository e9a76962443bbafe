/*
 * Builds a scrollable panel of fifteen _VingButton key slots from the extendkeymenu layout and
 * keeps them in a list in extKey1..extKey15 order. The constructor inflates and attaches the
 * layout, collects the buttons, then calls InitButton, which calls setEnable(false) on every slot.
 * setButtonDesc later labels one slot by its list position and gives it the enabled font colour.
 */
package com.dorvilio.frii.player.ui.settingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.ui._VingButton;

import java.util.ArrayList;

public class _VingSettingExtendKeyMap extends LinearLayout{
	private LinearLayout m_extendKeyMapLayout;
	private LayoutInflater inflater = null; 
	private ScrollView m_Scroll;
	
	/**
	 * Position i holds extKey(i+1), so setButtonDesc index 0 is extKey1 and 14 is extKey15. Any
	 * index outside 0..14 makes get throw IndexOutOfBoundsException.
	 */
	private ArrayList<_VingButton> m_btExtArray;
	
	public _VingSettingExtendKeyMap(Context con) {
		super(con);
		m_extendKeyMapLayout = null;
		inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's XML layout params are dropped and are set here to
		// MATCH_PARENT both ways.
		m_extendKeyMapLayout = (LinearLayout)inflater.inflate(R.layout.extendkeymenu, null);
		m_extendKeyMapLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(m_extendKeyMapLayout);
		// findViewById searches this view's children, so these lookups only find the inflated
		// views because addView ran first.
		m_Scroll = (ScrollView)findViewById(R.id.extnedSC);
		m_Scroll.setScrollbarFadingEnabled(true);
		m_btExtArray = new ArrayList<_VingButton>();
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey1));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey2));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey3));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey4));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey5));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey6));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey7));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey8));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey9));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey10));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey11));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey12));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey13));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey14));
		m_btExtArray.add((_VingButton)findViewById(R.id.extKey15));
		InitButton();
	}
	
	public void InitButton()
	{
		for(int i=0; i<m_btExtArray.size(); i++)
			m_btExtArray.get(i).setEnable(false);
	}
	
	public void setButtonDesc(String strBtName, int index){
		// As an ARGB int, 0xFFFFFF has an alpha byte of 0, so the background is fully transparent.
		m_btExtArray.get(index).setBackgroundColor(0xFFFFFF);
		m_btExtArray.get(index).setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
		m_btExtArray.get(index).setText(strBtName.toString());
	}
}
