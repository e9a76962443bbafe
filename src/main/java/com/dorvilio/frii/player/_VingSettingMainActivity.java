/*
 * Shows the player's settings as a ten-row list, keeps them in a private file named _VingSetting,
 * and refreshes remote-control and box-version details from the box each time the screen resumes.
 * onCreate reads the file into a _Ving_stSettingValue and builds the rows. onResume re-reads the
 * file, shows a loading overlay and starts HTTPThread. That thread connects with the stored device
 * ID, password and port, asks for the IR table and box version, saves the file, then posts to
 * progressHandler to hide the overlay; the IR reply reaches onCtrlCompleted, which posts to
 * settingHandler to redraw the rows. Choice dialogs edit one setting at a time through the shared
 * select_item and write the file when confirmed.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import java.util.ArrayList;

/**
 * Also implements the HTTP client listener itself, with the same IR-table handling as HTTPThread.
 */
public class _VingSettingMainActivity extends Activity implements AdapterView.OnItemClickListener, _VingHTTPClientListener{
	ListView m_menuListView;
	public _VingSettingAdapter m_adapter;
	public _Ving_stSettingValue m_stSetting;
	/**
	 * Option labels for the dialogs; a setting's stored value is its index in the matching list,
	 * e.g. quality 0 is high, 1 normal and 2 low.
	 */
	public ArrayList<String> m_Qulity;
	public ArrayList<String> m_NumKey;
	public ArrayList<String> m_Devicetype;
	/**
	 * Index 0 means use and 1 means not use here, while m_Developer holds the same two labels in
	 * the reverse order.
	 */
	public ArrayList<String> m_QuickMode;
	public ArrayList<String> m_Developer;
	public ArrayList<String> m_Opacity;
	public ArrayList<String> m_test2;
	/**
	 * Pending choice of whichever dialog is open: set from the stored value when the dialog opens,
	 * changed on each row tap, and written to m_stSetting only when the positive button is
	 * pressed.
	 */
	public int select_item = 0;
	/**
	 * IR table description shown on the remote row; only onCtrlCompleted assigns it, so the first
	 * build of the list in onCreate has no value for it.
	 */
	private String m_strRemoteSet;

	private _VingHTTPClient	m_pHttpClient = null;
	private long m_lStatusLoadingIR = 0;
	private _VingPlayerProgressLoading Progressbar;
	private HTTPThread m_httpThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("VingPlayer","onCreate");
		// Joins _VingMainActivity.actList for the screen's whole life; onDestroy removes it again.
		_VingMainActivity.actList.add(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingmain);

		m_stSetting = new _Ving_stSettingValue(getSettingFiles());
		// An empty device ID is replaced by a display string, so the HTTP client and later reads
		// see that text instead of an empty ID.
		if(m_stSetting._Ving_stGetDeviceID().length() == 0)
		{
			m_stSetting._Ving_stSetDeviceID(getString(R.string.msg_nosetting_device));
		}

		m_Qulity = new ArrayList<String>();
		m_Qulity.add(getString(R.string.setting_submenu_high));
		m_Qulity.add(getString(R.string.setting_submenu_normal));
		m_Qulity.add(getString(R.string.setting_submenu_low));

		m_NumKey = new ArrayList<String>();
		m_NumKey.add(getString(R.string.setting_submenu_korea));
		m_NumKey.add(getString(R.string.setting_submenu_japan));

		m_Opacity = new ArrayList<String>();
		m_Opacity.add(getString(R.string.setting_submenu_opacity1));
		m_Opacity.add(getString(R.string.setting_submenu_opacity2));
		m_Opacity.add(getString(R.string.setting_submenu_opacity3));

		m_Devicetype = new ArrayList<String>();
		m_Devicetype.add(getString(R.string.setting_submenu_device1));
		m_Devicetype.add(getString(R.string.setting_submenu_device2));
		m_Devicetype.add(getString(R.string.setting_submenu_device3));

		m_QuickMode = new ArrayList<String>();
		m_QuickMode.add(getString(R.string.setting_submenu_use));
		m_QuickMode.add(getString(R.string.setting_submenu_notuse));

		m_Developer = new ArrayList<String>();
		m_Developer.add(getString(R.string.setting_submenu_notuse));
		m_Developer.add(getString(R.string.setting_submenu_use));

