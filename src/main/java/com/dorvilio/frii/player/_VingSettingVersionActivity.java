/*
 * Shows a settings list with the box version and the player version, and a tap on either row
 * starts an updateThread that checks a remote version file or drives a box update. The worker
 * thread never touches views. It posts numbered messages to updHandler, which changes the loading
 * overlay and opens dialogs on the UI thread. Messages 0 and 1 each toggle the overlay, so the
 * paths in run send 0 twice or 1 twice to show it and then hide it. onBackPressed clears
 * threadAlive to stop a running thread from posting, and the handler drops messages once the
 * activity is finishing.
 */
package com.dorvilio.frii.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilio.frii.player.protocol._VingConverter;
import com.dorvilio.frii.player.protocol._VingHTTPClient;
import com.dorvilio.frii.player.protocol._VingHTTPClientListener;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.player.ui._VingAlertDialog;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerProgressLoading;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingAdapter;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class _VingSettingVersionActivity extends Activity implements AdapterView.OnItemClickListener{

	private _Ving_stSettingValue m_stSetting 					= null;
	private ListView m_remoteListView 							= null;
	private _VingSettingAdapter m_adapter 								= null;
	private String m_strVingVer 								= "";
	private String m_strBoxVer 									= "";
	private int m_Retry											= 0;

	/**
	 * Holds only the most recently started worker, so onBackPressed can reach that one thread and
	 * no earlier one.
	 */
	private	updateThread	updThread;
	private _VingPlayerProgressLoading m_progressLoading 		= null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registering here lets CreateUpdateendMsgDlg finish every listed activity after a
		// successful box update; onDestroy removes the entry again.
		_VingMainActivity.actList.add (this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingmain);

		// The setting object is built from the 256-byte buffer of getSettingFiles, and the box
		// version, device id and connection values are all read from it.
		m_stSetting = new _Ving_stSettingValue(getSettingFiles());
		m_remoteListView = (ListView) findViewById(R.id.menuListview);

		m_adapter = new _VingSettingAdapter(this);
		m_strVingVer = _Ving_stCommand.getVingAppVer();
		m_strBoxVer = m_stSetting._Ving_stGetVingBoxVer();

		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_submenu_vingboxver),m_strBoxVer));
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_submenu_vingplayerver),m_strVingVer));
		m_remoteListView.setAdapter(m_adapter);
		m_remoteListView.setOnItemClickListener(this);
		m_remoteListView.setEnabled(true);

		m_progressLoading = new _VingPlayerProgressLoading(this);
		// The overlay covers the whole screen. ProgressLoadingshowhide toggles it from its current
		// visibility, so its starting state decides what each 0 or 1 message does.
		addContentView(m_progressLoading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		m_progressLoading.setLoadingText(getString(R.string.setting_msg_update_vingbox_loading));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onDestroy(){
		_VingMainActivity.actList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

		// Each tap makes a new thread. Row 0 (box version) gets mode 1 and row 1 (player version)
		// gets mode 2, and run uses these to pick which URL is checked. Any other index leaves the
		// thread unstarted.
		updThread = new updateThread();

		switch(index){
		case 0 :
			updThread.m_iMode=1;
			updThread.start();
			break;
		case 1 :
			updThread.m_iMode=2;
			updThread.start();
			break;
		}
	}

	/**
	 * Reads up to 256 bytes from url and parses them as major.minor.build. Mode 1 returns 1 only
	 * when the remote version is above 1.8.1: 1.9.0 passes on minor 9 > 8, 1.8.2 passes on build,
	 * and 1.8.1 gives 0. Any other mode passes the three numbers to _Ving_stCheckVingBoxVer and
	 * returns its result when that is 1 or 2. Any exception, such as a network error or fewer than
	 * three parts, gives 0.
	 */
	public int verCheck(int mode, String url){
		byte [] buf = new byte[256];
		int major = 0, minor = 0, build = 0;

		try {
			URL url_ver = new URL(url);
			InputStream in = url_ver.openStream();
			// A single read may return fewer than 256 bytes, and the rest of buf stays zero.
			// buf.length is the array size, not the count of bytes read.
			in.read(buf, 0, 256);
			in.close();

			if(buf.length > 0){
				String ver = _VingConverter.bytesToString(buf, 0, buf.length);
				Log.d("VingPlayer", "ver = "+ ver);

				// The dot is escaped because split takes a regular expression, in which a bare "."
				// matches any character.
				String[] tmp = ver.split("\\.");
				Log.d("VingPlayer", "major = "+ tmp[0]+" minor = "+ tmp[1]+" build = "+ tmp[2]);

				major = Integer.valueOf(tmp[0].toString());
				Log.d("VingPlayer", "major = "+ major);

				minor = Integer.valueOf(tmp[1].toString());
				Log.d("VingPlayer", "minor = "+ minor);

				build = Integer.valueOf(tmp[2].toString());
				Log.d("VingPlayer", "build = "+ build);

				Log.d("VingPlayer", "major = "+ major +" minor = "+ minor +" build = "+ build);
			}

			if(mode == 1){
				if(1 < major)
					return 1;
				if(1 == major && 8< minor)
					return 1;
				if(1 == major && 8 == minor && 1 < build)
					return 1;
			}else{
				// In run, result 1 leads to the box update prompt and result 2 leads to the retry
				// prompt.
				switch(m_stSetting._Ving_stCheckVingBoxVer(major, minor, build)){
				case 1:
					return 1;
				case 2:
					return 2;
				}
			}
		}
		catch (Exception e) {
			return 0;
		}
		return 0;
	}

	public void CreateBoxUpdateDlg(){

		View layout = LayoutInflater.from(this).inflate(R.layout.usertextdialog, null);
		TextView usertext =  (TextView)layout.findViewById(R.id.UserText);
		usertext.setText(getString(R.string.setting_msg_update_vingbox));

		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				switch(whichButton){
				case DialogInterface.BUTTON_POSITIVE :
					// The new thread keeps the default m_iMode of 0, so run takes its box-update
					// branch instead of a version check.
					updThread = new updateThread();
					updThread.start();
					Log.d("VingPlayer", "Update OK");
					break;
				}
			}
		};

		_VingAlertDialog.showViewDlg(this, getString(R.string.title_alert), layout, getString(R.string.bt_ok), getString(R.string.bt_cancel), lis);
	}

	public void CreateRetryBoxUpdateDlg(){
		View layout = LayoutInflater.from(this).inflate(R.layout.usertextdialog, null);
		TextView usertext =  (TextView)layout.findViewById(R.id.UserText);
		usertext.setText(getString(R.string.setting_msg_update_vingbox_retry));

		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				switch(whichButton){
				case DialogInterface.BUTTON_POSITIVE :
					updThread = new updateThread();
					updThread.start();
					Log.d("VingPlayer", "Update OK");
					break;
				}
			}
		};
		_VingAlertDialog.showViewDlg(this, getString(R.string.title_alert), layout, getString(R.string.bt_ok), getString(R.string.bt_cancel), lis);
	}

	public void CreatePlayerUpdateDlg(){
		View layout = LayoutInflater.from(this).inflate(R.layout.usertextdialog, null);
		TextView usertext =  (TextView)layout.findViewById(R.id.UserText);
		usertext.setText(getString(R.string.setting_msg_update_vingplayer));

		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				switch(whichButton){
				case DialogInterface.BUTTON_POSITIVE :
					// Hands the player update to whichever app handles ACTION_VIEW for this URI;
					// this screen stays open.
					Intent intent = new Intent(Intent.ACTION_VIEW, _Ving_stCommand.UPDATE_VINGPLAYER_URI);
					startActivity(intent);
					break;
				}
			}
		};
		_VingAlertDialog.showViewDlg(this, getString(R.string.title_alert), layout, getString(R.string.bt_ok), getString(R.string.bt_cancel), lis);
	}

	public void CreateUpdateMsgDlg(String msg){
		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		};
		_VingAlertDialog.showMsgDlg(this, getString(R.string.title_alert), msg, lis);
	}

	public void CreateUpdateendMsgDlg(String msg){

		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				switch(whichButton){
				case DialogInterface.BUTTON_POSITIVE :
					Log.d("VingPlayer", "actList.size()= "+_VingMainActivity.actList.size());
					// Closes every activity registered in actList, this one included, once the
					// user confirms the box update result.
					for(int i = 0; i < _VingMainActivity.actList.size(); i++){
						_VingMainActivity.actList.get(i).finish();
					}
					break;
				}
			}
		};
		_VingAlertDialog.showMsgDlg(this, getString(R.string.title_alert), msg, lis);
	}

	/**
	 * Message codes: 0 and 1 set the overlay text and toggle the overlay, 2 opens the box update
	 * prompt, 3 the player update prompt, 4 reports no update, 5 reports success and closes all
	 * screens, 6 reports failure, and 7 opens the retry prompt.
	 */
	Handler updHandler = new Handler(){
		public void handleMessage(Message msg){
			// Once back has closed the screen, a thread's late result shows nothing.
			if(isFinishing())
				return;
			switch(msg.what){
			case 0:
				m_progressLoading.setLoadingText(getString(R.string.setting_msg_update_check));
				ProgressLoadingshowhide();
				break;
			case 1:
				m_progressLoading.setLoadingText(getString(R.string.setting_msg_update_vingbox_loading));
				ProgressLoadingshowhide();
				break;
			case 2:
				CreateBoxUpdateDlg();
				break;
			case 3:
				CreatePlayerUpdateDlg();
				break;
			case 4:
				CreateUpdateMsgDlg(getString(R.string.setting_msg_update_no));
				break;
			case 5:
				CreateUpdateendMsgDlg(getString(R.string.setting_msg_update_vingbox_sucess));
				break;
			case 6:
				CreateUpdateMsgDlg(getString(R.string.setting_msg_update_vingbox_fail));
				break;
			case 7:
				CreateRetryBoxUpdateDlg();
				break;
			}
		}
	};

	class updateThread extends Thread implements _VingHTTPClientListener{

		private _VingHTTPClient		m_pHttpClient		= null;
		/**
		 * 0 runs the box update, 1 checks the box version and 2 checks the player version.
		 * onItemClick sets 1 or 2, and the update dialogs keep 0.
		 */
		private int					m_iMode				= 0;
		public	boolean 			threadAlive			= true;
		/**
		 * Request id returned by updateVingBox. The completion callbacks compare against it so
		 * they handle only the reply to this update.
		 */
		private	 long 				boxupdate;

		Message message;
		public void run() {
			if(m_iMode > 0){
				// The opening 0 shows the overlay, and the closing 0 after the switch hides it
				// again, whatever result was posted in between.
				message = updHandler.obtainMessage(0);
				updHandler.sendMessage(message);

				if(m_iMode == 1){
					switch(verCheck(0, _Ving_stCommand.UPDATE_VINGBOX_VERSION_URL)){
					case 0:
						message = updHandler.obtainMessage(4);
						updHandler.sendMessage(message);
						Log.d("VingPlayer", "box false");
						break;
					case 1:
						message = updHandler.obtainMessage(2);
						updHandler.sendMessage(message);
						Log.d("VingPlayer", "box true");
						break;
					case 2:
						message = updHandler.obtainMessage(7);
						updHandler.sendMessage(message);
						Log.d("VingPlayer", "box true");
						break;
					}
				}
				else{
					// For the player check, only results 0 and 1 get a message, because verCheck
					// mode 1 returns nothing else.
					switch(verCheck(1, _Ving_stCommand.UPDATE_VINGPLAYER_VERSION_URL)){
					case 0:
						message = updHandler.obtainMessage(4);
						updHandler.sendMessage(message);
						Log.d("VingPlayer", "player false");
						break;

					case 1:
						message = updHandler.obtainMessage(3);
						updHandler.sendMessage(message);
						Log.d("VingPlayer", "player true");
						break;
					}
				}
				message = updHandler.obtainMessage(0);
				updHandler.sendMessage(message);
			}else{
				message = updHandler.obtainMessage(1);
				updHandler.sendMessage(message);

				// A non-empty host from this first lookup sends the thread into a polling loop.
				// Any other result makes it connect to the box through _VingHTTPClient.
				String host = _VingHTTPClient.findBox(m_stSetting._Ving_stGetDeviceID(), 3000);
				Log.d("VingPlayer", "host = "+ host);

				if(host != ""){
					while(threadAlive){
						// Polls until findBox returns something or threadAlive is cleared,
						// sleeping one second after each empty reply. "update_vingbox_success"
						// posts 5, and any other non-empty reply posts 6.
						host = _VingHTTPClient.findBox("update_vingbox", 30000);
						if(host == ""){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
							}
						}else{
							if(host.equals("update_vingbox_success")){
								message = updHandler.obtainMessage(5);
								updHandler.sendMessage(message);

							}else{
								message = updHandler.obtainMessage(6);
								updHandler.sendMessage(message);
							}
							break;
						}
					}
					// The overlay is hidden even when back ended the loop, though the handler then
					// drops the message because the activity is finishing.
					message = updHandler.obtainMessage(1);
					updHandler.sendMessage(message);
					return;
				}else{
					// Connects with the stored device id, password and port settings. This thread
					// is the listener, so the result of updateVingBox arrives through
					// onCtrlCompleted or onCtrlNotCompleted.
					m_pHttpClient = new _VingHTTPClient(
							m_stSetting._Ving_stGetDeviceID(),
							m_stSetting._Ving_stGetPassword(), 
							m_stSetting._Ving_stGetPort(), 
							m_stSetting._Ving_stGetUsePort());
					m_pHttpClient.setListener(this);

					// A return of 0 is taken as a successful connection. Any other value posts
					// failure (6) and hides the overlay (1).
					if(m_pHttpClient.start() == 0)
					{
						if(threadAlive)
							boxupdate = m_pHttpClient.updateVingBox();
					}else{
						if(threadAlive){
							message = updHandler.obtainMessage(6);
							updHandler.sendMessage(message);
							message = updHandler.obtainMessage(1);
							updHandler.sendMessage(message);
						}
					}
				}
			}
		}
		@Override
		public void onCtrlCompleted(long request, long returnValue) {
			// Hides the overlay first and then reports success. The client is stopped even when
			// back cleared threadAlive.
			if(boxupdate == request){
				if(threadAlive){
					message = updHandler.obtainMessage(1);
					updHandler.sendMessage(message);
					message = updHandler.obtainMessage(5);
					updHandler.sendMessage(message);
				}
				m_pHttpClient.stop();
			}
		}

		@Override
		public void onCtrlNotCompleted(long request, long returnValue) {
			// Mirrors onCtrlCompleted but posts the failure message 6 instead of 5.
			if(boxupdate == request){
				if(threadAlive){
					message = updHandler.obtainMessage(1);
					updHandler.sendMessage(message);
					message = updHandler.obtainMessage(6);
					updHandler.sendMessage(message);
				}
				m_pHttpClient.stop();
			}
		}


		/**
		 * The remaining listener callbacks have no use in this screen and are left empty.
		 */
		public void onSnapshotUpdate(long pts) {
		}

		@Override
		public void onStreamingStart(int min, int max) {
		}

		public void onBoxStatus(long boxStatus, int processRate, long request){
		}

		public void onColorSet(int brightness, int contrast, int sharpness, int color){
		}


		@Override
		public void onDisconnected() {

		}
	}

	/**
	 * While the overlay is visible the list is disabled, so no further tap can start another
	 * thread until the overlay is hidden.
	 */
	public void ProgressLoadingshowhide(){
		if(m_progressLoading.getVisibility() == View.VISIBLE){
			m_remoteListView.setEnabled(true);
			m_progressLoading.setVisibility(View.INVISIBLE);
		} else {
			m_remoteListView.setEnabled(false);
			m_progressLoading.setVisibility(View.VISIBLE);
		}
	}

	public void onBackPressed() {
		if(updThread != null){
			// Clearing the flag ends the polling loop at its next check and stops the callbacks
			// from posting any more results.
			updThread.threadAlive = false;
		}
		super.onBackPressed();
	}

	/**
	 * Replaces the private "_VingSetting" file with the current setting bytes. An IO error is only
	 * logged.
	 */
	public void setSettingFiles() {
		try{
			FileOutputStream fos = null;
			fos = openFileOutput("_VingSetting", Context.MODE_PRIVATE);
			fos.write(m_stSetting._Ving_stGetSettingByte());
			fos.close();
		}catch (IOException ie) {
			Log.e("VingPlayer", "error " + ie.getMessage());
			return;
		}
	}

	/**
	 * Reads at most 256 bytes in one read call, and any bytes not filled stay zero. If the file
	 * cannot be opened or read, the buffer comes back with its first byte set to 0.
	 */
	public byte[] getSettingFiles() {
		FileInputStream fis = null;
		byte[] buffer =  new byte[256];		
		try{
			fis = openFileInput("_VingSetting");
			fis.read(buffer);
			fis.close();
		}catch (IOException ie) {
			Log.e("VingPlayer", "error " + ie.getMessage());
			buffer[0] = 0;
			return buffer;
		}
		return buffer;
	}
}
