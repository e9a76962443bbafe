/*
 * TextView that loads fonts/arial.ttf from the app assets in every constructor, so each instance
 * shows that font whether it is built in code or from XML.
 */
package com.dorvilio.frii.player.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class _VingTextView extends TextView {

	private Typeface m_font	= null;
	public _VingTextView(Context context) {
		super(context);
		setFont();
	}
	public _VingTextView(Context context, AttributeSet attrs){
		super(context,attrs);
		setFont();
		
	}
	
	public _VingTextView(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		setFont();
	}
	
	//TextView의 font를 arial로 설정
	private void setFont(){
		// Each instance creates its own Typeface from the asset.
		m_font	= Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf");
		setTypeface(m_font);
	}
	
}
