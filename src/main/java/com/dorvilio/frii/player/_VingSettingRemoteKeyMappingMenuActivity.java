/*
 * Walks the user through teaching a box the IR codes of remote keys, one key index at a time, over
 * a _VingHTTPClient. On start a background HTTPThread connects with the stored settings, loads the
 * box's IR table, names it "Custom", saves it and selects it, then disables IR for each key index
 * to be studied. When the last disable completes, MSG_IRSTUDY_READY is posted. From there each
 * dialog button and client callback posts a message to irHandle, which opens the next prompt,
 * sends one study request or switches the visible key layout. The shared studyIRIndex tracks the
 * next key, and the status fields hold request ids that route each callback.
 */
package com.dorvilio.frii.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvilio.frii.player.protocol._VingHTTPClient;
import com.dorvilio.frii.player.protocol._VingHTTPClientListener;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.player.ui._VingAlertDialog;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerProgressLoading;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingExtendKeyMap;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingNumKeyjpMap;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingNumKeykrMap;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingRemoteKeyMap;

import java.io.FileInputStream;
import java.io.IOException;

public class _VingSettingRemoteKeyMappingMenuActivity extends Activity implements _VingHTTPClientListener {

	/**
	 * Requests posted to irHandle by dialog buttons and client callbacks; handleMessage turns each
	 * into a dialog, a study request or a layout change.
	 */
	static final int MSG_IRSTUDY_READY = 0;
	static final int MSG_IRSTUDY_START = 1;
	static final int MSG_IRSTUDY_SUCCESS_DEFAULT = 2;
	static final int MSG_IRSTUDY_SUCCESS_EXTEND = 3;
	static final int MSG_IRSTUDY_SETTINGOK = 4;
	static final int MSG_IRSTUDY_FAIL = 5;
	static final int MSG_IRSTUDY_CHANGEKEYMAP = 6;

	private _VingHTTPClient m_pHttpClient = null;
	/**
	 * Ids returned by the client's requests. onCtrlCompleted and onCtrlNotCompleted compare a
	 * callback's code with them to tell which request finished; each field holds only the latest
	 * id of its kind.
	 */
	private long statusIR = 0;
	private long statusDisable = 0;
	private long statusSaveIR = 0;
	private long statusSelectIR = 0;
	private long statusLoadIR = 0;

	private FrameLayout m_KeyMapMainLayout;
	private _VingSettingRemoteKeyMap m_remoteKeyLayout;
	private _VingSettingNumKeyjpMap m_numKeyJpLayout;
	private _VingSettingNumKeykrMap m_numKeyKrLayout;
	private _VingSettingExtendKeyMap m_extendKeyLayout;
	private _VingPlayerProgressLoading m_progressLoading;
	private _Ving_stSettingValue m_stSetting;
	private TextView m_msgText;

	/**
	 * Next key index to prompt for or study. The remote pad uses 0..12 and the number pad 13..23;
	 * the jp pad skips 13 and adds 39..41. Extension keys use 24..38. studyIR reads it and its
	 * callers advance it right after.
	 */
	private int studyIRIndex = 0;
	// The key of the last study request, which the fail dialog retries or marks as skipped.
	private int m_iStudyIndex = 0;
	/**
	 * Visible layout: 0 remote pad, 1 number pad, 2 extension keys. Below 2, MSG_IRSTUDY_START
	 * studies at once; at 2 it first asks for a key name.
	 */
	private int m_iKeyMap = 0;
	/**
	 * Number pad kind from the settings. 1 selects the jp pad and its index order; 0 builds the kr
	 * pad.
	 */
	private int m_iNumSelect = 0;
	/**
	 * 0 studies the default keys, 1 the extension keys. It comes from the intent's "type" extra,
	 * and becomes 1 when the user goes on to the extension keys.
	 */
	private int m_iType = 0;
	/**
	 * True while a study request waits for its callback; back presses are ignored meanwhile.
	 */
	private boolean m_onKeyFlag = false;
	private String m_strIRName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window flags and the no-title feature are set before any content view, since
		// requestWindowFeature must precede setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		if (extra != null)
			m_iType = extra.getInt("type");
		
