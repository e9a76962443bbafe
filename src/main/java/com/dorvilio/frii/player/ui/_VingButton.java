/*
 * Button that draws its text in the bundled arial font and is its own touch listener. While
 * enabled, a press turns it white with black text. A release, a cancel or an event while not
 * pressed restores the background resource set through setBackground (or a transparent background)
 * and the release text color.
 */
package com.dorvilio.frii.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class _VingButton extends Button implements View.OnTouchListener{
	private Typeface m_font;
	/**
	 * Text color restored after a press; setFontColor changes it.
	 */
	private int ReleaseTextColor=Color.WHITE;
	private int iBgResouce=0;
	/**
	 * Gates only the touch highlight; clicks still reach any click listener when false.
	 */
	private boolean bActiveFlag=true;
	private boolean bBackgroundFlag=false;
	public _VingButton(Context context) {
		super(context);
		setFont();
	}
	public _VingButton(Context context, AttributeSet attrs){
		super(context,attrs);
		setFont();
		
	}
	
	public _VingButton(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		setFont();
	}
	
	//font를 arial로 설정
	private void setFont(){
		m_font	= Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf");
		setTypeface(m_font);
		// Registering itself here is what makes onTouch run for every instance.
		setOnTouchListener(this);
	}
	//font color 설정
	public void setFontColor(int mReleaseTextColor){
		ReleaseTextColor	= mReleaseTextColor;
		setTextColor(ReleaseTextColor);
	}
	//button사용 가능하게 하기
	public void setEnable(boolean flag){
		bActiveFlag	= flag;
	}
	//button 현재 사용 가능한 상태임을 반환
	public boolean getEnable(){
		return bActiveFlag;
	}		
	//button에 background넣기
	public void setBackground(int bgresouce){
		iBgResouce	= bgresouce;
		bBackgroundFlag	= true;
		setBackgroundResource(iBgResouce);
	}
	//button touch event실현
	public boolean onTouch(View v, MotionEvent event) {
		if(bActiveFlag){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				setBackgroundColor(Color.WHITE);
				setTextColor(Color.BLACK);					
			}else if(event.getAction()==MotionEvent.ACTION_UP || 
					event.getAction()==MotionEvent.ACTION_CANCEL 
					|| isPressed()==false){
				if(bBackgroundFlag)
					setBackgroundResource(iBgResouce);
				else
					setBackgroundColor(0x00ffffff);
				setTextColor(ReleaseTextColor);
			}			
		}			
		// Returning false lets the Button's own handling run, so the pressed state and click
		// listeners still work.
		return false;
	}
		

}
