/*
 * Shows the Japanese-layout number pad from numkey_jp as twelve number buttons, an OK button and
 * an arrow image button. The constructor inflates and attaches the layout, looks up every button
 * by id, then calls InitButton to put all of them in their starting disabled state. StudyIRSqeunce
 * afterwards recolours one number button per call, chosen by index, and never calls setEnable.
 * Calling InitButton again returns every number button to the disabled font.
 */
package com.dorvilio.frii.player.ui.settingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.ui._VingButton;

public class _VingSettingNumKeyjpMap extends LinearLayout{
	private LinearLayout m_numKeyMapLayout;
	private LayoutInflater inflater = null; 
	
	/**
	 * Only given its drawable in InitButton; no StudyIRSqeunce index reaches it.
	 */
	private ImageButton m_btNumArrow = null;
	private _VingButton m_btNum1 = null;
	private _VingButton m_btNum2 = null;
	private _VingButton m_btNum3 = null;
	private _VingButton m_btNum4 = null;
	private _VingButton m_btNum5 = null;
	private _VingButton m_btNum6 = null;
	private _VingButton m_btNum7 = null;
	private _VingButton m_btNum8 = null;
	private _VingButton m_btNum9 = null;
	private _VingButton m_btNum10 = null;
	private _VingButton m_btNum11 = null;
	private _VingButton m_btNum12 = null;
	/**
	 * Only setEnable(false) is applied to OK; its font colour is never set in this class.
	 */
	private _VingButton m_btNumOK = null;
	
	public _VingSettingNumKeyjpMap(Context con) {
		super(con);
		m_numKeyMapLayout = null;
		inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout params are lost; they are set to
        // MATCH_PARENT in both directions.
        m_numKeyMapLayout = (LinearLayout)inflater.inflate(R.layout.numkey_jp, null);
        m_numKeyMapLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must run before the findViewById calls below, since they search this view's children.
        addView(m_numKeyMapLayout);
		
		// These ids must exist in numkey_jp as _VingButton views. A missing id leaves its field
		// null, and InitButton then throws NullPointerException.
		m_btNum1 = (_VingButton)findViewById(R.id.btNum1);
		m_btNum2 = (_VingButton)findViewById(R.id.btNum2);
		m_btNum3 = (_VingButton)findViewById(R.id.btNum3);
		m_btNum4 = (_VingButton)findViewById(R.id.btNum4);
		m_btNum5 = (_VingButton)findViewById(R.id.btNum5);
		m_btNum6 = (_VingButton)findViewById(R.id.btNum6);
		m_btNum7 = (_VingButton)findViewById(R.id.btNum7);
		m_btNum8 = (_VingButton)findViewById(R.id.btNum8);
		m_btNum9 = (_VingButton)findViewById(R.id.btNum9);
		m_btNum10 = (_VingButton)findViewById(R.id.btNum10);
		m_btNum11 = (_VingButton)findViewById(R.id.btNum11);
		m_btNum12 = (_VingButton)findViewById(R.id.btNum12);
		m_btNumOK = (_VingButton)findViewById(R.id.btNumOk);
		// The arrow is an ImageButton, not a _VingButton, so it is handled with setImageResource
		// rather than setFontColor.
		m_btNumArrow = (ImageButton)findViewById(R.id.btNumArrow);
		
		InitButton();
	}
	
	/**
	 * index 14..22 maps to buttons 1..9, the same numbering the kr panel uses, and 39..41 maps to
	 * buttons 10..12. mode 1 gives the enabled font colour, and any other mode gives the
	 * disabled one. Any other index, including 13 and 23, changes nothing here.
	 */
	public void StudyIRSqeunce(int index, int mode)
	{
		// There is no default branch, so an unmapped index falls through silently and mode is
		// never checked.
		switch(index)
		{
		case 14:
			// Example: StudyIRSqeunce(18, 1) sets m_btNum5 to VING_ENABLE_FONT, while (18, 0) or
			// (18, 2) set VING_DISABLE_FONT, since only mode 1 counts as enabled.
			if(mode == 1) m_btNum1.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum1.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 15:
			if(mode == 1) m_btNum2.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum2.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 16:
			if(mode == 1) m_btNum3.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum3.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 17:
			if(mode == 1) m_btNum4.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum4.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 18:
			if(mode == 1) m_btNum5.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum5.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 19:
			if(mode == 1) m_btNum6.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum6.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 20:
			if(mode == 1) m_btNum7.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum7.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 21:
			if(mode == 1) m_btNum8.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum8.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 22:
			if(mode == 1) m_btNum9.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum9.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 39:
			if(mode == 1) m_btNum10.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum10.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 40:
			if(mode == 1) m_btNum11.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum11.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 41:
			if(mode == 1) m_btNum12.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNum12.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		}
	}

	/**
	 * Sets each of the twelve number buttons to VING_DISABLE_FONT and setEnable(false), gives the
	 * arrow its drawable and disables OK. It runs from the constructor after every field is
	 * assigned, and a later call also clears any colours set by StudyIRSqeunce.
	 */
	public void InitButton()
	{
		// The arrow has a single drawable here, with no _d variant like the one the kr minus key
		// has.
		m_btNumArrow.setImageResource(R.drawable.numkey_arrow);
		m_btNum1.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum1.setEnable(false);
		m_btNum2.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum2.setEnable(false);
		m_btNum3.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum3.setEnable(false);
		m_btNum4.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum4.setEnable(false);
		m_btNum5.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum5.setEnable(false);
		m_btNum6.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum6.setEnable(false);
		m_btNum7.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum7.setEnable(false);
		m_btNum8.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum8.setEnable(false);
		m_btNum9.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum9.setEnable(false);
		m_btNum10.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum10.setEnable(false);
		m_btNum11.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum11.setEnable(false);
		m_btNum12.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum12.setEnable(false);
		// OK is disabled but left on whatever font colour its layout gave it.
		m_btNumOK.setEnable(false);
	}
}
