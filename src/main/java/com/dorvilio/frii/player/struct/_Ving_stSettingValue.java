/*
 * Holds the app settings and converts them to and from a 156-byte record. The record holds a
 * 4-byte version at 0, 68 bytes of device info at 4 and a 32-byte password at 72. Then come
 * thirteen 4-byte ints from offset 104 to 152. The byte constructor and _Ving_stSetValue read this
 * layout, and _Ving_stGetSettingByte writes it, so the offsets in all three must change together.
 * The inner _Ving_stDeviceInfo handles the 68-byte block: a 64-byte ID, one byte each for major
 * and minor, and a 2-byte build.
 */
package com.dorvilio.frii.player.struct;

import android.util.Log;

import com.dorvilio.frii.player.protocol._VingConverter;

public class _Ving_stSettingValue 
{
	private byte[] m_bVer = new byte[4];
	
	private _Ving_stDeviceInfo m_stDeviceInfo;
	
	private String m_strPasswd;
	private int m_i3GMsgHide;
	private int m_iDevType;
	private int m_iQuality;
	private int m_iNetworkType;
	private int m_iQuick;
	private int m_iNumkeySet;
	private int m_iBgOpacity;
	private int m_iDeveloper;
	private int m_iScreenSize;
	
	private int m_port;
	private int m_useport;

	private int testFreqSelect;
	private int testFreq;
	
	/**
	 * Default settings: password "12345678", port 22861, test frequency selection 1 and test
	 * frequency 160; every other int is 0 and the device info is empty with version 0.0.0.
	 */
	public _Ving_stSettingValue()
	{
		int iTmp = 0;
		// clone gives this object its own copy, so writing to m_bVer cannot change the shared
		// SETTING_VER constant.
		m_bVer = _Ving_stCommand.SETTING_VER.clone();
		m_stDeviceInfo = new _Ving_stDeviceInfo();
		m_strPasswd = new String("12345678");
		m_i3GMsgHide = iTmp;
		m_iDevType = iTmp;
		m_iQuality = iTmp;
		m_iNetworkType = iTmp;
		m_iNumkeySet = iTmp;
		m_iBgOpacity = iTmp;
		m_iQuick = iTmp;
		m_iDeveloper = iTmp;
		m_iScreenSize = iTmp;
		m_port = 22861;
		m_useport = iTmp;
		testFreqSelect = 1;
		testFreq = 160;
	}
	
	/**
	 * pBuf must be at least 156 bytes long, or the reads below go past its end.
	 */
	public _Ving_stSettingValue(byte[] pBuf)
	{
		byte[] pDev = new byte[68];
		int iTmp = 0;
		for(iTmp = 0; iTmp <68; iTmp++)
		{
			pDev[iTmp] = 0;
		}
		for(iTmp = 0; iTmp < 4; iTmp++)
		{
			m_bVer[iTmp] = pBuf[iTmp];
		}
		for(iTmp = 0; iTmp < 68; iTmp++)
		{
			pDev[iTmp] = pBuf[iTmp+4];
		}
		// The device block is copied out first because _Ving_stDeviceInfo reads its fields from
		// offsets relative to 0.
		m_stDeviceInfo 		= new _Ving_stDeviceInfo(pDev);
		m_strPasswd			= _VingConverter.bytesToString(pBuf, 72, 32);
		m_i3GMsgHide		= _VingConverter.bytesToInt(pBuf, 104);
		m_iDevType			= _VingConverter.bytesToInt(pBuf, 108);
		m_iQuality			= _VingConverter.bytesToInt(pBuf, 112);
		m_iNumkeySet		= _VingConverter.bytesToInt(pBuf, 116);
		m_iBgOpacity		= _VingConverter.bytesToInt(pBuf, 120);
		m_iQuick			= _VingConverter.bytesToInt(pBuf, 124);
		m_iDeveloper		= _VingConverter.bytesToInt(pBuf, 128);
		m_iScreenSize		= _VingConverter.bytesToInt(pBuf, 132);
		m_port				= _VingConverter.bytesToInt(pBuf, 136);
		m_useport			= _VingConverter.bytesToInt(pBuf, 140);
		testFreqSelect		= _VingConverter.bytesToInt(pBuf, 144);
		testFreq			= _VingConverter.bytesToInt(pBuf, 148);
		// The network type comes last at offset 152, even though its field is declared earlier;
		// the record's order, not the field order, decides the offsets.
		m_iNetworkType		= _VingConverter.bytesToInt(pBuf, 152);
	}
	
