/*
 * Plays a live stream from a remote device through a MediaPlayer pointed at a local RTSP proxy,
 * with overlay menus that send IR key commands and picture settings through an HTTP client.
 * surfaceCreated starts a menu thread and a status thread. The status thread builds the menus and
 * starts the client, and client callbacks call openVideo, whose prepared player reaches onPrepared
 * and startVideo. Client events carrying a timestamp are queued and shown on the UI thread only
 * when playback reaches them. Worker threads, player callbacks and the UI thread share plain
 * flags. Setting the stop flag makes the menu thread tear everything down, and m_iDisconnect
 * drives reconnection.
 */
package com.dorvilio.frii.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvilio.frii.player.protocol._VingHTTPClient;
import com.dorvilio.frii.player.protocol._VingHTTPClientListener;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.player.ui._VingAlertDialog;
import com.dorvilio.frii.player.ui._VingAnimation;
import com.dorvilio.frii.player.ui.playermenu._VingPlayView;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerExtendKeyMenu;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerFavoritesEditMenu;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerFavoritesMenu;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerLoadingLayout;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerMenu;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerMenuListener;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerModeMenu;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerModeUserSet;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerNumKeyJpMenu;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerNumKeyKrMenu;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerProgressLoading;
import com.dorvilio.frii.player.ui.playermenu._VingPlayerRemoteMenu;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Registers itself as listener for the player, the video surface, every menu and the HTTP client,
 * so all their callbacks land in this one object.
 */
