/*
 * Asks the lookup server for a box's connection details by device ID and keeps them for the
 * getters. _VingServerGet sends an HTTP GET to the search URL with the ID appended. It scans the
 * reply for the first line that contains the ID and stores that line's type, IP and port strings.
 * Call it and get true before using the getters: until then all three fields are null, so
 * getVingBoxPort and getVingBoxType fail with NumberFormatException.
 */
package com.dorvilio.frii.player.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.dorvilio.frii.player.struct._Ving_stCommand;

public class _VingServerHttp 
{
	private String _VingDevID = null;
	
	private String VingBoxIP = null;
	private String VingBoxPort = null;
	private String VingBoxType = null;
	
	public _VingServerHttp(String strDevice)
	{
		_VingDevID = strDevice;
	}
	
	public boolean _VingServerGet() throws Exception
	{
		// The server answers with lines of comma separated "key=value" fields;
		// the line holding the device ID carries type, IP and port.
		String _strTmpName = null;
		boolean _bFlag = false;
		HttpClient client = new DefaultHttpClient();  
		try 
		{  
			HttpGet get = new HttpGet();  
			// The device ID is appended to the URL as it is; the URI constructor throws
			// URISyntaxException if the ID holds characters a URI does not allow.
			get.setURI(new URI(_Ving_stCommand.VING_SERVER_URL + _VingDevID));
			HttpResponse response = client.execute(get);
			
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader( response.getEntity().getContent()));
			
			// Stops at the first line that contains the ID anywhere as a substring, or at end of
			// stream, where _strTmpName is left null.
			while(true)
			{
				_strTmpName = buffReader.readLine();
				if(_strTmpName != null)
				{
					if(_strTmpName.contains(_VingDevID))
					{
						break;
					}
				}
				else
				{
					break;
				}
			}

			buffReader.close();

			// A null line means no line matched, so the fields keep their old values and the
			// method returns false.
			if(_strTmpName != null)
			{
				// The line must have at least four comma-separated fields, with type, IP and port
				// at positions 1 to 3; a shorter line throws ArrayIndexOutOfBoundsException, which
				// the IOException handler does not catch.
				String[] _strTmpSplit = _strTmpName.split(",");
				getVingBoxInfo(_strTmpSplit[1], _strTmpSplit[2], _strTmpSplit[3]);
				_bFlag = true;
			}
			
		} catch (IOException e) 
		{  
			_bFlag = false;
		} finally
		{
			// Shutting the connection manager down closes the connection the reply is read from.
			client.getConnectionManager().shutdown();
		}
		return _bFlag;
	}
	
	private void getVingBoxInfo(String strType, String strIP, String strPort)
	{
		// Each field is split on "=" and the part after the first "=" is kept, so "type=1" stores
		// "1"; a field without "=" throws ArrayIndexOutOfBoundsException.
		String[] Tmp = strType.split("=");
		VingBoxType = Tmp[1];
		Tmp = strIP.split("=");
		VingBoxIP = Tmp[1];
		Tmp = strPort.split("=");
		VingBoxPort = Tmp[1];
	}
	
	public String getVingBoxIp()
	{
		return VingBoxIP;
	}
	
	public int getVingBoxPort()
	{	
		return Integer.parseInt(VingBoxPort);
	}
	
	/**
	 * The stored type is used as an ordinal into the CONNECTION_TYPE constants in declaration
	 * order, so "1" picks the second constant; a number outside the range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CONNECTION_TYPE getVingBoxType()
	{		
		int iNum = Integer.parseInt(VingBoxType);
		CONNECTION_TYPE types[] = CONNECTION_TYPE.class.getEnumConstants();
		return types[iNum];
	}
}
