/*
 * Editable favorites row that inflates favoriteeditlist, with a channel field, a name field and an
 * image used as a checkbox. Callers fill and read the fields through setEdit, getEditCh,
 * getEditName and DelEdit. The row starts inactive, so the checkbox toggles on click only after
 * setActive(true); each toggle then calls the listener's setButton. Pressing Enter in either field
 * hides the soft keyboard.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;

public class _VingFavoriteEdit extends LinearLayout implements View.OnKeyListener,View.OnClickListener{
	
	private _VingPlayerFavoritesListener m_listener;
	/**
	 * Starts false, so the checkbox ignores clicks until setActive(true).
	 */
	private boolean bActiveFlag=false;
	/**
	 * Checkbox state; setCheck keeps the image in step with it.
	 */
	private boolean bCheckFalg=false;
	private LinearLayout m_EditLayout=null;
	private LayoutInflater m_inflater=null;
	
	private EditText m_editCh=null;
	private EditText m_editName=null;
	private ImageButton m_chkbox=null;
	
	public _VingFavoriteEdit(Context context) {
		super(context);
		m_inflater	= (LayoutInflater)context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_EditLayout	= (LinearLayout)m_inflater.inflate(R.layout.favoriteeditlist, null);
		m_EditLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(m_EditLayout);		
		m_editCh=(EditText) findViewById(R.id.strCh);
		m_editCh.setOnKeyListener(this);
		m_editName=(EditText) findViewById(R.id.strName);
		m_editName.setOnKeyListener(this);
		m_chkbox=(ImageButton) findViewById(R.id.checkBox);
		m_chkbox.setOnClickListener(this);
	}
	//현재 입력된 edit상의 program이름를 반환
	public String getEditName(){
		return m_editName.getText().toString();
	}
	//현재 입력된 edit상의 program번호를 반환
	public String getEditCh(){
		return m_editCh.getText().toString();
	}
	//edit에 program번호와 program이름을 설정
	public void setEdit(String ch,String name){
		m_editCh.setText(ch);
		m_editName.setText(name);
	}
	//edit에 program번호와 program이름을 삭제
	public void DelEdit(){
		m_editName.setText("");
		m_editCh.setText("");
	}
	//edit에 checkbox에 관한 event처리
	public void onClick(View v) {
		if(bActiveFlag){
			if(bCheckFalg){
				bCheckFalg	= false;
			}else{
				bCheckFalg	= true;
			}
			setCheck(bCheckFalg);
			// The listener is optional here; without one the toggle still happens.
			if(m_listener!=null)
				m_listener.setButton();
		}			
	}
	//edit이 활성상태로 되는것이 넢지를 설정  request: flag= activate yes? no.
	public void setActive(boolean flag){
		bActiveFlag	= flag;
	}
	//checkbox상태를 flag의 상태로 해준다.
	public void setCheck(boolean flag){
		// Sets the state and image without calling the listener, unlike a click.
		bCheckFalg	= flag;
		if(flag)
			m_chkbox.setImageResource(R.drawable.ving_checkbox_check);
		else
			m_chkbox.setImageResource(R.drawable.ving_checkbox_uncheck);
	}
	//현재 checkbox의 상태를 반환
	public boolean getCheck(){
		return bCheckFalg;
	}
	//listener설정
	public void setEdintListener(_VingPlayerFavoritesListener listener){
		m_listener	= listener;
	}
	//enter 입력시 soft keyboard를 hide으로 처리 
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_ENTER){
			InputMethodManager imm	= (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Both fields share one window, so the channel field's token also works when Enter
			// comes from the name field.
			imm.hideSoftInputFromWindow(m_editCh.getWindowToken(), 0);
		}
		// Returning false leaves the key to the EditText's normal handling.
		return false;
	}

}
