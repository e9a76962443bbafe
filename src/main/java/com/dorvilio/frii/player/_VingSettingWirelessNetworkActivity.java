/*
 * Lists nearby Wi-Fi networks and sends the one the user picks, with its capabilities string and
 * an optional password, to a device through the project's HTTP client. onCreate registers a
 * receiver for scan results, and each results broadcast adds network names to the list adapter. A
 * row click starts a worker thread in mode 0 that connects, reads the picked ScanResult and either
 * sends at once for an open network or posts message 1 to ask for a password; the password dialog
 * then starts a mode 1 thread that sends with the typed text. The worker threads change the screen
 * only by posting messages to the handler, which runs on the UI thread. The fields m_ssid,
 * m_capabilities and m_password carry the pick from the mode 0 thread to the mode 1 thread.
 */
package com.dorvilio.frii.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvilio.frii.player.protocol._VingHTTPClient;
import com.dorvilio.frii.player.protocol._VingHTTPClientListener;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.player.ui._VingAlertDialog;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerProgressLoading;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingAdapter;
import com.dorvilio.frii.player.ui.settingmenu._VingSettingItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

public class _VingSettingWirelessNetworkActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	public _VingSettingAdapter m_adapter;	
	private ListView m_menuListView;
	Button btnWifiScanStart;
	public ProgressDialog m_ProgressDlg;	
	public _Ving_stSettingValue m_stSetting;
	
	WifiManager mainWifi;
    WifiReceiver receiverWifi;
    /**
     * Replaced by each results broadcast; onItemClick and the worker's run() both index into it.
     */
    List<ScanResult> wifiList;
    StringBuilder sb = new StringBuilder();
    
	private _VingPlayerProgressLoading ProgressLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifilist);
		
		// The device ID, password and port that run() hands to every new HTTP client come from
		// this parsed settings file.
		m_stSetting = new _Ving_stSettingValue(getSettingFiles());
		
		// The overlay covers the content; ProgressShow toggles it, and onItemClick starts a send
		// only while it is invisible, so a second pick is ignored while one is running.
		ProgressLayout = new _VingPlayerProgressLoading(this);
		addContentView(ProgressLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		m_adapter = new _VingSettingAdapter(this);		
		m_menuListView = (ListView) findViewById(R.id.menuListview);
		
		btnWifiScanStart = (Button)this.findViewById(R.id.btnWifiScanStart);
		
		mainWifi = (WifiManager) getSystemService(WIFI_SERVICE);
		
		receiverWifi = new WifiReceiver();
		registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			      
		// With Wi-Fi off, no scan runs and neither the list nor the scan button gets a listener,
		// so the list stays empty and the button does nothing.
		if ( mainWifi.isWifiEnabled()){        
			mainWifi.startScan();
			
			CreateProgressDlg(getString(R.string.msg_wifiscan));
			m_ProgressDlg.show();
			
			m_menuListView.setAdapter(m_adapter);
			m_menuListView.setOnItemClickListener(this);
			btnWifiScanStart.setOnClickListener(this);
		}		
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // The item has no id, and onMenuItemSelected rescans on any selection.
      menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Refresh");
      return super.onCreateOptionsMenu(menu);
    }
  
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        mainWifi.startScan();
        return super.onMenuItemSelected(featureId, item);
        
    }
	
	@Override
	protected void onPause() {
	// Together with onResume, this keeps the receiver registered only while the activity is in the
	// foreground.
	unregisterReceiver(receiverWifi);
	super.onPause();
	}
	@Override
	protected void onResume() {
	registerReceiver(receiverWifi, new IntentFilter(
	WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The field holds the initial unstarted thread or the last mode 1 thread; threads started
		// from onItemClick are locals and are not reached here.
		thread.interrupt();
		finish();	
		
	}

	@Override
	public void onClick(View v) {
	    if(v.getId() == R.id.btnWifiScanStart) {
	    	Log.d("VingWifi", "OnClick() btnScanStart()");
	    	initWIFIScan();
	    }		
	}
	
	/**
	 * Rescans and opens a fresh progress dialog, which the next results broadcast dismisses.
	 */
	public void initWIFIScan(){
		IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mainWifi.startScan();
		
		CreateProgressDlg(getString(R.string.msg_wifiscan));
		m_ProgressDlg.show();
	}	
	
	/**
	 * Reads at most 256 bytes of the private settings file; bytes past a shorter file stay zero,
	 * and on an IOException the first byte is set to zero before the buffer is returned.
	 */
	public byte[] getSettingFiles(){
		FileInputStream fis = null;	
		byte []b = new byte[256];
		
		try {			
			fis = this.openFileInput("_VingSetting");			
			fis.read(b);
			fis.close();			
		} catch (IOException e) {			
			b[0] = 0;
		}
		
		return b;
	}
	
	/**
	 * With mode 0, OK also closes the activity; any other mode only closes the dialog. Every call
	 * in this class passes 0.
	 */
	public void CreateMsgDlg(String strMsg, final int mode)
	{			
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d("VingPlayer", "button which" + " " + whichButton);
				if ((whichButton == DialogInterface.BUTTON_POSITIVE) && (mode == 0)){
					finish();					
				}							
			}
		};

		_VingAlertDialog.showMsgDlg(this, getString(R.string.title_alert), strMsg, listener);		
	}
	
	String m_ssid;
	String m_capabilities;
	String m_password;
	
	/**
	 * Shown when the handler gets message 1, after a mode 0 thread found the picked network's
	 * capabilities non-empty.
	 */
	public void CreateWifiPassDlg() {		
		
		LayoutInflater factory = LayoutInflater.from(this);
		final View layout = factory.inflate(R.layout.wifipassword, null);
	
		final EditText wifipassword = (EditText)layout.findViewById(R.id.wifipassword);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					// Cancel only hides the overlay. OK takes the typed password and
					// sends it on a new thread.
					ProgressShow(0);
					break;
				case DialogInterface.BUTTON_POSITIVE:
					ProgressShow(1);
					
					m_password = wifipassword.getText().toString();	
					// a thread can only be started once
					thread = new _VingSettingWirelessNetworkThread();
					thread.mode = 1;
					thread.start();
					break;				
				default:
					break;
				}
			}
		};
		
		_VingAlertDialog.showViewDlg(this, getString(R.string.bt_setting), layout, 
			getString(R.string.bt_ok), getString(R.string.bt_cancel), listener);
		
		return;
	}
	
	/**
	 * 1 shows the overlay; any other value hides it.
	 */
	private void ProgressShow(int visibility)
	{
		if (visibility == 1)
			ProgressLayout.setVisibility(View.VISIBLE);
		else
			ProgressLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each call replaces the field, so the receiver can dismiss only the dialog made last.
	 */
	public void CreateProgressDlg(String str)
	{		
		m_ProgressDlg = new ProgressDialog(this);
		m_ProgressDlg.setMessage(str);		
	}
	
	/**
	 * A new click is ignored while the overlay is visible.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if (ProgressLayout.getVisibility() == View.INVISIBLE)
		{
			ProgressShow(1);
			_VingSettingWirelessNetworkThread thread = new _VingSettingWirelessNetworkThread();
			Log.d("VingWifi", "on Click -> i= " + position + " " + wifiList.get(position).toString());
			
			thread.mode = 0;
			// type is the index into wifiList used in run(): the first network with the clicked
			// row's name, since the list holds each name once.
			while (!m_adapter.getItemString(position).equals(wifiList.get(thread.type).SSID))
				thread.type++;
			thread.start();
		}		
	}
	
	/**
	 * Fills the adapter from scan results; it runs on the main thread because it was registered
	 * without a handler.
	 */
	class WifiReceiver extends BroadcastReceiver {
		String str = "";
		String token = "";
		
		public void onReceive(Context c, Intent intent) { 			
			wifiList = mainWifi.getScanResults();
			
			// Example: results "Lab", "lab" and "Office" add only "Lab" and "Office", because
			// compareToIgnoreCase finds "lab" already listed.
			for(int i = 0; i < wifiList.size(); i++){
				boolean overlapSSID = false;
				Log.d("VingWifi", "i= " + i + wifiList.get(i).toString());			
				str = wifiList.get(i).toString();  			
				StringTokenizer st = new StringTokenizer(str, ",");     
				
				token = "";
				token = st.nextToken();	
				// The network's name is compared and listed (ScanResult.toString() shows it quoted,
				// or not at all).
				token = wifiList.get(i).SSID;
				
				for( int j = 0; j < m_adapter.getCount(); j++){
					
					if (token.compareToIgnoreCase(m_adapter.getItemString(j)) == 0){
						overlapSSID = true;
						break;
					}
				}
				if (overlapSSID == false){	
					m_adapter.addItem(new _VingSettingItem(token));			
					m_adapter.notifyDataSetChanged();
				}
			}	
			// Each results broadcast closes the scan progress dialog that was opened before the
			// scan, if Wi-Fi was on at the start and one was opened.
			if (m_ProgressDlg != null)
				m_ProgressDlg.dismiss();
		} 		

	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views that the worker threads must not touch.
	 */
	Handler handler = new Handler(){
    	public void handleMessage(Message msg){
        	
    		// 1 asks for the password, 2 reports success, 3 reports that no device connected (or it
    		// refused the setting or dropped the connection), 4 shows the overlay and 5 hides it.
    		switch(msg.what)
        	{
        	case 1:        		
        		CreateWifiPassDlg();
        		break;        		
        	case 2:
        		ProgressShow(0);
        		CreateMsgDlg(getString(R.string.setting_submenu_wirelesscomplete), 0);
        		break;        		
        	case 3:
        		ProgressShow(0);
        		
        		try{
        			CreateMsgDlg(getString(R.string.msg_noconnect_device), 0);
        		}catch(Exception e){        			
        		}
        		break;
        	case 4:
        		ProgressShow(1);
        		break;
        	case 5:
        		ProgressShow(0);
        		break;	
        	}
    	}
    };
	
	/**
	 * Never started; it exists so that onBackPressed has a thread to interrupt even before any
	 * password was entered.
	 */
	_VingSettingWirelessNetworkThread thread = new _VingSettingWirelessNetworkThread();
	
	/**
	 * Also serves as the client's listener, so the callbacks below report the outcome of this
	 * thread's send.
	 */
	class _VingSettingWirelessNetworkThread extends Thread implements _VingHTTPClientListener
	{
		private _VingHTTPClient m_pHttpClient = null;
		/**
		 * The request number returned by setNetworktype; onCtrlCompleted reports success only for
		 * a completion that carries this number.
		 */
		private long send_networktype_seq;
		public int mode = 0;
		public int type = 0;
		String str = "";
		String token = "";
		Message message;
		
		public void onStreamingStart(int width, int height) {
		}
		
		/**
		 * A dropped connection stops the client and is reported as message 3, the same as a failed
		 * start or a refused setting.
		 */
		public void onDisconnected(){
			m_pHttpClient.stop();
			message = handler.obtainMessage(3);
			handler.sendMessage(message);
		}
		
		public void onSnapshotUpdate(long pts) {
		}
		
		public void onCtrlCompleted(long code, long pts) {
			if (send_networktype_seq == code)
			{
				message = handler.obtainMessage(2);
				handler.sendMessage(message);
				

				m_pHttpClient.stop();	
			}
		}
		
		public void onCtrlNotCompleted(long code, long reason) {
			m_pHttpClient.stop();
			message = handler.obtainMessage(3);
			handler.sendMessage(message);
		}
		
		public void onBoxStatus(long vin, int kbps, long pts) {
		}
		
		public void onColorSet(int brightness, int contrast, int sharpness,
				int chroma) {
		}
		
		/**
		 * Each thread makes its own client, so a mode 1 thread does not depend on the client that
		 * its mode 0 thread stopped.
		 */
		public void run() {			
			Log.d("VingWifi", "Thread start !! mode is 0");
			m_pHttpClient = new _VingHTTPClient(m_stSetting._Ving_stGetDeviceID(), 
					m_stSetting._Ving_stGetPassword(), m_stSetting._Ving_stGetPort(),m_stSetting._Ving_stGetUsePort());
			m_pHttpClient.setListener(this);
			
			if (mode == 0)
			{	
				if (m_pHttpClient.start() == 0 ){	
					Log.d("VingWifi", "Send wifi info data");
					
					str = wifiList.get(type).toString();
														
					StringTokenizer st = new StringTokenizer(str, ",");    
					
					// The tokens are split on commas from ScanResult.toString(), so every token
					// after the first starts with a space.
					while (st.hasMoreElements()){		    			
		    			token = st.nextToken();
		    			
		    			if (token.indexOf("SSID") == 0){
		    				// The name itself, as the list shows it.
		    				m_ssid = wifiList.get(type).SSID;
		    			}
		    			else if (token.indexOf("capabilities") == 1){
		    				// Example: " capabilities: [WPA2-PSK-CCMP][ESS]" has ':' at 13, so the
		    				// substring from 15 gives "[WPA2-PSK-CCMP][ESS]".
		    				token = token.substring(token.indexOf(":") + 2, token.length());
		    				Log.d("VingWifi", "capabilities !!!" + "token=" + token);
		    				m_capabilities = token;
		    			}
					}
					
					// An empty capabilities string is treated as an open network: the overlay
					// stays up and the send goes out with an empty password, without a dialog.
					if (m_capabilities.length() == 0){
						m_password = "";
						Log.d("VingWifi", "No Sign -> m_ssid=" + m_ssid + ", m_capabilities="
	    					+m_capabilities);
	
						message = handler.obtainMessage(4);
				    	handler.sendMessage(message);
						
						
						send_networktype_seq = m_pHttpClient.setNetworktype(1, m_ssid, m_capabilities, m_password);					
					}
					else{
						// The mode 1 thread makes its own client once the password is in.
						m_pHttpClient.stop();
						message = handler.obtainMessage(1);
			        	handler.sendMessage(message);
					}						            		
				}
				else{
					// A failed start is reported to the user through the same message 3 as a
					// disconnect.
					message = handler.obtainMessage(3);
			    	handler.sendMessage(message);
				}
			}
			else if (mode == 1){
				if (m_pHttpClient.start() == 0 ){				        	
		        	
					// A null password is sent as an empty string.
					if (m_password == null)
						m_password = "";
			    		
					Log.d("VingWifi", "thread mode is 1 : m_ssid=" + m_ssid + ", m_capabilities="
	    					+m_capabilities);
					
					send_networktype_seq = m_pHttpClient.setNetworktype(1, m_ssid, m_capabilities, m_password);
				}
				else{
					message = handler.obtainMessage(3);
			    	handler.sendMessage(message);
				}
			}
		}
	}	
}
