/*
 * Video-mode menu of five image buttons over a translucent background; any button click forwards
 * that button's view id to changeMode.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;

public class _VingPlayerModeMenu extends LinearLayout implements View.OnClickListener {

	private LinearLayout VideoModeMenu = null;
	private LayoutInflater inflater = null;

	private _VingPlayerMenuListener m_listener = null;

	private ImageButton m_btNormal;
	private ImageButton m_btMovie;
	private ImageButton m_btSport;
	private ImageButton m_btGame;
	private ImageButton m_btUser;
	
	public _VingPlayerModeMenu(Context context) {
		super(context);
		setVisibility(View.INVISIBLE);
		// ARGB 0x40000000 is black at alpha 64 of 255, about a quarter opaque.
		setBackgroundColor(0x40000000);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		VideoModeMenu = (LinearLayout) inflater.inflate(R.layout.videomodemenu, null);

		VideoModeMenu.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		addView(VideoModeMenu);

		m_btNormal = (ImageButton) findViewById(R.id.videomode_normal);
		m_btNormal.setOnClickListener(this);
		
		m_btMovie = (ImageButton) findViewById(R.id.videomode_movie);
		m_btMovie.setOnClickListener(this);
		
		m_btSport = (ImageButton) findViewById(R.id.videomode_sport);
		m_btSport.setOnClickListener(this);
		
		m_btGame = (ImageButton) findViewById(R.id.videomode_game);
		m_btGame.setOnClickListener(this);
		
		m_btUser = (ImageButton) findViewById(R.id.videomode_user);
		m_btUser.setOnClickListener(this);
	}

	public void setListener(_VingPlayerMenuListener listener) {
		m_listener = listener;
	}

	/**
	 * Passes the raw resource id, so the listener must map each videomode_ id to a mode.
	 * setListener has to be called first, since m_listener is used without a check.
	 */
	@Override
	public void onClick(View v) {
		m_listener.changeMode(v.getId());
	}
}