public class _VingPlayerActivity extends Activity implements
		OnErrorListener, OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, OnInfoListener, SurfaceHolder.Callback, _VingPlayerMenuListener, _VingHTTPClientListener {
	/**
	 * Current player. openVideo replaces it when the path changes, and stopVideo and the
	 * final-failure paths release it and set it to null, so every reader checks for null.
	 */
	private MediaPlayer m_mp = null;
	private _VingPlayView m_Playview = null;
	/**
	 * Holder of the video surface. It is nulled in onStop and fetched again in onRestart.
	 */
	private SurfaceHolder holder = null;
	
	/**
	 * Snapshot surface stacked over the video. It is shown while a submenu replaces live video
	 * with still frames.
	 */
	public _VingPlayView m_mJpegView = null;
	private SurfaceHolder m_jpegHolder = null;
	private LinearLayout TopLayout = null;

	private LinearLayout m_noSignalLayout = null;
	
	private LinearLayout m_recvBitrateLayout = null;
	private TextView m_recvBitrateText = null;

	/**
	 * When 1, onPrepared shows the bitrate readout.
	 */
	private int m_developer = 0;
	
	/**
	 * Last bitrate from onBoxStatus, in kbps. A change posts VING_STATUS_SHOWBITRATE.
	 */
	private int m_iBitrate = 0;
	
	private _VingPlayerMenu m_menuLayout = null;
	private _VingPlayerRemoteMenu m_remoteLayout = null;
	private _VingPlayerFavoritesMenu m_favoriteLayout = null;
	private _VingPlayerNumKeyKrMenu m_numkeyLayout = null;
	private _VingPlayerNumKeyJpMenu m_numkeyjpLayout = null;
	private _VingPlayerModeMenu m_videmodeLayout = null;
	private _VingPlayerExtendKeyMenu m_extendkeymenu = null;
	private _VingPlayerLoadingLayout m_LoadingLayout = null;
	private _VingPlayerModeUserSet m_usersetModeLayout = null;
	private _VingPlayerFavoritesEditMenu m_favoriteEditLayout = null;
	private _VingPlayerProgressLoading ProgressLayout = null;

	private _VingHTTPClient m_pHttpClient = null;
	/**
	 * Path given to the current player. When the new path matches it, openVideo reuses the player
	 * instead of creating one.
	 */
	private String current = null;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Set true only in onPrepared and by a back press in quick mode 1. openVideo, playJpeg,
	 * submenu changes, surface creation and reconnect clear it, and the snapshot, disconnect and
	 * error logic read it.
	 */
	private boolean m_IsPrepared = false;
	/**
	 * Set by startVideo just before start(). Together with m_IsPrepared it tells whether a dropped
	 * connection came during playback or before it.
	 */
	private boolean m_IsPlayStart = false;
	
	public ProgressBar m_ProgressBar = null;
	public boolean m_IsMenuOn = false;
	
	/**
	 * Settings decoded from the saved settings file. It stays null when the activity started
	 * behind the lock screen.
	 */
	public _Ving_stSettingValue m_stSetting = null;
	
	public DatagramPacket inPacket = new DatagramPacket(new byte[176], 176);
	public String m_strURL = null;  

	/**
	 * Last decoded snapshot. onSnapshotUpdate writes it and jpegview draws it.
	 */
	public Drawable jfrm = null;
	public _VingMenuThread m_menuThread = null;

	private _VingStatusThread m_statusThread;
	
	/**
	 * Display size from getScreenSize, used by size mode 1 in onFullScreen.
	 */
	public int m_iDispWidth = 0;
	public int m_iDispHeight = 0;
	
	/**
	 * Guarded by synchronized accessors, because the UI thread, both worker threads and player
	 * callbacks read it.
	 */
	private boolean m_StopFlag = false;
	/**
	 * Screen size mode. onFullScreen cycles it between 0 and 1, and reaches modes 2 and 3 only
	 * when they are loaded from settings.
	 */
	private int m_sizeFlag = 0;
	
	/**
	 * True when onCreate ran behind the lock screen. In that case no views or settings are set up,
	 * and onStop and onRestart skip their work.
	 */
	private boolean m_lockFlag = false;
	
	/**
	 * Request codes the client returned for the last stream start, IR key and color change.
	 * onCtrlCompleted and onCtrlNotCompleted compare incoming codes against them.
	 */
	private long m_statusStream = 0;
	private long m_statusIR = 0;
	private long m_statusScreen = 0;
	
	/**
	 * True from leaving a submenu in quick mode 0 until video resumes (VING_STATUS_STOPMJPEG).
	 */
	private boolean bChangeJpeg = false;

	private TextView m_ChangeText;
	
	/**
	 * Set by the no-signal status events. While it is true, the status thread posts a blink on
	 * each pass.
	 */
	private boolean m_statusNOSignal = false;

	/**
	 * Connection state: 0 initial or playing, 1 reconnect wanted, 2 reopening the player on the
	 * old path, 3 the current attempt ended and another round should start, 4 failed for good. The
	 * status thread, player callbacks and client callbacks all read and write it.
	 */
	private int m_iDisconnect = 0;
	
	private ImageView m_nosignal = null;
	
	/**
	 * Set while an IR key sent in quick mode 1 waits for VING_STATUS_IR_OK. Meanwhile it blocks
	 * changeMenu and back presses.
	 */
	private boolean keyFlag = false;
	/**
	 * HideMenu sets the flag and the index. The status thread counts passes in HideMenuCnt and
	 * reshows the menu on the second pass.
	 */
	private boolean HideMenuFlag = false;
	private int HideMenuIndex = 0; 
	private int HideMenuCnt = 0;
	
	/**
	 * Loading progress from 0 to 100, written by worker threads and callbacks and shown through
	 * VING_STATUS_LAYOUTLOADING.
	 */
	private int percent_loading = 0;
	/**
	 * Reconnect rounds since playback last started. startVideo resets it.
	 */
	private int m_iReconCnt = 0;
	
	/**
	 * Menu background color derived from the opacity setting. Each menu gets it when it is
	 * created.
	 */
	private int menubgcolor;
			
	/**
	 * Sets up the window before super.onCreate and the content view, since requestWindowFeature
	 * must come before setContentView. Behind the lock screen it stops after reading the keyguard
	 * state, so no views, settings or surface callbacks exist and no worker thread starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Lets the player show over the lock screen, turns the screen on and keeps it on.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playview);			
		getScreenSize();
		
		KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// Decided once here. Every later lifecycle step checks this flag.
		m_lockFlag = km.inKeyguardRestrictedInputMode();
		
		if( !m_lockFlag ){
			// getSettingFiles returns a 256-byte buffer even when the file can't be read.
			m_stSetting = new _Ving_stSettingValue(getSettingFiles());

			menubgcolor=_Ving_stCommand.getBackgroundColor(m_stSetting._Ving_stGetBgOpacity());
			
			m_developer = m_stSetting._Ving_stGetDeveloper();
			
			m_sizeFlag = m_stSetting._Ving_stGetScreenSize();

			TopLayout = (LinearLayout) this.findViewById(R.id.TopLayout);
			m_Playview = (_VingPlayView) this.findViewById(R.id.surface);
			m_ProgressBar = (ProgressBar) this.findViewById(R.id.progressbar);
			m_mJpegView = (_VingPlayView) this.findViewById(R.id.mJpegview);
			// Draws the snapshot surface above the video surface so JpegLayout can cover live
			// video.
			m_mJpegView.setZOrderMediaOverlay(true);
			
			// A tap on the background opens the main menu once video is prepared. If the menu is
			// already visible, the tap closes it through menuHandler. Taps are ignored while a
			// menu animation runs.
			TopLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Log.d( "VingPlayer", "VISIBLE " + m_IsMenuOn );
	        		if( _VingAnimation.m_bEndFlag  ){
	        			// A tap that reaches a menu or the menu thread before it exists throws,
	        			// and the catch below drops the tap.
	        			try{
				        	if (!m_IsMenuOn && m_IsPrepared && m_menuLayout.getVisibility()==View.INVISIBLE) {
				        		// Restarts the 5-second hide timer before showing the menu.
				        		m_menuThread.ClickBt();
				        		MenuLayout(1);
				        		m_IsMenuOn = true;
				        	}
		        			else if( m_menuLayout!=null && m_menuLayout.getVisibility()==View.VISIBLE ){
		        				Message msg = menuHandler.obtainMessage(_Ving_stCommand.VING_MENU_MAIN);
		        				menuHandler.sendMessage(msg);
		        			}
				        }catch(NullPointerException e ){}
					}
				}		
			});
			
			m_ChangeText = (TextView) this.findViewById(R.id.changeText);	
			m_ChangeText.setText( getString(R.string.msg_modechange) );
			
			m_ChangeText.setVisibility(View.INVISIBLE);

			m_IsPrepared = false;
			m_IsPlayStart = false;

			getWindow().setFormat(PixelFormat.TRANSPARENT);
			m_noSignalLayout = (LinearLayout) this.findViewById( R.id.NoSignal );
			m_nosignal = (ImageView) this.findViewById( R.id.nosignalimg );
			holder = m_Playview.getHolder();
			// surfaceCreated on this holder is what starts the worker threads.
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			m_jpegHolder = m_mJpegView.getHolder();
			m_jpegHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			
			// Built here on the UI thread. The other menus are built by CreateLayout on the status
			// thread, and addLayout attaches this one with them later.
			if( m_favoriteEditLayout==null ){
				m_favoriteEditLayout = new _VingPlayerFavoritesEditMenu(_VingPlayerActivity.this.getBaseContext());
				m_favoriteEditLayout.setListener(this);
				m_favoriteEditLayout.setBackgroundColor(menubgcolor);
			}
			
			// Hardware volume keys adjust the music stream, which the player also uses.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * Creates the full-screen loading layout once and resets it on every resume. This happens even
	 * behind the lock screen.
	 */
	@Override
	public void onResume(){
		Log.d( "VingPlayer", "onResume()");
		if( m_LoadingLayout==null ){
			m_LoadingLayout = new _VingPlayerLoadingLayout(this);
			addContentView(m_LoadingLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		}
		m_LoadingLayout.setInit();
		super.onResume();
	}
	
	/**
	 * Sets the stop flag first, so every callback and worker check turns into a no-op. The menu
	 * thread then sees the flag and calls stopVideo. The menus fade out, and the snapshot and
	 * bitrate views are hidden.
	 */
	@Override
    public void onStop() {
		Log.d( "VingPlayer", "onStop()");
		if( !m_lockFlag ){
			setStopFlag(true);
			
			MenuLayout(0);
			RemoteLayout(0);
			ExtendKeyLayout(0);
			NumkeyLayout(0);
			VideoModeLayout(0);
			FavorLayout(0);
			if( m_mJpegView.getVisibility()==View.VISIBLE )
				m_mJpegView.setVisibility(View.INVISIBLE);
			
			if(m_recvBitrateLayout != null){
				m_recvBitrateLayout.setVisibility(View.INVISIBLE);
			}
		}
		
		// Both holders are dropped here. onRestart fetches them again before the surface comes
		// back.
		holder = null;
		m_jpegHolder = null;
		
        super.onStop();
    }
	
    public void onDestroy() {
    	Log.d( "VingPlayer", "onDestroy()");
    	super.onDestroy();
    }
	
    @Override
    public void onRestart(){
    	// Started behind the lock screen, onCreate looked up no views, so there is nothing to restart.
    	if( !m_lockFlag ){
    	holder = m_Playview.getHolder();
		// Re-adding the callback lets the next surfaceCreated start fresh worker threads.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		m_jpegHolder = m_mJpegView.getHolder();
		m_jpegHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);	
    	}
    	super.onRestart();
    }
    
    /**
     * Every message first marks the menu hidden for the auto-hide timer. Menu ids 1 to 7 close
     * that submenu, and VING_MENU_CHANGE restarts the stream when the main menu is hidden and
     * video is not prepared.
     */
    Handler menuHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	// Clearing visibility first keeps the menu thread from posting a second auto-hide.
        	m_menuThread.setMenuVisible(false);
        	switch( msg.what ){
        		case _Ving_stCommand.VING_MENU_MAIN:
        			// Only fades a visible menu, so a repeated hide does nothing.
        			if( m_menuLayout.getVisibility()==View.VISIBLE )
        				MenuLayout(0);
        			break;
        		case _Ving_stCommand.VING_MENU_REMOTE:
        			RemoteLayout(0);
        			break;
        		case _Ving_stCommand.VING_MENU_NUMKEY:
        			NumkeyLayout(0);
        			break;
        		case _Ving_stCommand.VING_MENU_SCREEN:
        			VideoModeLayout(0);
        			break;
        		case _Ving_stCommand.VING_MENU_FAVORITES:
        			FavorLayout(0);
        			break;
        		case _Ving_stCommand.VING_MENU_SCREENUSER:
        			UserModeLayout(0);
        			break;
        		case _Ving_stCommand.VING_MENU_CHANGE:
        			// Restarts the stream that playJpeg paused, but only while the main menu is
        			// hidden and video is not prepared.
        			if( m_menuLayout.getVisibility()==View.INVISIBLE && !m_IsPrepared ){
        				StartStream();
        			}
        			break;
        	}
        }
    };
    
    /**
     * Runs on the UI thread. It turns status codes posted by worker threads and callbacks into
     * view changes, progress overlays and error dialogs.
     */
    Handler _VingStatusHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){

        	switch( msg.what ){
        		// DETECT_ON and DETECT_OFF set m_statusNOSignal, which starts or stops the status
        		// thread's blink messages.
        		case _Ving_stCommand.VING_STATUS_DETECT_ON:
        			m_nosignal.setVisibility(View.INVISIBLE);
        			m_noSignalLayout.setVisibility(View.INVISIBLE);
        			m_statusNOSignal = false;
        			break;
        		case _Ving_stCommand.VING_STATUS_DETECT_OFF:
        			m_nosignal.setVisibility(View.VISIBLE);
        			m_noSignalLayout.setVisibility(View.VISIBLE);
        			m_statusNOSignal = true;
        			break;
        		// IR_PUT shows the apply overlay. IR_OK hides it and clears keyFlag, which
        		// unblocks menu changes and back presses.
        		case _Ving_stCommand.VING_STATUS_IR_PUT:
        			ProgressView(0, getString(R.string.msg_apply));
        			break;
        		case _Ving_stCommand.VING_STATUS_IR_OK:
        			Log.d( "VingPlayer", "IR_OK " + m_statusThread.m_stStatus.size() );
        			ProgressView(1, "");
        			keyFlag = false;
        			break;
        		// onCtrlNotCompleted also posts this for failed color and quick-mode IR requests,
        		// so a failure still closes the overlay.
        		case _Ving_stCommand.VING_STATUS_COLOR_OK:
        			ProgressView(1, "");
        			break;
        		// Each message flips the image, so repeated posts make it blink.
        		case _Ving_stCommand.VING_STATUS_NOSIGNAL:
        			if( m_nosignal.getVisibility()==View.VISIBLE )
        				m_nosignal.setVisibility(View.INVISIBLE);
        			else
        				m_nosignal.setVisibility(View.VISIBLE);
        			break;
        		case _Ving_stCommand.VING_STATUS_HIDEMENU:
        			if( HideMenuIndex==0 )
        				m_remoteLayout.setVisibility(View.VISIBLE);
        			else if( HideMenuIndex==1 && m_numkeyLayout!=null )
        				m_numkeyLayout.setVisibility(View.VISIBLE);
        			else if( HideMenuIndex==2 && m_numkeyjpLayout!=null ) 
        				m_numkeyjpLayout.setVisibility(View.VISIBLE);
        			else if( HideMenuIndex==3 )
        				m_usersetModeLayout.setVisibility(View.VISIBLE);
        			// falls through to refresh the bitrate text
        		case _Ving_stCommand.VING_STATUS_SHOWBITRATE:
        			if( m_recvBitrateText != null )
        				m_recvBitrateText.setText( m_iBitrate + " kbps" );
        			break;
        		case _Ving_stCommand.VING_STATUS_LAYOUTLOADING:
        			m_LoadingLayout.setLoading(percent_loading);
        			break;
        		// Posted by CreateLayout from the status thread so the views are attached on the
        		// UI thread.
        		case _Ving_stCommand.VING_STATUS_ADDLAYOUT:
        			addLayout();
        			break;
        		// Posted by the status thread midway through a reconnect round.
        		case _Ving_stCommand.VING_STATUS_RECONECT:
        			reConnectReady();
        			break;
        		// Each failure message shows a dialog whose OK button goes through onBackPressed.
        		case _Ving_stCommand.VING_STATUS_CONNECTFAIL:
    			    CreateMsgDlg(getString(R.string.msg_error_connect_fail));
    			    ProgressView(1, "");
        			break;
        		case _Ving_stCommand.VING_STATUS_DISCONNECT:
    			    CreateMsgDlg(getString(R.string.msg_error_disconnect));
    			    ProgressView(1, "");
        			break;
        		// Skipped after stop. Because no next snapshot is requested then, the snapshot
        		// loop ends.
        		case _Ving_stCommand.VING_STATUS_MJPEGVIEW:
        			if( isStopFlag()==false ){
						jpegview();
						m_pHttpClient.updateSnapshot();
	        		}
        			break;
        		case _Ving_stCommand.VING_STATUS_STOPMJPEG:
        			// Quick mode 1 never swaps to snapshots, so there is nothing to undo.
        			if( m_stSetting._Ving_stGetQuickMode()!=1 ){
		        		Log.d( "VingPlayer", "Mjpeg -> video Ok" );
		        		ProgressView(1, "");
		        		m_ChangeText.setVisibility(View.INVISIBLE);
		        		JpegLayout(0);		        			
		        		bChangeJpeg = false;
        			}
        			break;
        		case _Ving_stCommand.VING_STATUS_PASSWORDCONNECTFAIL:
        			CreateMsgDlg(getString(R.string.msg_error_password_connect_fail));
        			ProgressView(1, "");
        			break;
        		case _Ving_stCommand.VING_STATUS_NETWORKFAIL:
        			CreateMsgDlg(getString(R.string.msg_alsert_nonetwork));
        			ProgressView(1, "");
        			break;
        	}
        }
    };

	/**
	 * Worker started from surfaceCreated. It builds the menus and starts the client, then loops
	 * once per second to deliver queued status events, blink the no-signal image, reshow hidden
	 * menus and run reconnect rounds. The loop ends when threadStaus is cleared or reconnection
	 * gives up, and the client is stopped on the way out.
	 */
	class _VingStatusThread extends Thread{
		/**
		 * Cleared by stopVideo to end the loop.
		 */
		public boolean threadStaus;
		/**
		 * Queue of timestamped events. Client callbacks append to it, and this thread takes
		 * entries from the head.
		 */
		public ArrayList<_Ving_stStatus> m_stStatus = new ArrayList<_Ving_stStatus>();
		
		private Message msg;
				
		public _VingStatusThread(){
			threadStaus = true;
		}
		
        @Override
        public void run() {
        	// Order matters: the menus exist before any client callback can reach startVideo,
        	// which uses them.
        	CreateLayout();
        	CreateHTTPClient();
            
        	while (threadStaus) {
        		// Other threads release and drop the player, so it is read once, and a player
        		// released meanwhile skips this pass.
        		MediaPlayer mp = m_mp;
        		try{
				// While the player is playing, the head event waits until the player position
				// reaches its timestamp, so the change shows with the matching video. At most one
				// event leaves per pass, so a backlog drains at about one per second.
				if( m_stStatus.size() > 0 && mp!=null && mp.isPlaying() ){	
        			if( mp.getCurrentPosition() >= m_stStatus.get(0).getPts() ){
        				int action = m_stStatus.get(0).getAction();
        				statusRemove();
        	    		msg = _VingStatusHandler.obtainMessage(action);
        	    		_VingStatusHandler.sendMessage(msg);
        			}
        		}
        		else if( m_stStatus.size() > 0 && m_IsPlayStart==true ){
        			int action = m_stStatus.get(0).getAction();
    				statusRemove();
    	    		msg = _VingStatusHandler.obtainMessage(action);
    	    		_VingStatusHandler.sendMessage(msg);
        		}
        		} catch (IllegalStateException e) {}

        		// While no-signal is shown, VING_STATUS_NOSIGNAL toggles the image on every pass,
        		// so it blinks at roughly one-second steps.
        		if( m_statusNOSignal==true ){
           			msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_NOSIGNAL);
           			_VingStatusHandler.sendMessage(msg);
           		}
        		
        		if( HideMenuFlag==true ){
        			// Counts passes. The first pass makes the count 1, and the second makes it 2
        			// and reshows the menu, roughly two seconds after HideMenu.
        			if( ++HideMenuCnt%2==0 ){
        				HideMenuCnt = 0;
        				HideMenuFlag = false;
        				msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_HIDEMENU);
	            		_VingStatusHandler.sendMessage(msg);
        			}
        		}
        		
        		// Reconnect round, run off the UI thread. Wait for the client to drop its
        		// connection, pause, post VING_STATUS_RECONECT so the UI resets, pause again,
        		// then restart the client unless stopVideo has ended the loop meanwhile. The wait
        		// below ends when startVideo sets the state to 0, on 3, which puts it back to 1 for
        		// the next round, or when the loop is ended.
        		if( m_iDisconnect==1){
        			// The count is checked before it is incremented. Rounds run with counts 0 to
        			// 9, and the eleventh pass in state 1 reports failure and ends the loop.
        			if( m_iReconCnt++>=10 ){
        				Log.d("VingPlayer", "Reconnect Falied");
        				msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_CONNECTFAIL);
	            		_VingStatusHandler.sendMessage(msg);
        				break;
        			}
        			Log.d("VingPlayer", "Disconnect Stop reConnect = " + m_iReconCnt );
        			Log.d("Disconnect", "Disconnect Stop reConnect = " + m_iReconCnt );
            		// Polls every 500 ms until the client has dropped its connection.
            		while( m_pHttpClient.isConnected() ){
            			try {
            				Thread.sleep(500);
            			} catch (InterruptedException e) {
            			}		
            		}
            		
            		try {
        				Thread.sleep(1000);
        			} catch (InterruptedException e) {
        			}		
 	
            		msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_RECONECT);
            		_VingStatusHandler.sendMessage(msg);
            		
        			try {
        				Thread.sleep(1000);
        			} catch (InterruptedException e) {
        			}		
            		
            		// stopVideo may have ended the loop during the pauses.
            		if( !threadStaus )
            			break;
            		// Reuses the client object if it is still set. A failed start sets the state
            		// to 3, which the wait below turns into another round.
            		CreateHTTPClient();       		
            		while( m_iDisconnect>0 && threadStaus ){
            			if( m_iDisconnect==3){
            				m_iDisconnect = 1;
            				break;
            			}
            			try {
            				Thread.sleep(100);
            			} catch (InterruptedException e) {
            			}		
            		}
            		Log.d("VingPlayer", "Reconnect OK");
        		}
        		
        		// One-second pass period.
        		try {
    				Thread.sleep(1000);
    			} catch (InterruptedException e) {
    			}		
			}
            
        	// Runs after both a normal end and a reconnect give-up.
        	if( m_pHttpClient!=null ){
        		m_pHttpClient.stop();
        		m_pHttpClient = null;
        	}
        }
        
        /**
         * Client callbacks call this from other threads, so additions and removals are
         * synchronized.
         */
        synchronized public void statusAdd(long pts, int action){       	
        	m_stStatus.add(new _Ving_stStatus(pts, action));
        }
        
        synchronized public void statusRemove(){
        	m_stStatus.remove(0);
        }
        
        synchronized public void statusRemoveAll(){
        	// Empties the queue in place. reConnectReady uses it so events from the old session
        	// aren't shown.
        	m_stStatus.removeAll(m_stStatus);
        }
        
        /**
         * One queued event: the player position at which to deliver it and the status code to
         * post.
         */
        class _Ving_stStatus{
        	private long m_pts;
        	private int m_action;
        	
        	public _Ving_stStatus(){
        		m_pts = 0;
        		m_action = 0;
        	}
        	
        	public _Ving_stStatus(long pts, int action){
        		m_pts = pts;
        		m_action = action;
        	}
        	
        	public long getPts(){
        		return this.m_pts;
        	}
        	public int getAction(){
        		return this.m_action;
        	}
        }
	}
	
	/**
	 * Runs on the UI thread through VING_STATUS_ADDLAYOUT. Views are reused across surface
	 * recreations, so re-adding one that already has a parent throws IllegalStateException, and the
	 * swallowed throw skips the rest. Later views sit above earlier ones, so the progress,
	 * favorites-edit and bitrate views overlay the menus. Only the number-key menu chosen in
	 * settings is added.
	 */
	public void addLayout(){
		try{
			addContentView(m_menuLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			addContentView(m_remoteLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			addContentView(m_favoriteLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			// CreateLayout builds only the Kr number-key menu for setting 0 or the Jp one for
			// setting 1, so the same test picks which one to add.
			if( m_stSetting._Ving_stGetNumKey()==0 )
				addContentView(m_numkeyLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );					
			else if( m_stSetting._Ving_stGetNumKey()==1 )
				addContentView(m_numkeyjpLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			addContentView(m_videmodeLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			addContentView(m_usersetModeLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			addContentView(m_extendkeymenu, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			addContentView(ProgressLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			addContentView(m_favoriteEditLayout, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			addContentView(m_recvBitrateLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} catch( IllegalStateException e ){}
	}
	
	/**
	 * Runs on the status thread. It builds each menu once, keeps menus from an earlier surface
	 * session, and advances percent_loading from 2 to 20 as it goes. The views are attached
	 * afterwards on the UI thread through VING_STATUS_ADDLAYOUT.
	 */
	public void CreateLayout(){
		
	    if( m_menuLayout==null ){
			m_menuLayout = new _VingPlayerMenu(_VingPlayerActivity.this.getBaseContext());
			m_menuLayout.setListener(this);
			m_menuLayout.setBackgroundColor(menubgcolor);
			// A non-zero device type turns off favorites in the main menu.
			if( m_stSetting._Ving_stGetDevType()!=0 )
				m_menuLayout.FavoritesDisble();
		}
    	percent_loading = 2;
		
		if( m_remoteLayout==null ){
			m_remoteLayout = new _VingPlayerRemoteMenu(_VingPlayerActivity.this.getBaseContext());
			m_remoteLayout.setListener(this);
			m_remoteLayout.setBackgroundColor(menubgcolor);
		}
		percent_loading = 4;
		
		if( m_favoriteLayout==null ){
			m_favoriteLayout = new _VingPlayerFavoritesMenu(_VingPlayerActivity.this.getBaseContext());
			m_favoriteLayout.setListener(this);
			m_favoriteLayout.setBackgroundColor(menubgcolor);
		}
		percent_loading = 9;
		
		if( m_stSetting._Ving_stGetNumKey()==0 && m_numkeyLayout==null ){
			m_numkeyLayout = new _VingPlayerNumKeyKrMenu(_VingPlayerActivity.this.getBaseContext());
			m_numkeyLayout.setListener(this);
			m_numkeyLayout.setBackgroundColor(menubgcolor);
		}
		else if( m_stSetting._Ving_stGetNumKey()==1 && m_numkeyjpLayout ==null ){
			m_numkeyjpLayout = new _VingPlayerNumKeyJpMenu(_VingPlayerActivity.this.getBaseContext());
			m_numkeyjpLayout.setListener(this);
			m_numkeyjpLayout.setBackgroundColor(menubgcolor);
		}
		percent_loading = 13;
		
		if( m_videmodeLayout==null ){
			m_videmodeLayout = new _VingPlayerModeMenu(_VingPlayerActivity.this.getBaseContext());
			m_videmodeLayout.setListener(this);
			m_videmodeLayout.setBackgroundColor(menubgcolor);
		}
		percent_loading = 16;
		
		if( m_usersetModeLayout==null ){
			m_usersetModeLayout = new _VingPlayerModeUserSet(_VingPlayerActivity.this.getBaseContext());
			m_usersetModeLayout.setListener(this);
		}
		percent_loading = 18;
		
		if( m_extendkeymenu==null ){
			m_extendkeymenu = new _VingPlayerExtendKeyMenu(_VingPlayerActivity.this.getBaseContext());
			m_extendkeymenu.setListener(this);
			m_extendkeymenu.setBackgroundColor(menubgcolor);
		}
		
		if(ProgressLayout==null){
			ProgressLayout = new _VingPlayerProgressLoading(_VingPlayerActivity.this.getBaseContext());
		}
		
		// Bitrate readout in the bottom-right corner. It stays hidden until onPrepared shows it in
		// developer mode.
		if(m_recvBitrateLayout==null){
			m_recvBitrateLayout = new LinearLayout(getBaseContext());
			m_recvBitrateLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			m_recvBitrateLayout.setGravity(Gravity.RIGHT|Gravity.BOTTOM);

			m_recvBitrateText = new TextView(this);
			m_recvBitrateText.setText(m_iBitrate + " kbps");

			m_recvBitrateLayout.addView(m_recvBitrateText);
			m_recvBitrateLayout.setVisibility(View.INVISIBLE);
		}
		percent_loading = 20;
		
		Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_ADDLAYOUT);
  		_VingStatusHandler.sendMessage(msg);
	}
	
	/**
	 * Visibility codes shared by the layout helpers below. 1 shows the menu (here directly, in the
	 * others with a slide-in), and 2 slides it out. Any other value fades the menu only if it is
	 * visible and clears m_IsMenuOn. changeMenu pairs a 2 on the old menu with a 1 on the new one.
	 */
	public void MenuLayout( int visibility ){
		if( m_menuLayout!=null ){
	    	if( visibility == 1 ){
	    		m_menuLayout.setVisibility(View.VISIBLE);
	    	}
	    	else if( visibility == 2 ){
	    		m_menuLayout.startAnimation(_VingAnimation._VingTransOutAnimation(m_menuLayout));
	    	}
	    	else if( m_menuLayout.getVisibility() == View.VISIBLE ){
	    		m_menuLayout.startAnimation(_VingAnimation._VingFadeoutAnimation(m_menuLayout));
	    		m_IsMenuOn = false;
	    	}
		}
	}
	
	public void RemoteLayout( int visibility ){
		if( m_remoteLayout!=null ){
	    	if( visibility == 1 ){
	    		m_remoteLayout.startAnimation(_VingAnimation._VingTransInAnimation(m_remoteLayout));
	    	}
	    	else if( visibility == 2 ){
	    		m_remoteLayout.startAnimation(_VingAnimation._VingTransOutAnimation(m_remoteLayout));
	    	}
	    	else if( m_remoteLayout.getVisibility() == View.VISIBLE ){
	    		m_remoteLayout.startAnimation(_VingAnimation._VingFadeoutAnimation(m_remoteLayout));
	    		m_IsMenuOn = false;
	    	}
		}
	}
	
	public void ExtendKeyLayout( int visibility ){
		if( m_extendkeymenu!=null ){
	    	if( visibility == 1 ){
	    		m_extendkeymenu.startAnimation(_VingAnimation._VingTransInAnimation(m_extendkeymenu));
	    	}
	    	else if( visibility == 2 ){
	    		m_extendkeymenu.startAnimation(_VingAnimation._VingTransOutAnimation(m_extendkeymenu));
	    	}
	    	else if( m_extendkeymenu.getVisibility() == View.VISIBLE ){
	    		m_extendkeymenu.startAnimation(_VingAnimation._VingFadeoutAnimation(m_extendkeymenu));
	    		m_IsMenuOn = false;
	    	}
		}
	}
	
	/**
	 * Acts when either variant exists. For codes 1 and 2 the setting picks the Kr menu when it is
	 * 0 and the Jp menu otherwise.
	 */
	public void NumkeyLayout( int visibility ){
		if( m_numkeyLayout!=null || m_numkeyjpLayout!=null ){
	    	if( visibility == 1 ){
	    		if( m_stSetting._Ving_stGetNumKey()==0 )
	    			m_numkeyLayout.startAnimation(_VingAnimation._VingTransInAnimation(m_numkeyLayout));
	    		else
	    			m_numkeyjpLayout.startAnimation(_VingAnimation._VingTransInAnimation(m_numkeyjpLayout));
	    	}
	    	else if( visibility == 2 ){
	    		if( m_stSetting._Ving_stGetNumKey()==0 )
	    			m_numkeyLayout.startAnimation(_VingAnimation._VingTransOutAnimation(m_numkeyLayout));
	    		else
	    			m_numkeyjpLayout.startAnimation(_VingAnimation._VingTransOutAnimation(m_numkeyjpLayout));
	    	}
	    	else if( (m_numkeyLayout!=null && m_numkeyLayout.getVisibility() == View.VISIBLE) 
	    		|| (m_numkeyjpLayout!=null && m_numkeyjpLayout.getVisibility() == View.VISIBLE) ){
	    		if( m_stSetting._Ving_stGetNumKey()==0 )
	    			m_numkeyLayout.startAnimation(_VingAnimation._VingFadeoutAnimation(m_numkeyLayout));
	    		else
	    			m_numkeyjpLayout.startAnimation(_VingAnimation._VingFadeoutAnimation(m_numkeyjpLayout));
	    		m_IsMenuOn = false;
	    	}
		}
	}

	public void VideoModeLayout( int visibility ){
		if( m_videmodeLayout!=null ){
	    	if( visibility == 1 ){
	    		m_videmodeLayout.startAnimation(_VingAnimation._VingTransInAnimation(m_videmodeLayout));
	    	}
	    	else if( visibility == 2 ){
	    		m_videmodeLayout.startAnimation(_VingAnimation._VingTransOutAnimation(m_videmodeLayout));
	    	}
	    	else if( m_videmodeLayout.getVisibility() == View.VISIBLE ){
	    		m_videmodeLayout.startAnimation(_VingAnimation._VingFadeoutAnimation(m_videmodeLayout));
	    		m_IsMenuOn = false;
	    	}
		}	
	}
	
	public void UserModeLayout( int visibility ){
		if( m_usersetModeLayout!=null ){
	    	if( visibility == 1 ){
	    		// Enables the user-mode controls each time the menu slides in.
	    		m_usersetModeLayout.setEnable(true);
	    		m_usersetModeLayout.startAnimation(_VingAnimation._VingTransInAnimation(m_usersetModeLayout));	    		
	    	}
	    	else if( visibility == 2 ){
	    		m_usersetModeLayout.startAnimation(_VingAnimation._VingTransOutAnimation(m_usersetModeLayout));
	    	}
	    	else if( m_usersetModeLayout.getVisibility() == View.VISIBLE ){
	    		m_usersetModeLayout.startAnimation(_VingAnimation._VingFadeoutAnimation(m_usersetModeLayout));
	    		m_IsMenuOn = false;
	    	}
		}	
	}
	
	public void FavorLayout( int visibility ){
		if( m_favoriteLayout!=null ){
	    	if( visibility == 1 ){
	    		m_favoriteLayout.startAnimation(_VingAnimation._VingTransInAnimation(m_favoriteLayout));
	    	}
	    	else if( visibility == 2 ){
	    		m_favoriteLayout.startAnimation(_VingAnimation._VingTransOutAnimation(m_favoriteLayout));
	    	}
	    	else if( m_favoriteLayout.getVisibility() == View.VISIBLE ){
	    		m_favoriteLayout.startAnimation(_VingAnimation._VingFadeoutAnimation(m_favoriteLayout));
	    		m_IsMenuOn = false;
	    	}
		}	
	}
	
	public void FavorEditLayout( int visibility ){
		if( m_favoriteEditLayout!=null ){
	    	if( visibility == 1 ){
	    		m_favoriteEditLayout.startAnimation(_VingAnimation._VingTransInAnimation(m_favoriteEditLayout));
	    	}
	    	else if( visibility == 2 ){
	    		m_favoriteEditLayout.startAnimation(_VingAnimation._VingTransOutAnimation(m_favoriteEditLayout));
	    	}
	    	else if( m_favoriteEditLayout.getVisibility() == View.VISIBLE ){
	    		m_favoriteEditLayout.startAnimation(_VingAnimation._VingFadeoutAnimation(m_favoriteEditLayout));
	    		m_IsMenuOn = false;
	    	}
		}	
	}
	
	/**
	 * Codes: 0 shows the progress overlay and 1 hides it. 2 shows the full loading layout, and 3
	 * resets and hides that layout and puts percent_loading back to 0. A non-null text replaces
	 * the overlay's text for any code, and an empty string clears it.
	 */
	public void ProgressView(int visibility, String str){

		if(str!=null && ProgressLayout != null)
			ProgressLayout.setLoadingText(str);
				
    	if(visibility == 0 && ProgressLayout != null){
    		ProgressLayout.setVisibility(View.VISIBLE);
    	}
    	else if(visibility == 1 && ProgressLayout != null){
    		ProgressLayout.setVisibility(View.INVISIBLE);
    	}
    	else if(visibility == 2 && m_LoadingLayout != null){
    		m_LoadingLayout.setVisibility(View.VISIBLE);
    	}
    	else if(visibility == 3 && m_LoadingLayout != null){
    		m_LoadingLayout.setInit();
    		m_LoadingLayout.setVisibility(View.INVISIBLE);
    		percent_loading = 0;
    	}
	}
		
	/**
	 * Sends an IR key through the client unless a snapshot-to-video switch is pending. In quick
	 * mode 1 it also shows the apply overlay and sets keyFlag until VING_STATUS_IR_OK arrives.
	 */
	public void putIR( int KeyIndex ){  	
    	if( !bChangeJpeg ){
    		
    		if( m_stSetting._Ving_stGetQuickMode()==1 ){
    			Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_IR_PUT);
       	   		_VingStatusHandler.sendMessage(msg);
    			keyFlag = true;
    		}
    		
    		// Keeps the request code so onCtrlCompleted can match the confirmation.
    		m_statusIR = m_pHttpClient.executeIR( KeyIndex );
    		Log.d( "VingPlayer", "index " + KeyIndex );
    	}
	}
	
	/**
	 * With first 0 it cycles m_sizeFlag (for example 1 becomes 2, which is greater than 1, so 0),
	 * saves it and restarts the menu timer. With 1, as from startVideo, it only reapplies the
	 * saved mode. Mode 1 sizes both surfaces to the display. Modes 2 and 3 use the video size with
	 * a third argument of 1 or 2, and anything else uses the video size with 0. It is ignored
	 * while an animation runs.
	 */
	public void onFullScreen(int first){
		if( _VingAnimation.m_bEndFlag ){
			if( first==0 ){
				if( ++m_sizeFlag > 1 )
					m_sizeFlag = 0;
			
				m_stSetting._Ving_stSetScreenSize(m_sizeFlag);
				setSettingFiles();
				m_menuThread.ClickBt();
			}
			
			if( m_sizeFlag==1 ){
				m_Playview.setSize(m_iDispWidth, m_iDispHeight, 0);
				m_mJpegView.setSize(m_iDispWidth, m_iDispHeight, 0);
			}
			else if( m_sizeFlag==2 ){
				m_Playview.setSize(mVideoWidth, mVideoHeight, 1);
				m_mJpegView.setSize(mVideoWidth, mVideoHeight, 1);
			}
			else if( m_sizeFlag==3 ){
				m_Playview.setSize(mVideoWidth, mVideoHeight, 2);
				m_mJpegView.setSize(mVideoWidth, mVideoHeight, 2);
			}
			else{
				m_Playview.setSize(mVideoWidth, mVideoHeight, 0);
				m_mJpegView.setSize(mVideoWidth, mVideoHeight, 0);
			}
		}
	}
	
	/**
	 * Moves between menus by sliding the previous one out and the next one in, based on the menu
	 * the menu thread last recorded. It is ignored while a snapshot switch is pending, an IR key
	 * is unconfirmed or an animation runs. Leaving the main menu for the remote, number-key or
	 * favorites menu switches to snapshots only in quick mode 0. The screen menu always calls
	 * playJpeg, which itself does nothing in quick mode 1.
	 */
	public void changeMenu( int menu ){
		if( !bChangeJpeg && !keyFlag && _VingAnimation.m_bEndFlag){
			

	    	m_menuThread.ClickBt();
	    	
			int prev_menu = m_menuThread.getMenu();
			m_menuThread.setMenu( menu );
			if( menu==_Ving_stCommand.VING_MENU_REMOTE ){
				// Cleared so onSnapshotUpdate keeps refreshing the snapshot view while this menu
				// is up.
				m_IsPrepared = false;
	    		if( prev_menu == _Ving_stCommand.VING_MENU_MAIN ){
	    			if( m_stSetting._Ving_stGetQuickMode()==0 )
	    				playJpeg();
	    			
	    			MenuLayout(2);
					RemoteLayout(1);
	    		}
	    		else if( prev_menu==_Ving_stCommand.VING_MENU_NUMKEY ){
					NumkeyLayout(2);
					RemoteLayout(1);
				}
				else if( prev_menu==_Ving_stCommand.VING_MENU_EXTEND ){
					ExtendKeyLayout(2);
					RemoteLayout(1);
				}
			}
			else if( menu==_Ving_stCommand.VING_MENU_NUMKEY ){
				m_IsPrepared = false;
				if( prev_menu == _Ving_stCommand.VING_MENU_MAIN ){
					if( m_stSetting._Ving_stGetQuickMode()==0 )
	    				playJpeg();
					
					MenuLayout(2);
					NumkeyLayout(1);
				}
				else {
					// Any previous menu other than main is treated as the remote menu and slid
					// out.
					RemoteLayout(2);
					NumkeyLayout(1);
				}
			}
			else if( menu==_Ving_stCommand.VING_MENU_SCREEN ){
				if( prev_menu == _Ving_stCommand.VING_MENU_MAIN ){
					m_IsPrepared = false;
					playJpeg();
					MenuLayout(2);
					VideoModeLayout(1);
				}
				else{
					UserModeLayout(2);
					VideoModeLayout(1);
				}
			}
			else if( menu==_Ving_stCommand.VING_MENU_EXTEND ){
				RemoteLayout(2);
				ExtendKeyLayout(1);
			}
			else if( menu==_Ving_stCommand.VING_MENU_SCREENUSER ){
				VideoModeLayout(2);
				UserModeLayout(1);
			}
			else if( menu==_Ving_stCommand.VING_MENU_FAVORITES ){
				if( prev_menu == _Ving_stCommand.VING_MENU_MAIN ){
					if( m_stSetting._Ving_stGetQuickMode()==0 )
	    				playJpeg();
					MenuLayout(2);
					FavorLayout(1);
				}
				else{
					// Refreshes the favorites list when returning from the edit menu.
					m_favoriteLayout.setFavorite();
					FavorEditLayout(2);
					FavorLayout(1);
				}
			}
			else if( menu==_Ving_stCommand.VING_MENU_FAVORITESEDIT ){
				FavorLayout(2);
				FavorEditLayout(1);
			}
		}
	}	
	
	/**
	 * The four preset modes send fixed color values and keep the request code, so the overlay
	 * closes on confirmation. The user mode opens the manual settings menu instead and returns
	 * before the overlay is shown.
	 */
	public void changeMode( int mode ){
		
		switch( mode ){
			case R.id.videomode_normal:
				m_statusScreen = m_pHttpClient.setColorSet(38, 100, 64, 72);
				break;
			case R.id.videomode_movie:
				m_statusScreen = m_pHttpClient.setColorSet(46, 100, 64, 72);
				break;
			case R.id.videomode_sport:
				m_statusScreen = m_pHttpClient.setColorSet(44, 100, 43, 68);
				break;
			case R.id.videomode_game:
				m_statusScreen = m_pHttpClient.setColorSet(33, 100, 43, 65);
				break;
			case R.id.videomode_user:
				changeMenu(_Ving_stCommand.VING_MENU_SCREENUSER);
				return;
		}
		ProgressView(0, getString(R.string.msg_apply));
		
		Log.d( "VingPlayer", "stastusScreen " + m_statusScreen );
	}
	
	/**
	 * Menus query the client's loaded IR table through this and getKeyName.
	 */
	public boolean isEnable( int index ){
		return m_pHttpClient.isIREnable(index);
	}
	
	public String getKeyName( int index ){	
		return m_pHttpClient.getIRDesc(index);
	}
	
	/**
	 * Temporarily hides a menu (0 remote, 1 and 2 number keys, 3 user mode). The status thread
	 * shows it again through VING_STATUS_HIDEMENU.
	 */
	public void HideMenu( int menu ){
		if( !bChangeJpeg ){
			// The flag is set before hiding, so the status thread's count starts on its next pass.
			HideMenuFlag = true;
			HideMenuIndex = menu;
			if( HideMenuIndex==0 )
				m_remoteLayout.setVisibility(View.INVISIBLE);
			else if( HideMenuIndex==1 && m_numkeyLayout!=null )
				m_numkeyLayout.setVisibility(View.INVISIBLE);
			else if( HideMenuIndex==2 && m_numkeyjpLayout!=null )
				m_numkeyjpLayout.setVisibility(View.INVISIBLE);
			else if( HideMenuIndex==3 )
				m_usersetModeLayout.setVisibility(View.INVISIBLE);
		}
	}
		
	/**
	 * Sends manual values without keeping the request code, so no completion event is matched and
	 * no overlay appears.
	 */
	public void setColor( int bright, int contrast, int sharpness, int chroma ){
		m_pHttpClient.setColorSet(bright, contrast, sharpness, chroma );
	}	
	
	/**
	 * Runs on the UI thread through VING_STATUS_RECONECT before the client restarts. It clears
	 * playback flags and queued status entries, sets the animation end flag so menu checks aren't
	 * left blocked, and hides every menu.
	 */
	public void reConnectReady(){
		Log.d( "VingPlayer", "Start ReConnect Ready");
		m_IsPrepared = false;
		bChangeJpeg = false;
		m_IsPlayStart = false;
		_VingAnimation.m_bEndFlag = true;
		keyFlag = false;
		
		m_menuThread.setMenu( _Ving_stCommand.VING_MENU_MAIN );
		m_statusThread.statusRemoveAll();
		MenuLayout(0);
		RemoteLayout(0);
		ExtendKeyLayout(0);
		NumkeyLayout(0);
		VideoModeLayout(0);
		FavorLayout(0);
		UserModeLayout(0);
		if( m_mJpegView.getVisibility()==View.VISIBLE )
			m_mJpegView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Client callback reporting the stream's video size. It copies the size to both surfaces for
	 * later sizing, raises loading to 35 and opens the player.
	 */
	public void onStreamingStart(int width, int height){ 
		if( isStopFlag()==false ){
	  		if( mVideoWidth != width )
	  			mVideoWidth = width;
	  		
	  		if( mVideoHeight != height )
	  			mVideoHeight = height;
	  		
	  		m_Playview.mVideoWidth = mVideoWidth;
			m_Playview.mVideoHeight = mVideoHeight;
			m_mJpegView.mVideoWidth = mVideoWidth;
			m_mJpegView.mVideoHeight = mVideoHeight;
			
	  		percent_loading = 35;
    		Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_LAYOUTLOADING);
    		_VingStatusHandler.sendMessage(msg);
	  		openVideo();
		}
	}
	
	/**
	 * Client callback for a dropped connection, resolved by m_iDisconnect and the playback flags.
	 * State 2, a reopened player still preparing, stops the player and client and becomes 3, so
	 * the status thread starts another round. State 1 before playback also becomes 3. A drop
	 * before anything was prepared or started, with no snapshot switch pending, is final (4). The
	 * player and client are released and VING_STATUS_CONNECTFAIL is posted. Otherwise the state
	 * becomes 1, playback pauses and the client stops, which starts a reconnect round.
	 */
	public void onDisconnected(){
		if( isStopFlag()==false ){
			Log.d("Disconnect", "onDIsconnected" );
			Log.d("VingPlayer", "onDIsconnected" );
			if( m_iDisconnect==2 ){
				m_iDisconnect = 3;
				try{
					if( m_mp!=null ){
						m_mp.stop();
					}
				} catch (IllegalStateException e) {}
				if( m_pHttpClient!=null )
					m_pHttpClient.stop();
				return;
			}
			else if( m_iDisconnect==1 && !m_IsPlayStart && !m_IsPrepared){
				m_iDisconnect = 3;
				try{
					if( m_mp!=null ){
						m_mp.pause();
						Log.d( "VingPlayer", "onDisconnected :: m_mp.pause" );
					}
				} catch (IllegalStateException e) {}
				if( m_pHttpClient!=null )
					m_pHttpClient.stop();
				return;			
			}
			else if( !m_IsPrepared && !m_IsPlayStart && !bChangeJpeg ){
				m_iDisconnect = 4;
				try {
					if( m_mp != null ){
						m_mp.stop();
						m_mp.reset();
						m_mp.release();
					}
				}
				catch( IllegalStateException e ) {}
				// Dropping the reference makes the next openVideo build a new player.
				m_mp = null;
				if( m_pHttpClient!=null ){
					m_pHttpClient.stop();
					m_pHttpClient = null;
				}
				Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_CONNECTFAIL);
	       		_VingStatusHandler.sendMessage(msg);
	       		return;
			}
	
			m_iDisconnect = 1;	
			try{
				if( m_mp!=null && m_mp.isPlaying() ){
					m_mp.pause();
					Log.d( "VingPlayer", "onDisconnected :: m_mp.pause" );
				}
			} catch (IllegalStateException e) {}
			Log.d( "VingPlayer", "onDisconnected :: mp stop" );	
			if( m_pHttpClient!=null )
				m_pHttpClient.stop();		
		}
	}
	
	/**
	 * Runs on the client's thread. The snapshot is decoded here and drawn on the UI thread by
	 * VING_STATUS_MJPEGVIEW, which also requests the next one. The result is a continuous refresh
	 * while video is not prepared or a snapshot-to-video switch is pending.
	 */
	public void onSnapshotUpdate(long pts){		
		if( isStopFlag()==false ){
			if( !m_IsPrepared || bChangeJpeg ){
				// Decodes the client's snapshot bytes up to the size the client reports.
				jfrm = Drawable.createFromStream(new ByteArrayInputStream( m_pHttpClient.getSnapshot(), 0, m_pHttpClient.getSnapshotSize()), "src");
				
	    		Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_MJPEGVIEW);
	       		_VingStatusHandler.sendMessage(msg);
			}
		}
	}  

	/**
	 * Matches the confirmed request code. A stream-start confirmation reopens the player only once
	 * playback had begun, as when the stream resumes after playJpeg paused it. Color and
	 * quick-mode IR confirmations are queued at their player position, so the overlay closes when
	 * playback reaches the change.
	 */
	public void onCtrlCompleted(long code, long pts){ 
		if( isStopFlag()==false ){
			if( code==m_statusStream && m_IsPlayStart==true ){
				openVideo();
			}
			else if( code == m_statusScreen ){
				m_statusThread.statusAdd( m_pHttpClient.convertPlayerPos(pts), _Ving_stCommand.VING_STATUS_COLOR_OK);				
			}
			else if( code == m_statusIR ){
				if( m_stSetting._Ving_stGetQuickMode()==1 ){
					m_statusThread.statusAdd( m_pHttpClient.convertPlayerPos(pts), _Ving_stCommand.VING_STATUS_IR_OK);
				}
			}
		}
	}
	
	/**
	 * Failures post VING_STATUS_COLOR_OK at once, and that status only closes the progress
	 * overlay.
	 */
	public void onCtrlNotCompleted(long code, long reason){
		if( isStopFlag()==false ){
			Log.d( "VingPlayer", "onCtrlNotCompleted Code " + code + " resone " + reason);
			if( code == m_statusScreen ){
				
				Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_COLOR_OK);
	           	_VingStatusHandler.sendMessage(msg);				
			}
			else if( code == m_statusIR ){
				if( m_stSetting._Ving_stGetQuickMode()==1 ){
					Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_COLOR_OK);
		           	_VingStatusHandler.sendMessage(msg);		
				}
			}
		}
	} 
	  
	/**
	 * Device status carrying an input-signal flag, the bitrate and a timestamp. The signal state
	 * is queued as a status event, and when no player is playing the timestamp is zeroed before
	 * conversion.
	 */
	public void onBoxStatus(long vin, int kbps, long pts){
		Log.d( "VingPlayer", "onBoxStatus on = " + vin + " kbps " + kbps);
		if( isStopFlag()==false ){
			try{
				if( m_mp==null || m_mp.isPlaying()==false )
					pts=0;
			} catch (IllegalStateException e) {}
			
			// vin 1 queues DETECT_OFF, which shows the no-signal overlay. Any other value queues
			// DETECT_ON.
			if( vin==1 ){
				m_statusThread.statusAdd( m_pHttpClient.convertPlayerPos(pts), _Ving_stCommand.VING_STATUS_DETECT_OFF);
			}
			else{
				m_statusThread.statusAdd( m_pHttpClient.convertPlayerPos(pts), _Ving_stCommand.VING_STATUS_DETECT_ON);
			}
			
			if( m_iBitrate != kbps ){
				m_iBitrate = kbps;
				Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_SHOWBITRATE);
				_VingStatusHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Client report of the current color values, fed into the user-mode sliders. setSeekbar takes
	 * contrast last.
	 */
	public void onColorSet(int brightness, int contrast, int sharpness, int chroma){
		Log.d("VingPlayer", "brightness " + brightness + ", contrast "  + contrast + ", sharpness "  + sharpness + ", chroma "  + chroma );
		if( m_usersetModeLayout!=null )
			m_usersetModeLayout.setSeekbar(brightness, sharpness, chroma, contrast);
	}
	
	/**
	 * Draws the last snapshot scaled to the snapshot surface's frame. When no canvas is available
	 * the frame is skipped, and the next snapshot tries again.
	 */
	public void jpegview(){
		Canvas c = m_jpegHolder.lockCanvas();
		if( c != null ){
			jfrm.setBounds(m_jpegHolder.getSurfaceFrame()); 
    	    jfrm.draw(c); 
    	    m_jpegHolder.unlockCanvasAndPost(c);
		}
		else
			Log.d( "VingPlayer", "can't get canvas");
	}
	
	/**
	 * In quick modes other than 1 it swaps live video for snapshots. It stops a playing player,
	 * marks video unprepared so snapshots refresh, asks for a first snapshot, pauses the stream
	 * and shows the snapshot view. StartStream resumes the stream later.
	 */
	private void playJpeg(){
		if( m_stSetting._Ving_stGetQuickMode()!=1 ){
		
			try{
				if( m_mp!=null && m_mp.isPlaying() ){
					m_mp.stop();
					// Reset returns the player to idle, so openVideo can set the source again on
					// the same object.
					m_mp.reset();
					Log.d( "VingPlayer", "PlayJpeg :: mpStop" );
				}
			} catch (IllegalStateException e) {}
			m_IsPrepared = false;
			m_pHttpClient.updateSnapshot();
			m_pHttpClient.pauseStream();
			JpegLayout(1);
		}
	}
	
	private void JpegLayout( int visibility ){
		if( visibility==0 )
			m_mJpegView.setVisibility(View.INVISIBLE);
		else
			m_mJpegView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Points a player at the client's local RTSP proxy. It runs only when not stopped and not
	 * already both started and prepared. With the same path and an existing player it resets and
	 * reuses that player, moving state 1 to 2 to mark a reconnect attempt. Otherwise it builds a
	 * new player wired to this activity's listeners and the video surface. Either way preparation
	 * is asynchronous and finishes in onPrepared.
	 */
	private void openVideo() {
		if( isStopFlag()==false && (!m_IsPlayStart || !m_IsPrepared) ){				
			m_IsPrepared = false;
			m_IsPlayStart = false;
			
			String path = "rtsp://127.0.0.1:" + m_pHttpClient.getProxyPort() +"/";

			Log.d( "VingPlayer", "url = " + path);
			
    		percent_loading = 36;
    		Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_LAYOUTLOADING);
    		_VingStatusHandler.sendMessage(msg);
    		
    		// equalsIgnoreCase returns false for null, so the first call always builds a player.
    		if( path.equalsIgnoreCase(current) && m_mp!=null ){ 
    			if( m_iDisconnect==1 ){
    				m_iDisconnect=2;
    			}
    			try{
    				m_mp.reset();
        			setDataSource(path);
        			m_mp.prepareAsync();
        			Log.d( "VingPlayer", "prepareAsync called" );
    			} catch(IOException e){}
    			catch(IllegalStateException e){}
    			catch(NullPointerException e){}
    		}
    		else{
    			current = path;
    			m_IsPrepared = false;
    			m_mp = new MediaPlayer();
    		 
    			m_mp.setOnErrorListener(this);
    			m_mp.setOnBufferingUpdateListener(this);
    			m_mp.setOnCompletionListener(this);
    			m_mp.setOnPreparedListener(this);
    			m_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
    			m_mp.setOnInfoListener(this);
    			m_mp.setScreenOnWhilePlaying(true);
    			
    			try{
    				setDataSource(path);
    				m_mp.setDisplay(holder);
    				m_mp.prepareAsync();
    				Log.d( "VingPlayer", "prepareAsync called" );
    			} catch(IOException e){}
    			
    			// Loading is shown as 80 now, but onBufferingUpdate restarts its scale at 40.
    			percent_loading = 80;
        		msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_LAYOUTLOADING);
        		_VingStatusHandler.sendMessage(msg);
    		}
		}
	}

	/**
	 * URLUtil.isNetworkUrl accepts http and https URLs, so the rtsp path from openVideo takes the
	 * direct branch. For an http or https path, the whole response is copied into a temp file in
	 * 128-byte reads and the player is given that file.
	 */
	private void setDataSource( String path ) throws IOException{
		if( URLUtil.isNetworkUrl(path) ){
			Log.d("VingPlayer", path + " is NetworkURL");
			URL url = new URL(path);
            
            URLConnection cn = url.openConnection(); 
            cn.connect(); 
            InputStream stream = cn.getInputStream(); 
            if(stream == null){ 
                throw new RuntimeException("stream is null"); 
            } else {
            	// copy the stream into a temp file and play from there
            	File temp = File.createTempFile("mediaplayertmp", "dat"); 
            	String tempPath = temp.getAbsolutePath();
            	FileOutputStream out = new FileOutputStream(temp); 
            	byte buf[] = new byte[128]; 
            	do{
            		int numread = stream.read(buf); 
            		if(numread<=0)
            			break;
                	out.write(buf, 0, numread); 
            	}while(true); 
            	m_mp.setDataSource(tempPath);
            	try { 
                	stream.close(); 
                }
            	catch (IOException ex) { 
                }
            }
		}
		else{
			Log.d("VingPlayer", path + " is Not NetworkURL");
			try {
				m_mp.setDataSource(path.toString());	
			} catch(IllegalStateException e) {}
		}
	}
	
	/**
	 * Returns true only when the error starts a reconnect. Returning false lets MediaPlayer call
	 * onCompletion next, which does nothing in states 1 and 4. Errors in states 1 and 4, and code
	 * -38, are ignored. After prepare or start, or during a reconnect, state 0 becomes 1 and other
	 * states become 3, and the player and client are stopped. An error before anything started is
	 * final: state 4 and release, then a connect-fail dialog for extra -1 and a disconnect dialog
	 * otherwise.
	 */
	public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		boolean doStop = false;
		Log.e("VingPlayer", "onError ----> what:" + what + "   extra:" + extra );
		if( !isStopFlag() ){
			if( m_iDisconnect==1 || m_iDisconnect==4 || what == -38 ){}
			else if( m_IsPrepared || m_IsPlayStart || m_iDisconnect!=0 ) {
				if( m_iDisconnect==0 )
					m_iDisconnect = 1;
				else
					m_iDisconnect = 3;
			
	    		
	    		try{
					if( m_mp != null ){
						m_mp.stop();
						m_mp.reset();
						Log.d( "VingPlayer", "onError :: mp stop" );
					}
	    		}
	    		catch( IllegalStateException e ) {}
				if( m_pHttpClient!=null )
					m_pHttpClient.stop();		    		
				doStop = true;
			}
			else {
	    		m_iDisconnect = 4;
	    		try {
					if( m_mp != null ){
						m_mp.stop();
						m_mp.reset();
						m_mp.release();
						Log.d( "VingPlayer", "onError :: mp stop" );
					}
				}
	    		catch( IllegalStateException e ) {}
	    		m_mp = null;
				if( m_pHttpClient!=null ){
					m_pHttpClient.stop();
					m_pHttpClient = null;
				}
				if( extra==-1 ){
					Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_CONNECTFAIL);
		       		_VingStatusHandler.sendMessage(msg);
				}	
				else{
					Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_DISCONNECT);
		       		_VingStatusHandler.sendMessage(msg);
				}
			}
		}
		return doStop;
	}
	/**
	 * After stop it releases the calling player. Otherwise it maps buffering onto 40 to 100. For
	 * example, percent 50 gives 60*50/100 = 30, plus 40 makes 70, and percent 100 gives 100.
	 * During a reconnect the overlay shows the figure until it reaches 100. At 100 the overlay
	 * closes (in state 2) or the loading layout closes, and a pending snapshot switch is ended.
	 */
	public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
		if( isStopFlag() && mediaplayer!=null ){
			Log.d( "VingPlayer", "onBufferingUpdate called --> isStopFlag");
			try {
				mediaplayer.stop();
				mediaplayer.reset();
				mediaplayer.release();
			}
			catch( IllegalStateException e ) {}
		}
		else{	
    		percent_loading = (60*percent/100) + 40;
    		if( percent==100 ) percent_loading = 100;
        		
    		m_LoadingLayout.setLoading(percent_loading);	
    		
    		if( m_iDisconnect!=0 && percent_loading!=100 )
    			ProgressView( 0, getString(R.string.msg_reconnect)+ " " +percent_loading + "%" );
    		
    		Log.d( "VingPlayer","onBufferingUpdate called --> percent :" + percent );
    		if( percent==100 ){
    			if( m_iDisconnect==2 )
    				ProgressView(1, "");
    			else
    				ProgressView(3, null);
	    		
	    		if( bChangeJpeg ){
	    			Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_STOPMJPEG);
	        		_VingStatusHandler.sendMessage(msg);
	    		}
    		}
		}
	}
	
	/**
	 * Treats the end of the stream as a dropped connection. States 1 and 4 are left alone. In
	 * state 0 with nothing prepared or started it fails for good, as onError does. Otherwise state
	 * 0 becomes 1 and later states become 3, and a playing player and the client are stopped so
	 * the status thread can reconnect.
	 */
	public void onCompletion(MediaPlayer mediaplayer) {
		Log.d( "VingPlayer", "onCompletion called" );
		if( isStopFlag()==false ){
			if( m_iDisconnect==1 || m_iDisconnect==4 ){}
			else if( !m_IsPrepared && !m_IsPlayStart && m_iDisconnect==0 ){
	    		m_iDisconnect = 4;
	    		try {
	    			if( m_mp != null ){
						m_mp.stop();
						m_mp.reset();
						m_mp.release();
						Log.d( "VingPlayer", "onDisconnected :: mp stop" );
					}
				}
				catch( IllegalStateException e ) {}
	    		m_mp = null;
				if( m_pHttpClient!=null ){
					m_pHttpClient.stop();
					m_pHttpClient = null;
				}

				Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_CONNECTFAIL);
	       		_VingStatusHandler.sendMessage(msg);	
			}
			else{
				if( m_iDisconnect==0 )
					m_iDisconnect = 1;
				else
					m_iDisconnect = 3;
				
				
	    		try{
					if( m_mp != null && m_mp.isPlaying() ){
						m_mp.stop();
						m_mp.reset();
						Log.d( "VingPlayer", "onCompletion :: mp stop" );
					}
	    		}
	    		catch( IllegalStateException e ) {}
				if( m_pHttpClient!=null )
					m_pHttpClient.stop();		    		
			}
		}
	}
	
	/**
	 * After stop it releases the prepared player. Otherwise it marks video prepared and shows the
	 * bitrate readout in developer mode. Unless buffering already reached 100, it finishes loading
	 * and ends a pending snapshot switch. Then it starts playback.
	 */
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d( "VingPlayer", "onPrepared called" );
		if( isStopFlag() && mediaplayer!=null ){
			try {
				mediaplayer.stop();
				mediaplayer.reset();
				mediaplayer.release();
			}
			catch( IllegalStateException e ) {}
		}
		else{
			m_IsPrepared = true;

			if(m_developer == 1)
				m_recvBitrateLayout.setVisibility(View.VISIBLE);
			
			if( percent_loading!=100 ){
				percent_loading = 100;
    		
				if( m_iDisconnect==2 )
    				ProgressView(1, "");
    			else
    				ProgressView(3, null);
			
				if( bChangeJpeg ){
	    			Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_STOPMJPEG);
	        		_VingStatusHandler.sendMessage(msg);
				}
			}
			startVideo();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
	}

	/**
	 * Entry point of each playback session. It resets the flags, shows the loading layout and
	 * clears the stop flag, then starts a new menu thread and a new status thread.
	 */
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.d( "VingPlayer", "surfaceCreated called" );
		m_IsPrepared = false;
		m_IsPlayStart = false;

		ProgressView(2, null);

		setStopFlag(false);
		m_menuThread = new _VingMenuThread();
		m_menuThread.start();
		
		m_statusThread = new _VingStatusThread();
		m_statusThread.start();
	}

	/**
	 * Nothing is torn down here. Teardown runs through the stop flag that onStop sets.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}
	
	public synchronized void setStopFlag( boolean flag ){
		m_StopFlag = flag;
	}
	
	public synchronized boolean isStopFlag(){
		return m_StopFlag;
	}
	
	/**
	 * Ignored while an IR key awaits confirmation. During a reconnect it exits at once. Otherwise,
	 * once animations end: a child submenu returns to its parent, any other submenu returns to the
	 * main view, and a visible main menu is hidden. Prepared video with no menu asks to confirm
	 * exit, and a remaining case with percent_loading not 100 exits at once. A
	 * NullPointerException from a missing menu or thread also exits.
	 */
	public void onBackPressed() {
	  			if( !keyFlag ){
	  				if( m_iDisconnect!=0 ){
	  					ProgressView(0, getString(R.string.msg_exit));
	  					setStopFlag(true);
	  					Log.d( "VingPlayer", "onBackPressed" );
	  					super.onBackPressed();
	  				}	  				
	  				else if( _VingAnimation.m_bEndFlag ){
	  					try{
	  						if( m_menuThread.getMenu()>=1 && m_menuThread.isMenu() ){
		  						switch( m_menuThread.getMenu() ){
		  							// The extend, favorites-edit and user-mode menus go back to
		  							// the menu they were opened from.
		  							case _Ving_stCommand.VING_MENU_EXTEND:
		  								changeMenu(_Ving_stCommand.VING_MENU_REMOTE);
			  							break;
		  							case _Ving_stCommand.VING_MENU_FAVORITESEDIT:
		  								changeMenu(_Ving_stCommand.VING_MENU_FAVORITES);
			  							break;
		  							case _Ving_stCommand.VING_MENU_SCREENUSER:
		  								changeMenu(_Ving_stCommand.VING_MENU_SCREEN);
			  							break;
			  						default:
							  			// Quick mode 0 paused the stream for snapshots, so post
							  			// VING_MENU_CHANGE to restart it and keep the switch text
							  			// up until VING_STATUS_STOPMJPEG. Quick mode 1 never
							  			// paused, so video counts as ready at once.
							  			if( m_stSetting._Ving_stGetQuickMode()==0 ){
								  			bChangeJpeg = true;
								  			ProgressView(0, "");
								  			m_ChangeText.setVisibility(View.VISIBLE);
								  			Message msg = menuHandler.obtainMessage( _Ving_stCommand.VING_MENU_CHANGE );
								  			menuHandler.sendMessage(msg);
							  			}
							  			else if( m_stSetting._Ving_stGetQuickMode()==1 ){
							  				m_IsPrepared = true;
							  			}
							  			// Posted after VING_MENU_CHANGE, so the stream restart is
							  			// handled before this submenu closes.
							  			Message msg = menuHandler.obtainMessage( m_menuThread.getMenu() );
							  			menuHandler.sendMessage(msg);
										// The menu thread's record goes back to main, so auto-hide
										// and the next changeMenu start from there.
										m_menuThread.setMenu( _Ving_stCommand.VING_MENU_MAIN );
		  								break;
		  						}
		  					}
	  						else if( m_menuThread.getMenu()==_Ving_stCommand.VING_MENU_MAIN && m_menuThread.isMenu() ){
	  							Message msg = menuHandler.obtainMessage( _Ving_stCommand.VING_MENU_MAIN );
			  					menuHandler.sendMessage(msg);
			  					MenuLayout(0);
	  						}
	  						else if( !m_IsMenuOn && m_IsPrepared && m_menuLayout.getVisibility()==View.INVISIBLE) {
		  						String alertTitle = getResources().getString(R.string.title_alert);
		  						String alertMessage = getResources().getString(R.string.msg_app_exit);
		  						String buttonYes = getResources().getString(R.string.bt_ok);
		  						String buttonNo = getResources().getString(R.string.bt_cancel);
		  						// The app asks to confirm exit only when video is prepared and no
		  						// menu is up.
		  						AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  						builder.setTitle(alertTitle);
		  						builder.setMessage(alertMessage);
		  						builder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
		  							public void onClick(DialogInterface dialog, int which) {
		  								stopVideo();
		  								setStopFlag(true);
		  								Log.d( "VingPlayer", "onBackPressed app exit" );
		  								finish();
		  							}
		  						}).setNegativeButton(buttonNo, null).show();
	  						}
	  						else if( percent_loading!=100 ){
	  							ProgressView(0, getString(R.string.msg_exit));
	  		  					stopVideo();
	  		  					setStopFlag(true);
	  		  					finish();
	  		  					super.onBackPressed();
	  						    Log.d( "VingPlayer", "onBackPressed app exit" );
	  		  				}
	  					}catch( NullPointerException e ){
	  						ProgressView(0, getString(R.string.msg_exit));
	  	  					setStopFlag(true);
	  	  					super.onBackPressed();
	  					}
	  				}
	  				
	  			}
	  	}
	
	/**
	 * Stops the player only if it is playing, but always releases it, drops the reference and
	 * stops the client. It also ends the status thread's loop.
	 */
	public void stopVideo() {
		try {
			if( m_mp != null ){
				if( m_mp.isPlaying() )
					m_mp.stop();
				m_mp.reset();
				m_mp.release();
			}
		}
		catch( IllegalStateException e ) {}
		m_mp = null;
		m_IsPlayStart = false;
		m_IsPrepared = false;
		Log.d( "VingPlayer", "stopVideo :: mp stop" );
		
		if( m_pHttpClient!=null ){
			m_pHttpClient.stop();
			m_pHttpClient = null;
		}
		
		if( m_statusThread!=null )
			m_statusThread.threadStaus = false;
	}
	
	/**
	 * Info events are only logged. Returning true marks them handled.
	 */
	public boolean onInfo(MediaPlayer mediaplayer, int what, int extra){
		Log.d( "VingPlayer", "onInfo ----> what:" + what + "   extra:" + extra );
		return true;
	}
	
	/**
	 * Called from onPrepared. It resets the key buttons of the remote, number-key and extend menus
	 * and fixes both surface buffers to the video size. Playback starts only when the size is
	 * non-zero and it has not started already. Starting clears the disconnect state and the
	 * reconnect count, which ends the status thread's wait in a reconnect round, and reapplies the
	 * saved screen size.
	 */
	public void startVideo(){
		if( !isStopFlag() && m_mp!=null ){
			
			Log.d( "VingPlayer", "startVideo ----> mVideoWidth:" + mVideoWidth + "   mVideoHeight :" + mVideoHeight);
			m_remoteLayout.initButton();
			// CreateLayout builds these menus before the client starts, so they exist by the time
			// a prepare completes.
			if( m_stSetting._Ving_stGetNumKey()==0 )
				m_numkeyLayout.initButton();
			else
				m_numkeyjpLayout.initButton();
			m_extendkeymenu.initButton();
			
			holder.setFixedSize(mVideoWidth, mVideoHeight);
			m_jpegHolder.setFixedSize(mVideoWidth, mVideoHeight);
				
			if (mVideoWidth > 0 && mVideoHeight > 0 ) {
				if( !m_IsPlayStart ){
					m_IsPlayStart = true;
					m_mp.start();
					onFullScreen(1);  
					Log.d( "VingPlayer","StartVideo : mp.Start()");
					m_iDisconnect = 0;
					m_iReconCnt = 0;
				}
			}				
		}
	}
  			
	/**
	 * Reads up to 256 bytes from the private settings file with a single read. A missing or
	 * unreadable file is logged, and the buffer is returned still zero-filled for
	 * _Ving_stSettingValue to interpret.
	 */
	public byte[] getSettingFiles(){
		byte[] b = new byte[256];
		
	   	try {
	   		FileInputStream fis = openFileInput("_VingSetting");
	   		fis.read(b);
	   		fis.close();
	   	} catch (IOException ie)  {
	   		Log.e( "VingPlayer", "error " + ie.getMessage());
	   		b[0] = 0;
	   	}
	   	return b;
	}
		
	/**
	 * Overwrites the private settings file with the current settings bytes. Failures are only
	 * logged.
	 */
	public void setSettingFiles(){
		try
	    {
	        FileOutputStream fos= openFileOutput("_VingSetting",Context.MODE_PRIVATE);
	        fos.write(m_stSetting._Ving_stGetSettingByte());
	        fos.close();
	    }
	    catch (IOException ie)
	    {
	   	 	Log.e( "VingPlayer", "error " + ie.getMessage());
	    }
	}
	  			
	/**
	 * Every 100 ms it posts a loading repaint and hides the main menu after 5 s without ClickBt.
	 * When the stop flag is set it calls stopVideo and exits. A pass that posts an auto-hide
	 * leaves the stop check to the next pass. changeMenu, onBackPressed and menuHandler read and
	 * set its menu id and visibility.
	 */
	class _VingMenuThread extends Thread {
		Message msg;
		/**
		 * ct is the current uptime, and lt is the time of the last ClickBt.
		 */
		private long ct = 0;
		private long lt = 0;
		private boolean m_isVisible = false;
		private int m_iMenu = 0;
      
	    public void run() {
	   		lt = SystemClock.uptimeMillis();
	        while (true) {
	        	if( m_LoadingLayout!=null ){
	        		msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_LAYOUTLOADING);
        			_VingStatusHandler.sendMessage(msg);
	        	}
	        	
	        	// hide the main menu after 5 seconds without input
	        	ct = SystemClock.uptimeMillis();
        		if( (ct - lt > 5000) && m_isVisible==true && m_iMenu==_Ving_stCommand.VING_MENU_MAIN ){        			
        			m_isVisible = false;
        			msg = menuHandler.obtainMessage( m_iMenu );
                	menuHandler.sendMessage(msg);
	        	}
        		else if( isStopFlag() ==true ){
        			stopVideo();
        			return;
	        	}
	        	
	            try {
	                Thread.sleep(100);
	            } catch (InterruptedException e) {
	            	Log.e( "VingPlayer", e.getMessage() );
	            }
	        }
	    }
	    
	    /**
	     * Marks the menu visible and restarts the 5-second timer.
	     */
	    public void ClickBt(){
	    	setMenuVisible(true);
	    	lt = SystemClock.uptimeMillis();
	    }
	    
	    public void setMenu( int menu ){
	    	m_iMenu = menu;
	    }
	    
	    public int getMenu(){
	    	return m_iMenu;
	    }
	    
	    public boolean isMenu(){
	    	return m_isVisible;
	    }
	    
	    public void setMenuVisible( boolean bIsMenu ){
	    	m_isVisible = bIsMenu;
	    }
	  }

	/**
	 * Display size taken at creation, used for size mode 1.
	 */
	public void getScreenSize(){
	  	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	  	m_iDispWidth = display.getWidth();  
	  	m_iDispHeight = display.getHeight();
	}  		

	/**
	 * Shows an error dialog unless the activity is stopping. OK runs onBackPressed, which exits at
	 * once during a reconnect and otherwise follows the normal back logic.
	 */
	public void CreateMsgDlg(String str){
		if( isStopFlag()==false ){
  		
			_VingAlertDialog.showMsgDlg( 
				this,  
				getString(R.string.title_alert), 
				str, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
        				onBackPressed();
						dialog.dismiss();
					}
				}
			);
		}
	}
	
	/**
	 * Runs on the status thread, at start and in each reconnect round. It builds the client from
	 * the saved connection settings if none exists and starts it. Then it reads the color values,
	 * loads the IR table and requests the stream, moving loading from 22 to 32. A start result of
	 * -1 or -2 during a reconnect sets state 3 for another round. Otherwise such a result shows
	 * the network or password dialog.
	 */
	public void CreateHTTPClient(){

		percent_loading = 22;
		Message msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_LAYOUTLOADING);
    	_VingStatusHandler.sendMessage(msg);
    	
		if( m_pHttpClient==null )
			m_pHttpClient = new _VingHTTPClient(m_stSetting._Ving_stGetDeviceID(), m_stSetting._Ving_stGetPassword(), m_stSetting._Ving_stGetPort(), m_stSetting._Ving_stGetUsePort());
	 	m_pHttpClient.setListener(this);
	 	
	 	Log.d( "Disconnect", "m_pHttpClient Start - > ");
    	int ret_client = m_pHttpClient.start();
    	if( ret_client == -1 ){
    		Log.d( "VingPlayer", "Create false");
    		if( m_iDisconnect==1 )
    			m_iDisconnect = 3;
    		else{
        		msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_NETWORKFAIL);
        		_VingStatusHandler.sendMessage(msg);
    		}
    		return;
    	}
    	else if( ret_client == -2 ){
    		Log.d( "VingPlayer", "Create false");
    		if( m_iDisconnect==1 )
    			m_iDisconnect = 3;
    		else{
        		msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_PASSWORDCONNECTFAIL);
        		_VingStatusHandler.sendMessage(msg);
        	}
    		return;
    	}
    	Log.d( "Disconnect", "m_pHttpClient Start < - ");
    	try{
	    	percent_loading = 24;
	    	msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_LAYOUTLOADING);
    		_VingStatusHandler.sendMessage(msg);
    		
	    	Log.d( "VingPlayer", "getColor Start");
			m_pHttpClient.getColorSet();
			
			percent_loading = 26;
			msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_LAYOUTLOADING);
    		_VingStatusHandler.sendMessage(msg);
    		
			Log.d( "VingPlayer", "loadIRTable Start");
			m_pHttpClient.loadIRTableFromBox();
			
			percent_loading = 30;
			msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_LAYOUTLOADING);
    		_VingStatusHandler.sendMessage(msg);
	
			Log.d( "VingPlayer", "loadIRTable Completed");
			StartStream();
			
			percent_loading = 32;
			msg = _VingStatusHandler.obtainMessage(_Ving_stCommand.VING_STATUS_LAYOUTLOADING);
    		_VingStatusHandler.sendMessage(msg);
    	}
    	catch(NullPointerException e){
    	}
	}

	/**
	 * Requests the stream with one of three fixed parameter sets, chosen by the quality setting
	 * (0, 1 or anything else), and keeps the request code for onCtrlCompleted. menuHandler also
	 * calls it to resume after snapshots.
	 */
	public void StartStream(){		
		int iQuility = m_stSetting._Ving_stGetQuality();
		Log.d( "VingPlayer", "StartStream()");
		if( iQuility==0 )
			m_statusStream = m_pHttpClient.startStream(0, 0, 0, 2000000, 192000, 5, 30, 15, 16000, 64000);			
		else if( iQuility==1 )
			m_statusStream = m_pHttpClient.startStream(0, 0, 0, 640000, 128000, 1, 24, 12, 16000, 64000);
		else
			m_statusStream = m_pHttpClient.startStream(0, 1, 0, 240000, 64000, 1, 24, 12, 16000, 48000);
	}

}
