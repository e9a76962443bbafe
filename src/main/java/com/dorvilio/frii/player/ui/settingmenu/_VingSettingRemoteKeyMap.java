/*
 * Shows a remote-control key panel from remotemenu. Power, menu, guide, cancel and enter are
 * _VingButton text keys; channel, volume and four navigation arrows are image keys; there are also
 * number-key and extension-key buttons. The constructor inflates and attaches the layout, looks up
 * each view, then calls InitButton to show all keys in their disabled look. StudyIRSqeunce then
 * updates one key per call by index 0..12, using font colour for text keys and a plain or _d
 * drawable for image keys.
 */
package com.dorvilio.frii.player.ui.settingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.ui._VingButton;

public class _VingSettingRemoteKeyMap extends LinearLayout{
    
	private LinearLayout m_remoteKeyMapLayout = null;
	private LayoutInflater inflater = null; 
	private ImageButton m_btch_up = null;
	private ImageButton m_btch_down = null;
	private ImageButton m_btvol_up = null;
	private ImageButton m_btvol_down = null;
	private ImageButton m_btNavy_left = null;
	private ImageButton m_btNavy_right = null;
	private ImageButton m_btNavy_up = null;
	private ImageButton m_btNavy_down = null;
	
	/**
	 * The number-key and extension-key buttons have no StudyIRSqeunce index; InitButton only calls
	 * setEnable(false) on them.
	 */
	private _VingButton m_btNumkey = null;
	private _VingButton m_btExtKey = null;
	private _VingButton m_btNavy_Enter = null;
	private _VingButton m_btPower = null;
	private _VingButton m_btMenu =null;
	private _VingButton m_btGuide = null;
	private _VingButton m_btCancel = null;
	
	public _VingSettingRemoteKeyMap(Context con) {
		super(con);
		inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        // Inflated with no parent, so the root's XML layout params are lost; they are set to
        // MATCH_PARENT in both directions.
        m_remoteKeyMapLayout = (LinearLayout)inflater.inflate(R.layout.remotemenu, null);
        m_remoteKeyMapLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must precede the findViewById calls, which search this view's children.
        addView(m_remoteKeyMapLayout);
        
		m_btPower = (_VingButton)findViewById(R.id.btRemotePower);
		
		m_btMenu = (_VingButton)findViewById(R.id.btRemoteMenu);
		m_btGuide = (_VingButton)findViewById(R.id.btRemoteGuide);
		m_btCancel = (_VingButton)findViewById(R.id.btRemoteCancel);
		
		m_btch_up = (ImageButton)findViewById(R.id.btChUp);
		m_btch_down = (ImageButton)findViewById(R.id.btChDown);
		
		m_btvol_up = (ImageButton)findViewById(R.id.btVolUp);
		m_btvol_down = (ImageButton)findViewById(R.id.btVolDown);
		
		m_btNavy_Enter = (_VingButton)findViewById(R.id.btNavyEnter);
		m_btNavy_left = (ImageButton)findViewById(R.id.btNavyLeft);
		m_btNavy_right = (ImageButton)findViewById(R.id.btNavyRight);
		m_btNavy_up = (ImageButton)findViewById(R.id.btNavyUp);
		m_btNavy_down = (ImageButton)findViewById(R.id.btNavyDown);
		
		m_btNumkey = (_VingButton)findViewById(R.id.btRemoteNumkey);
		// Each id must be present in remotemenu with the cast type, or the cast throws
		// ClassCastException or InitButton hits a null field.
		m_btExtKey = (_VingButton)findViewById(R.id.btExt);
		
		InitButton();
	}
	
	/**
	 * index 0..3 are power, menu, guide and cancel; 4 and 5 are channel up and down; 6 and 7 are
	 * volume up and down; 8..11 are navigation up, down, left and right; and 12 is enter. Only
	 * mode 1 selects the enabled look, and any index outside 0..12 changes nothing. These indices
	 * end at 12, while the number pads start at 13.
	 */
	public void StudyIRSqeunce(int index, int mode)
	{
		switch(index)
		{
		case 0:
			if(mode == 1)  m_btPower.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btPower.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 1:
			if(mode == 1) m_btMenu.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btMenu.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 2:
			if(mode == 1) m_btGuide.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btGuide.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 3:
			if(mode == 1) m_btCancel.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btCancel.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		case 4:
			// Channel, volume and navigation up keys share the remote_up and remote_up_d
			// drawables, so for example (4, 1) and (6, 1) set the same image on different buttons.
			if(mode == 1) m_btch_up.setImageResource(R.drawable.remote_up);
			else m_btch_up.setImageResource(R.drawable.remote_up_d);
			break;
		case 5:
			if(mode == 1) m_btch_down.setImageResource(R.drawable.remote_down);
			else m_btch_down.setImageResource(R.drawable.remote_down_d);
			break;
		case 6:
			if(mode == 1) m_btvol_up.setImageResource(R.drawable.remote_up);
			else m_btvol_up.setImageResource(R.drawable.remote_up_d);
			break;
		case 7:
			if(mode == 1) m_btvol_down.setImageResource(R.drawable.remote_down);
			else m_btvol_down.setImageResource(R.drawable.remote_down_d);
			break;
		case 8:
			if(mode == 1) m_btNavy_up.setImageResource(R.drawable.remote_up);
			else m_btNavy_up.setImageResource(R.drawable.remote_up_d);
			break;
		case 9:
			if(mode == 1) m_btNavy_down.setImageResource(R.drawable.remote_down);
			else m_btNavy_down.setImageResource(R.drawable.remote_down_d);
			break;
		case 10:
			if(mode == 1) m_btNavy_left.setImageResource(R.drawable.remote_left);
			else m_btNavy_left.setImageResource(R.drawable.remote_left_d);
			break;
		case 11:
			if(mode == 1) m_btNavy_right.setImageResource(R.drawable.remote_right);
			else m_btNavy_right.setImageResource(R.drawable.remote_right_d);
			break;
		case 12:
			if(mode == 1) m_btNavy_Enter.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
			else m_btNavy_Enter.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			break;
		}
	}

	/**
	 * Puts every image key on its _d drawable and every text key on VING_DISABLE_FONT with
	 * setEnable(false), matching what StudyIRSqeunce gives for mode 0. It runs after all lookups
	 * in the constructor and resets any earlier StudyIRSqeunce changes.
	 */
	public void InitButton()
	{
		m_btch_up.setImageResource(R.drawable.remote_up_d);
		m_btch_down.setImageResource(R.drawable.remote_down_d);
		m_btvol_up.setImageResource(R.drawable.remote_up_d);
		m_btvol_down.setImageResource(R.drawable.remote_down_d);
		
		m_btNavy_left.setImageResource(R.drawable.remote_left_d);
		m_btNavy_right.setImageResource(R.drawable.remote_right_d);
		m_btNavy_up.setImageResource(R.drawable.remote_up_d);
		m_btNavy_down.setImageResource(R.drawable.remote_down_d);
		
		m_btNavy_Enter.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btNavy_Enter.setEnable(false);
		m_btPower.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btPower.setEnable(false);
		m_btMenu.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btMenu.setEnable(false);
		m_btGuide.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btGuide.setEnable(false);
		m_btCancel.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		m_btCancel.setEnable(false);
		// These two only get setEnable(false), with no font or drawable change.
		m_btNumkey.setEnable(false);
		m_btExtKey.setEnable(false);
	}
}
