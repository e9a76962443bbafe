/*
 * Shows the saved favorites as buttons in two columns and turns a channel string passed to
 * ClickButton into a series of remote-key presses. It reads favorites.xml from the app's files
 * directory into its own favorites array, which has no link to the edit menu's array. The file is
 * therefore the only state the two menus share, and setFavorite rereads it to pick up saved
 * changes. The Edit button asks the menu listener to switch to the edit menu.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorvilio.frii.player.R;
import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stFavoritesArray;
import com.dorvilio.frii.player.ui._VingButton;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class _VingPlayerFavoritesMenu extends LinearLayout 
implements View.OnClickListener, _VingPlayerFavoritesListener {

	private LayoutInflater m_inflater = null;

	private LinearLayout m_FavoritesMenu = null;

	private LinearLayout m_FavoriteLayout1 = null;
	private LinearLayout m_FavoriteLayout2 = null;

	private ScrollView m_FavoriteScroll = null;

	private _VingButton m_btEdit = null;


	/**
	 * Buttons indexed by slot number, created once by initFavorite and afterwards only relabelled.
	 */
	private ArrayList<_VingFavoriteButton> m_FavoriteButton;

	private _Ving_stFavoritesArray m_FavoriteArray;

	private _VingPlayerMenuListener m_listener;

	public _VingPlayerFavoritesMenu(Context context) {
		super(context);

		setVisibility(View.INVISIBLE);

		m_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_FavoritesMenu = (LinearLayout) m_inflater.inflate(
				R.layout.favoritesmenu, null);

		m_FavoritesMenu.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		addView(m_FavoritesMenu);


		m_FavoriteLayout1 = (LinearLayout) findViewById(R.id.favorites1);
		m_FavoriteLayout2 = (LinearLayout) findViewById(R.id.favorites2);

		m_FavoriteScroll = (ScrollView) findViewById(R.id.favorscroll);
		m_FavoriteScroll.setScrollbarFadingEnabled(true);

		m_FavoriteButton = new ArrayList<_VingFavoriteButton>();

		m_FavoriteArray = new _Ving_stFavoritesArray();

		m_btEdit = (_VingButton) findViewById(R.id.favorite_edit);
		m_btEdit.setOnClickListener(this);

		getXml();

		initFavorite();
		
	}

	/**
	 * Builds one button per slot and splits them across two columns. Even slots go to favorites1
	 * and odd slots to favorites2, so slots 0, 2 and 4 form the first column and 1, 3 and 5 the
	 * second.
	 */
	public void initFavorite() {
		int cnt;

		for(cnt=0; cnt<_Ving_stCommand.VING_FAVORITE_SIZE; cnt++) {
			m_FavoriteButton.add(new _VingFavoriteButton(getContext()));

			m_FavoriteButton.get(cnt).setText(
					m_FavoriteArray.getFavoritesCh(cnt),
					m_FavoriteArray.getFavoritesName(cnt));

			m_FavoriteButton.get(cnt).setListener(this);

			// Only empty slots are set inactive here; filled slots keep the button's initial
			// state.
			if(m_FavoriteArray.getFavoritesCh(cnt).length()<=0) {
				m_FavoriteButton.get(cnt).setActive(false);
			}

			if(cnt%2==0)
				m_FavoriteLayout1.addView(m_FavoriteButton.get(cnt));
			else
				m_FavoriteLayout2.addView(m_FavoriteButton.get(cnt));
		}
	}

	/**
	 * Refreshes the existing buttons from the file. Unlike initFavorite it sets the active state
	 * both ways, so a slot that was emptied or filled since construction shows correctly.
	 */
	public void setFavorite() {

		// Rereading is how changes saved by the edit menu get picked up, since the two menus keep
		// separate arrays.
		getXml();

		int cnt;

		for(cnt=0; cnt<_Ving_stCommand.VING_FAVORITE_SIZE; cnt++) {
			m_FavoriteButton.get(cnt).setText(
					m_FavoriteArray.getFavoritesCh(cnt),
					m_FavoriteArray.getFavoritesName(cnt));

			if(m_FavoriteArray.getFavoritesCh(cnt).length()<=0) {
				m_FavoriteButton.get(cnt).setActive(false);
			}
			else {
				m_FavoriteButton.get(cnt).setActive(true);
			}
		}
	}

	public void setListener(_VingPlayerMenuListener listener) {
		m_listener = listener;
	}

	/**
	 * Same parsing as the edit menu: slots fill in file order from 0, and any failure is
	 * swallowed, leaving unread slots with their old values.
	 */
	public void getXml() {
		File cacheFile = new File(getContext().getFilesDir(), "favorites.xml");


		try { 

			String stCh = "";
			String stName = "";
			int cnt = 0;

			URL u = cacheFile.toURL();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser xpp = factory.newPullParser();


			InputStream in = u.openStream();

			xpp.setInput(in, "utf-8");

			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if(eventType == XmlPullParser.START_TAG) { 
					String stTag = xpp.getName();

					if(stTag.equals("ch")) {

						stCh = xpp.nextText();
					}else if(stTag.equals("name")) {

						stName = xpp.nextText();
					} 

				}else if(eventType == XmlPullParser.END_TAG) { 
					String stTag = xpp.getName();

					if(stTag.equals("Favorites_item")) { 

						m_FavoriteArray.setFavorites(cnt++, stCh, stName);

						stCh = "";
						stName = "";
					} 
				}
				eventType = xpp.next(); 
			} 
			in.close();
		}catch (Exception e) { 

		}
	}

	@Override
	public void setButton() {

	}
	/**
	 * Sends one IR key per character of ch and pauses 100 ms after each, so "12" sends NUM1,
	 * waits, sends NUM2 and waits again. The pause runs on the calling thread and also follows
	 * characters that match no case. m_listener must be set before this is called.
	 */
	@Override
	public void ClickButton(String ch) {
		for(int i=0; i<ch.length(); i++) {
			
			switch(ch.charAt(i)) {
			case '0' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM0);
				break;
			case '1' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM1);
				break;
			case '2' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM2);
				break;
			case '3' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM3);
				break;
			case '4' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM4);
				break;
			case '5' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM5);
				break;
			case '6' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM6);
				break;
			case '7' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM7);
				break;
			case '8' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM8);
				break;
			case '9' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM9);
				break;
			// Letters a, b and c map to the NUM10, NUM11 and NUM12 keys, so a single character can
			// reach keys above 9.
			case 'a' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM10);
				break;
			case 'b' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM11);
				break;	
			case 'c' :
				m_listener.putIR(_Ving_stCommand.VING_IR_NUM12);
				break;					
			}		
			
			try {
				Thread.sleep(100);
			}catch(InterruptedException e) { }
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.favorite_edit:
			// Only the Edit button is handled, and with no listener set the click does nothing.
			if(m_listener != null)
				m_listener.changeMenu(_Ving_stCommand.VING_MENU_FAVORITESEDIT);
			break;
		}
	}
}
