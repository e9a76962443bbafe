/*
 * Holds the program's shared constants: the app version, the server URLs, IR key indices, menu and
 * status codes, font colours, file names and the settings format version. It also has two small
 * helpers, one formatting the version and one mapping an opacity level to a background colour.
 * Every URL below is built from SERVER_IP when the class loads, so changing the ving.server
 * property after that has no effect.
 */
package com.dorvilio.frii.player.struct;

import android.net.Uri;

public class _Ving_stCommand 
{
	public final static String TAG = "VingPlayer";
	
	// Major 정보 Min정보 Build정보
	public final static short VER_MAJOR = 1;
	public final static short VER_MINOR = 8;
	public final static int VER_BUILD = 1;
	
	// The maker's server and the box search's broadcast address, set by the system properties
	// ving.server and ving.broadcast.
	public final static String SERVER_IP = System.getProperty("ving.server", "203.0.113.10");
	public final static String BROADCAST_IP = System.getProperty("ving.broadcast", "255.255.255.255");

	/**
	 * The update, key list, key file and box search URLs all use port 8080 on the same server.
	 */
	public final static String UPDATE_VINGPLAYER_VERSION_URL = "http://" + SERVER_IP + ":8080/VingPlayerVersion_frii.html";
	
	public final static String UPDATE_VINGBOX_VERSION_URL = "http://" + SERVER_IP + ":8080/VingBoxVersion.html";
	
	public final static String UPDATE_ID = "update_vingbox";
	public final static String UPDATE_OK = "update_vingbox_success";
	public final static String UPDATE_FAIL = "update_vingbox_fail";
	
	/**
	 * IR key indices run without gaps from 0 to 41; NUM10 to NUM12 come after EXT15, so the number
	 * keys are not one continuous block.
	 */
	public final static int VING_IR_POWER = 0;
	public final static int VING_IR_MENU = 1;
	public final static int VING_IR_GUIDE = 2;
	public final static int VING_IR_CANCEL = 3;
	public final static int VING_IR_CHUP = 4;
	public final static int VING_IR_CHDOWN = 5;
	public final static int VING_IR_VOLUP = 6;
	public final static int VING_IR_VOLDOWN = 7;
	public final static int VING_IR_NAVYUP = 8;
	public final static int VING_IR_NAVYDOWN = 9;
	public final static int VING_IR_NAVYLEFT = 10;
	public final static int VING_IR_NAVYRIGHT = 11;
	public final static int VING_IR_NAVYENTER = 12;
	public final static int VING_IR_NUM0 = 13;
	public final static int VING_IR_NUM1 = 14;
	public final static int VING_IR_NUM2 = 15;
	public final static int VING_IR_NUM3 = 16;
	public final static int VING_IR_NUM4 = 17;
	public final static int VING_IR_NUM5 = 18;
	public final static int VING_IR_NUM6 = 19;
	public final static int VING_IR_NUM7 = 20;
	public final static int VING_IR_NUM8 = 21;
	public final static int VING_IR_NUM9 = 22;
	public final static int VING_IR_NUMMINUS = 23;
	public final static int VING_IR_EXT1 = 24;
	public final static int VING_IR_EXT2 = 25;
	public final static int VING_IR_EXT3 = 26;
	public final static int VING_IR_EXT4 = 27;
	public final static int VING_IR_EXT5 = 28;
	public final static int VING_IR_EXT6 = 29;
	public final static int VING_IR_EXT7 = 30;
	public final static int VING_IR_EXT8 = 31;
	public final static int VING_IR_EXT9 = 32;
	public final static int VING_IR_EXT10 = 33;
	public final static int VING_IR_EXT11 = 34;
	public final static int VING_IR_EXT12 = 35;
	public final static int VING_IR_EXT13 = 36;
	public final static int VING_IR_EXT14 = 37;
	public final static int VING_IR_EXT15 = 38;
	public final static int VING_IR_NUM10 = 39;
	public final static int VING_IR_NUM11 = 40;
	public final static int VING_IR_NUM12 = 41;
	
