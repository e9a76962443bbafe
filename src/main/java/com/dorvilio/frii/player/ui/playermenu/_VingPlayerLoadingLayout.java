/*
 * A hidden-at-start progress view made of a bar image and a percentage label.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilio.frii.player.R;

public class _VingPlayerLoadingLayout extends LinearLayout {
	
	private LayoutInflater m_inflater = null;

	private LinearLayout m_LoadingLayout = null;

	private ImageView m_LoadingBar;
	private TextView m_LoadingPer;
	
	private int prev_per = 0;
	
	public _VingPlayerLoadingLayout(Context context) {
		super(context);

		setVisibility(View.INVISIBLE);

		m_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_LoadingLayout = (LinearLayout) m_inflater.inflate(
				R.layout.loding, null);

		m_LoadingLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		addView(m_LoadingLayout);
		
		m_LoadingBar = (ImageView) findViewById(R.id.loading_bar);

		m_LoadingPer = (TextView) findViewById(R.id.loading_per);
		
		setInit();
	}
	
	public void setInit() {
		prev_per = 0;
		
		// Resets the bar to its full width of 341 px and the label to 0.
		m_LoadingBar.setLayoutParams(new LinearLayout.LayoutParams(341, 15));
	
		m_LoadingPer.setText(String.format("%d", 0));
	}

	/**
	 * Shrinks the bar from 341 px toward 0 as per rises; per 50 gives 341 - 17050/100 = 341 - 170
	 * = 171 px. A value below the last accepted one is ignored until setInit resets prev_per to 0.
	 */
	public void setLoading(int per) {

		if(per>=prev_per) {

			int iWidth = 341-(per*341/100);
			
			m_LoadingBar.setLayoutParams(new LinearLayout.LayoutParams(iWidth, 15));
			m_LoadingBar.setScaleType(ImageView.ScaleType.FIT_XY);
			
			m_LoadingPer.setText(String.format("%d", per));
			
			prev_per = per;
		}
	}

}
