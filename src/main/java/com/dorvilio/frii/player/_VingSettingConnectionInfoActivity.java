/*
 * Shows a four-row settings list for device ID, password, port and network type, backed by a
 * settings object loaded from and saved to the private file "_VingSetting". Tapping a row opens a
 * dialog. Confirmed values are written into m_stSetting, saved with setSettingFiles and redrawn
 * with setSettingList. Device search, password change and the wired-network request run on
 * _VingConnectionInfoThread, chosen by its mode field. The thread reports back through handler
 * messages 1 to 6, which show or dismiss the progress dialog and show results on the UI thread.
 * Whenever the stored device ID is empty, the "no setting device" message text is kept in its
 * place, and it is cleared back to "" just before each save.
 */
package com.dorvilio.frii.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilio.frii.player.protocol._VingHTTPClient;
import com.dorvilio.frii.player.protocol._VingHTTPClientListener;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.player.ui._VingAlertDialog;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingAdapter;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;

public class _VingSettingConnectionInfoActivity extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * Current settings, replaced wholesale from file bytes in onCreate and on every resume after
	 * the first.
	 */
	public _Ving_stSettingValue	m_stSetting;	
	/**
	 * Device IDs found by the search thread, cleared by handler message 1 and read by
	 * CreateDeviceSelectDlg.
	 */
	public ArrayList<String>	m_listDevice;
	/**
	 * Index 0 is the wired label and index 1 the wireless label; the stored network type is used
	 * directly as the index, so it must be 0 or 1 for get to succeed.
	 */
	public ArrayList<String>	m_NetworkType;
	public _VingSettingAdapter	m_adapter;
	/**
	 * Replaced each time CreateProgressDlg runs; messages 2, 4 and 5 dismiss whichever dialog was
	 * created last, so they rely on message 1 or 3 having been handled first.
	 */
	public ProgressDialog		m_ProgressDlg;

	int m_iDispWidth = 0;
	int m_iDispHeight = 0;
	DatagramPacket outPacket = new DatagramPacket(new byte[128], 128);
	DatagramPacket inPacket = new DatagramPacket(new byte[128], 128);
	/**
	 * True until the first onResume, so the resume right after onCreate does not reload the file
	 * that onCreate has just read.
	 */
	private boolean    startFlag = true;
	private ListView   m_menuListView;
	/**
	 * current_pass and new_pass are set by the password dialog before a mode 1 thread starts; the
	 * thread reads both, and message 4 stores new_pass.
	 */
	private String new_pass;
	private String current_pass;
	/**
	 * Pending selection in the network dialog; it is only written to the settings when the
	 * positive button is pressed.
	 */
	public int iNetworkType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// m_stSetting and m_NetworkType must exist before the adapter rows are built, because row
		// 3 looks up the label for the stored network type.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingmain);

		m_stSetting = new _Ving_stSettingValue(getSettingFiles());
		if (m_stSetting._Ving_stGetDeviceID().length() == 0)
			m_stSetting._Ving_stSetDeviceID(getString(R.string.msg_nosetting_device));		
		m_listDevice = new ArrayList<String>();

		m_NetworkType = new ArrayList<String>();
		m_NetworkType.add(getString(R.string.setting_submenu_wireNetwork));
		m_NetworkType.add(getString(R.string.setting_submenu_wirelessNetwork));

		
		getScreenSize();
		
		
		m_menuListView = (ListView)findViewById(R.id.menuListview);		
		// Rows are added in a fixed order (device, password, port, network) that matches the
		// positions handled in onItemClick and the indices used in setSettingList.
		m_adapter = new _VingSettingAdapter(this);
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_device), m_stSetting._Ving_stGetDeviceID()));
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_pass)));
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_port)));	
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_network), m_NetworkType.get(m_stSetting._Ving_stGetNetworkType())));		
		m_menuListView.setAdapter(m_adapter);		
		m_menuListView.setOnItemClickListener(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
	}

	public void setSettingList() {
		// Rebuilds all four rows in place from m_stSetting, so any setting change is shown after
		// notifyDataSetChanged.
		m_adapter.setItem(0, new _VingSettingItem(getString(R.string.setting_menu_device), m_stSetting._Ving_stGetDeviceID()));
		m_adapter.setItem(1, new _VingSettingItem(getString(R.string.setting_menu_pass)));
		m_adapter.setItem(2, new _VingSettingItem(getString(R.string.setting_menu_port)));
		m_adapter.setItem(3, new _VingSettingItem(getString(R.string.setting_menu_network), m_NetworkType.get(m_stSetting._Ving_stGetNetworkType())));			
		m_adapter.notifyDataSetChanged();	
	}
	
	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		// The position of the tapped row picks the dialog to open; positions outside 0 to 3 do
		// nothing.
		switch (position) {
			case 0:
			{
				CreateDeviceDlg();
				break;
			}
			case 1:
			{
				CreatePassDlg();
				break;
			}
			case 2:
			{
				CreatePortSettingDlg();
				break;
			}
			case 3:
			{
				CreateNetworkDlg();
				break;
			}	
			default:
			    break;
		}
	}
	
	@Override
	public void onResume() {
		if (startFlag) {
			startFlag = false;
		} else {
			m_stSetting = new _Ving_stSettingValue(getSettingFiles());	
			if (m_stSetting._Ving_stGetDeviceID().length() == 0)
				m_stSetting._Ving_stSetDeviceID(getString(R.string.msg_nosetting_device));
			// Removes index 1 and appends the wireless label again, so the list stays two entries
			// long, with wired at 0 and wireless at 1.
			m_NetworkType.remove(1);
			m_NetworkType.add(getString(R.string.setting_submenu_wirelessNetwork));	
			setSettingList();
		}
		setSettingList();
		super.onResume();
	}
	
	@SuppressWarnings("deprecation")
	public void getScreenSize() {
		// Fills m_iDispWidth and m_iDispHeight from the default display.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_iDispWidth = display.getWidth();
		m_iDispHeight = display.getHeight();
	}
	
	public void setSettingFiles () {
		// The no-device text is replaced by "" so the file never stores it; callers put the text
		// back afterwards when the ID length is 0.
		if(m_stSetting._Ving_stGetDeviceID().equals(getString(R.string.msg_nosetting_device)))
			m_stSetting._Ving_stSetDeviceID("");
		try {
			FileOutputStream fos = openFileOutput("_VingSetting",Context.MODE_PRIVATE);
			fos.write(m_stSetting._Ving_stGetSettingByte());
			fos.close();
		} catch (IOException e) {
		}	
	}

	public byte[] getSettingFiles() {
		FileInputStream fis;
		// A 256-byte buffer is returned. Bytes not filled by the single read stay 0, and when the
		// file cannot be opened or read, b[0] is set to 0 before the buffer is returned.
		byte[] b = new byte [256];
		try {
			fis = openFileInput("_VingSetting");
			fis.read(b);
			fis.close();
		} catch (IOException e) {
			b[0] = 0;
		}
		return b;
	}	
		
	public void CreateNetworkDlg() {
		// The network setting can only be changed once a device ID has been set; otherwise an
		// error message is shown.
		if(!m_stSetting._Ving_stGetDeviceID().equals(getString(R.string.msg_nosetting_device))) {
			// Starts the pending choice from the stored value so the dialog preselects it.
			iNetworkType = m_stSetting._Ving_stGetNetworkType();
			_VingAlertDialog.showSettingDlg(this, getString(R.string.setting_menu_network), m_NetworkType, iNetworkType,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						Log.d("VingWifi", "VingWifi = " +item);
						// A value of 0 or more is a list choice and only changes the pending
						// selection. BUTTON_POSITIVE commits it. Any
						// other button leaves the stored type unchanged.
						if (item >= 0) {
							iNetworkType = item;							
						} else if (item == DialogInterface.BUTTON_POSITIVE) {
							m_stSetting._Ving_stSetNetworkType(iNetworkType);
							setSettingFiles();
							// setSettingFiles just cleared the no-device text to "", so it is
							// restored here before the list is redrawn.
							if (m_stSetting._Ving_stGetDeviceID().length() == 0)
								m_stSetting._Ving_stSetDeviceID(getString(R.string.msg_nosetting_device));
							setSettingList();
							
							// A wired choice sends the network type to the device on a mode 2
							// thread, while a wireless choice opens the wireless network screen
							// instead.
							if (iNetworkType == 0) {
								_VingConnectionInfoThread thread = new _VingConnectionInfoThread();
								thread.mode = 2;
								thread.start();
							} else if (iNetworkType == 1) {
								final Intent intent = new Intent(_VingSettingConnectionInfoActivity.this, _VingSettingWirelessNetworkActivity.class);
								startActivity(intent);
							}
						}
					}
				});		
		} else {
			CreateMsgDlg(getString(R.string.msg_error_nodeivce));
		}
	}
	
	public void CreatePassDlg() {
		LayoutInflater inflater = LayoutInflater.from(this);
		if(!m_stSetting._Ving_stGetDeviceID().equals(getString(R.string.msg_nosetting_device))) {
			final View layout = inflater.inflate(R.layout.passdlg, null);
			final EditText password = (EditText) layout.findViewById(R.id.password1);	
			final EditText new_password = (EditText) layout.findViewById(R.id.new_password);
			final EditText new_password_cofirm = (EditText) layout.findViewById(R.id.confirm_password);
	
			// Checks run in this order, and each failure shows a toast and reopens the dialog. For
			// example: an empty old password gives error2; a new "a" gives error4 (fewer than 2
			// characters); a new "ab" with an empty confirm gives error3; a new "ab" with confirm
			// "ac" gives error5. If both new fields are empty, the request goes ahead with the old
			// password as the new one.
			_VingAlertDialog.showpassDlg(this, getString(R.string.title_oldpass), layout, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						if(password.getText().toString().length() == 0) {
							Toast.makeText(_VingSettingConnectionInfoActivity.this.getBaseContext(), getString(R.string.msg_password_error2), Toast.LENGTH_SHORT).show();	
							CreatePassDlg();
						} else if(new_password.getText().toString().length() == 0 && new_password_cofirm.getText().toString().length() == 0) {												
							current_pass = password.getText().toString();
							new_pass = password.getText().toString();
							_VingConnectionInfoThread thread = new _VingConnectionInfoThread();
							thread.mode = 1;
							thread.start();
						} else if(new_password.getText().toString().length() < 2) {
							Toast.makeText(_VingSettingConnectionInfoActivity.this.getBaseContext(), getString(R.string.msg_password_error4), Toast.LENGTH_SHORT).show();	
							CreatePassDlg();
						} else if(new_password_cofirm.getText().toString().length() == 0 && new_password.getText().toString().length() > 0) {
							Toast.makeText(_VingSettingConnectionInfoActivity.this.getBaseContext(), getString(R.string.msg_password_error3), Toast.LENGTH_SHORT).show();	
							CreatePassDlg();
						} else if(new_password.getText().toString().equals(new_password_cofirm.getText().toString())) {							
							current_pass = password.getText().toString();
							new_pass = new_password.getText().toString();
							_VingConnectionInfoThread thread = new _VingConnectionInfoThread();
							thread.mode = 1;
							thread.start();
						} else {
							Toast.makeText(_VingSettingConnectionInfoActivity.this.getBaseContext(), getString(R.string.msg_password_error5), Toast.LENGTH_SHORT).show();	
							CreatePassDlg();
						}
					}
				});
		} else {
			CreateMsgDlg(getString(R.string.msg_error_nodeivce));
		}
	}

	public void CreatePortSettingDlg() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View layout = inflater.inflate(R.layout.portsetdlg, null);
		final EditText		portnum = (EditText) layout.findViewById(R.id.portnum);
		final CheckBox		ckbox = (CheckBox) layout.findViewById(R.id.use_port);
		
		Log.d("VingPlayer", "port num = " + m_stSetting._Ving_stGetPort() + " port check = " + m_stSetting._Ving_stGetUsePort());
		// With the port option off, the field is prefilled with 22861, which replaces the
		// in-memory port without saving it. For example, a stored 8080 with the box unchecked
		// shows 22861.
		if(m_stSetting._Ving_stGetUsePort() == false)
			m_stSetting._Ving_stSetPort(22861);
		portnum.setText(String.valueOf(m_stSetting._Ving_stGetPort()));
		ckbox.setChecked(m_stSetting._Ving_stGetUsePort());		
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
					{
						// An empty field and values above 65535 are rejected and the dialog is reopened.
						if (portnum.getText().length() == 0 || Long.parseLong(portnum.getText().toString()) > 65535){
							Toast.makeText(_VingSettingConnectionInfoActivity.this.getBaseContext(), getString(R.string.msg_error_port), Toast.LENGTH_SHORT).show();
							CreatePortSettingDlg();
						} else {
							// parseLong in the check above accepts values beyond the int range, so
							// something like "99999999999" is rejected as over 65535 before it
							// ever reaches parseInt here.
							m_stSetting._Ving_stSetPort(Integer.parseInt(portnum.getText().toString()));
							m_stSetting._Ving_stSetUsePort(ckbox.isChecked());
							Log.d("VingPlayer", "port num = " + portnum.getText().toString() + " port check = " + ckbox.isChecked());
							setSettingFiles();			
							if (m_stSetting._Ving_stGetDeviceID().length() == 0)
								m_stSetting._Ving_stSetDeviceID(getString(R.string.msg_nosetting_device));								
							setSettingList();
						}
						break;
					}
					default:
						break;
				}
			}
		};
		_VingAlertDialog.showViewDlg(this, getString(R.string.title_port_setting), layout, getString(R.string.bt_ok), getString(R.string.bt_cancel), listener);	
	}	

	
	public void CreateProgressDlg(String str) {
		// Only creates and sets the message; the handler shows the dialog right after creating it.
		m_ProgressDlg = new ProgressDialog(this);
		m_ProgressDlg.setMessage(str);
	}
	
	public void CreateDeviceSelectDlg() {
		_VingAlertDialog.showSettingDlg(this, getString(R.string.title_device_select), m_listDevice,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The item index picks the entry from m_listDevice; the row is redrawn before
					// the file is saved.
					m_stSetting._Ving_stSetDeviceID(m_listDevice.get(item));
					setSettingList();	
					setSettingFiles();
				}
		});
	}	


	public void CreateDeviceDlg() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View layout = inflater.inflate(R.layout.usertextdialog, null);
		TextView usertext = (TextView)layout.findViewById(R.id.UserText);
		usertext.setText(getString(R.string.msg_deviceselect));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {		
				// The positive button opens manual entry. The negative button starts a search
				// thread, which runs in its default mode 0.
				if (whichButton == DialogInterface.BUTTON_POSITIVE) {	
					CreateDeviceInputDlg();
				} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
					_VingConnectionInfoThread thread = new _VingConnectionInfoThread();
					thread.start();
				}
			}
		};
		_VingAlertDialog.showViewDlg(this, getString(R.string.title_alert), layout, getString(R.string.bt_inputdevice), getString(R.string.bt_searchdevice), listener);
	}

	public void CreateDeviceInputDlg() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View layout = inflater.inflate(R.layout.deviceinputdlg, null);
		final EditText		device2 = (EditText)layout.findViewById(R.id.device2);
		final EditText		device3 = (EditText)layout.findViewById(R.id.device3);
		final EditText		device4 = (EditText)layout.findViewById(R.id.device4);
		TextView usertext = (TextView)layout.findViewById(R.id.UserText);
		usertext.setText(getString(R.string.msg_deviceinput));

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {					
				if (whichButton == DialogInterface.BUTTON_POSITIVE) {	
					// Each of the three groups must be exactly 4 characters. For example, "ab12",
					// "cd34" and "ef56" become "VB01-AB12-CD34-EF56", while any other length shows
					// a toast and reopens the dialog.
					if ((device2.getText().toString().length() == 4) && (device3.getText().toString().length() == 4)
					&&(device4.getText().toString().length() == 4))
					{
						String str = "VB01-" + device2.getText().toString().toUpperCase() + "-"
						+ device3.getText().toString().toUpperCase() + "-"
						+ device4.getText().toString().toUpperCase();

						m_stSetting._Ving_stSetDeviceID(str);			
						setSettingList();	
						setSettingFiles();
					} else {
						Toast.makeText(_VingSettingConnectionInfoActivity.this.getBaseContext(), getString(R.string.msg_error_reinput_device), Toast.LENGTH_SHORT).show();
						CreateDeviceInputDlg();
					}
				}
			}
		};
		_VingAlertDialog.showViewDlg(this, getString(R.string.title_deviceinput), layout, getString(R.string.bt_ok), getString(R.string.bt_cancel), listener);
	}

	public void CreateMsgDlg(String str) {
		_VingAlertDialog.showMsgDlg(this, getString(R.string.title_alert), str,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {	
					// Dismissing is the only action, so the message dialog changes no settings.
					dialog.dismiss();
				}
			});
	}
	
	/**
	 * Created during activity construction, so handleMessage runs on the main thread. That lets
	 * the worker thread trigger dialogs and setting saves through message codes: 1 and 2 start and
	 * finish a search, 3 starts a password change, 4 and 5 report password success and failure,
	 * and 6 reports a failed wired-network connection.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
				{
					CreateProgressDlg(getString(R.string.msg_device_serch));
					m_ProgressDlg.show();		
					m_listDevice.clear();
					break;
				}					
				case 2:
				{
					m_ProgressDlg.dismiss();
					// An empty result list means no device answered, so a message is shown instead
					// of the selection dialog.
					if (m_listDevice.size() > 0) {
						CreateDeviceSelectDlg();
					} else {
						CreateMsgDlg(getString(R.string.msg_noserch_device));
					}	
					break;
				}	
				case 3:
				{
					CreateProgressDlg(getString(R.string.msg_password_change));
					m_ProgressDlg.show();	
					break;
				}
				case 4:
				{
					m_ProgressDlg.dismiss();
					CreateMsgDlg(getString(R.string.msg_password_ok));
					// The new password is stored and saved only after the device confirms the
					// change.
					m_stSetting._Ving_stSetPassword(new_pass);
					setSettingFiles();
					break;
				}
				case 5:
				{
					m_ProgressDlg.dismiss();
					CreateMsgDlg(getString(R.string.msg_password_error1));
					break;
				}
				case 6:
				{
					CreateMsgDlg(getString(R.string.msg_noconnect_device));
					break;
				}
			}
		}
	};	
	
	/**
	 * The caller sets mode before start: 0 searches for devices, 1 changes the password and 2
	 * sends the wired network type. Modes 1 and 2 finish asynchronously, through onCtrlCompleted,
	 * which matches the sequence number returned when the request was sent.
	 */
	class _VingConnectionInfoThread extends Thread implements _VingHTTPClientListener {
		Message message;
		int i = 0;
		public int mode = 0;
		private _VingHTTPClient m_pHttpClient = null;
		private long change_pass_seq;
		private long send_networktype_seq;
		
		_VingConnectionInfoThread () {
		}
		
		@Override
		public void run() {	
			if (mode == 0) { 
				message = handler.obtainMessage(1);
				handler.sendMessage(message);				
				String strDevice = _VingHTTPClient.findBox("", 3000);
			
				// The result is split on ";" into separate device IDs, and each one is appended to
				// m_listDevice.
				if (strDevice != "") {
					String[] strArrayDevice = strDevice.split(";");		
					for  (int i = 0; i < strArrayDevice.length; i++) {
						m_listDevice.add(strArrayDevice[i]); 					
					}
				}
				message = handler.obtainMessage(2);
				handler.sendMessage(message);
			} else if (mode == 1) {
				message = handler.obtainMessage(3);
				handler.sendMessage(message);

				// The connection is made with the old password the user typed, and changePassword
				// sends new_pass.
				m_pHttpClient = new _VingHTTPClient(m_stSetting._Ving_stGetDeviceID(), current_pass, 
						m_stSetting._Ving_stGetPort(), m_stSetting._Ving_stGetUsePort());
				m_pHttpClient.setListener(this);		
				// A return value of 0 from start counts as connected; any other value reports
				// failure through message 5.
				if (m_pHttpClient.start() == 0) {			
					change_pass_seq = m_pHttpClient.changePassword(new_pass);
				} else {
					message = handler.obtainMessage(5);
					handler.sendMessage(message);
				}
			} else if (mode == 2) {
				// Mode 2 connects with the saved password, port and port option rather than with
				// any dialog input.
				m_pHttpClient = new _VingHTTPClient(m_stSetting._Ving_stGetDeviceID(), m_stSetting._Ving_stGetPassword(), 
						m_stSetting._Ving_stGetPort(), m_stSetting._Ving_stGetUsePort());
				m_pHttpClient.setListener(this);		
				if (m_pHttpClient.start() == 0) {			
					send_networktype_seq =  m_pHttpClient.setNetworktype(0, "", "", "");
				} else {
					// Connection failure here shows the no-connection message; no progress dialog
					// was opened for mode 2.
					message = handler.obtainMessage(6);
					handler.sendMessage(message);
				}
			}
		}	
		
		/**
		 * Streaming, snapshot, status and colour callbacks are left empty because this thread only
		 * uses control completions.
		 */
		@Override		
		public void onStreamingStart(int width, int height) { }		
		@Override		
		public void onDisconnected() { }		
		@Override		
		public void onSnapshotUpdate(long pts) { }
		@Override		
		public void onBoxStatus(long vin, int avgKbps, long pts) { }	
		
		@Override	
		public void onColorSet(int brightness, int contrast, int sharpness, int saturation) { }	
		
		@Override
		public void onCtrlCompleted(long seq, long num) {
			// The sequence number identifies which request finished. A password change posts
			// message 4 and then stops the client, while the network-type request only stops the
			// client.
			if (change_pass_seq == seq) {
				message = handler.obtainMessage(4);
				handler.sendMessage(message);
				m_pHttpClient.stop();
			} else if (send_networktype_seq == seq) {
				m_pHttpClient.stop();
			}
		}
	
		@Override	
		public void onCtrlNotCompleted(long seq, long num) { }		
	}	
}
