/*
 * Shows a numeric keypad that builds a key sequence and sends it as IR commands through the
 * listener when OK is pressed. The panel starts invisible and inflates the numkey_kr layout into
 * itself. Each digit or minus press is added to stNumValue and appended to the displayed string,
 * but only if the listener reports that key's IR index as enabled and the display holds fewer than
 * 12 characters. The arrow key removes the last key, OK sends all pending keys and clears them,
 * and the remote key clears them and asks the listener to switch menus. setListener must be called
 * before any click or initButton, because both use m_listener without a null check.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stNumber;
import com.dorvilio.frii.player.ui._VingButton;
import com.dorvilio.frii.player.ui._VingTextView;

import java.util.ArrayList;

public class _VingPlayerNumKeyKrMenu extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Root of the inflated numkey_kr layout and the only child added to this view; destory drops
	 * only the reference and does not remove the view.
	 */
	private LinearLayout NumKeyMenu = null;
	private LayoutInflater inflater = null;

	/**
	 * Receives HideMenu, changeMenu and putIR calls and answers isEnable queries; it stays null
	 * until setListener is called.
	 */
	private _VingPlayerMenuListener m_listener = null;

	// Number key buttons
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
	private _VingButton m_btNum0 = null;
	private _VingButton m_btNumOk = null;

	// Display text
	private _VingTextView m_NumText = null;
	/**
	 * Text shown in m_NumText, with one character per entry of stNumValue, because every key added
	 * in onClick carries a one-character string.
	 */
	private String m_strNumber = null;
	/**
	 * Pending key presses in press order; PutOk sends their IR indexes in this order, and
	 * RemoveText removes the newest entry at the same time as the last character of m_strNumber.
	 */
	private ArrayList<_Ving_stNumber> stNumValue = null;

	private ImageButton m_btNumArrow = null;
	private ImageButton m_btNumMinus = null;

	private ImageButton m_MenuiTitle = null;

	public _VingPlayerNumKeyKrMenu(Context context) {
		super(context);

		// Starts invisible, and nothing in this class makes it visible.
		this.setVisibility(View.INVISIBLE);

		// Layout inflater setup
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Numkey menu layout setup
		NumKeyMenu = (LinearLayout) inflater.inflate(R.layout.numkey_kr, null);
		NumKeyMenu.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(NumKeyMenu);

		// findViewById searches this view's own children, so every lookup from here on works only
		// after the addView above.
		m_MenuiTitle = (ImageButton) findViewById(R.id.menutitle);
		m_MenuiTitle.setOnClickListener(this);

		// Display text view setup
		m_strNumber = "";
		m_NumText = (_VingTextView) findViewById(R.id.NumberTextKr);
		m_NumText.setText(m_strNumber);
		stNumValue = new ArrayList<_Ving_stNumber>();

		// Number key buttons setup
		m_btNum0 = (_VingButton) findViewById(R.id.btNum0);
		m_btNum0.setOnClickListener(this);

		m_btNum1 = (_VingButton) findViewById(R.id.btNum1);
		m_btNum1.setOnClickListener(this);
		m_btNum2 = (_VingButton) findViewById(R.id.btNum2);
		m_btNum2.setOnClickListener(this);
		m_btNum3 = (_VingButton) findViewById(R.id.btNum3);
		m_btNum3.setOnClickListener(this);
		m_btNum4 = (_VingButton) findViewById(R.id.btNum4);
		m_btNum4.setOnClickListener(this);
		m_btNum5 = (_VingButton) findViewById(R.id.btNum5);
		m_btNum5.setOnClickListener(this);
		m_btNum6 = (_VingButton) findViewById(R.id.btNum6);
		m_btNum6.setOnClickListener(this);
		m_btNum7 = (_VingButton) findViewById(R.id.btNum7);
		m_btNum7.setOnClickListener(this);
		m_btNum8 = (_VingButton) findViewById(R.id.btNum8);
		m_btNum8.setOnClickListener(this);
		m_btNum9 = (_VingButton) findViewById(R.id.btNum9);
		m_btNum9.setOnClickListener(this);

		m_btNumOk = (_VingButton) findViewById(R.id.btNumOk);
		m_btNumOk.setOnClickListener(this);
		m_btNumOk.setFontColor(Color.RED);

		m_btRemote = (_VingButton) findViewById(R.id.btNumRemote);
		m_btRemote.setOnClickListener(this);

		m_btNumArrow = (ImageButton) findViewById(R.id.btNumArrow);
		m_btNumArrow.setOnClickListener(this);

		m_btNumMinus = (ImageButton) findViewById(R.id.btNumMinus);
		m_btNumMinus.setOnClickListener(this);

	}

	public void destory() {
		inflater = null;

		m_listener = null;
		NumKeyMenu = null;

		m_MenuiTitle.removeCallbacks(null);
		m_MenuiTitle.setOnClickListener(null);
		m_MenuiTitle = null;

		m_btNum0.removeCallbacks(null);
		m_btNum0.setOnClickListener(null);
		m_btNum0 = null;

		m_btNum1.removeCallbacks(null);
		m_btNum1.setOnClickListener(null);
		m_btNum1 = null;
		m_btNum2.removeCallbacks(null);
		m_btNum2.setOnClickListener(null);
		m_btNum2 = null;
		m_btNum3.removeCallbacks(null);
		m_btNum3.setOnClickListener(null);
		m_btNum3 = null;
		m_btNum4.removeCallbacks(null);
		m_btNum4.setOnClickListener(null);
		m_btNum4 = null;
		m_btNum5.removeCallbacks(null);
		m_btNum5.setOnClickListener(null);
		m_btNum5 = null;
		m_btNum6.removeCallbacks(null);
		m_btNum6.setOnClickListener(null);
		m_btNum6 = null;
		m_btNum7.removeCallbacks(null);
		m_btNum7.setOnClickListener(null);
		m_btNum7 = null;
		m_btNum8.removeCallbacks(null);
		m_btNum8.setOnClickListener(null);
		m_btNum8 = null;
		m_btNum9.removeCallbacks(null);
		m_btNum9.setOnClickListener(null);
		m_btNum9 = null;

		m_btNumOk.removeCallbacks(null);
		m_btNumOk.setOnClickListener(null);
		m_btNumOk = null;

		m_btRemote.removeCallbacks(null);
		m_btRemote.setOnClickListener(null);
		m_btRemote = null;

		m_btNumArrow.removeCallbacks(null);
		m_btNumArrow.setOnClickListener(null);
		m_btNumArrow = null;

		m_btNumMinus.removeCallbacks(null);
		m_btNumMinus.setOnClickListener(null);
		m_btNumMinus = null;
	}

	public void setListener(_VingPlayerMenuListener listener) {
		m_listener = listener;
	}

	/**
	 * Control keys return straight away, while digit and minus keys only add an entry and then
	 * fall through to the shared enable check below the switch.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.menutitle:
			// Passes 1 here, where the remote menu's title passes 0.
			m_listener.HideMenu(1);
			return;

		case R.id.btNumRemote:
			// Pending keys are discarded, not sent, when switching to the remote menu.
			RemoveAllText();
			m_listener.changeMenu(_Ving_stCommand.VING_MENU_REMOTE);
			return;

		case R.id.btNumArrow:
			RemoveText();
			return;

		case R.id.btNumOk:
			PutOk();
			return;
		// Number key processing
		case R.id.btNum1:
			stNumValue.add(new _Ving_stNumber("1", _Ving_stCommand.VING_IR_NUM1));
			break;
		case R.id.btNum2:
			stNumValue.add(new _Ving_stNumber("2", _Ving_stCommand.VING_IR_NUM2));
			break;
		case R.id.btNum3:
			stNumValue.add(new _Ving_stNumber("3", _Ving_stCommand.VING_IR_NUM3));
			break;
		case R.id.btNum4:
			stNumValue.add(new _Ving_stNumber("4", _Ving_stCommand.VING_IR_NUM4));
			break;
		case R.id.btNum5:
			stNumValue.add(new _Ving_stNumber("5", _Ving_stCommand.VING_IR_NUM5));
			break;
		case R.id.btNum6:
			stNumValue.add(new _Ving_stNumber("6", _Ving_stCommand.VING_IR_NUM6));
			break;
		case R.id.btNum7:
			stNumValue.add(new _Ving_stNumber("7", _Ving_stCommand.VING_IR_NUM7));
			break;
		case R.id.btNum8:
			stNumValue.add(new _Ving_stNumber("8", _Ving_stCommand.VING_IR_NUM8));
			break;
		case R.id.btNum9:
			stNumValue.add(new _Ving_stNumber("9", _Ving_stCommand.VING_IR_NUM9));
			break;
		case R.id.btNum0:
			stNumValue.add(new _Ving_stNumber("0", _Ving_stCommand.VING_IR_NUM0));
			break;
		case R.id.btNumMinus:
			stNumValue.add(new _Ving_stNumber("-", _Ving_stCommand.VING_IR_NUMMINUS));
			break;
		default:
			break;
		}

		// Checks the entry just added; a key the listener reports as disabled is removed again, so
		// the list and the display stay in step. For example, with NUM5 disabled, pressing 5 adds
		// an entry and then removes it, and the display does not change.
		if (m_listener.isEnable(stNumValue.get(stNumValue.size() - 1)
				.getIRindex())) {
			AppandText(stNumValue.get(stNumValue.size() - 1).getNumStr());
		} else {
			stNumValue.remove(stNumValue.size() - 1);
		}
	}

	/**
	 * Runs only right after onClick has added an entry, so removing the last entry in the else
	 * branch undoes exactly that press.
	 */
	private void AppandText(String strNum) {
		// For example, a display already holding 12 characters takes no further digit, and the
		// press is dropped from the queue.
		if (m_strNumber.length() < 12) {
			m_strNumber = m_strNumber + strNum;
			m_NumText.setText(m_strNumber);
		} else {
			stNumValue.remove(stNumValue.size() - 1);
		}
	}

	/**
	 * Removes the last character and the last entry together; on an empty display it does nothing,
	 * and the one-to-one match keeps it from removing from an empty list.
	 */
	private void RemoveText() {
		if (m_strNumber.length() > 0) {
			m_strNumber = m_strNumber.substring(0, m_strNumber.length() - 1);
			stNumValue.remove(stNumValue.size() - 1);
			m_NumText.setText(m_strNumber);
		}
	}

	private void RemoveAllText() {
		m_strNumber = "";
		m_NumText.setText(m_strNumber);
		if (stNumValue.size() > 0) {
			// removeAll with the list itself as its argument empties the list.
			stNumValue.removeAll(stNumValue);
		}
	}

	/**
	 * Sends every pending IR index in press order, pausing 10 ms on the calling thread after each
	 * send, then clears the display and the list. For example, pressing 1, 2, arrow, 3 leaves [1,
	 * 3] showing "13", and OK sends NUM1, waits, sends NUM3, waits, then empties both.
	 */
	private void PutOk() {
		Log.d("VingPlayer", "PutOk");
		for (int i = 0; i < stNumValue.size(); i++) {
			m_listener.putIR(stNumValue.get(i).getIRindex());
			Log.d("VingPlayer", "NumKey" + stNumValue.get(i).getNumStr());
			// An interrupt is ignored, and the loop goes on to the next key.
			try {
				Thread.sleep(10);
			} catch (InterruptedException ie) {
			}
		}
		RemoveAllText();
	}

	/**
	 * Asks the listener about each digit key and marks the disabled ones with VING_DISABLE_FONT
	 * and setEnable(false). It only ever disables keys, and nothing in this class enables them
	 * again, so a key stays disabled across later calls.
	 */
	public void initButton() {
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM0)) {
			m_btNum0.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum0.setEnable(false);
		}
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM1)) {
			m_btNum1.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum1.setEnable(false);
		}
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM2)) {
			m_btNum2.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum2.setEnable(false);
		}
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM3)) {
			m_btNum3.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum3.setEnable(false);
		}
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM4)) {
			m_btNum4.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum4.setEnable(false);
		}
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM5)) {
			m_btNum5.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum5.setEnable(false);
		}
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM6)) {
			m_btNum6.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum6.setEnable(false);
		}
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM7)) {
			m_btNum7.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum7.setEnable(false);
		}
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM8)) {
			m_btNum8.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum8.setEnable(false);
		}
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUM9)) {
			m_btNum9.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
			m_btNum9.setEnable(false);
		}

		// The minus key only gets the disabled image and keeps its click listener; a press is
		// still dropped by the isEnable check in onClick.
		if (!m_listener.isEnable(_Ving_stCommand.VING_IR_NUMMINUS)) {

			m_btNumMinus.setImageResource(R.drawable.numkey_minus_d);
		}
	}
}
