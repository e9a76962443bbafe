/*
 * Serves as the launch screen: it loads a settings record from a private file, starts a background
 * thread that connects to the box, and sends each of the two buttons to the settings screen or the
 * player. The settings object m_stSetting is shared by the UI thread and HTTPThread, so it must be
 * loaded before the thread starts, and either side may rewrite the file. The thread stores the box
 * version, fetches the latest version from a URL and posts message 0 to updHandler, which shows an
 * update dialog on the UI thread. On a mobile network a warning dialog appears unless its hide
 * flag is stored.
 */
package com.dorvilio.frii.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorvilio.frii.player.protocol._VingConverter;
import com.dorvilio.frii.player.protocol._VingHTTPClient;
import com.dorvilio.frii.player.protocol._VingHTTPClientListener;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.player.ui._VingAlertDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class  _VingMainActivity extends Activity  implements  View.OnClickListener  {
	/**
	 * Every instance is appended in onCreate, and nothing in this class removes it.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>();
	ImageButton _VingConnectBt,_VingMainSettngBt;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	private HTTPThread m_httpThread;
    /**
     * Set by _Ving_getSettingFile and replaced with a default object when the file is missing or
     * its version differs; read and written by both the UI thread and HTTPThread.
     */
    _Ving_stSettingValue 	m_stSetting;
	
	
	 /**
	  * Built during construction on the UI thread, so handleMessage runs there; HTTPThread sends
	  * what 0 here because a dialog cannot be shown from the background thread.
	  */
	 Handler updHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 0:
	            	CreatBoxUpdateDlg();
	                break;
	            }
	        }
	    };
	    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	actList.add(this);
    	// Window flags and requestWindowFeature must come before setContentView, which Android
    	// requires for the no-title feature.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	super.onCreate(savedInstanceState);        
    	setContentView(R.layout.main); 
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active; the NullPointerException that follows is caught
		// below, so the warning dialog is simply skipped.
		networkInfo = connectivityManager.getActiveNetworkInfo(); 

		m_httpThread = new HTTPThread();
		// Loads m_stSetting before the thread starts, because run() reads the device ID, password
		// and port from it at once.
		_Ving_getSettingFile();
		m_httpThread.start();       
		
		try{
			// Mobile Network
			if ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
			{
				// A stored value of 1 means the user chose to hide the warning; 0 shows it on each
				// create.
				if(m_stSetting._Ving_stGet3GWarningMsg() == 0)
				{
					Create3gwarningDlg();
				}
				
			}
		}
		catch(NullPointerException e)
		{}
   		_VingConnectBt = (ImageButton)findViewById(R.id._VingConnectBt);
   		_VingMainSettngBt = (ImageButton)findViewById(R.id.MainSettingBt);   		
 
 		_VingConnectBt.setOnClickListener(this);
 		_VingMainSettngBt.setOnClickListener(this);

 		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC); 
    }

    public void CreateMsgDlg(String str) {

    	_VingAlertDialog.showMsgDlg(this, getString(R.string.title_alert),
    			str,
    			
    			new DialogInterface.OnClickListener() {

    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();    					
    				}
    			});
    }
    public void CreatBoxUpdateDlg() {
 	   
        String alertTitle = getResources().getString(R.string.title_alert);
        String alertMessage = getResources().getString(R.string.setting_msg_update_check_vingbox);
        String buttonYes = getResources().getString(R.string.bt_ok);
        String buttonNo = getResources().getString(R.string.bt_cancel);
 
        AlertDialog.Builder builder = new AlertDialog.Builder(_VingMainActivity.this);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);
        builder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	Intent intent = new Intent(
        				_VingMainActivity.this,
        				_VingSettingVersionActivity.class);
        		startActivity(intent);
            }
        }).setNegativeButton(buttonNo, null)
       .show();
  }
    /**
     * The dialog embeds a checkbox, and OK stores its state as 1 (checked) or 0, then writes the
     * whole settings record so the choice survives restarts.
     */
    public void Create3gwarningDlg(){
    	
        View layout = LayoutInflater.from(this).inflate(R.layout.msghidedlg, null);
 
        final CheckBox ckbox = (CheckBox)layout.findViewById(R.id.msghide);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {

    			Log.d("VingPlayer", "3G warning MSG Hide : " + ckbox.isChecked());
    			if(ckbox.isChecked()){
    				
    				m_stSetting._Ving_stSet3GWarningMsg(1);
    			}
    			else{
    				
    				m_stSetting._Ving_stSet3GWarningMsg(0);
    			}
    			
    			setSettingFiles();
    		}
    	};
        
        _VingAlertDialog.showView1buttonDlg(this, getString(R.string.title_alert),
        		getString(R.string.msg_alert_3g_warning),
            					layout,getString(R.string.bt_ok),  okListener);
    }

    /**
     * Dismissing this dialog opens the connection-info screen, where the missing device ID can be
     * entered.
     */
    public void CreateFirstConnectMsgDlg(String str) {

    	_VingAlertDialog.showMsgDlg(this, getString(R.string.title_alert),
    			str,
    				
    		new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {

    				dialog.dismiss();

    				Intent intent = new Intent(
    						_VingMainActivity.this,
    						_VingSettingConnectionInfoActivity.class);
    				startActivity(intent);

    			}
    		});
    }


	/**
	 * Only the two image buttons register this listener, so any view other than the settings
	 * button is the connect button.
	 */
	public void onClick(View v) {
		
		if(v.getId()==R.id.MainSettingBt)
		{
			Intent settingintent = new Intent(
					_VingMainActivity.this,
					_VingSettingMainActivity.class);
			startActivity(settingintent);
		}
		else{
			// An empty device ID means no box has been set up yet, so the user is sent through the
			// first-connect dialog instead of the player.
			if(m_stSetting._Ving_stGetDeviceID().length() > 0)
			{
				String password = "12345678";
				
				// When the stored password equals this fixed string a centred toast is shown, but
				// the player still starts.
				if(password.equals(m_stSetting._Ving_stGetPassword()))
				{
					Toast tos = Toast.makeText(getBaseContext(), getString(R.string.msg_alert_change_pass), Toast.LENGTH_LONG);
					
					tos.setGravity(Gravity.CENTER, 0, 50);        
					tos.show();
				}
				
				
				Intent intent = new Intent(this, _VingPlayerActivity.class);
				// Brings a running player activity to the front instead of stacking a new copy on
				// top.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				startActivity(intent);
				
			}else{
				CreateFirstConnectMsgDlg(getString(R.string.msg_alert_firstconnect));
			}
		}
			
	}
	
	   public void onResume() {
	 	  Log.d("VingPlayer","Main onResume()");
	      // Rereads the file on each resume, so m_stSetting matches what was written while another
	      // screen was in front.
	      _Ving_getSettingFile();
	      super.onResume();
	   }
	   
	   
   public void onStop() {
	   super.onStop();

   }

		
   public void _Ving_getSettingFile(){
	   
	   byte[] buf = new byte[256];
	   
	   for(int i=0;i<120;i++)
		   buf[i] = 0;
	   
	   try{				
		   // A missing file throws FileNotFoundException, an IOException, which leads to the
		   // defaults branch below.
		   FileInputStream fis = openFileInput("_VingSetting");
		   fis.read(buf);				
		   fis.close();
		   
		   // The record is rebuilt from the first 256 bytes read; the four version bytes checked
		   // next decide whether it is kept.
		   m_stSetting = new _Ving_stSettingValue(buf);
		   
        	// Setting Version Check
	 		if(	(m_stSetting._Ving_stGetSettingVer()[0] != _Ving_stCommand.SETTING_VER[0] ) ||
	 			(m_stSetting._Ving_stGetSettingVer()[1] != _Ving_stCommand.SETTING_VER[1] ) ||
	 			(m_stSetting._Ving_stGetSettingVer()[2] != _Ving_stCommand.SETTING_VER[2] ) ||
	 			(m_stSetting._Ving_stGetSettingVer()[3] != _Ving_stCommand.SETTING_VER[3] ))
	 		{

	 		   // Any differing byte discards the stored values: defaults replace them and are
	 		   // written back at once, so the next load passes the check.
	 		   m_stSetting = new _Ving_stSettingValue();		   
	 	       setSettingFiles();			 		   
	 		}

	   } catch( IOException e){			
		   m_stSetting = new _Ving_stSettingValue();
		   setSettingFiles(); 
		} 	   
   }
   

	public void onDestroy(){  
	   super.onDestroy();
	   // Ends the whole process, which also stops HTTPThread if it is still running.
	   System.exit(0);
	   
	}	
	
   public void setSettingFiles(){

	   try{		
	      // MODE_PRIVATE replaces the file's contents; a failed write is dropped silently and the
	      // in-memory settings stay as they are.
	      FileOutputStream fos = openFileOutput("_VingSetting", MODE_PRIVATE);
	      fos.write(m_stSetting._Ving_stGetSettingByte());			
	      fos.close();
	      
	   } catch( IOException  e){	
	   }	
	}
	   
	   @Override 
	    public boolean onCreateOptionsMenu(Menu menu) { 
	        super.onCreateOptionsMenu(menu); 
			menu.add(Menu.NONE,2,Menu.NONE,getString(R.string.bt_setting)); 
	 		// The menu starts empty here, so index 0 is the item just added, and choosing it fires
	 		// the attached settings intent.
	 		SettingMenuOpen(menu.getItem(0));
	        return true; 
	    } 

	
	public void SettingMenuOpen(MenuItem item) {
    	Intent settingIntent = new Intent(this, _VingSettingMainActivity.class);
		item.setIntent(settingIntent);
	}

	class HTTPThread extends  Thread implements _VingHTTPClientListener
	{
		private _VingHTTPClient m_pHttpClient = null;
		Message message;
		/**
		 * Connects once; start() returning 0 means success. Only then is the box version stored,
		 * saved and compared with the latest one. The client is then stopped: the check sends no
		 * control request, so its listener never does. A NullPointerException ends the thread silently.
		 */
		public void run() {
			try{
				// Runs on the background thread, so it reads whatever m_stSetting holds at that
				// moment; if it is still null the NullPointerException ends the thread.
				m_pHttpClient = new _VingHTTPClient(m_stSetting._Ving_stGetDeviceID(), m_stSetting._Ving_stGetPassword(),m_stSetting._Ving_stGetPort(),m_stSetting._Ving_stGetUsePort());
				m_pHttpClient.setListener(this);
				if(m_pHttpClient.start() == 0){
					Log.d("VingPlayer" ,"LoadTable");

					// The first two version parts are narrowed to short, and the third is passed
					// unchanged.
					m_stSetting._Ving_stSetVingBoxVer(	(short)m_pHttpClient.getBoxVersion(0),
														(short)m_pHttpClient.getBoxVersion(1),
														m_pHttpClient.getBoxVersion(2));

					
					// Saved before the remote check, so the box version persists even if the
					// download or parsing fails.
					setSettingFile();

					verCheck(0,_Ving_stCommand.UPDATE_VINGBOX_VERSION_URL);
				}
				m_pHttpClient.stop();
			}catch(NullPointerException e){}		
				
			
		}
    
	       // Reads the latest box version from the url and asks for an update when the box is older
	       public int verCheck(int mode,String url)
	       {
	    	   byte[] buf = new byte[256];
	    	   String ver = null ;
	    	   try{
	   		    URL u = new URL(url);
	   		    InputStream in = u.openStream();

	   		    // A single read fills at most 256 bytes; the version text must fit in what this
	   		    // call returns.
	   		    in.read(buf, 0, buf.length);
	   		    in.close();
				if (buf.length>0) 
				{
					ver = _VingConverter.bytesToString(buf, 0, buf.length);
					Log.d("VingPlayer" ,"ver = "+ver);
					// The dot is escaped because split takes a regex; "2.1.15", for example, gives
					// major 2, minor 1 and build 15.
					String[] sourceStrArray = ver.split("\\.");
					Log.d("VingPlayer" ,"major = "+sourceStrArray[0]+" minor = "+sourceStrArray[1] +" build = "+sourceStrArray[2]);
					
					
					int major = 0;
					int minor = 0;
					int build = 0;

					major = Integer.valueOf(sourceStrArray[0]);
					Log.d("VingPlayer" ,"major = "+major);
					minor = Integer.valueOf(sourceStrArray[1]);
					Log.d("VingPlayer" ,"minor = "+minor);
					build = Integer.valueOf(sourceStrArray[2]);
					Log.d("VingPlayer" ,"build = "+build);
					Log.d("VingPlayer" ,"major = " + major + " minor = " + minor + " build = " + build);

					// Only a result of 1 triggers the update dialog; every other result leaves the
					// screen unchanged.
					switch(m_stSetting._Ving_stCheckVingBoxVer(major, minor, build)) 
					{
	   				case 1:
	   					message = updHandler.obtainMessage(0);
	   					updHandler.sendMessage(message);
	   					break;
					}
				}
				
	    	   }
	    	   catch(Exception e){
	    	   }
	    	   return 0;
	       }
	       /**
	        * Does the same write as the outer setSettingFiles, but logs the IOException instead of
	        * dropping it.
	        */
	       public void setSettingFile(){
	   	 	  try{		
	 	  	      FileOutputStream fos = openFileOutput("_VingSetting", MODE_PRIVATE);
	 	  	      fos.write(m_stSetting._Ving_stGetSettingByte());	       
	 	  	      fos.close();
	 	  	      
	 	  	   } catch( IOException ie){
	 	  		   Log.e("VingPlayer", "error " + ie.getMessage());
	 	  	   }
	       }
		

		public void onStreamingStart(int height, int width){
			
		}
		/**
		 * Stops the client once the box drops the connection, so nothing keeps it open after the
		 * thread is done.
		 */
		public void onDisconnected(){
			m_pHttpClient.stop();
		}
		public void onSnapshotUpdate(long time){
				
		}
		/**
		 * Completed and failed control requests both stop the client in the same way.
		 */
		public void onCtrlCompleted(long command, long param){
			m_pHttpClient.stop();
		}
		public void onCtrlNotCompleted(long command, long reason){
			m_pHttpClient.stop();
		}
		/**
		 * Status, colour, snapshot and streaming callbacks are left empty because this thread only
		 * reads the box version.
		 */
		public void onBoxStatus(long outbps, int errorLost, long AudVol){
			
		}
		
		public void onColorSet(int bright, int con, int sharpness, int chroma){

		}
		
	}
	
}
