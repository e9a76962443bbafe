/*
 * Shows a hidden numeric keypad whose keys 1 to 12, plus a long press for 0, queue infrared codes
 * and echo their labels in a text line. Tapping OK sends the queued codes through a
 * _VingPlayerMenuListener. stNumValue and m_strNumber are kept in step, so the text is the labels
 * of the list's entries joined in order, which is how backspace knows how many characters to cut.
 * A key is kept only if the listener's isEnable accepts its IR code and the text is still under 10
 * characters. setListener must be called before any tap or initButton, which asks the listener
 * which keys to grey out.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stNumber;
import com.dorvilio.frii.player.ui._VingButton;
import com.dorvilio.frii.player.ui._VingTextView;

import java.util.ArrayList;

//numbersKey 日本類
public class _VingPlayerNumKeyJpMenu extends LinearLayout implements
		View.OnClickListener, View.OnLongClickListener {
	private LinearLayout NumKeyMenu = null;
	private LayoutInflater inflater = null;
	private _VingPlayerMenuListener m_listener = null;

	private _VingButton m_btRemote = null;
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
	private _VingButton m_btNum10_long = null;
	private _VingButton m_btNum11 = null;
	private _VingButton m_btNum12 = null;
	private _VingButton m_btNumOk=null;


	private _VingTextView m_NumText = null;
	private String m_strNumber = null;
	
	private ImageButton m_btNumArrow=null;
	
	private ImageButton m_MenuiTitle=null;
	
	/**
	 * Queued presses in tap order. Each entry pairs the label shown with the IR code that PutOk
	 * sends.
	 */
	ArrayList<_Ving_stNumber> stNumValue;
	public _VingPlayerNumKeyJpMenu(Context context) {
		super(context);

		this.setVisibility(View.INVISIBLE);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		NumKeyMenu = (LinearLayout) inflater
				.inflate(R.layout.numkey_jp, null);
		NumKeyMenu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(NumKeyMenu);

		
		m_MenuiTitle = (ImageButton) this.findViewById(R.id.menutitle);
		m_MenuiTitle.setOnClickListener(this);

		m_strNumber = "";
		m_NumText = (_VingTextView) this.findViewById(R.id.NumberText);
		m_NumText.setText(m_strNumber);
		
		stNumValue=new ArrayList<_Ving_stNumber>();

		m_btNum1 = (_VingButton) this.findViewById(R.id.btNum1);
		m_btNum1.setOnClickListener(this);
		m_btNum2 = (_VingButton) this.findViewById(R.id.btNum2);
		m_btNum2.setOnClickListener(this);
		m_btNum3 = (_VingButton) this.findViewById(R.id.btNum3);
		m_btNum3.setOnClickListener(this);
		m_btNum4 = (_VingButton) this.findViewById(R.id.btNum4);
		m_btNum4.setOnClickListener(this);
		m_btNum5 = (_VingButton) this.findViewById(R.id.btNum5);
		m_btNum5.setOnClickListener(this);
		m_btNum6 = (_VingButton) this.findViewById(R.id.btNum6);
		m_btNum6.setOnClickListener(this);
		m_btNum7 = (_VingButton) this.findViewById(R.id.btNum7);
		m_btNum7.setOnClickListener(this);
		m_btNum8 = (_VingButton) this.findViewById(R.id.btNum8);
		m_btNum8.setOnClickListener(this);
		m_btNum9 = (_VingButton) this.findViewById(R.id.btNum9);
		m_btNum9.setOnClickListener(this);
		m_btNumOk=(_VingButton)this.findViewById(R.id.btNumOk);
		m_btNumOk.setOnClickListener(this);
		m_btNumOk.setFontColor(Color.RED);
		
		m_btRemote = (_VingButton) this.findViewById(R.id.btNumRemote);
		m_btRemote.setOnClickListener(this);

		m_btNum10 = (_VingButton) this.findViewById(R.id.btNum10);
		m_btNum10.setOnClickListener(this);
		// This is the same view as m_btNum10 (same id), so that key has both a tap handler and a
		// long-press handler.
		m_btNum10_long = (_VingButton) this.findViewById(R.id.btNum10);
		m_btNum10_long.setOnLongClickListener(this);
		m_btNum11 = (_VingButton) this.findViewById(R.id.btNum11);
		m_btNum11.setOnClickListener(this);
		m_btNum12 = (_VingButton) this.findViewById(R.id.btNum12);
		m_btNum12.setOnClickListener(this);

		m_btNumArrow=(ImageButton)this.findViewById(R.id.btNumArrow);
		m_btNumArrow.setOnClickListener(this);
	}

