/*
 * Shows the Korean-layout number pad from numkey_kr: ten digit buttons, an OK button, and arrow
 * and minus image buttons. The constructor inflates and attaches the layout, looks up each view by
 * id, then calls InitButton to put everything in its starting disabled look. StudyIRSqeunce then
 * updates one key per call, changing the font colour for digit keys and swapping the drawable for
 * the minus key. Neither it nor any other method here calls setEnable(true).
 */
package com.dorvilio.frii.player.ui.settingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.ui._VingButton;

public class _VingSettingNumKeykrMap extends LinearLayout{
	private LinearLayout m_numKeyMapLayout;
	private LayoutInflater inflater = null; 
	
	private ImageButton m_btNumArrow = null;
	/**
	 * The state of this key is shown only by which drawable it carries, set in InitButton and in
	 * case 23.
	 */
	private ImageButton m_btNumMinus = null;
	private _VingButton m_btNum1 = null;
	private _VingButton m_btNum2 = null;
	private _VingButton m_btNum3 = null;
	private _VingButton m_btNum4 = null;
	private _VingButton m_btNum5 = null;
	private _VingButton m_btNum6 = null;
	private _VingButton m_btNum7 = null;
	private _VingButton m_btNum8 = null;
	private _VingButton m_btNum9 = null;
	private _VingButton m_btNum0 = null;
	private _VingButton m_btNumOK = null;
	
	public _VingSettingNumKeykrMap(Context con) {
		super(con);

		m_numKeyMapLayout = null;
		inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's XML layout params are lost; they are set to
		// MATCH_PARENT in both directions.
		m_numKeyMapLayout = (LinearLayout)inflater.inflate(R.layout.numkey_kr, null);
		m_numKeyMapLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Must come before the lookups below, which search only this view's children.
		addView(m_numKeyMapLayout);
		
		m_btNum1 = (_VingButton)findViewById(R.id.btNum1);
		m_btNum2 = (_VingButton)findViewById(R.id.btNum2);
		m_btNum3 = (_VingButton)findViewById(R.id.btNum3);
		m_btNum4 = (_VingButton)findViewById(R.id.btNum4);
		m_btNum5 = (_VingButton)findViewById(R.id.btNum5);
		m_btNum6 = (_VingButton)findViewById(R.id.btNum6);
		m_btNum7 = (_VingButton)findViewById(R.id.btNum7);
		m_btNum8 = (_VingButton)findViewById(R.id.btNum8);
		m_btNum9 = (_VingButton)findViewById(R.id.btNum9);
		// btNum0 exists only in this pad, while the jp pad has btNum10..btNum12 instead, so the
		// two classes need different layouts.
		m_btNum0 = (_VingButton)findViewById(R.id.btNum0);
		m_btNumOK = (_VingButton)findViewById(R.id.btNumOk);
		m_btNumArrow = (ImageButton)findViewById(R.id.btNumArrow);
		// A missing id in numkey_kr leaves its field null, and InitButton throws
		// NullPointerException on first use.
		m_btNumMinus = (ImageButton)findViewById(R.id.btNumMinus);
		
		InitButton();
	}
	

    /**
     * index 13 is digit 0, 14..22 are digits 1..9 with the same numbering as the jp panel, and 23
     * is the minus image. mode 1 gives the enabled font colour or the plain drawable. Any other
     * mode gives the disabled one or the _d drawable. Other indices are ignored.
     */
    public void StudyIRSqeunce(int index, int mode)
    {
            // There is no default case, so an index such as 24 or 39 is accepted and ignored.
            switch(index)
            {
            case 13:
            	// Example: StudyIRSqeunce(13, 1) gives digit 0 VING_ENABLE_FONT, and
            	// StudyIRSqeunce(13, 0) restores VING_DISABLE_FONT.
            	if(mode == 1)  m_btNum0.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
            	else m_btNum0.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
        		break;
            case 14:
            	if(mode == 1)  m_btNum1.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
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
            case 23:
            	// Example: (23, 1) shows numkey_minus and (23, 5) shows numkey_minus_d, since
            	// every mode other than 1 counts as disabled.
            	if(mode == 1) m_btNumMinus.setImageResource(R.drawable.numkey_minus);
        		else m_btNumMinus.setImageResource(R.drawable.numkey_minus_d);
        		break;
            }
    }


	/**
	 * Resets each digit 0..9 to VING_DISABLE_FONT with setEnable(false), puts minus on its _d
	 * drawable to match mode 0 of case 23, and disables OK. It runs at the end of the constructor
	 * and can be called again to undo StudyIRSqeunce changes.
	 */
	public void InitButton()
	{
		// The arrow keeps one drawable and has no index in StudyIRSqeunce.
		m_btNumArrow.setImageResource(R.drawable.numkey_arrow);
		m_btNumMinus.setImageResource(R.drawable.numkey_minus_d);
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
		// Digit 0 is reset last here but is index 13, the lowest index in StudyIRSqeunce.
		m_btNum0.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNum0.setEnable(false);
		// OK only gets setEnable(false); its font colour stays as the layout set it.
		m_btNumOK.setEnable(false);
	}
}