	/**
	 * Parses the same layout as the byte constructor into an existing object, replacing its device
	 * info object instead of changing the old one.
	 */
	public void _Ving_stSetValue(byte[] pBuf)
	{
		byte[] pDev = new byte[68];
		int iTmp = 0;
		for(iTmp = 0; iTmp < 68; iTmp++)
		{
			pDev[iTmp] = 0;
		}
		for(iTmp = 0; iTmp < 4; iTmp++)
		{
			m_bVer[iTmp] = pBuf[iTmp];
		}
		for(iTmp = 0; iTmp < 68; iTmp++)
		{
			pDev[iTmp] = pBuf[iTmp+4];
		}
		
		m_stDeviceInfo 		= new _Ving_stDeviceInfo(pDev);
		m_strPasswd			= _VingConverter.bytesToString(pBuf, 72, 32);
		m_i3GMsgHide		= _VingConverter.bytesToInt(pBuf, 104);
		m_iDevType			= _VingConverter.bytesToInt(pBuf, 108);
		m_iQuality			= _VingConverter.bytesToInt(pBuf, 112);
		m_iNumkeySet		= _VingConverter.bytesToInt(pBuf, 116);
		m_iBgOpacity		= _VingConverter.bytesToInt(pBuf, 120);
		m_iQuick			= _VingConverter.bytesToInt(pBuf, 124);
		m_iDeveloper		= _VingConverter.bytesToInt(pBuf, 128);
		m_iScreenSize		= _VingConverter.bytesToInt(pBuf, 132);
		m_port				= _VingConverter.bytesToInt(pBuf, 136);
		m_useport			= _VingConverter.bytesToInt(pBuf, 140);
		testFreqSelect		= _VingConverter.bytesToInt(pBuf, 144);
		testFreq			= _VingConverter.bytesToInt(pBuf, 148);
		m_iNetworkType		= _VingConverter.bytesToInt(pBuf, 152);
	}
	
	/**
	 * The reverse of the byte parsing: each field is written at the same offset it is read from,
	 * into a new 156-byte array.
	 */
	public byte[] _Ving_stGetSettingByte()
	{
		byte[] pResult = new byte[156];
		int iTmp = 0;
		byte[] pDev = new byte[68];
		byte[] pPass = new byte[32];
		byte[] pVer = new byte[4];
		for(iTmp = 0; iTmp < 68; iTmp++)
		{
			pDev[iTmp] = 0;
		}
		for(iTmp = 0; iTmp < 32; iTmp++)
		{
			pPass[iTmp] = 0;
		}
		for(iTmp = 0; iTmp < 4; iTmp++)
		{
			pVer[iTmp] = 0;
		}
		for(iTmp = 0; iTmp < 148; iTmp++)
		{
			pResult[iTmp] = 0;
		}

		pDev = m_stDeviceInfo._Ving_getDeviceByte();
		// An empty password keeps pPass as 32 zero bytes. Otherwise getBytes uses the platform
		// default charset, and only the first 32 bytes are written, so a longer password is cut
		// short.
		if(m_strPasswd.length() > 0)
		{
			pPass = m_strPasswd.getBytes();
		}
		
		for(iTmp = 0; iTmp<4; iTmp++)
		{
			pResult[iTmp] = m_bVer[iTmp];
		}
		for(iTmp = 0; iTmp < 68; iTmp++)
		{
			pResult[iTmp + 4] = pDev[iTmp];
		}
		for(iTmp = 0; iTmp < 32 && iTmp < pPass.length; iTmp++)
		{
			pResult[iTmp + 72] = pPass[iTmp];
		}
		// Each int takes 4 bytes at its offset; the byte order is whatever NumberToBytes uses, and
		// bytesToInt must read it the same way for values to round-trip.
		_VingConverter.NumberToBytes(m_i3GMsgHide, 	pResult, 104, 4);
		_VingConverter.NumberToBytes(m_iDevType, 	pResult, 108, 4);
		//Quality
		_VingConverter.NumberToBytes(m_iQuality, 	pResult, 112, 4);
		_VingConverter.NumberToBytes(m_iNumkeySet, 	pResult, 116, 4);
		_VingConverter.NumberToBytes(m_iBgOpacity, 	pResult, 120, 4);
		_VingConverter.NumberToBytes(m_iQuick, 		pResult, 124, 4);
		//Developer
		_VingConverter.NumberToBytes(m_iDeveloper, 	pResult, 128, 4);
		_VingConverter.NumberToBytes(m_iScreenSize, pResult, 132, 4);
		
		_VingConverter.NumberToBytes(m_port, pResult, 136, 4);
		
		_VingConverter.NumberToBytes(m_useport, pResult, 140, 4);
		
		_VingConverter.NumberToBytes(testFreqSelect, pResult, 144, 4);
		
		_VingConverter.NumberToBytes(testFreq, pResult, 148, 4);
		
		_VingConverter.NumberToBytes(m_iNetworkType, pResult, 152, 4);
				
		return pResult;
	}
	