		// Labels for the frequency dialog in CreateTest2Dlg, matched by index to the values set
		// there.
		m_test2 = new ArrayList<String>();
		m_test2.add("8Khz");
		m_test2.add("16Khz");
		m_test2.add("24Khz");
		m_test2.add("32Khz");
		m_test2.add("44.1Khz");
		m_test2.add("48Khz");



		m_menuListView = (ListView)findViewById(R.id.menuListview);

		// adapter 생성
		m_adapter = new _VingSettingAdapter(this);

		// Adapter에 아이템 등록

		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_connectinfo)));
		// The order of these addItem calls fixes the row positions that onItemClick and
		// setSettingList depend on, from 0 for connection info to 9 for the home page.
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_remote),m_strRemoteSet));

		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_numset)));
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_bgopercity)));
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_quickmodeset)));

		// The stored quality is used directly as an index into m_Qulity, so it must lie between 0
		// and 2.
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_quality),m_Qulity.get(m_stSetting._Ving_stGetQuality())));
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_ver)));
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_deviceset)));
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_devleloper)));
		m_adapter.addItem(new _VingSettingItem(getString(R.string.setting_menu_Homepage)));



		m_menuListView.setAdapter(m_adapter);
		m_menuListView.setOnItemClickListener(this);

		// The overlay covers the whole screen on top of the layout; onResume shows it and
		// progressHandler hides it.
		Progressbar= new _VingPlayerProgressLoading(this);
		addContentView(Progressbar, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}


	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
				_VingMainActivity.actList.remove(this);

		super.onDestroy();
	}
	@Override
	public void onResume(){
		Log.d("VingPlayer", "start after");
		// Re-reading the file here means the client built by HTTPThread uses what is stored now,
		// not what onCreate loaded.
		m_stSetting._Ving_stSetValue(getSettingFiles());
		Progressbar.setVisibility(View.VISIBLE);

		Progressbar.setLoadingText(getString(R.string.msg_download_set_value));
		// Each resume creates a new thread, and the thread a new client.
		m_httpThread = new HTTPThread(); 
		m_httpThread.start();
		Log.d("VingPlayer", "start befor");
		Log.d("VingPlayer", "set ir :" + m_strRemoteSet);
		super.onResume();
	}

	public void onItemClick(AdapterView<?> parent, View view, int
	position, long id) {
		Intent intent;
		// Positions follow the row order set in onCreate; row 1 opens the remote list even though
		// it also shows the IR description.
		switch(position)
		{
			case 9:
				OpenWiTVWebPage();
				break;
			case 8:
				CreateDeveloperDlg();
				break;
			case 7:
				CreateDeviceDlg();
				break;
			case 5:
				CreateQualityDlg();
				break;
			case 4:
				CreateQuickDlg();
				break;
			case 3:
				CreateOpacityDlg();
				break;
			case 2:
				CreateNumkeyDlg();
				break;
			case 0:
				intent = new Intent(this, _VingSettingConnectionInfoActivity.class);
				startActivity(intent);
				break;
			case 6:
			{
				try {
					// If HTTPThread has not yet created the client, the NullPointerException is
					// caught, the stored version stays as it was, and the version screen still
					// opens.
					m_stSetting._Ving_stSetVingBoxVer((short)m_pHttpClient.getBoxVersion(0),(short)m_pHttpClient.getBoxVersion(1),m_pHttpClient.getBoxVersion(2));
					setSettingFile();
				}
				catch(NullPointerException e) {
				}

				intent = new Intent(this, _VingSettingVersionActivity.class);
				startActivity(intent);
			}
			break;
			case 1:
				intent = new Intent(this, _VingSettingRemoteListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	/**
	 * Built while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may touch the list; message 0 rebuilds the rows.
	 */
	Handler settingHandler = new Handler() {

		public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
	        	setSettingList();
	            break;

            }
			}
		} ;
	/**
	 * Replaces all ten rows in place, in the same order as onCreate, so the remote description and
	 * quality label pick up current values; notifyDataSetChanged then redraws the list.
	 */
	public void setSettingList(){
		
		m_adapter.setItem(0,new _VingSettingItem(getString(R.string.setting_menu_connectinfo)));
		m_adapter.setItem(1,new _VingSettingItem(getString(R.string.setting_menu_remote),m_strRemoteSet));
		m_adapter.setItem(2,new _VingSettingItem(getString(R.string.setting_menu_numset)));
		m_adapter.setItem(3,new _VingSettingItem(getString(R.string.setting_menu_bgopercity)));
		m_adapter.setItem(4,new _VingSettingItem(getString(R.string.setting_menu_quickmodeset)));
		m_adapter.setItem(5,new _VingSettingItem(getString(R.string.setting_menu_quality),m_Qulity.get(m_stSetting._Ving_stGetQuality())));
		m_adapter.setItem(6,new _VingSettingItem(getString(R.string.setting_menu_ver)));
		m_adapter.setItem(7,new _VingSettingItem(getString(R.string.setting_menu_deviceset)));
		m_adapter.setItem(8,new _VingSettingItem(getString(R.string.setting_menu_devleloper)));
		m_adapter.setItem(9,new _VingSettingItem(getString(R.string.setting_menu_Homepage)));
		m_adapter.notifyDataSetChanged();

	}
	public void OpenWiTVWebPage(){
		Intent intent = new Intent(Intent.ACTION_VIEW, _Ving_stCommand.WITV_HOME_PAGE );
		startActivity(intent);
	}

	public void CreateNumkeyDlg(){
		select_item = m_stSetting._Ving_stGetNumKey();
    	// Row taps arrive as item 0 or higher and only move select_item; BUTTON_POSITIVE is
    	// negative and commits, while any other button leaves the stored value unchanged.
    	final DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int item) {
				// 여기서 아이템 선택에 대한 실행을 하시면 됩니다.
    			if(item >= 0)
    			{
    				select_item = item;
    			}
    			else if(item == DialogInterface.BUTTON_POSITIVE)
    			{
					// Store, redraw, then save, so the list and the file both hold the new choice.
					m_stSetting._Ving_stSetNumKey(select_item);    				
					setSettingList();
					setSettingFile();
    			}
    		}
    	
    	};
    	_VingAlertDialog.showSettingDlg(this, getString(R.string.title_numkey), m_NumKey, select_item, cl);
	}
	/**
	 * Same flow as CreateNumkeyDlg, for the device type.
	 */
	public void CreateDeviceDlg(){
		select_item = m_stSetting._Ving_stGetDevType();
    	final DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int item) {
				// 여기서 아이템 선택에 대한 실행을 하시면 됩니다.
    			if(item >= 0)
    			{
    				select_item = item;
    			}
    			else if(item == DialogInterface.BUTTON_POSITIVE)
    			{
					m_stSetting._Ving_stSetDevType(select_item);    				
					setSettingList();
					setSettingFile();
    			}
    		}
    	
    	};
    	_VingAlertDialog.showSettingDlg(this, getString(R.string.title_device) ,m_Devicetype, select_item, cl);
	}
	/**
	 * Same flow as CreateNumkeyDlg, for quick mode.
	 */
	public void CreateQuickDlg(){
		select_item = m_stSetting._Ving_stGetQuickMode();
    	final DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int item) {
				// 여기서 아이템 선택에 대한 실행을 하시면 됩니다.
    			if(item >= 0)
    			{
    				select_item = item;
    			}
    			else if(item == DialogInterface.BUTTON_POSITIVE)
    			{
					m_stSetting._Ving_stSetQuickMode(select_item);    				
					setSettingList();
					setSettingFile();
    			}
    		}
    	
    	};
    	_VingAlertDialog.showSettingDlg(this, getString(R.string.title_qucimode) ,m_QuickMode, select_item, cl);
	}
	/**
	 * Same flow as CreateNumkeyDlg, for the developer setting, whose index 1 means use.
	 */
	public void CreateDeveloperDlg(){
		select_item = m_stSetting._Ving_stGetDeveloper();
    	final DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int item) {
				// 여기서 아이템 선택에 대한 실행을 하시면 됩니다.
    			if(item >= 0)
    			{
    				select_item = item;
    			}
    			else if(item == DialogInterface.BUTTON_POSITIVE)
    			{
					m_stSetting._Ving_stSetDeveloper(select_item);    				
					setSettingList();
					setSettingFile();
    			}
    		}
    	
    	};
    	_VingAlertDialog.showSettingDlg(this, getString(R.string.title_developer) ,m_Developer, select_item, cl);
	}
	/**
	 * Same flow as CreateNumkeyDlg, for the background opacity.
	 */
	public void CreateOpacityDlg(){
		select_item = m_stSetting._Ving_stGetBgOpacity();
    	final DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int item) {
				// 여기서 아이템 선택에 대한 실행을 하시면 됩니다.
    			if(item >= 0)
    			{
    				select_item = item;
    			}
    			else if(item == DialogInterface.BUTTON_POSITIVE)
    			{
					m_stSetting._Ving_stSetBgOpacity(select_item);    				
					setSettingList();
					setSettingFile();
    			}
    		}
    	
    	};
    	_VingAlertDialog.showSettingDlg(this, getString(R.string.title_opacity) ,m_Opacity, select_item, cl);
	}


	
	/**
	 * Same flow as CreateNumkeyDlg; the new index is shown on row 5 through m_Qulity.
	 */
	public void CreateQualityDlg(){
		select_item = m_stSetting._Ving_stGetQuality();
    	final DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int item) {
				// 여기서 아이템 선택에 대한 실행을 하시면 됩니다.
    			if(item >= 0)
    			{
    				select_item = item;
    			}
    			else if(item == DialogInterface.BUTTON_POSITIVE)
    			{
					m_stSetting._Ving_stSetQuality(select_item);    				
					setSettingList();
					setSettingFile();
    			}
    		}
    	
    	};
    	_VingAlertDialog.showSettingDlg(this, getString(R.string.title_quality) ,m_Qulity, select_item, cl);
	}

	// 주파수 테스트용.
	public void CreateTest2Dlg(){
		final DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int item) {
				// 여기서 아이템 선택에 대한 실행을 하시면 됩니다.
    			if(item >= 0)
    			{
    				select_item = item;
    			}
    			else if(item == DialogInterface.BUTTON_POSITIVE)
    			{
					m_stSetting._Ving_stSetTestFreqSetting(select_item);
					// Turns the list index into the frequency in tenths of kHz: index 4 (44.1Khz)
					// gives 441 and index 0 (8Khz) gives 80; an index outside 0 to 5 stores only
					// the index.
					switch(select_item)
					{
						case 0:
							m_stSetting._Ving_stSetTestSetting(80);
							break;
						case 1:
							m_stSetting._Ving_stSetTestSetting(160);
							break;
						case 2:
							m_stSetting._Ving_stSetTestSetting(240);
							break;
						case 3:
							m_stSetting._Ving_stSetTestSetting(320);
							break;
						case 4:
							m_stSetting._Ving_stSetTestSetting(441);
							break;
						case 5:
							m_stSetting._Ving_stSetTestSetting(480);
							break;						
					}
					setSettingList();
					setSettingFile();
    			}
    		}
    	
    	};
    	// The dialog opens on the stored frequency index, not on select_item.
    	_VingAlertDialog.showSettingDlg(this, "?\ufffd\uc2a4??",m_test2, m_stSetting._Ving_stGetTestFreqSetting(), cl);
	}
	
	/**
	 * Overwrites the whole file with the current settings bytes; the finally block closes the
	 * stream even when the write fails, and an IOException is only logged.
	 */
	public void setSettingFile() {
		
		 try{
			 FileOutputStream fos = openFileOutput("_VingSetting", Context.MODE_PRIVATE);
			 try {
	     	fos.write(m_stSetting._Ving_stGetSettingByte());  
			 } finally {
	     	fos.close();                                                 
			 }

	         }catch(IOException ie){
	         Log.e("VingPlayer", "error " + ie.getMessage());
	        	
	         }

	 }

	/**
	 * Reads at most 256 bytes in a single read into a zero-filled buffer; a longer file is cut off
	 * and a shorter one leaves the rest zero.
	 */
	public byte[] getSettingFiles() {
		byte[] buf = new byte[256];
		try{
         FileInputStream fis = openFileInput("_VingSetting");

         fis.read(buf);                                                           //바이트 수로 읽기

         fis.close();                                                 

         }catch(IOException ie){
         Log.e("VingPlayer", "error " + ie.getMessage());
         // On a failed open or read, such as on first run when no file exists, a zeroed buffer is
         // handed to _Ving_stSettingValue.
         buf[0] = 0;
        	
         }
        return buf;
	}
	
	/**
	 * Runs the connection off the UI thread and receives the client's callbacks, since it is the
	 * registered listener.
	 */
	class HTTPThread extends Thread implements _VingHTTPClientListener{
		public void run(){
				m_pHttpClient = new _VingHTTPClient(m_stSetting._Ving_stGetDeviceID(),m_stSetting._Ving_stGetPassword(),m_stSetting._Ving_stGetPort(),m_stSetting._Ving_stGetUsePort());
				m_pHttpClient.setListener(this);
				// Only a start result of 0 leads to the IR request, the version read and the save;
				// otherwise the thread goes straight to hiding the overlay.
				if(m_pHttpClient.start() == 0) {
					Log.d("VingPlayer", "LoadTable");
					// The returned value identifies the IR table request. onCtrlCompleted compares
					// seq against it to know when the table description is ready.
					m_lStatusLoadingIR=m_pHttpClient.loadIRTableFromBox();
					m_stSetting._Ving_stSetVingBoxVer((short)m_pHttpClient.getBoxVersion(0),(short)m_pHttpClient.getBoxVersion(1),m_pHttpClient.getBoxVersion(2));
					setSettingFile();
				}
				// Hides the overlay whether or not the connection started; the message code is 0,
				// which progressHandler handles as PROGRESS_RETURN.
				Message msg = progressHandler.obtainMessage(SETTING_RETURN);
				progressHandler.sendMessage(msg);
				
		}
		@Override
		public void onStreamingStart(int w, int h)
		{
		}
		@Override
		public void onDisconnected()
		{
	        	// A disconnect stops the client created in run.
	        	m_pHttpClient.stop();
		}
		@Override
		public void onSnapshotUpdate(long pts)
		{
		}
		@Override
		public void onCtrlCompleted(long seq, long param2)
		{
			// Any other reply is ignored except that the client is still stopped below, after this
			// one callback.
			if(seq == m_lStatusLoadingIR) {
				m_strRemoteSet = m_pHttpClient.getCurrentIRTableDesc();
				// The box's Custom table is shown to the user as User Setting.
				if(m_strRemoteSet.equals("Custom"))
				{
					m_strRemoteSet = "User Setting";
				}

				// The description is set on this thread, but the rows are rebuilt on the UI thread
				// through settingHandler.
				Message msg = settingHandler.obtainMessage(SETTING_RETURN);
				settingHandler.sendMessage(msg);
			}

			m_pHttpClient.stop();
		}
		@Override
		public void onCtrlNotCompleted(long seq, long code)
		{
		}		
		@Override
		public void onBoxStatus(long status, int framerate, long bitrate)
		{
		}
		@Override
		public void onColorSet(int brightness, int contrast, int saturation, int hue)
		{
		}
				
	}
	/**
	 * Both codes are 0, and each handler treats 0 as its only message.
	 */
	private static final int SETTING_RETURN = 0;
	private static final int PROGRESS_RETURN = 0;
	/** 로딩 표시를 숨기는 핸들러 */
    Handler progressHandler = new Handler() {

		public void handleMessage(Message msg) {
            switch (msg.what) {
            case PROGRESS_RETURN:
            	// INVISIBLE keeps the overlay in the layout but no longer drawn.
            	Progressbar.setVisibility(View.INVISIBLE);
            	break;
            }
		}
	} ;

	@Override
	public void onStreamingStart(int w, int h)
	{
	}
	@Override
	public void onDisconnected()
	{
	}
	@Override
	public void onSnapshotUpdate(long pts)
	{
	}
	@Override
	public void onCtrlCompleted(long seq, long param2)
	{
		// Same IR handling as HTTPThread.onCtrlCompleted, except that the client is not stopped
		// here.
		Log.d("VingPlayer", "code == " + seq + "m_lStatusLaodingIR " + m_lStatusLoadingIR);
		if(seq == m_lStatusLoadingIR) {
			m_strRemoteSet = m_pHttpClient.getCurrentIRTableDesc();
			if(m_strRemoteSet.equals("Custom"))
			{
				m_strRemoteSet = "User Setting";
			}

			Message msg = settingHandler.obtainMessage(SETTING_RETURN);
			settingHandler.sendMessage(msg);
		}
	}
	@Override
	public void onCtrlNotCompleted(long seq, long code)
	{
	}
	@Override
	public void onBoxStatus(long status, int framerate, long bitrate)
	{
	}
	@Override
	public void onColorSet(int brightness, int contrast, int saturation, int hue)
	{
	}
}
