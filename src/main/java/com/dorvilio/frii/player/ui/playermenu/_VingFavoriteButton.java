/*
 * One favorites row in the player menu. It inflates the favoritebutton layout, which holds a
 * channel button and a name button, and listens to both. A touch on either one turns the whole row
 * white with black text until release or cancel. A click passes the channel text to the
 * _VingPlayerFavoritesListener, which setListener must supply first. setActive(false) turns off
 * both the highlight and the click report.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;

public class _VingFavoriteButton extends LinearLayout implements View.OnTouchListener,View.OnClickListener{
	private _VingPlayerFavoritesListener m_listener;
	private int ReleaseTextColor=Color.WHITE;
	private boolean bActiveFlag=true;	
	private LinearLayout m_btLayout=null;
	private LayoutInflater m_inflater=null;
	
	private Button m_FavoriteName=null;
	private Button m_FavoriteCh=null;
	
	public _VingFavoriteButton(Context context) {
		super(context);
		m_inflater	= (LayoutInflater)context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added, so the FILL_PARENT params set next decide its
		// size in this layout.
		m_btLayout	= (LinearLayout)m_inflater.inflate(R.layout.favoritebutton, null);	
		m_btLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(m_btLayout);
		
		m_FavoriteName=(Button)findViewById(R.id.FavoriteName);
		m_FavoriteCh=(Button)findViewById(R.id.FavoriteCh);
		
		m_FavoriteCh.setOnTouchListener(this);
		m_FavoriteName.setOnTouchListener(this);
		m_FavoriteCh.setOnClickListener(this);
		m_FavoriteName.setOnClickListener(this);
	}
	//favorites 항목중의 하나를 활성화 상태로 바꾸는 method
	public void setActive(boolean flag){
		bActiveFlag	= flag;
	}
	//menu상표시되는 favorites항목을 설정한다.
	public void setText(String Ch,String Name){
		m_FavoriteCh.setText(Ch);
		m_FavoriteName.setText(Name);
	}
	//button click event처리
	public void onClick(View v) {
		if(bActiveFlag){
			// Reports the channel text, e.g. "7", whichever of the two buttons was clicked.
			m_listener.ClickButton(m_FavoriteCh.getText().toString());	
		}			
	}
	//button touch event처리
	public boolean onTouch(View v, MotionEvent event) {
		if(bActiveFlag){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				setBackgroundColor(Color.WHITE);
				m_FavoriteName.setTextColor(Color.BLACK);
				m_FavoriteCh.setTextColor(Color.BLACK);
			}else if(event.getAction()==MotionEvent.ACTION_UP || 
					event.getAction()==MotionEvent.ACTION_CANCEL){
				setBackgroundColor(0x00ffffff);
				m_FavoriteName.setTextColor(ReleaseTextColor);
				m_FavoriteCh.setTextColor(ReleaseTextColor);
			}			
		}		
		// Returning false keeps the buttons' own touch handling, which is what later fires
		// onClick.
		return false;
	}
	//listener설정
	public void setListener(_VingPlayerFavoritesListener listener) {
		m_listener	= listener;
	}

}