	/**
	 * Returns the internal array itself, so a caller that changes it changes the stored version.
	 */
	public byte[] _Ving_stGetSettingVer()
	{
		return m_bVer;
	}
	
	public String _Ving_stGetVingBoxVer()
	{
		
		return m_stDeviceInfo.getDeviceVer();
	}
	
	/**
	 * Returns 2 when the stored version equals the new one, and 0 when none is stored (0.0.0). It
	 * returns 1 when the stored version is below the new one (major, then minor, then build), and
	 * 0 otherwise. For example, stored 1.2.3 against 1.2.4 gives 1, against 1.1.9 gives 0.
	 */
	public int _Ving_stCheckVingBoxVer(int iNewMajor, int iNewMinor, int iNewBuild)
	{
		int iTmp = 0;
		Log.d(_Ving_stCommand.TAG, "current major = " + m_stDeviceInfo.m_sMajor + " current minor = " + m_stDeviceInfo.m_sMinor + "current build = " + m_stDeviceInfo.m_iBuild);
		Log.d(_Ving_stCommand.TAG, "new major = " + iNewMajor + "new minor = " + iNewMinor + "new build = " + iNewBuild);
		
		// Equality is checked first, so a stored 0.0.0 compared with a new 0.0.0 gives 2, not 0.
		if(m_stDeviceInfo.m_sMajor == iNewMajor && m_stDeviceInfo.m_sMinor == iNewMinor && m_stDeviceInfo.m_iBuild == iNewBuild)
		{
			iTmp = 2;
		}
		else if(m_stDeviceInfo.m_sMajor == 0 && m_stDeviceInfo.m_sMinor == 0 && m_stDeviceInfo.m_iBuild == 0)
		{
			iTmp = 0;
		}
		else
		{
			// If the stored version is higher, for example stored 2.0.0 against 1.9.9, no branch
			// matches and the result stays 0.
			if(m_stDeviceInfo.m_sMajor < iNewMajor)
			{
				iTmp = 1;
			}
			else if(m_stDeviceInfo.m_sMajor == iNewMajor && m_stDeviceInfo.m_sMinor < iNewMinor)
			{
				iTmp = 1;
			}
			else if(m_stDeviceInfo.m_sMajor == iNewMajor && m_stDeviceInfo.m_sMinor == iNewMinor && m_stDeviceInfo.m_iBuild < iNewBuild)
			{
				iTmp = 1;
			}
		}
		
		return iTmp;		
	}
	
	public void _Ving_stSetVingBoxVer(short major, short minor, int Build)
	{
		m_stDeviceInfo.setDeviceVer(major, minor, Build);
	}
	
	public void _Ving_stSetDeviceID(String strDeviceID)
	{
		m_stDeviceInfo.setDeviceID(strDeviceID);
	}
	
	public String _Ving_stGetDeviceID()
	{
		return m_stDeviceInfo.getDeviceID();
	}
	
	public void _Ving_stSetQuality(int QuiltyID)
	{
		m_iQuality = QuiltyID;
	}
	
	public int _Ving_stGetQuality()
	{
		return m_iQuality;
	}
	
	public void _Ving_stSetNetworkType(int NetworkTypeID)
	{
		m_iNetworkType = NetworkTypeID;
	}
	
	public int _Ving_stGetNetworkType()
	{
		return m_iNetworkType;
	}
	
	public void _Ving_stSetDevType(int iType)
	{
		m_iDevType = iType;
	}
	
	public int _Ving_stGetDevType()
	{
		return m_iDevType;
	}
	
	public void _Ving_stSetQuickMode(int iQuick)
	{
		m_iQuick = iQuick;
	}
	
	public int _Ving_stGetQuickMode()
	{
		return m_iQuick;
	}
	
	public String _Ving_stGetPassword()
	{
		return m_strPasswd;
	}
	
	public void _Ving_stSetPassword(String strPassword)
	{
		m_strPasswd = strPassword;
	}
	
	public void _Ving_stSetNumKey(int iValue)
	{
		m_iNumkeySet = iValue;
	}
	
	public void _Ving_stSet3GWarningMsg(int iValue)
	{
		m_i3GMsgHide = iValue;
	}
	
