/*
 * Fetches a list of IR key groups from a server, lets the user choose a group and a key name, then
 * sends the matching IR key file to the box. Each action runs on a new one-shot _VingListThread
 * whose mode field picks the branch. The thread posts numbered messages to listHandler, which runs
 * on the UI thread and updates the progress overlay, the list and the dialogs. The key-group list
 * (m_keyList) and the chosen indices are shared between the UI callbacks and the worker.
 * m_SelectIRFlag blocks further list taps while a key transfer is in progress.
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

import com.dorvilio.frii.player.protocol._VingHTTPClient;
import com.dorvilio.frii.player.protocol._VingHTTPClientListener;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.player.ui._VingAlertDialog;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerProgressLoading;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingAdapter;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * IR Setting Activity에서 AP원격제어를 위해 Key Setting값을 Key List 서버에서
 * 받아와 리스트를 작성해서 Key Setting값을 설정하는 Activity
 */
public class _VingSettingRemoteListActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private ListView m_remoteListView;					// IR Key SETTING MENU를 나타낼 ListView
	
	private _VingSettingAdapter m_adapter;					// IR Key SETTING MENU의 어댑터
	
	private _VingListThread m_listThread;

	/**
	 * Number of parsed key groups, set by listAdd. It is also the adapter position of the trailing
	 * "User Setting" row. With 3 groups, rows 0-2 are groups and row 3 (maxList = 3) is User
	 * Setting.
	 */
	private int maxList = 0;

	/**
	 * Filled by parseRemoteListXML in document order, so list position N maps to m_keyList.get(N).
	 */
	private ArrayList<_Ving_stKeyList> m_keyList;

	private _VingPlayerProgressLoading ProgressLayout = null;
	
	/**
	 * Built from the bytes of the private _VingSetting file. It supplies the device ID, password
	 * and ports for every _VingHTTPClient built in modes 1 and 4.
	 */
	private _Ving_stSettingValue m_stSetting;
	
	/**
	 * Indices picked in CreateRemoteSelectDlg and read later by the mode 1 worker to locate the
	 * key file.
	 */
	private int select_keyname = 0;
	private int select_keygroup = 0;
	
	/**
	 * Set true when a key transfer is confirmed and cleared only by failure message 3. While it is
	 * true, onItemClick ignores taps. On success the OK dialog finishes the activity instead.
	 */
	private boolean m_SelectIRFlag = false;
	
	
	@Override	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settingmain);
		
		m_SelectIRFlag = false;
		/**
		 * 진행률 표시 바를 추가한다.
		 */
		ProgressLayout = new _VingPlayerProgressLoading(this);
		ProgressLayout.setLoadingText(getString(R.string.msg_loading1));
		// Overlay is added full-size on top of settingmain, so while it is visible it covers the
		// list.
		this.addContentView(ProgressLayout,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		m_stSetting = new _Ving_stSettingValue(getSettingFiles());
		
		
		m_remoteListView = (ListView)findViewById(R.id.menuListview); 
		m_keyList = new ArrayList<_Ving_stKeyList>();

		m_adapter = new _VingSettingAdapter(this);
		
		// The first worker keeps mode 0: it downloads irtable.xml, then message 1 builds the list
		// on the UI thread.
		m_listThread = new _VingListThread();
		m_listThread.start();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
	}
	
	/**
	 * Only 1 shows the overlay; any other value hides it.
	 */
	private void ProgressShow(int on) {
		if (on == 1) {
			ProgressLayout.setVisibility(View.VISIBLE);
		} else {
			ProgressLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A Thread can be started only once, so each action creates a new instance and must set mode
	 * before start(). It also listens to its own HTTP client, so the box's replies arrive through
	 * the callbacks below.
	 */
	class _VingListThread extends Thread implements _VingHTTPClientListener {
	  _VingHTTPClient m_pHttpClient = null;
		public boolean end_list = false;
		public int mode = 0;
		private Message msg;
		
		/**
		 * Request codes returned by saveIRTableToBox and selectIRTableAtBox. The callbacks compare
		 * a reply's code against them to tell which request finished.
		 */
		public long statusSaveIR = 0;
		public long statusSelectIR = 0;
		
		public void onStreamingStart(int width, int height) {}

		/**
		 * onCtrlCompleted 박스에서 ok값 받았을 때
		 */
		public void onCtrlCompleted(long code, long pts) {
			Log.d("VingPlayer", "status SelectIR = " + statusSelectIR + " statusSave IR " + statusSaveIR + " code " + code);
				if (code == statusSaveIR) {
	  			statusSelectIR = m_pHttpClient.selectIRTableAtBox(null);
	  		} else if (code == statusSelectIR) {
	  			m_pHttpClient.stop();
					msg = listHandler.obtainMessage(2);
					listHandler.sendMessage(msg);
	  		}
		}

		/**
		 * onCtrlNotCompleted: the box refused the save or select
		 */
		public void onCtrlNotCompleted(long code, long reason) {
			// A refusal of either request stops the client and posts 3, which hides the overlay,
			// re-enables taps and shows the failure dialog.
			if (code == statusSaveIR || code == statusSelectIR) {
				m_pHttpClient.stop();
				msg = listHandler.obtainMessage(3);
				listHandler.sendMessage(msg);
			}
		}
		
		public void onBoxStatus(long vin, int kbps, long pts) {}
		public void onColorSet( int brightness, int contrast, int sharpness, int chroma ) {}
		public void onSnapshotUpdate(long code) {}
		public void onDisconnected() {}

		public void run() {

			// Views cannot be touched from this thread, so the overlay is shown through message 0
			// before any work starts.
			msg = listHandler.obtainMessage(0);
			listHandler.sendMessage(msg);
				
			if (mode == 0) {
				// Download errors are only logged inside saveKeyListXML, so message 1 follows
				// either way and parsing works with whatever the cache holds.
				saveKeyListXML("irtable.xml");

				msg = listHandler.obtainMessage(1);
				listHandler.sendMessage(msg);
			} else 
			if (mode == 1) {
				// The key file for the chosen group and name is downloaded to the cache first.
				// loadIRTable reads that cached file back, so it must come after a successful
				// download. The save result arrives later in onCtrlCompleted or
				// onCtrlNotCompleted.
				if(recvKeyFile(m_keyList.get(select_keygroup).getKeyFile(select_keyname))) {
		  		m_pHttpClient = new _VingHTTPClient(m_stSetting._Ving_stGetDeviceID(), 
		  				m_stSetting._Ving_stGetPassword(),
		  				m_stSetting._Ving_stGetPort(),
		  				m_stSetting._Ving_stGetUsePort());
		  		m_pHttpClient.setListener(this);
		  		if (m_pHttpClient.start() != 0) {
		  			msg = listHandler.obtainMessage(3);
		  			listHandler.sendMessage(msg);
		  		}
		  		end_list = m_pHttpClient.loadIRTableFromBytes(loadIRTable());
	  			statusSaveIR = m_pHttpClient.saveIRTableToBox();
				} else {
					msg = listHandler.obtainMessage(3);
					listHandler.sendMessage(msg);
				}
	  		
			} else if (mode == 2) {
  			// Modes 2 and 3 open the key-mapping screen with type 0 or 1 respectively. Message 4
  			// then finishes this activity.
  			Intent in = new Intent(_VingSettingRemoteListActivity.this,_VingSettingRemoteKeyMappingMenuActivity.class);
  			in.putExtra("type", 0);
  			startActivity(in);
  			
  			msg = listHandler.obtainMessage(4);
  			listHandler.sendMessage(msg);
			} else if (mode == 3) {
				//custom user 키 셋팅화면으로 이동
        Intent in = new Intent(_VingSettingRemoteListActivity.this,_VingSettingRemoteKeyMappingMenuActivity.class);
        in.putExtra("type", 1);
        startActivity(in);
        
        msg = listHandler.obtainMessage(4);
        listHandler.sendMessage(msg);
			} else if (mode == 4) {
  			//박스의 아이알 테이블을 customize로 설정
	  		m_pHttpClient = new _VingHTTPClient(m_stSetting._Ving_stGetDeviceID(), 
	  				m_stSetting._Ving_stGetPassword(),
	  				m_stSetting._Ving_stGetPort(),
	  				m_stSetting._Ving_stGetUsePort());
	  		m_pHttpClient.setListener(this);
	  		if (m_pHttpClient.start() != 0) {
	  			msg = listHandler.obtainMessage(3);
	  			listHandler.sendMessage(msg);
	  		}
  			// Mode 4 skips the file transfer and asks the box to select the table named "Custom".
  			// Completion reaches message 2 through the statusSelectIR branch.
  			statusSelectIR = m_pHttpClient.selectIRTableAtBox("Custom");
			}
		}
	}
	
	
	/**
	 * 캐시에 저장된 IR_LIST xml(irtable.xml)을 파싱하여 Key List를 작성한다.
	 */
	private void parseRemoteListXML() {
		//서버의 xml리스트 파일 서버:8080/remote/irtable.xml
		File cacheDir = this.getCacheDir();
		// Reads the copy written by saveKeyListXML.
		File cacheFile = new File(cacheDir, "irtable.xml");

		try {
			URL u = cacheFile.toURL();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      
      InputStream in = u.openStream();
      int eventType;
      
      xpp.setInput(in, "utf-8");
      eventType = xpp.getEventType();		//최초의 이벤트타입을 받아온다.
      _Ving_stKeyList keylist = null;
      String stTag;
      
      // Each keygroup start tag opens a new entry. Its group text becomes the title, and every
      // keyname and keyfile appends to two parallel lists, so names and files must appear in
      // matching order. The keygroup end tag commits the entry. Any read or parse error jumps to
      // the empty catch, so groups committed before the error stay in m_keyList.
      while (eventType != XmlPullParser.END_DOCUMENT) {
      	if(eventType == XmlPullParser.START_TAG) {
      		 stTag = xpp.getName();
      		 if(stTag.equals("keygroup")) {
      			 keylist = new _Ving_stKeyList();
      		 } else if (stTag.equals("group")) {
      			 stTag = xpp.nextText();
      			 keylist.setKeyGroup(stTag);
      		 } else if (stTag.equals("keyname")) {
      			 stTag = xpp.nextText();
      			 keylist.setKeyName(stTag);
      		 } else if (stTag.equals("keyfile")) {
      			 stTag = xpp.nextText();
      			 keylist.setKeyFile(stTag);
      		 }
      	} else if(eventType == XmlPullParser.END_TAG) {
      		stTag = xpp.getName();
      		if(stTag.equals("keygroup")) {
      			m_keyList.add(keylist);
      			keylist = null;
      		}
      	}
      	
      	eventType = xpp.next();
      }      
      in.close();
      
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs on the UI thread via message 1. "User Setting" is always appended after the groups, and
	 * i ends equal to the group count, which makes maxList its position.
	 */
	private void listAdd() {
		parseRemoteListXML();
		int i;
		for (i = 0; i < m_keyList.size(); i++) {
			m_adapter.addItem(new _VingSettingItem(m_keyList.get(i).getKeyGroup()));
		}
		m_adapter.addItem(new _VingSettingItem("User Setting"));
		maxList = i;
		m_remoteListView.setAdapter(m_adapter); 
		
		m_remoteListView.setOnItemClickListener(this);
	}
	

	
	/**
	 * A group title plus parallel key-name and key-file lists. Index i of one list pairs with
	 * index i of the other.
	 */
	class _Ving_stKeyList {
		private String m_keyGroup;
		private ArrayList<String> m_keyname;
		private ArrayList<String> m_keyfile;
		
		public _Ving_stKeyList() {
			m_keyGroup = new String();
			m_keyname = new ArrayList<String>();
			m_keyfile = new ArrayList<String>();
		}
		public void setKeyGroup(String st) {
			m_keyGroup = st;
		}
		public String getKeyGroup() { 
			return m_keyGroup;
		}
		public String getKeyName(int index) {
			return m_keyname.get(index);
		}
		/**
		 * Returns the live list itself, which is handed to the selection dialog as its items.
		 */
		public ArrayList<String> getKeyNameArray() {
			return m_keyname;
		}
		public void setKeyName(String str) {
			m_keyname.add(str);
		}
		public String getKeyFile(int index) {
			return m_keyfile.get(index);
		}
		public void setKeyFile(String str) {
			m_keyfile.add(str);
		}
	}
	
	private void saveKeyListXML(String filename) {
		File cacheDir = this.getCacheDir();
		File cacheFile = new File(cacheDir, filename);
		
		byte buf[] = new byte[256];
		InputStream xmlinput;
		FileOutputStream xmlout;
		try {
			// The file name is appended to the key-list URL constant. The response is copied in
			// 256-byte chunks into a cache file of the same name.
			URL u = new URL(_Ving_stCommand.VING_KEYLIST_URL + filename);
			xmlinput = u.openStream();
			xmlout = new FileOutputStream(cacheFile.getAbsoluteFile());
			int c;
			while ((c = xmlinput.read(buf,0,256)) != -1) {
				xmlout.write(buf,0,c);
				xmlout.flush();
			}
			xmlout.close();
			xmlinput.close();
		} catch (Exception ex) {
			Log.e("VingPlayer","saveKeyListXML ERROR " + ex.getMessage());
		}
	}
	

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (m_SelectIRFlag != true) {
			// Position equal to maxList is the "User Setting" row; every lower position is a key
			// group.
			if (position == maxList) {
				CreateRemoteSelectUserDlg();
			} else {
				CreateRemoteSelectDlg(position);
			}
		}
		
	}

	public void CreateRemoteSelectDlg(final int index) {
		
		select_keygroup = index;
		// Reset to 0 so that confirming without tapping an item uses the group's first key name.
		select_keyname = 0;

		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
				Log.d("VingPlayer","button which "+whichButton);
				// DialogInterface button constants are negative, so a value of 0 or more is the
				// index of a tapped list item. That index only records the choice; the positive
				// button starts the mode 1 transfer.
				if (whichButton > -1) {
					
					select_keyname = whichButton;	
					
				} else if (whichButton == DialogInterface.BUTTON_POSITIVE) {
					
					m_SelectIRFlag = true;
					Log.d("VingPlayer","keyname \"" + m_keyList.get(select_keygroup).getKeyName(select_keyname) + 
							"\" keyfile \"" + m_keyList.get(select_keygroup).getKeyFile(select_keyname)+"\"");
					m_listThread = new _VingListThread();
					m_listThread.mode = 1;
					m_listThread.start();
				
				}
			}
		};
		_VingAlertDialog.showRemoteSettingDlg(this, m_keyList.get(index).getKeyGroup(),
						m_keyList.get(index).getKeyNameArray(), listener);
	}
	
	
	public void CreateMsgDlg(String strMsg, int mode) {
		final int iMode = mode;
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
				Log.d("VingPlayer","button which "+whichButton);
				if (whichButton == DialogInterface.BUTTON_POSITIVE) {
					// Mode 0 (success) closes the activity on OK. Mode 1 (failure) leaves it open
					// so another group can be tried.
					if (iMode == 0) {
						finish();
					}
				}
			}
		};
		_VingAlertDialog.showMsgDlg(this, getString(R.string.title_alert), strMsg, listener);
	}
	
	
	public void CreateRemoteSelectUserDlg() {
		LayoutInflater inflater = LayoutInflater.from(this);
	  View layout = inflater.inflate(R.layout.usertextdialog, null);

		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
				// Positive starts mode 4 (select the box's "Custom" table), neutral starts mode 2
				// and negative starts mode 3 (mapping screen with type 0 or 1).
				if (whichButton == DialogInterface.BUTTON_POSITIVE) {
					// all key setting change
					m_listThread = new _VingListThread();
					m_listThread.mode = 4;
					m_listThread.start();
				} else if (whichButton == DialogInterface.BUTTON_NEUTRAL) {
					// custom kay group setting
					m_listThread = new _VingListThread();
					m_listThread.mode = 2;
					m_listThread.start();
				} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
					m_listThread = new _VingListThread();
					m_listThread.mode = 3;
					m_listThread.start();
				}
			}
		};

		_VingAlertDialog.showRemoteUserDlg(this, "user",
				layout, getString(R.string.bt_selectkey),
				getString(R.string.bt_defautkey),
				getString(R.string.bt_extendkey), listener);
	}
	
	/**
	 * 서버에서 key파일을 받는다. 가공 전의 KEY파일. 추후에 파싱 과정을 거쳐 사용한다.
	 * <SERVER>:/remote/key...	
	 * 
	 * @param filename
	 * @return 성공하면 true, 실패하면 false
	 */
	public boolean recvKeyFile(String filename) {
		File cacheDir = this.getCacheDir();
		// Every key file is saved under the same cache name, replacing the previous one, because
		// loadIRTable reads that fixed name. Any exception during download or write returns false.
		File cacheFile = new File(cacheDir, "remotekey.vir");
		
		byte buf[] = new byte[256];
		InputStream keyfileinput;
		FileOutputStream keyfileout;
		int c;
		
		try {
			URL u = new URL(_Ving_stCommand.VING_KEYFILE_URL + filename);
			keyfileinput = u.openStream();
			keyfileout = new FileOutputStream(cacheFile.getAbsoluteFile());
			
			while ((c = keyfileinput.read(buf,0,256)) != -1) {
				keyfileout.write(buf,0,c);
				keyfileout.flush();
			}
			keyfileout.close();
			keyfileinput.close();
		} catch (Exception ex) {
			Log.e("VingPlayer","recvKeyFile ERROR " + ex.getMessage());
			return false;
		}
		return true;
	}
	
	
	/**
	 * 서버에서 받은 IR KEY file을 bytebuffer에 저장. 
	 * 
	 * @return byte 버퍼
	 */
	public byte[] loadIRTable() {												//IR Table 25568 byte
		FileInputStream fis;
		// The table is a fixed 25568 bytes. read may return fewer bytes than asked, so the loop
		// keeps reading until the buffer is full or the stream ends. For a 10000-byte file, the
		// first read returns 10000, the next returns -1, and bytes 10000-25567 stay 0. A longer
		// file contributes only its first 25568 bytes.
		byte buf[] = new byte[25568];
		int res = 0;
		int tRes = 0;
		int total = 25568;
		
		File cacheDir = this.getCacheDir();
		File cacheFile = new File(cacheDir, "remotekey.vir");
		
		try {
			fis = new FileInputStream(cacheFile.getAbsoluteFile());


			while (tRes < total) {
				res = fis.read(buf, tRes, total - tRes);
				if (res < 0) {
					// 파일이 table 크기보다 짧으면 중단
					break;
				}
				tRes += res;
			}
			
			fis.close();
		} catch (IOException ie) {
			//ERROR
			Log.e("VingPlayer","error " + ie.getMessage());
			buf[0] = 0;
		}
		return buf;
	}
	
	public void setSettingFiles() {
		try {
			// Writes the current settings bytes to the same private file that getSettingFiles
			// reads.
			FileOutputStream fos = openFileOutput("_VingSetting", Context.MODE_PRIVATE);
			fos.write(m_stSetting._Ving_stGetSettingByte());
			fos.close();
		} catch (IOException ie) {
			//ERROR
			Log.e("VingPlayer","error " + ie.getMessage());
		}
	}

	public byte[] getSettingFiles() {
		// Fixed 256-byte buffer filled by a single read call; any bytes the call does not fill
		// stay 0.
		byte b[] = new byte[256];
		
		try {
			FileInputStream fis = openFileInput("_VingSetting");
			fis.read(b);
			fis.close();
		} catch (IOException ie) {
			//ERROR
			Log.e("VingPlayer","error " + ie.getMessage());
			b[0] = 0;
		}
		return b;
	}

	/**
	 * Created as a field, so it binds to the UI thread's looper. Codes are: 0 show progress, 1
	 * build the list, 2 success dialog, 3 failure dialog and re-enable taps, 4 finish.
	 */
	Handler listHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:			//list出力시 progressbar show
				ProgressShow(1);
				break;
			case 1:
				ProgressShow(0);
				listAdd();
				break;
			case 2:
				ProgressShow(0);
				CreateMsgDlg(getString(R.string.msg_keysetting_ok), 0);
				break;
			case 3:
				ProgressShow(0);
				m_SelectIRFlag = false;
				CreateMsgDlg(getString(R.string.msg_keysetting_fail), 1);
				break;
			case 4: //activity 종료
				finish();
				break;
			}
		}
	};

}
