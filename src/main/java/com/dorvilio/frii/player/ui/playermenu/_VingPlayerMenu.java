/*
 * Main player menu of five image buttons, each forwarding its click to the menu listener. Four
 * buttons request a menu switch or full screen. The favorites button requests its menu only until
 * FavoritesDisble has run.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;

public class _VingPlayerMenu extends LinearLayout
		implements View.OnClickListener {

	private LinearLayout MainMenu = null;
	private LayoutInflater inflater = null;

	private _VingPlayerMenuListener m_listener = null;

	/**
	 * Cleared by FavoritesDisble and never set back in this class.
	 */
	private boolean m_bFavorActive = true;
	
	private ImageButton m_btSize = null;
	private ImageButton m_btRemote = null;
	private ImageButton m_btNumKey = null;
	private ImageButton m_btVideMode = null;
	private ImageButton m_btFavor = null;

	public _VingPlayerMenu(Context context) {
		super(context);
		
		setVisibility(View.INVISIBLE);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		MainMenu = (LinearLayout) inflater.inflate(R.layout.mainmenu, null);

		MainMenu.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		addView(MainMenu);
		
		m_btRemote = (ImageButton) findViewById(R.id.btMainRemote);
		m_btRemote.setOnClickListener(this);
		
		m_btSize = (ImageButton) findViewById(R.id.btMainSize);
		m_btSize.setOnClickListener(this);
		
		m_btNumKey = (ImageButton) findViewById(R.id.btMainNumKey);
		m_btNumKey.setOnClickListener(this);
		
		m_btVideMode = (ImageButton) findViewById(R.id.btMainMode);
		m_btVideMode.setOnClickListener(this);
		
		m_btFavor = (ImageButton) findViewById(R.id.btMainFavor);
		m_btFavor.setOnClickListener(this);
	}

	/**
	 * Drops the listener, layout and button references and detaches the click handlers. Because
	 * the button fields become null, no further clicks or FavoritesDisble calls should reach this
	 * object afterwards.
	 */
	public void destory() {
		inflater = null;
		m_listener = null;
		MainMenu = null;
	
		m_btRemote.removeCallbacks(null);
		m_btRemote.setOnClickListener(null);
		m_btRemote = null;
		
		m_btSize.removeCallbacks(null);
		m_btSize.setOnClickListener(null);
		m_btSize = null;
		
		m_btNumKey.removeCallbacks(null);
		m_btNumKey.setOnClickListener(null);
		m_btNumKey = null;
		
		m_btVideMode.removeCallbacks(null);
		m_btVideMode.setOnClickListener(null);
		m_btVideMode = null;
		
		m_btFavor.removeCallbacks(null);
		m_btFavor.setOnClickListener(null);
		m_btFavor = null;
	}
	
	/**
	 * Calls the listener without a null check, so setListener must come before any click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btMainRemote :
				m_listener.changeMenu(_Ving_stCommand.VING_MENU_REMOTE);
				break;
			case R.id.btMainNumKey:
				m_listener.changeMenu(_Ving_stCommand.VING_MENU_NUMKEY);
				break;
			case R.id.btMainSize:
				m_listener.onFullScreen(0);
				break;
			case R.id.btMainMode:
				m_listener.changeMenu(_Ving_stCommand.VING_MENU_SCREEN);
				break;
			case R.id.btMainFavor:
				if(m_bFavorActive)
					m_listener.changeMenu(_Ving_stCommand.VING_MENU_FAVORITES);
				break;
		}
	}

	/**
	 * Shows the disabled favorites drawable and makes later favorites clicks do nothing.
	 */
	public void FavoritesDisble() {
		m_btFavor.setImageResource(R.drawable.main_favor_d);
		m_bFavorActive = false;
	}
	
	public void setListener(_VingPlayerMenuListener listener) {
		m_listener = listener;
	}
}