	public int _Ving_stGet3GWarningMsg()
	{
		return m_i3GMsgHide;
	}
	
	public int _Ving_stGetNumKey()
	{
		return m_iNumkeySet;
	}
	
	public void _Ving_stSetBgOpacity(int iOpacity)
	{
		m_iBgOpacity = iOpacity;
	}
	
	public int _Ving_stGetBgOpacity()
	{
		return m_iBgOpacity;
	}
	
	public void _Ving_stSetDeveloper(int iDeveloper)
	{
		m_iDeveloper = iDeveloper;
	}
	
	public int _Ving_stGetDeveloper()
	{
		return m_iDeveloper;
	}
	
	public void _Ving_stSetScreenSize(int iScreensize)
	{
		m_iScreenSize = iScreensize;
	}
	
	public int _Ving_stGetScreenSize()
	{
		return m_iScreenSize;
	}
	
	public void _Ving_stSetPort(int iPort)
	{
		m_port = iPort;
	}
	
	public int _Ving_stGetPort()
	{
		return m_port;
	}
	
	/**
	 * Stored as 1 or 0 so it fits the int slot at offset 140.
	 */
	public void _Ving_stSetUsePort(boolean bUse)
	{
		if(bUse)
			m_useport = 1;
		else
			m_useport = 0;
	}
	
	public boolean _Ving_stGetUsePort()
	{
		// Any stored value other than 1, such as 2 read from a buffer, comes back as false.
		return (m_useport == 1) ? true : false;
	}
	
	public void _Ving_stSetTestSetting(int iTestSetting)
	{
		testFreq = iTestSetting;
	}
	
	public int _Ving_stGetTestSetting()
	{
		// A stored value of zero or below, for example 0 parsed from a buffer, reads as the
		// default 160.
		if(testFreq <= 0)
		{
			return 160;
		}
		return testFreq;
	}
	
	public void _Ving_stSetTestFreqSetting(int iTestSetting)
	{
		testFreqSelect = iTestSetting;
	}
	
	public int _Ving_stGetTestFreqSetting()
	{
		return testFreqSelect;
	}
	
	/**
	 * The 68-byte device block: 64 bytes of ID, major at 64, minor at 65 and a 2-byte build at 66.
	 */
	public class _Ving_stDeviceInfo
	{
		private String m_strID;
		private short m_sMajor;
		private short m_sMinor;
		private int m_iBuild;
		
		public _Ving_stDeviceInfo()
		{
			m_strID = new String("");
			m_sMajor = 0;
			m_sMinor = 0;
			m_iBuild = 0;
		}
			
		public _Ving_stDeviceInfo(byte[] pDev)
		{
			m_strID 	= _VingConverter.bytesToString(pDev, 0, 64);
			// Major and minor come from single signed bytes, so a stored 0xFF reads as -1.
			m_sMajor 	= (short)pDev[64];
			m_sMinor 	= (short)pDev[65];
			// The build reads as unsigned, range 0 to 65535.
			m_iBuild	= _VingConverter.bytesToUnsignedShort(pDev, 66);
		}
		
		public byte[] _Ving_getDeviceByte()
		{
			int iTmp = 0;
			byte[] pResult = new byte[68];
			for(iTmp = 0; iTmp < 68; iTmp++)
			{
				pResult[iTmp] = 0;
			}
			
			// Each ID char is cast to a byte, keeping only its low 8 bits; characters past the
			// 64th are dropped, and unused bytes stay zero.
			for(iTmp = 0; iTmp < 64 && iTmp < m_strID.length(); iTmp++)
			{
				pResult[iTmp] = (byte) m_strID.charAt(iTmp);
			}
			
			// Major and minor are written as one byte each and the build as two, so a build above
			// 65535 cannot survive a save and reload.
			_VingConverter.NumberToBytes(m_sMajor, pResult, 64, 1);
			_VingConverter.NumberToBytes(m_sMinor, pResult, 65, 1);
			_VingConverter.NumberToBytes(m_iBuild, pResult, 66, 2);
			
			return pResult;
		}
		
		public String getDeviceID()
		{
			return m_strID;
		}
		
		public void setDeviceID(String strID)
		{
			m_strID = strID;
		}
		
		public String getDeviceVer()
		{
			// For example, version 1.2.3 gives "V 1.2.3".
			return String.format("V %d.%d.%d", m_sMajor, m_sMinor, m_iBuild);
		}
		
		public void setDeviceVer(short major, short minor, int Build)
		{
			m_sMajor = major;
			m_sMinor = minor;
			m_iBuild = Build;
		}
	}
}
