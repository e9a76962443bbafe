/*
 * Panel of up to fifteen extended remote keys that starts invisible. After setListener, initButton
 * asks the _VingPlayerMenuListener, for each key code, whether it is enabled and what its name is.
 * Enabled buttons get that name and this class as their click listener. When no key is enabled,
 * the no_extendkey message shows. A click maps the button id back to its key code and hands the
 * code to the listener's putIR.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.ui._VingButton;

import java.util.ArrayList;

public class _VingPlayerExtendKeyMenu extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Must be set before initButton runs or a button is clicked; both call it directly.
	 */
	private _VingPlayerMenuListener m_listener;	
	
	private LayoutInflater m_inflater		= null;	
	private LinearLayout m_ExtendKeyMenu	= null;
	private LinearLayout m_noExtendKey=null;
	private ArrayList<_VingButton> m_btExtArray;
	/**
	 * Count of enabled keys found by initButton; zero shows the no_extendkey message.
	 */
	private int m_index=0;
	private ScrollView m_Scroll;
	
	public _VingPlayerExtendKeyMenu(Context context) {
		super(context);
		// Starts hidden; callers make it visible.
		setVisibility(View.INVISIBLE);
		m_inflater	= (LayoutInflater)context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_ExtendKeyMenu	= (LinearLayout)m_inflater.inflate(R.layout.extendkeymenu, null);
		m_ExtendKeyMenu.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(m_ExtendKeyMenu);	
		m_Scroll	= (ScrollView)findViewById(R.id.extnedSC);
		m_Scroll.setScrollbarFadingEnabled(true);
		m_noExtendKey	=(LinearLayout)findViewById(R.id.no_extendkey);	
		
		m_btExtArray	= new ArrayList<_VingButton>();
		// List order must follow extKey1..extKey15, because position i stands for key
		// VING_IR_EXT1+i in initButton.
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
		
	}
	//extend keymenu에서 사용되는 button의 개수를 제해서 button활성화
	public void initButton(){
		for(int i=0;i<m_btExtArray.size();i++){
			// Example: i=0 asks about VING_IR_EXT1; if that key is enabled, extKey1 gets its name
			// and click handling.
			if(m_listener.isEnable(i+_Ving_stCommand.VING_IR_EXT1)){
				setButtonDesc(m_listener.getKeyName(i+_Ving_stCommand.VING_IR_EXT1), i);
				m_index++;
			}else
				m_btExtArray.get(i).setEnable(false);
		}
		if(m_index==0)
			m_noExtendKey.setVisibility(View.VISIBLE);
		else
			m_noExtendKey.setVisibility(View.INVISIBLE);
	}
	
	public void setListener(_VingPlayerMenuListener listener){
		m_listener	= listener;
	}
	//각각의 button에 활성화에 사용할 이름을 설정한다.
	public void setButtonDesc(String str,int index){
		// A transparent background and white text give the enabled button its released look; the
		// click listener set below is what lets it send its key.
		m_btExtArray.get(index).setBackgroundColor(0x00ffffff);
		m_btExtArray.get(index).setFontColor(Color.WHITE);
		m_btExtArray.get(index).setText(str.toString());
		m_btExtArray.get(index).setOnClickListener(this);
	}

	//각button click시 그에해당한 keytype을 request하는 method
	public void onClick(View v) {
		int index=0;
		// This id-to-key table must match the VING_IR_EXT1+i rule in initButton. An unknown id
		// sends 0.
		switch(v.getId()){
		case R.id.extKey1:
			index=_Ving_stCommand.VING_IR_EXT1;
			break;
		case R.id.extKey2:
			index=_Ving_stCommand.VING_IR_EXT2;
			break;
		case R.id.extKey3:
			index=_Ving_stCommand.VING_IR_EXT3;
			break;
		case R.id.extKey4:
			index=_Ving_stCommand.VING_IR_EXT4;
			break;
		case R.id.extKey5:
			index=_Ving_stCommand.VING_IR_EXT5;
			break;
		case R.id.extKey6:
			index=_Ving_stCommand.VING_IR_EXT6;
			break;
		case R.id.extKey7:
			index=_Ving_stCommand.VING_IR_EXT7;
			break;
		case R.id.extKey8:
			index=_Ving_stCommand.VING_IR_EXT8;
			break;
		case R.id.extKey9:
			index=_Ving_stCommand.VING_IR_EXT9;
			break;
		case R.id.extKey10:
			index=_Ving_stCommand.VING_IR_EXT10;
			break;
		case R.id.extKey11:
			index=_Ving_stCommand.VING_IR_EXT11;
			break;
		case R.id.extKey12:
			index=_Ving_stCommand.VING_IR_EXT12;
			break;
		case R.id.extKey13:
			index=_Ving_stCommand.VING_IR_EXT13;
			break;
		case R.id.extKey14:
			index=_Ving_stCommand.VING_IR_EXT14;
			break;
		case R.id.extKey15:
			index=_Ving_stCommand.VING_IR_EXT15;
			break;
		}
		// Hands the key code found above to the listener's putIR.
		m_listener.putIR(index);
	}

}
