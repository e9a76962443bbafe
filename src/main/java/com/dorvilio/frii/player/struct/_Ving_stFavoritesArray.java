/*
 * Keeps a fixed list of 48 favourite slots, each pairing a channel string with a channel name.
 * Both strings are empty until set, and an index outside 0 to 47 throws IndexOutOfBoundsException.
 */
package com.dorvilio.frii.player.struct;

import java.util.ArrayList;

public class _Ving_stFavoritesArray 
{
	private ArrayList<Favorites> m_Favorites = new ArrayList<Favorites>();
	
	public _Ving_stFavoritesArray()
	{
		// Every slot is created up front, so the list never grows and the get calls below never
		// return null.
		for(int iTmp = 0; iTmp < _Ving_stCommand.VING_FAVORITE_SIZE; iTmp++)
		{
			m_Favorites.add(new Favorites());
		}
	}
	
	public void setFavorites(int index, String strCh, String strChName)
	{
		m_Favorites.get(index).setFavorite(strCh, strChName);
	}
	
	public String getFavoritesName(int index)
	{
		return m_Favorites.get(index).getFavoritesName();
	}
	
	public String getFavoritesCh(int index)
	{
		return m_Favorites.get(index).getFavoritesCh();
	}
	
	/**
	 * An inner (non-static) class, so each slot is tied to its enclosing array instance.
	 */
	class Favorites
	{
		private String Favorites_ch = "";
		private String Favorites_name = "";
		
		public Favorites()
		{}
		
		public void setFavorite(String strCh, String strChName)
		{
			Favorites_ch = strCh;
			Favorites_name = strChName;
		}
		
		public String getFavoritesName()
		{
			return Favorites_name;
		}
		
		public String getFavoritesCh()
		{
			return Favorites_ch;
		}
	}
}