		setContentView(R.layout.remotekeymap);
		// Settings must be loaded first, because the number pad choice and the client's connection
		// values come from m_stSetting.
		_Ving_getSettingFile();
		m_iNumSelect = m_stSetting._Ving_stGetNumKey();

		m_KeyMapMainLayout = (FrameLayout) findViewById(R.id.remotekeyLayout);
		m_remoteKeyLayout = new _VingSettingRemoteKeyMap(this);
		m_KeyMapMainLayout.addView(m_remoteKeyLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// All layouts are stacked in one FrameLayout and visibility decides which one shows; only
		// the chosen number pad is built.
		if (m_iNumSelect == 0) {
			m_numKeyKrLayout = new _VingSettingNumKeykrMap(this);
			m_KeyMapMainLayout.addView(m_numKeyKrLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			m_numKeyJpLayout = new _VingSettingNumKeyjpMap(this);
			m_KeyMapMainLayout.addView(m_numKeyJpLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		m_extendKeyLayout = new _VingSettingExtendKeyMap(this);
		m_KeyMapMainLayout.addView(m_extendKeyLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_progressLoading = new _VingPlayerProgressLoading(this);
		m_KeyMapMainLayout.addView(m_progressLoading, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_progressLoading.setVisibility(View.INVISIBLE);

		m_msgText = (TextView) findViewById(R.id.msg_keybutton);
		// The overlay stays up with the ready text until irHandle hides it on its first message.
		m_progressLoading.setVisibility(View.VISIBLE);
		m_progressLoading.setLoadingText(getString(R.string.msg_keyset_ready));
		initKeyMap(m_iType);
		
		// Volume keys adjust the music stream while this screen is open.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Starts a new HTTPThread and shows the layout for the study type: type 0 shows the remote pad
	 * (m_iKeyMap 0), type 1 the extension keys (m_iKeyMap 2). Any other type does nothing. The
	 * thread's disable requests end in MSG_IRSTUDY_READY.
	 */
	public void initKeyMap(int type){
		if(type == 0){
			m_httpThread = new HTTPThread();
			m_httpThread.setListener(this);
			m_httpThread.start();
			RemotekeyLayout(1);
			ExtendkeyLayout(0);
			NumkeyLayout(0);
			m_iKeyMap = 0;
		}
		else if(type == 1){
			m_httpThread = new HTTPThread();
			m_httpThread.setListener(this);
			m_httpThread.start();
			RemotekeyLayout(0);
			ExtendkeyLayout(1);
			NumkeyLayout(0);
			m_iKeyMap = 2;
			// Index 24 falls to setMsgText's default, the generic extension prompt.
			setMsgText(24);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while a study request is pending; both control callbacks clear the flag.
		if (m_onKeyFlag)
			return;

		m_progressLoading.setLoadingText(getString(R.string.msg_exit));
		m_progressLoading.setVisibility(View.VISIBLE);
		// HTTPThread may not have made the client yet; it then starts none (see its run).
		if (m_pHttpClient != null)
			m_pHttpClient.stop();
		super.onBackPressed();
	}

	/**
	 * Parses the private file "_VingSetting" into m_stSetting. Bytes past the end of a shorter
	 * file stay zero, as Java zeroes new arrays. On any IOException, a missing file included,
	 * default settings are used instead.
	 */
	public void _Ving_getSettingFile() {
		byte[] buf = new byte[256];
		for (int i = 0; i < 120; i++)
			buf[i] = 0;

		try {
			FileInputStream fis = this.openFileInput("_VingSetting");
			// One read call fills at most the 256-byte buffer.
			fis.read(buf);
			fis.close();

			m_stSetting = new _Ving_stSettingValue(buf);
		} catch (IOException ie) {
			Log.d("VingPlayer", "error " + ie.getMessage());
			m_stSetting = new _Ving_stSettingValue();
		}
	}

	/**
	 * 1 shows the layout, any other value hides it.
	 */
	public void RemotekeyLayout(int visible){
		if(visible == 1)
			m_remoteKeyLayout.setVisibility(View.VISIBLE);
		else
			m_remoteKeyLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows or hides the number pad that matches m_iNumSelect: the jp pad for 1, the kr pad
	 * otherwise.
	 */
	public void NumkeyLayout(int visible){
		if(visible == 1){
			if(m_iNumSelect == 1)
				m_numKeyJpLayout.setVisibility(View.VISIBLE);
			else
				m_numKeyKrLayout.setVisibility(View.VISIBLE);
		}
		else{
			if(m_iNumSelect == 1)
				m_numKeyJpLayout.setVisibility(View.INVISIBLE);
			else
				m_numKeyKrLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void ExtendkeyLayout(int visible){
		if(visible == 1)
			m_extendKeyLayout.setVisibility(View.VISIBLE);
		else
			m_extendKeyLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sends one study request for studyIRIndex under the given name and marks that key on its
	 * layout. The index is saved in m_iStudyIndex so a retry can return to it, and the request id
	 * in statusIR so the callback can be matched. Callers advance studyIRIndex right after, so
	 * callbacks read the index of the next key.
	 */
	public void studyIR(String strName){
		m_onKeyFlag = true;
		Log.d("VingPlayer","Study IR index = " + studyIRIndex + " strName = " + strName);
		m_strIRName = strName;
		m_iStudyIndex = studyIRIndex;
		m_progressLoading.setVisibility(View.VISIBLE);
		// Number pad keys 13..23 and 39..41. On the jp pad, index 13 is not marked.
		if(((studyIRIndex > 12) && (studyIRIndex < 24)) || ((studyIRIndex >= 39) && (studyIRIndex <= 41))){
			if(m_iNumSelect == 1){
				if(studyIRIndex != 13)
					m_numKeyJpLayout.StudyIRSqeunce(studyIRIndex,1);
			}
			else{	
				m_numKeyKrLayout.StudyIRSqeunce(studyIRIndex,1);
			}
		}else if((studyIRIndex >= 24)&&(studyIRIndex <= 38)){
			Log.d("VingPlayer", "input Ext key");
			// Extension keys take the typed name on button index minus 24; index 30, for example,
			// names button 6.
			m_extendKeyLayout.setButtonDesc(m_strIRName,studyIRIndex-24);
		}else{
			// The remaining indexes, 0..12, belong to the remote pad.
			m_remoteKeyLayout.StudyIRSqeunce(studyIRIndex,1);
		}
		setMsgText(studyIRIndex);
		// Needs the client that HTTPThread creates. Study begins only after MSG_IRSTUDY_READY,
		// which follows that thread's requests.
		statusIR = m_pHttpClient.studyIR(studyIRIndex, strName);
	}

	/**
	 * Sets the hint line: select prompts for 0..23, input prompts for 39..41, and one generic
	 * extension prompt for any other index, 24..38 included.
	 */
	public void setMsgText(int index){
		String str;
		switch(index){
		case 0:
			str = getString(R.string.msg_select_key1);
			break;
		case 1:
			str = getString(R.string.msg_select_key2);
			break;
		case 2:
			str = getString(R.string.msg_select_key3);
			break;
		case 3:
			str = getString(R.string.msg_select_key4);
			break;
		case 4:
			str = getString(R.string.msg_select_key5);
			break;	
		case 5:
			str = getString(R.string.msg_select_key6);
			break;	
		case 6:
			str = getString(R.string.msg_select_key7);
			break;
		case 7:
			str = getString(R.string.msg_select_key8);
			break;
		case 8:
			str = getString(R.string.msg_select_key9);
			break;
		case 9:
			str = getString(R.string.msg_select_key10);
			break;	
		case 10:
			str = getString(R.string.msg_select_key11);
			break;	
		case 11:
			str = getString(R.string.msg_select_key12);
			break;
		case 12:
			str = getString(R.string.msg_select_key13);
			break;
		case 13:
			str = getString(R.string.msg_select_key14);
			break;	
		case 14:
			str = getString(R.string.msg_select_key15);
			break;	
		case 15:
			str = getString(R.string.msg_select_key16);
			break;	
		case 16:
			str = getString(R.string.msg_select_key17);
			break;	
		case 17:
			str = getString(R.string.msg_select_key18);
			break;
		case 18:
			str = getString(R.string.msg_select_key19);
			break;
		case 19:
			str = getString(R.string.msg_select_key20);
			break;	
		case 20:
			str = getString(R.string.msg_select_key21);
			break;	
		case 21:
			str = getString(R.string.msg_select_key22);
			break;	
		case 22:
			str = getString(R.string.msg_select_key23);
			break;	
		case 23:
			str = getString(R.string.msg_select_key24);
			break;
		case 39:
			str = getString(R.string.msg_input_key40);
			break;
		case 40:
			str = getString(R.string.msg_input_key41);
			break;
		case 41:
			str = getString(R.string.msg_input_key42);
			break;
		default:
			str = getString(R.string.msg_select_keyext);
			break;
		}
		m_msgText.setText(str);
	}

	/**
	 * Returns the dialog prompt for keys 0..41, or an empty string for any other index.
	 */
	public String getMsgText(int index){
		String str = "";
		switch(index){
		case 0:
			str = getString(R.string.msg_input_key1);
			break;
		case 1:
			str = getString(R.string.msg_input_key2);
			break;
		case 2:
			str = getString(R.string.msg_input_key3);
			break;
		case 3:
			str = getString(R.string.msg_input_key4);
			break;
		case 4:
			str = getString(R.string.msg_input_key5);
			break;
		case 5:
			str = getString(R.string.msg_input_key6);
			break;
		case 6:
			str = getString(R.string.msg_input_key7);
			break;
		case 7:
			str = getString(R.string.msg_input_key8);
			break;
		case 8:
			str = getString(R.string.msg_input_key9);
			break;
		case 9:
			str = getString(R.string.msg_input_key10);
			break;
		case 10:
			str = getString(R.string.msg_input_key11);
			break;
		case 11:
			str = getString(R.string.msg_input_key12);
			break;
		case 12:
			str = getString(R.string.msg_input_key13);
			break;
		case 13:
			str = getString(R.string.msg_input_key14);
			break;
		case 14:
			str = getString(R.string.msg_input_key15);
			break;
		case 15:
			str = getString(R.string.msg_input_key16);
			break;
		case 16:
			str = getString(R.string.msg_input_key17);
			break;
		case 17:
			str = getString(R.string.msg_input_key18);
			break;
		case 18:
			str = getString(R.string.msg_input_key19);
			break;
		case 19:
			str = getString(R.string.msg_input_key20);
			break;
		case 20:
			str = getString(R.string.msg_input_key21);
			break;
		case 21:
			str = getString(R.string.msg_input_key22);
			break;
		case 22:
			str = getString(R.string.msg_input_key23);
			break;
		case 23:
			str = getString(R.string.msg_input_key24);
			break;
		case 24:
			str = getString(R.string.msg_input_key25);
			break;
		case 25:
			str = getString(R.string.msg_input_key26);
			break;
		case 26:
			str = getString(R.string.msg_input_key27);
			break;
		case 27:
			str = getString(R.string.msg_input_key28);
			break;
		case 28:
			str = getString(R.string.msg_input_key29);
			break;
		case 29:
			str = getString(R.string.msg_input_key30);
			break;
		case 30:
			str = getString(R.string.msg_input_key31);
			break;
		case 31:
			str = getString(R.string.msg_input_key32);
			break;
		case 32:
			str = getString(R.string.msg_input_key33);
			break;
		case 33:
			str = getString(R.string.msg_input_key34);
			break;
		case 34:
			str = getString(R.string.msg_input_key35);
			break;
		case 35:
			str = getString(R.string.msg_input_key36);
			break;
		case 36:
			str = getString(R.string.msg_input_key37);
			break;
		case 37:
			str = getString(R.string.msg_input_key38);
			break;
		case 38:
			str = getString(R.string.msg_input_key39);
			break;
		case 39:
			str = getString(R.string.msg_input_key40);
			break;
		case 40:
			str = getString(R.string.msg_input_key41);
			break;
		case 41:
			str = getString(R.string.msg_input_key42);
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * Applies m_iKeyMap to the layouts: 1 shows only the number pad, 2 only the extension keys; 0
	 * or other values change nothing.
	 */
	public void changeKeyMap(){
		if(m_iKeyMap == 1){
			RemotekeyLayout(0);
			NumkeyLayout(1);
			ExtendkeyLayout(0);
		}
		else if(m_iKeyMap == 2){
			RemotekeyLayout(0);
			NumkeyLayout(0);
			ExtendkeyLayout(1);
		}
	}
	/**
	 * create dialog
	 * 
	 * @param mode 0: next key to study, 1: default keys done, otherwise: extension keys done
	 */
	public void CreateSuccedDialog(int mode) {
		// Default keys are done. OK switches to extension-key study; cancel leaves the screen.
		if(mode == 1){
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.usertextdialog, null);
			TextView usertext = (TextView)layout.findViewById(R.id.UserText);
			usertext.setText(getString(R.string.msg_keymap_extendsest));    
			OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// initKeyMap(1) starts a new HTTPThread. The client already exists, so that
					// thread only disables 24..38, and READY then restarts the prompts at 24.
					if(whichButton == Dialog.BUTTON1){
						m_iType = 1;
						initKeyMap(1);						
					}
					else if(whichButton == Dialog.BUTTON2){
						onBackPressed();
					}	
				}
			};

			_VingAlertDialog.showViewDlg(this,
					getString(R.string.title_alert),
					layout,
					getString(R.string.bt_ok),
					getString(R.string.bt_cancel),
					listener
					);
		}
		else if(mode == 0){
			// Prompts for the key at studyIRIndex. Study posts MSG_IRSTUDY_START; skip advances
			// the index without any request and branches the same way as a completed study.
			Log.d("VingPlayer", "studyIRIndex " + studyIRIndex);
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.usertextdialog, null);
			TextView usertext = (TextView)layout.findViewById(R.id.UserText);
			usertext.setText(getMsgText(studyIRIndex));    
			OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(whichButton == Dialog.BUTTON1){
						Message msg = irHandle.obtainMessage(MSG_IRSTUDY_START);
						irHandle.sendMessage(msg);
					}
					else if(whichButton == Dialog.BUTTON2){
						// The same advance as after a study. Jp order: 12 -> 14, 22 -> 39, 39 ->
						// 40, 41 -> 24. The kr pad counts 0..23 and then reaches 24.
						if(m_iNumSelect == 1){
							if(studyIRIndex == 22)
								studyIRIndex = 39;
							else if(studyIRIndex == 41)
								studyIRIndex = 24;
							else if(studyIRIndex == 12)
								studyIRIndex+=2;
							else
								studyIRIndex+=1;
						}
						else
							studyIRIndex+=1;

						// Reaching 24 ends the default keys. 39 ends the extension keys only in
						// type 1, because in type 0 on the jp pad 39 is just the next number key.
						if(studyIRIndex == 24){
							Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SUCCESS_DEFAULT);
							irHandle.sendMessage(msg);
						}
						else if((studyIRIndex == 39)&&(m_iType == 1)){
							Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SUCCESS_EXTEND);
							irHandle.sendMessage(msg);
						}
						else if(studyIRIndex > 12){
							Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SETTINGOK);
							irHandle.sendMessage(msg);
							msg = irHandle.obtainMessage(MSG_IRSTUDY_CHANGEKEYMAP);
							irHandle.sendMessage(msg);
						}
						else
							CreateSuccedDialog(0);
					}
				}
			};

			_VingAlertDialog.showViewDlg(this,
					getString(R.string.title_alert),
					layout,
					getString(R.string.bt_studykey),
					getString(R.string.bt_skipkey),
					listener
					);
		}else{
			// Extension keys are done; OK leaves the screen.
			OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(whichButton == Dialog.BUTTON1){
						onBackPressed();
					}
				}
			};

			_VingAlertDialog.showMsgDlg(this,
					getString(R.string.title_alert),
					getString(R.string.msg_keysetting_ok),
					listener);
		}
	}

	/**
	 * Shown after a study request fails. Retry resets studyIRIndex to the failed key and posts
	 * MSG_IRSTUDY_START, which studies it again at once, or asks for a name again on extension
	 * keys. Skip keeps the index already advanced past the failed key.
	 */
	public void CreateFailDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.usertextdialog, null);
		TextView usertext = (TextView)layout.findViewById(R.id.UserText);
		usertext.setText(getString(R.string.msg_keymap_fail));    
		OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(whichButton == Dialog.BUTTON1){
					// Steps back to the key that failed (the jp pad's index may have jumped).
					studyIRIndex = m_iStudyIndex;
					Message msg = irHandle.obtainMessage(MSG_IRSTUDY_START);
					irHandle.sendMessage(msg);
				}
				else if(whichButton == Dialog.BUTTON2){
					Log.d("VingPlayer", "studyIRIndex" + studyIRIndex);
					// Skipping marks the key just tried as not studied on the visible
					// layout. Extension keys (m_iKeyMap 2) have no such mark.
					if(m_iKeyMap == 0)
						m_remoteKeyLayout.StudyIRSqeunce(m_iStudyIndex,0);
					else if(m_iKeyMap == 1 && m_iNumSelect == 0)
						m_numKeyKrLayout.StudyIRSqeunce(m_iStudyIndex,0);
					else if(m_iKeyMap == 1 && m_iNumSelect == 1)
						m_numKeyJpLayout.StudyIRSqeunce(m_iStudyIndex,0);

					// Branches like a completed study, using the already advanced index.
					if(studyIRIndex == 24){
						Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SUCCESS_DEFAULT);
						irHandle.sendMessage(msg);
					}
					else if((studyIRIndex == 39)&&(m_iType == 1)){
						Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SUCCESS_EXTEND);
						irHandle.sendMessage(msg);
					}
					else if(studyIRIndex > 12){
						Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SETTINGOK);
						irHandle.sendMessage(msg);
						msg = irHandle.obtainMessage(MSG_IRSTUDY_CHANGEKEYMAP);
						irHandle.sendMessage(msg);
					}
					else
						CreateSuccedDialog(0);
				}
			}
		};

		_VingAlertDialog.showViewDlg(this,
				getString(R.string.msg_keymap_fail),
				layout,
				getString(R.string.bt_retrykey),
				getString(R.string.bt_skipkey),
				listener
				);
	}

	/**
	 * Asks for a name for the extension key at studyIRIndex, then studies it under that name and
	 * advances the index. The second button leaves the screen.
	 */
	public void CreateExtInputDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.remotekeyextset, null);
		TextView usertext = (TextView)layout.findViewById(R.id.UserText);
		final EditText extname = (EditText)layout.findViewById(R.id.ExtText);
		usertext.setText(getExtMsg());    
		OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(whichButton == Dialog.BUTTON1){
					// The index is advanced only after studyIR, which uses the current value.
					studyIR(extname.getText().toString());
					if(m_iNumSelect == 1){
						if(studyIRIndex == 22)
							studyIRIndex = 39;
						else if(studyIRIndex == 41)
							studyIRIndex = 24;
						else if(studyIRIndex == 12)
							studyIRIndex+=2;
						else
							studyIRIndex+=1;
					}
					else
						studyIRIndex+=1;
				}
				else if(whichButton == Dialog.BUTTON2)
					onBackPressed();					
			}
		};

		_VingAlertDialog.showViewDlg(this,
				getString(R.string.title_keyext_input),
				layout,
				getString(R.string.bt_ok),
				getString(R.string.bt_ok2),
				listener
				);
	}

	/**
	 * Text for extension keys 24..38; any other index gives an empty string.
	 */
	public String getExtMsg(){
		String str ="";
		switch(studyIRIndex){
		case 24:
			str = getString(R.string.msg_keyext_text1);
			break;
		case 25:
			str = getString(R.string.msg_keyext_text2);
			break;
		case 26:
			str = getString(R.string.msg_keyext_text3);
			break;	
		case 27:
			str = getString(R.string.msg_keyext_text4);
			break;	
		case 28:
			str = getString(R.string.msg_keyext_text5);
			break;	
		case 29:
			str = getString(R.string.msg_keyext_text6);
			break;	
		case 30:
			str = getString(R.string.msg_keyext_text7);
			break;
		case 31:
			str = getString(R.string.msg_keyext_text8);
			break;
		case 32:
			str = getString(R.string.msg_keyext_text9);
			break;	
		case 33:
			str = getString(R.string.msg_keyext_text10);
			break;	
		case 34:
			str = getString(R.string.msg_keyext_text11);
			break;	
		case 35:
			str = getString(R.string.msg_keyext_text12);
			break;	
		case 36:
			str = getString(R.string.msg_keyext_text13);
			break;
		case 37:
			str = getString(R.string.msg_keyext_text14);
			break;
		case 38:
			str = getString(R.string.msg_keyext_text15);
			break;	
		default:
			break;
		}
		return str;
	}

	/**
	 * Created along with the activity on the main thread, so dialogs and view changes posted here
	 * from client callbacks or buttons run on that thread.
	 */
	Handler irHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message first hides the progress overlay, which studyIR and onBackPressed
			// show.
			m_progressLoading.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case MSG_IRSTUDY_READY:
				// Sets the text for the next time the overlay shows, such as while a study request
				// waits.
				m_progressLoading.setLoadingText(getString(R.string.msg_keyloading));

				CreateSuccedDialog(0);
				break;
			case MSG_IRSTUDY_START:
				// Remote and number pad keys are studied at once with an empty name; extension
				// keys first ask for one.
				if(m_iKeyMap < 2){
					studyIR("");
					// Advance to the next key; the jp number pad skips some indexes
					if(m_iNumSelect == 1){
						if(studyIRIndex == 22)
							studyIRIndex = 39;
						else if(studyIRIndex == 41)
							studyIRIndex = 24;
						else if(studyIRIndex == 12)
							studyIRIndex+=2;
						else
							studyIRIndex+=1;
					}
					else
						studyIRIndex+=1;
				}
				else
					CreateExtInputDialog();
				break;
			case MSG_IRSTUDY_SUCCESS_DEFAULT:
				CreateSuccedDialog(1);
				break;
			case MSG_IRSTUDY_SUCCESS_EXTEND:
				CreateSuccedDialog(2);
				break;
			// Switches from the remote pad to the number pad only once. Later posts, and type 1
			// where m_iKeyMap is 2, leave the layout alone.
			case MSG_IRSTUDY_CHANGEKEYMAP:
				if(m_iKeyMap == 0){
					m_iKeyMap = 1;
					changeKeyMap();
				}
				break;
			case MSG_IRSTUDY_SETTINGOK:
				CreateSuccedDialog(0);
				break;
			case MSG_IRSTUDY_FAIL:
				CreateFailDialog();
				break;
			default:
				break;
			}
		}
	};

	// Listener
	@Override
	public void onStreamingStart(int width, int height) {
	}

	@Override
	public void onDisconnected() {
		Log.d("VingPlayer", "onDisconnect()");
	}

	@Override
	public void onSnapshotUpdate(long pts) {
	}

	/**
	 * Routes a finished request by its id. Load, save and select chain into one another, the
	 * disable step starts the prompts, and a study step moves on to the next prompt or ends a
	 * phase.
	 */
	@Override
	public void onCtrlCompleted(long code, long pts) {
		m_onKeyFlag = false;
		Log.d("VingPlayer", "onCtrlCompleted code "+code+ " statusIR "+statusIR+" studyIRIndex "+studyIRIndex);
		// studyIRIndex was already advanced, so it names the key after the one just learned. On
		// the kr pad, after key 23 it is 24 and the default phase ends.
		if (code == statusIR) {
			if(studyIRIndex == 24){
				Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SUCCESS_DEFAULT);
				irHandle.sendMessage(msg);
			}
			else if((studyIRIndex > 38)&&(m_iType == 1)){
				Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SUCCESS_EXTEND);
				irHandle.sendMessage(msg);
			}
			else if(studyIRIndex > 12){
				Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SETTINGOK);
				irHandle.sendMessage(msg);
				msg = irHandle.obtainMessage(MSG_IRSTUDY_CHANGEKEYMAP);
				irHandle.sendMessage(msg);
			}
			else{
				Message msg = irHandle.obtainMessage(MSG_IRSTUDY_SETTINGOK);
				irHandle.sendMessage(msg);
			}
		}
		else if (code == statusDisable){
			Log.d("VingPlayer", "index " + studyIRIndex + " m_iType " + m_iType);
			if(m_iType == 0 && studyIRIndex == 24){
				Log.d("VingPlayer", "m_itype = 0, studyIRIndex" + studyIRIndex);
				studyIRIndex = 0;
				Message msg = irHandle.obtainMessage(MSG_IRSTUDY_READY);
				irHandle.sendMessage(msg);
			}
			else if(m_iType == 1 && studyIRIndex == 39){
				Log.d("VingPlayer", "m_itype = 1, studyIRIndex" + studyIRIndex);
				studyIRIndex = 24;
				Message msg = irHandle.obtainMessage(MSG_IRSTUDY_READY);
				irHandle.sendMessage(msg);
			}
		}
		else if(code == statusSaveIR){
			Log.d("VingPlayer", "SelectIRTableAtBox 1");
			statusSelectIR = m_pHttpClient.selectIRTableAtBox(null);
			Log.d("VingPlayer", "SelectIRTableAtBox 2");
		}
		else if(code == statusSelectIR){
			m_httpThread.selectFlag = false;
		}
		else if(code == statusLoadIR){
			m_pHttpClient.setIRTableDesc("Custom");
			statusSaveIR = m_pHttpClient.saveIRTableToBox();
		}
	}

	@Override
	public void onCtrlNotCompleted(long code, long reason) {
		m_onKeyFlag = false;
		Log.d("VingPlayer", "onCtrlNotCompleted code "+code+" reason "+reason);
		// Only a failed study request opens the fail dialog. A failed load, save or select ends the
		// box setup: the client is stopped, which ends HTTPThread's wait. Other failures are just logged.
		if (code == statusIR) {
			Message msg = irHandle.obtainMessage(MSG_IRSTUDY_FAIL);
			irHandle.sendMessage(msg);
		}
		else if (code == statusLoadIR || code == statusSaveIR || code == statusSelectIR)
			m_pHttpClient.stop();
	}

	@Override
	public void onBoxStatus(long vin, int kbps, long pts) {
	}
	@Override
	public void onColorSet(int brightness,int contrast, int sharpness, int chroma) {
	}

	/**
	 * Sets up the client and the box's IR table, then disables the keys of the current study type.
	 * Each initKeyMap call starts a new one.
	 */
	private HTTPThread m_httpThread = null;
	class HTTPThread extends Thread{
		_VingHTTPClientListener listener;
		/**
		 * Cleared when the select request completes, which ends the wait in run.
		 */
		public boolean selectFlag = true;
		public void run()
		{
			// Only the first thread builds the client and runs the load/save/select setup. A later
			// thread, started for the extension keys, goes straight to the disable requests.
			if (m_pHttpClient == null) {

				m_pHttpClient = new _VingHTTPClient(
						m_stSetting._Ving_stGetDeviceID(),
						m_stSetting._Ving_stGetPassword(),
						m_stSetting._Ving_stGetPort(),
						m_stSetting._Ving_stGetUsePort());
				m_pHttpClient.setListener(listener);
				// The client is not started if the activity is already finishing, for example
				// after back was pressed.
				if (!isFinishing())
					m_pHttpClient.start();
				statusLoadIR = m_pHttpClient.loadIRTableFromBox();
				// Wait until the load/save/select sequence on the box has finished, or the client is
				// no longer connected (it never started, a step failed or back stopped it)
				while(selectFlag && m_pHttpClient.isConnected()){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}

			// Disables IR for every key about to be studied: 0..23 (and the jp pad's 39..41) for
			// type 0, 24..38 for type 1. Only the last call's id is kept in statusDisable.
			if(m_iType == 0){
				if(m_iNumSelect == 1)
					for(int i = 39; i <= 41; i++)
						m_pHttpClient.enableIR(false, i);
				// The loop leaves studyIRIndex at 24, the value the statusDisable callback checks.
				studyIRIndex = 0;
				while(studyIRIndex < 24){
					statusDisable = m_pHttpClient.enableIR(false, studyIRIndex);
					studyIRIndex++;
				}

			}
			else if(m_iType == 1){
				// The loop leaves studyIRIndex at 39, the value the statusDisable callback checks
				// for type 1.
				studyIRIndex = 24;
				while(studyIRIndex <= 38){
					statusDisable = m_pHttpClient.enableIR(false, studyIRIndex);
					studyIRIndex++;
				}

			}
		}

		public void setListener(_VingHTTPClientListener listen) {
			listener = listen;
		}
	}
}
