/*
 * Builds a hidden panel of four picture sliders (sharpness, chroma, brightness, contrast) with a
 * title button and a reset button, and passes the values to a _VingPlayerMenuListener. Values go
 * out only when a drag is released or reset is tapped. Moving a bar from code through setSeekbar
 * reports nothing. setListener must be called before the user can touch the panel, because each
 * handler that reports uses m_listener without a null check.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.ui._VingButton;

//userset 畫面設定類
public class _VingPlayerModeUserSet extends LinearLayout implements
		SeekBar.OnSeekBarChangeListener {

	private LinearLayout m_UsersetLayout = null;
	private LayoutInflater inflater = null;
	private _VingPlayerMenuListener m_listener = null;
	private SeekBar screenShaprn = null;
	private SeekBar screenChroma = null;
	private SeekBar screenBrig = null;
	private SeekBar screenConst = null;

	private _VingButton m_titleButton;
	private _VingButton m_resetButton;


		
	//顯示类的制作
	public _VingPlayerModeUserSet(Context context) {
		super(context);

		// Starts hidden. No code here makes it visible, so the owner decides when it shows.
		this.setVisibility(View.INVISIBLE);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_UsersetLayout = (LinearLayout) inflater.inflate(
				R.layout.video_userset, null);
		m_UsersetLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(m_UsersetLayout);

		screenShaprn = (SeekBar) this.findViewById(R.id.ScreenShaprn);
		screenShaprn.setOnSeekBarChangeListener(this);

		screenChroma = (SeekBar) this.findViewById(R.id.ScreenChroma);
		screenChroma.setOnSeekBarChangeListener(this);

		screenBrig = (SeekBar) this.findViewById(R.id.ScreenBright);
		screenBrig.setOnSeekBarChangeListener(this);

		screenConst = (SeekBar) this.findViewById(R.id.ScreenContrast);
		screenConst.setOnSeekBarChangeListener(this);
		
		m_titleButton=(_VingButton)findViewById(R.id.usersetTitle);
		m_resetButton=(_VingButton)findViewById(R.id.usersetReset);
		// 0x00ffffff has zero alpha, so the button background is fully transparent.
		m_titleButton.setBackgroundColor(0x00ffffff);
		m_titleButton.setEnable(false);
		m_titleButton.setFontColor(Color.WHITE);
		m_titleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_listener.HideMenu(3);
				
			}
		});
		
		m_resetButton.setBackgroundColor(0x00ffffff);
		m_resetButton.setFontColor(Color.WHITE);
		m_resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting progress from code doesn't fire onStopTrackingTouch, so the defaults are
				// also pushed to the listener by hand. They go in setColor's order: brightness 38,
				// contrast 100, sharpness 64, chroma 72.
				screenBrig.setProgress(38);
				screenConst.setProgress(100);
				screenShaprn.setProgress(64);
				screenChroma.setProgress(72);
				m_listener.setColor(38, 100, 64, 72);
			}
		});

	}

	//回應事件
	public void setListener(_VingPlayerMenuListener listener) {
		m_listener = listener;

	}

	//設置SeekBar
	public void setSeekbar(int bright, int sharpn, int chroma, int contrast) {
		// The parameter order here (brightness, sharpness, chroma, contrast) differs from
		// setColor's. The listener is not told, since these changes never pass through
		// onStopTrackingTouch.
		screenShaprn.setProgress(sharpn);
		screenBrig.setProgress(bright);
		screenChroma.setProgress(chroma);
		screenConst.setProgress(contrast);
	}

	//使能有效性
	public void setEnable(boolean enable) {
		// Covers only the four bars. The title and reset buttons keep their own state.
		screenBrig.setEnabled(enable);
		screenChroma.setEnabled(enable);
		screenShaprn.setEnabled(enable);
		screenConst.setEnabled(enable);
	}
	//使SeekBar開始跟踪觸摸事件
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	//使SeekBar停止跟踪觸摸事件
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Color is sent once per release, not while dragging, in setColor's order brightness,
		// contrast, sharpness, chroma. Each call sends all four values, not only the bar that moved.
		m_listener.setColor(screenBrig.getProgress(),
				screenConst.getProgress(), screenShaprn.getProgress(),
				screenChroma.getProgress());
		Log.d("VingPlayer", "setColor" + screenShaprn.getProgress()); 
	}

	//eventHandler
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

}