	/**
	 * Menu identifiers 0 to 8, one for each menu screen.
	 */
	public final static int VING_MENU_MAIN = 0;
	public final static int VING_MENU_REMOTE = 1;
	public final static int VING_MENU_NUMKEY = 2;
	public final static int VING_MENU_EXTEND = 3;
	public final static int VING_MENU_SCREEN = 4;
	public final static int VING_MENU_FAVORITESEDIT = 5;
	public final static int VING_MENU_FAVORITES = 6;
	public final static int VING_MENU_SCREENUSER = 7;
	public final static int VING_MENU_CHANGE = 8;
	
	/**
	 * Status codes 0 to 18 passed around as plain ints; each value must stay unique.
	 */
	public final static int VING_STATUS_DETECT_ON = 0;
	public final static int VING_STATUS_DETECT_OFF = 1;
	public final static int VING_STATUS_IR_PUT = 2;
	public final static int VING_STATUS_IR_OK = 3;
	public final static int VING_STATUS_COLOR_SET = 4;
	public final static int VING_STATUS_COLOR_OK = 5;
	public final static int VING_STATUS_NOSIGNAL = 6;
	public final static int VING_STATUS_HIDEMENU = 7;
	public final static int VING_STATUS_SHOWBITRATE = 8;
	public final static int VING_STATUS_LAYOUTLOADING = 9;
	public final static int VING_STATUS_START = 10;
	public final static int VING_STATUS_ADDLAYOUT = 11;
	public final static int VING_STATUS_RECONECT = 12;
	public final static int VING_STATUS_CONNECTFAIL = 13;
	public final static int VING_STATUS_DISCONNECT = 14;
	public final static int VING_STATUS_MJPEGVIEW = 15;
	public final static int VING_STATUS_STOPMJPEG = 16;
	public final static int VING_STATUS_PASSWORDCONNECTFAIL = 17;	
	public final static int VING_STATUS_NETWORKFAIL = 18;

	/**
	 * ARGB colours with the alpha in the top byte: both are fully opaque, white for enabled text
	 * and grey for disabled text.
	 */
	public final static int VING_ENABLE_FONT = 0xffffffff;
	public final static int VING_DISABLE_FONT = 0xff555555;
	
	/**
	 * The number of favourite slots _Ving_stFavoritesArray creates up front; valid slot indices
	 * are 0 to 47.
	 */
	public final static int VING_FAVORITE_SIZE = 48;
	
	public final static String VING_KEYLIST_URL = "http://" + SERVER_IP + ":8080/remote/";
	public final static String VING_KEYLIST_NAME = "irtable.xml";
	
	public final static String VING_KEYFILE_URL = "http://" + SERVER_IP + ":8080/remote/key/";
	public final static String VING_KEYFILE_NAME = "remotekey.vir";

	/**
	 * _VingServerHttp appends the device ID straight after "id=".
	 */
	public final static String VING_SERVER_URL = "http://" + SERVER_IP + ":8080/search_vingbox_info.php?id=";
	
	public final static String VING_FAVORITES_NAME = "favorites.xml";
	
	public final static Uri UPDATE_VINGPLAYER_URI = Uri.parse("https://market.android.com/details?id=com.dorvilio.frii.player");
	public final static Uri WITV_HOME_PAGE = Uri.parse("http://m.homepage.example");

	/**
	 * With the constants above this returns "V 1.8.1".
	 */
	public static String getVingAppVer()
	{
		return String.format("V %d.%d.%d",VER_MAJOR, VER_MINOR, VER_BUILD);
	}
	
	public final static String VING_SETTING_FILE = "_VingSetting";
	/**
	 * The settings format version; _Ving_stSettingValue copies it into the first four bytes of its
	 * settings buffer.
	 */
	public final static byte[] SETTING_VER = {0x00, 0x00, 0x00, 0x03}; 
	
	/**
	 * Returns black with an alpha chosen by level: 1 gives alpha 0x80, 2 gives 0xb0, and any other
	 * value, including 0, gives 0x30. The 0x80 and 0xb0 literals are negative ints because the top
	 * bit is set, but they still hold the intended ARGB bits.
	 */
	public static int getBackgroundColor(int iOpacity)
	{
		int iColor = 0;
		switch(iOpacity)
		{
		case 1:
			iColor = 0x80000000;
			break;
		case 2:
			iColor = 0xb0000000;
			break;
		default:
			iColor = 0x30000000;
			break;
		}
		
		return iColor;
	}
}