//回應事件
	public void setListener(_VingPlayerMenuListener listener) {
		m_listener = listener;
	}

	@Override
	public void onClick(View v) {

		// Title, remote, OK and backspace return at once. Each digit case falls through to the
		// check below, with its new entry at the end of the list.
		switch (v.getId()) {
		case R.id.menutitle:
			m_listener.HideMenu(2);
			return;
		case R.id.btNumRemote:
			RemoveAllText();
			m_listener.changeMenu(_Ving_stCommand.VING_MENU_REMOTE);
			return;
		case R.id.btNum1:
			stNumValue.add(new _Ving_stNumber("1",_Ving_stCommand.VING_IR_NUM1));
			break;
		case R.id.btNum2:
			stNumValue.add(new _Ving_stNumber("2",_Ving_stCommand.VING_IR_NUM2));
			break;
		case R.id.btNum3:
			stNumValue.add(new _Ving_stNumber("3",_Ving_stCommand.VING_IR_NUM3));
			break;
		case R.id.btNum4:
			stNumValue.add(new _Ving_stNumber("4",_Ving_stCommand.VING_IR_NUM4));
			break;
		case R.id.btNum5:
			stNumValue.add(new _Ving_stNumber("5",_Ving_stCommand.VING_IR_NUM5));
			break;
		case R.id.btNum6:
			stNumValue.add(new _Ving_stNumber("6",_Ving_stCommand.VING_IR_NUM6));
			break;
		case R.id.btNum7:
			stNumValue.add(new _Ving_stNumber("7",_Ving_stCommand.VING_IR_NUM7));
			break;
		case R.id.btNum8:
			stNumValue.add(new _Ving_stNumber("8",_Ving_stCommand.VING_IR_NUM8));
			break;
		case R.id.btNum9:
			stNumValue.add(new _Ving_stNumber("9",_Ving_stCommand.VING_IR_NUM9));
			break;
		case R.id.btNumOk:
			PutOk();
			return;
		case R.id.btNum10:
			stNumValue.add(new _Ving_stNumber("10",_Ving_stCommand.VING_IR_NUM10));
			break;
		case R.id.btNum11:					
			stNumValue.add(new _Ving_stNumber("11",_Ving_stCommand.VING_IR_NUM11));
			break;
		case R.id.btNum12:
			stNumValue.add(new _Ving_stNumber("12",_Ving_stCommand.VING_IR_NUM12));
			break;		
		case R.id.btNumArrow:
			RemoveText();
			return;
		}
		// The entry is added first and then validated. If the listener reports its IR code
		// disabled, the entry is taken off again, so nothing is shown or sent for it.
		if(m_listener.isEnable(stNumValue.get(stNumValue.size()-1).getIRindex()))
		{
			AppandText(stNumValue.get(stNumValue.size()-1).getNumStr());
		}
		else
		{
			stNumValue.remove(stNumValue.size()-1); 
		}

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btNum10:
			// A long press on the 10 key enters the label "0" but queues the same IR code as "10".
			// Returning true consumes the press, so onClick doesn't also add "10".
			stNumValue.add(new _Ving_stNumber("0",_Ving_stCommand.VING_IR_NUM10));
			break;
		}
		if(m_listener.isEnable(stNumValue.get(stNumValue.size()-1).getIRindex()))
		{
			AppandText(stNumValue.get(stNumValue.size()-1).getNumStr());
		}
		else
		{
			stNumValue.remove(stNumValue.size()-1); 
		}
		return true;
	}
	public void  AppandText(String s)
	{
		// Length is checked before appending, so a two-character label can take the text to 11,
		// e.g. 9 characters plus "10". A press the full display can't show is dropped from the list.
		if(m_strNumber.length()<10)
		{
			m_strNumber += s;
			m_NumText.setText(m_strNumber);
		}
		else
			stNumValue.remove(stNumValue.size()-1);
	}
	private void RemoveText() {
		if (m_strNumber.length() > 0) {
			// Cuts as many characters as the last label has. For example, "1" then "12" gives
			// "112", and backspace leaves "1". The length check stands in for an empty list, which
			// holds while the text and the list stay in step.
			m_strNumber = m_strNumber.substring(0, m_strNumber.length()-stNumValue.get(stNumValue.size()-1).getNumStr().length());
			stNumValue.remove(stNumValue.size()-1);
			m_NumText.setText(m_strNumber);
		}
	}
	private void RemoveAllText() {
		m_strNumber ="";
		m_NumText.setText(m_strNumber);
		if (stNumValue.size()  > 0) {
			// Calling removeAll with the list itself as the argument empties it.
			stNumValue.removeAll(stNumValue);			
		}		
	}


	private void PutOk()
	{
		// Codes go out in tap order, with a 100 ms sleep after each one, including the last, on
		// the caller's thread. Called from onClick that is the UI thread, so three queued keys
		// block it for about 300 ms. An interrupt is swallowed and the loop goes on.
		for(int i=0;i<stNumValue.size();i++)
		{
			m_listener.putIR(stNumValue.get(i).getIRindex());
			Log.d("VingPlayer", "NumKey"+stNumValue.get(i).getNumStr());
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
			}
		}
		// The queue and text are cleared after sending, so a second OK with no new keys sends
		// nothing.
		RemoveAllText();
		
	}
	public void  initButton()
	{
		// Only greys out and disables keys the listener rejects. Nothing here re-enables a key, so
		// a key turned off stays off on later calls. OK, backspace, remote and the title are not
		// checked.
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM10))
		{
			m_btNum10.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum10.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM11))
		{
			m_btNum11.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum11.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM12))
		{
			m_btNum12.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum12.setEnable(false);		
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM1))
		{
			m_btNum1.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum1.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM2))
		{
			m_btNum2.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum2.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM3))
		{
			m_btNum3.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum3.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM4))
		{
			m_btNum4.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum4.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM5))
		{
			m_btNum5.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum5.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM6))
		{
			m_btNum6.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum6.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM7))
		{
			m_btNum7.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum7.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM8))
		{
			m_btNum8.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum8.setEnable(false);
		}
		if(!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM9))
		{
			m_btNum9.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum9.setEnable(false);
		}
	}
}
