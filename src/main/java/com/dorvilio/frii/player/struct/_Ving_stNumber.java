/*
 * Holds a number string and an IR key index as a pair; both are set once in the constructor and
 * never changed.
 */
package com.dorvilio.frii.player.struct;

public class _Ving_stNumber 
{
	private String strNum;
	private int iIRindex;
	
	public _Ving_stNumber(String _strNum, int _iIRindex)
	{
		strNum = _strNum;
		iIRindex = _iIRindex;
	}
	
	public int getIRindex()
	{
		return iIRindex;
	}
	
	public String getNumStr()
	{
		return strNum;
	}
}
