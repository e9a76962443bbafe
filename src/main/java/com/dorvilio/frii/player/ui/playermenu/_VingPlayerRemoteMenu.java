/*
 * Shows a remote-control panel that turns button presses into IR commands sent through the
 * listener. The panel starts invisible and inflates the remotemenu layout into itself, and every
 * button routes to onClick. onClick maps the button id to a command and calls putIR only when the
 * listener reports that command as enabled. The number-key and ext buttons ask the listener to
 * change menus instead, and the title asks it to hide the menu. setListener must be called before
 * any click or initButton, since both call m_listener without a null check, and destory detaches
 * the click listeners and drops the button references.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.ui._VingButton;

public class _VingPlayerRemoteMenu extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Root of the inflated remotemenu layout and the only child of this view.
	 */
	private LinearLayout RemoteMenu = null;
	private LayoutInflater inflater = null;

	private ImageButton m_btch_up = null;
	private ImageButton m_btch_down = null;
	private ImageButton m_btvol_up = null;
	private ImageButton m_btvol_down = null;

	private ImageButton m_btNavy_left = null;
	private ImageButton m_btNavy_right = null;
	private ImageButton m_btNavy_up = null;
	private ImageButton m_btNavy_down = null;
	private _VingButton m_btNavy_Enter = null;

	private _VingButton m_btNumKey = null;
	private _VingButton m_btPower = null;
	private _VingButton m_btMenu = null;
	private _VingButton m_btGuide = null;
	private _VingButton m_btCancel = null;
	private _VingButton m_btExt = null;

	private ImageButton m_MenuiTitle = null;

	/**
	 * Target of every IR, menu-change and hide request made by this panel; it stays null until
	 * setListener is called.
	 */
	private _VingPlayerMenuListener m_listener = null;

	public _VingPlayerRemoteMenu(Context context) {
		super(context);

		// Starts invisible, and nothing in this class makes it visible.
		this.setVisibility(View.INVISIBLE);

		// Layout inflater setup
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null root means the XML root's layout params are not applied, so MATCH_PARENT params
		// are set explicitly.
		RemoteMenu = (LinearLayout) inflater.inflate(R.layout.remotemenu, null);
		RemoteMenu.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(RemoteMenu);

		// The numkey layout uses the same menutitle id, and each panel looks it up only in its own
		// tree, so the two panels do not clash.
		m_MenuiTitle = (ImageButton) findViewById(R.id.menutitle);
		m_MenuiTitle.setOnClickListener(this);

		m_btNumKey = (_VingButton) findViewById(R.id.btRemoteNumkey);
		m_btNumKey.setOnClickListener(this);

		m_btPower = (_VingButton) findViewById(R.id.btRemotePower);
		m_btPower.setOnClickListener(this);
		m_btMenu = (_VingButton) findViewById(R.id.btRemoteMenu);
		m_btMenu.setOnClickListener(this);
		m_btGuide = (_VingButton) findViewById(R.id.btRemoteGuide);
		m_btGuide.setOnClickListener(this);
		m_btCancel = (_VingButton) findViewById(R.id.btRemoteCancel);
		m_btCancel.setOnClickListener(this);

		m_btch_up = (ImageButton) findViewById(R.id.btChUp);
		m_btch_up.setOnClickListener(this);
		m_btch_down = (ImageButton) findViewById(R.id.btChDown);
		m_btch_down.setOnClickListener(this);
		m_btvol_up = (ImageButton) findViewById(R.id.btVolUp);
		m_btvol_up.setOnClickListener(this);
		m_btvol_down = (ImageButton) findViewById(R.id.btVolDown);
		m_btvol_down.setOnClickListener(this);

		m_btNavy_Enter = (_VingButton) findViewById(R.id.btNavyEnter);
		m_btNavy_Enter.setOnClickListener(this);
		m_btNavy_left = (ImageButton) findViewById(R.id.btNavyLeft);
		m_btNavy_left.setOnClickListener(this);
		m_btNavy_right = (ImageButton) findViewById(R.id.btNavyRight);
		m_btNavy_right.setOnClickListener(this);
		m_btNavy_up = (ImageButton) findViewById(R.id.btNavyUp);
		m_btNavy_up.setOnClickListener(this);
		m_btNavy_down = (ImageButton) findViewById(R.id.btNavyDown);
		m_btNavy_down.setOnClickListener(this);

		m_btExt = (_VingButton) findViewById(R.id.btExt);
		m_btExt.setOnClickListener(this);
	}

	/**
	 * Must be the last call: afterwards every button field is null, so initButton can no longer
	 * run.
	 */
	public void destory() {
		inflater = null;
		m_listener = null;
		RemoteMenu = null;
		m_MenuiTitle.removeCallbacks(null);
		m_MenuiTitle.setOnClickListener(null);
		m_MenuiTitle = null;

		m_btNumKey.removeCallbacks(null);
		m_btNumKey.setOnClickListener(null);
		m_btNumKey = null;

		m_btPower.removeCallbacks(null);
		m_btPower.setOnClickListener(null);
		m_btPower = null;
		m_btMenu.removeCallbacks(null);
		m_btMenu.setOnClickListener(null);
		m_btMenu = null;
		m_btGuide.removeCallbacks(null);
		m_btGuide.setOnClickListener(null);
		m_btGuide = null;
		m_btCancel.removeCallbacks(null);
		m_btCancel.setOnClickListener(null);
		m_btCancel = null;

		m_btch_up.removeCallbacks(null);
		m_btch_up.setOnClickListener(null);
		m_btch_up = null;
		m_btch_down.removeCallbacks(null);
		m_btch_down.setOnClickListener(null);
		m_btch_down = null;

		m_btvol_up.removeCallbacks(null);
		m_btvol_up.setOnClickListener(null);
		m_btvol_up = null;

		m_btvol_down.removeCallbacks(null);
		m_btvol_down.setOnClickListener(null);
		m_btvol_down = null;

		m_btNavy_Enter.removeCallbacks(null);
		m_btNavy_Enter.setOnClickListener(null);
		m_btNavy_Enter = null;

		m_btNavy_left.removeCallbacks(null);
		m_btNavy_left.setOnClickListener(null);
		m_btNavy_left = null;

		m_btNavy_right.removeCallbacks(null);
		m_btNavy_right.setOnClickListener(null);
		m_btNavy_right = null;

		m_btNavy_up.removeCallbacks(null);
		m_btNavy_up.setOnClickListener(null);
		m_btNavy_up = null;

		m_btNavy_down.removeCallbacks(null);
		m_btNavy_down.setOnClickListener(null);
		m_btNavy_down = null;

		m_btExt.removeCallbacks(null);
		m_btExt.setOnClickListener(null);
		m_btExt = null;
	}

	public void setListener(_VingPlayerMenuListener listener) {
		m_listener = listener;
	}

	@Override
	public void onClick(View v) {

		// Stays -1 for the title and for unknown ids, so the check after the switch sends nothing
		// for them.
		int id = -1;

		switch (v.getId()) {

		case R.id.menutitle:
			// Passes 0 here, where the number-key menu's title passes 1.
			m_listener.HideMenu(0);
			break;

		case R.id.btRemoteMenu:
			id = _Ving_stCommand.VING_IR_MENU;
			break;

		case R.id.btRemotePower:
			id = _Ving_stCommand.VING_IR_POWER;
			break;

		case R.id.btRemoteGuide:
			id = _Ving_stCommand.VING_IR_GUIDE;
			break;

		case R.id.btRemoteCancel:
			id = _Ving_stCommand.VING_IR_CANCEL;
			break;

		case R.id.btChUp:
			id = _Ving_stCommand.VING_IR_CHUP;
			break;

		case R.id.btChDown:
			id = _Ving_stCommand.VING_IR_CHDOWN;
			break;

		case R.id.btVolUp:
			id = _Ving_stCommand.VING_IR_VOLUP;
			break;

		case R.id.btVolDown:
			id = _Ving_stCommand.VING_IR_VOLDOWN;
			break;

		case R.id.btNavyUp:
			id = _Ving_stCommand.VING_IR_NAVYUP;
			break;

		case R.id.btNavyDown:
			id = _Ving_stCommand.VING_IR_NAVYDOWN;
			break;

		case R.id.btNavyLeft:
			id = _Ving_stCommand.VING_IR_NAVYLEFT;
			break;

		case R.id.btNavyRight:
			id = _Ving_stCommand.VING_IR_NAVYRIGHT;
			break;

		case R.id.btNavyEnter:
			id = _Ving_stCommand.VING_IR_NAVYENTER;
			break;

		// Menu changes return early, so no IR command is sent for these two buttons.
		case R.id.btRemoteNumkey:
			m_listener.changeMenu(_Ving_stCommand.VING_MENU_NUMKEY);
			return;

		case R.id.btExt:
			m_listener.changeMenu(_Ving_stCommand.VING_MENU_EXTEND);
			return;

		default:
			break;
		}

		// A press sends its command only if the listener still reports it as enabled. For example,
		// if VING_IR_VOLUP is disabled, pressing volume up does nothing.
		if (id >= 0) {
			if (m_listener.isEnable(id))
				m_listener.putIR(id);
		}
	}

	/**
	 * Image buttons only switch to a disabled drawable and keep their click listener, while text
	 * buttons also get setEnable(false); in both cases onClick's isEnable check drops a disabled
	 * press. Nothing here enables a button again.
	 */
	public void initButton() {

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_CHUP)) {
			m_btch_up.setImageResource(R.drawable.remote_up_d);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_CHDOWN)) {
			m_btch_down.setImageResource(R.drawable.remote_down_d);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_VOLUP)) {
			m_btvol_up.setImageResource(R.drawable.remote_up_d);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_VOLDOWN)) {
			m_btvol_down.setImageResource(R.drawable.remote_down_d);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_POWER)) {
			m_btPower.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btPower.setEnable(false);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_MENU)) {
			m_btMenu.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btMenu.setEnable(false);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_GUIDE)) {
			m_btGuide.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btGuide.setEnable(false);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_CANCEL)) {
			m_btCancel.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btCancel.setEnable(false);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NAVYENTER)) {
			m_btNavy_Enter.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNavy_Enter.setEnable(false);
		}

		// The navigation arrows reuse the same up and down disabled drawables as the channel and
		// volume buttons.
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NAVYUP)) {
			m_btNavy_up.setImageResource(R.drawable.remote_up_d);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NAVYDOWN)) {
			m_btNavy_down.setImageResource(R.drawable.remote_down_d);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NAVYRIGHT)) {
			m_btNavy_right.setImageResource(R.drawable.remote_right_d);
		}

		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NAVYLEFT)) {
			m_btNavy_left.setImageResource(R.drawable.remote_left_d);
		}
	}

}
