/*
 * Shows an editable list of favorite slots, each pairing a channel string with a name, and keeps
 * them in favorites.xml in the app's files directory. The constructor reads that file into
 * m_FavoriteArray and then builds one edit row per slot from it. From then on the array holds the
 * last committed state and the rows hold pending edits. OK copies the rows into the array, Cancel
 * copies the array back into the rows, and OK and Delete then rewrite the whole file. OK and
 * Cancel ask the menu listener to switch to the favorites menu.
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class _VingPlayerFavoritesEditMenu extends LinearLayout 
implements View.OnClickListener, _VingPlayerFavoritesListener {

	private LayoutInflater m_inflater = null;

	private LinearLayout m_FavoritesMenu = null;

	private LinearLayout m_FavoriteList = null;

	private ScrollView m_FavoriteScroll = null;

	/**
	 * One edit row per slot, indexed by slot number. Only initFavorite fills it, and every other
	 * method assumes it already holds a row for each slot.
	 */
	private ArrayList<_VingFavoriteEdit> m_FavoriteEditList;

	/**
	 * Committed channel and name per slot, read from and written to favorites.xml; a slot with an
	 * empty channel counts as empty.
	 */
	private _Ving_stFavoritesArray m_FavoriteArray;

	private _VingButton m_btOk = null;
	private _VingButton m_btCancel = null;
	private _VingButton m_btDel = null;

	private _VingPlayerMenuListener m_listener;

	public _VingPlayerFavoritesEditMenu(Context context) {
		super(context);
		setVisibility(View.INVISIBLE);

		m_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_FavoritesMenu = (LinearLayout) m_inflater.inflate(
				R.layout.favoriteseditmenu, null);

		m_FavoritesMenu.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		addView(m_FavoritesMenu);


		m_FavoriteList = (LinearLayout) findViewById(R.id.favoritesList);

		m_FavoriteScroll = (ScrollView) findViewById(R.id.favorscroll);
		m_FavoriteScroll.setScrollbarFadingEnabled(true);

		m_FavoriteEditList = new ArrayList<_VingFavoriteEdit>();
		m_FavoriteArray = new _Ving_stFavoritesArray();

		m_btOk = (_VingButton) findViewById(R.id.favor_ok);
		m_btOk.setOnClickListener(this);

		m_btCancel = (_VingButton) findViewById(R.id.favor_cancel);
		m_btCancel.setOnClickListener(this);

		m_btDel = (_VingButton) findViewById(R.id.favor_del);
		m_btDel.setOnClickListener(this);

		// The file must be read before initFavorite so the new rows start with the saved values;
		// if reading fails, the rows start from the freshly constructed array.
		getXml();

		initFavorite();

	}

	public void initFavorite() {
		int cnt;

		// The slot count VING_FAVORITE_SIZE (48) is shared with setFavorite, setButton, SetXml, the
		// read-only favorites menu and the favorites array.
		for(cnt=0; cnt<_Ving_stCommand.VING_FAVORITE_SIZE; cnt++) {
			m_FavoriteEditList.add(new _VingFavoriteEdit(getContext()));

			m_FavoriteEditList.get(cnt).setEdit(
					m_FavoriteArray.getFavoritesCh(cnt),
					m_FavoriteArray.getFavoritesName(cnt));

			// Only slots with a saved channel are marked active; empty slots keep the row's
			// initial state.
			if(m_FavoriteArray.getFavoritesCh(cnt).length()>0) {
				m_FavoriteEditList.get(cnt).setActive(true);
			}

			// Each row gets this menu as its _VingPlayerFavoritesListener, the interface that
			// carries setButton.
			m_FavoriteEditList.get(cnt).setEdintListener(this);

			m_FavoriteList.addView(m_FavoriteEditList.get(cnt));
		}

		// Runs once the rows exist, so the Delete button starts out matching their check state.
		setButton();
	}

	/**
	 * Syncs rows and array in one of three ways chosen by mode: 0 commits the rows into the array,
	 * 1 drops checked rows, 2 discards edits by reloading the rows from the array. Any other value
	 * does nothing.
	 */
	public void setFavorite(int mode) {

		int cnt;

		for(cnt=0; cnt<_Ving_stCommand.VING_FAVORITE_SIZE; cnt++) {

			// Commit: a row with a channel is stored and marked active. A row whose channel was
			// erased is cleared in both places, so a name without a channel is not kept. Every
			// check mark is cleared.
			if(mode==0) {
				if(m_FavoriteEditList.get(cnt).getEditCh().length()>0) {
					m_FavoriteArray.setFavorites(cnt, m_FavoriteEditList.get(cnt).getEditCh(), 
							m_FavoriteEditList.get(cnt).getEditName());

					m_FavoriteEditList.get(cnt).setActive(true);
				}
				else {
					m_FavoriteArray.setFavorites(cnt, "", "");

					m_FavoriteEditList.get(cnt).setEdit("", "");
				}

				m_FavoriteEditList.get(cnt).setCheck(false);
			}
			else if(mode==1) {
				// Delete: rows that have a channel and are unchecked are stored unchanged, and
				// every other row is cleared, unchecked and deactivated. For example, with slots 0
				// and 1 filled and only slot 1 checked, slot 0 survives and slot 1 becomes empty.
				if(m_FavoriteEditList.get(cnt).getEditCh().length()>0 
						&& !m_FavoriteEditList.get(cnt).getCheck()) {
					m_FavoriteArray.setFavorites(cnt, m_FavoriteEditList.get(cnt).getEditCh(), 
							m_FavoriteEditList.get(cnt).getEditName());
				}
				else {
					m_FavoriteArray.setFavorites(cnt, "", "");

					m_FavoriteEditList.get(cnt).setEdit("", "");
					m_FavoriteEditList.get(cnt).setCheck(false);
					m_FavoriteEditList.get(cnt).setActive(false);
				}
			}
			else if(mode==2) {

				// Revert: rows take back the committed values and lose their checks, but their
				// active state is left as it was.
				m_FavoriteEditList.get(cnt).setEdit(
						m_FavoriteArray.getFavoritesCh(cnt),
						m_FavoriteArray.getFavoritesName(cnt));

				m_FavoriteEditList.get(cnt).setCheck(false);
			}
		}
	}

	/**
	 * Enables Delete when at least one row is checked and disables it otherwise, setting both the
	 * enable flag and the font colour so they stay in step.
	 */
	public void setButton() {
		int cnt;
		int iChekedCnt = 0;

		for(cnt=0; cnt<_Ving_stCommand.VING_FAVORITE_SIZE; cnt++) {
			if(m_FavoriteEditList.get(cnt).getCheck()) {
				iChekedCnt++;
			}
		}

		if(iChekedCnt>0) {
			m_btDel.setEnable(true);
			m_btDel.setFontColor(_Ving_stCommand.VING_ENABLE_FONT);
		}
		else {
			m_btDel.setEnable(false);
			m_btDel.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
		}
	}

	public void ClickButton(String ch) {

	}

	public void setListener(_VingPlayerMenuListener listener) {
		m_listener = listener;
	}

	/**
	 * Parses favorites.xml into m_FavoriteArray, filling slots in file order starting at slot 0.
	 * Any failure, including a missing file, is swallowed and leaves the slots not yet reached
	 * untouched.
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

					// nextText returns the element's text with XML entities decoded, which undoes
					// escapeXml.
					if(stTag.equals("ch")) {

						stCh = xpp.nextText();
					}else if(stTag.equals("name")) {

						stName = xpp.nextText();
					} 

				}else if(eventType == XmlPullParser.END_TAG) { 
					String stTag = xpp.getName();

					// A slot is stored only when its item closes, and the holders are then reset.
					// An item without a ch or name element therefore stores an empty string rather
					// than the previous item's value.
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

	// Escapes XML special characters so the saved file stays well-formed
	private static String escapeXml(String st) {
		if(st == null)
			return null;

		// "&" is replaced first so the "&" inside entities added later is not escaped again: "a<b"
		// becomes "a&lt;b".
		return st.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Rewrites favorites.xml from m_FavoriteArray with one Favorites_item per slot, empty ones
	 * included, so getXml later fills the same slot numbers. Errors are swallowed, which leaves
	 * the array as the only copy of the change.
	 */
	public void SetXml() {
		File cacheFile = new File(getContext().getFilesDir(), "favorites.xml");

		try {
			String lineend = System.getProperty("line.separator");
			byte[] lineendToByte = lineend.getBytes();

			cacheFile.createNewFile();

			FileOutputStream faoritefileout = new FileOutputStream(cacheFile.getAbsoluteFile());

			String st = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
			faoritefileout.write(st.getBytes());
			faoritefileout.write(lineendToByte);

			st = "<Favorites>";
			faoritefileout.write(st.getBytes());
			faoritefileout.write(lineendToByte);

			for(int cnt=0; cnt<_Ving_stCommand.VING_FAVORITE_SIZE; cnt++) {
				st = "<Favorites_item>";
				faoritefileout.write(st.getBytes());
				faoritefileout.write(lineendToByte);

				// Text is escaped so a channel or name containing markup characters still parses
				// on the next read.
				st = "<ch>"+escapeXml(m_FavoriteArray.getFavoritesCh(cnt))+"</ch>";
				faoritefileout.write(st.getBytes());
				faoritefileout.write(lineendToByte);

				st = "<name>"+escapeXml(m_FavoriteArray.getFavoritesName(cnt))+"</name>";
				faoritefileout.write(st.getBytes());
				faoritefileout.write(lineendToByte);

				st = "</Favorites_item>";
				faoritefileout.write(st.getBytes());
				faoritefileout.write(lineendToByte);
			}

			st = "</Favorites>";
			faoritefileout.write(st.getBytes());


			faoritefileout.close();
		} catch(Exception e) {

		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The rows are committed before the file is written, because SetXml reads from the array
		// and not from the rows.
		case R.id.favor_ok:
			setFavorite(0);
			SetXml();

			if(m_listener != null) 
				m_listener.changeMenu(_Ving_stCommand.VING_MENU_FAVORITES);
			break;
		case R.id.favor_cancel:
			if(m_listener != null) 
				m_listener.changeMenu(_Ving_stCommand.VING_MENU_FAVORITES);

			// Reverting discards uncommitted edits so the rows match the array the next time this
			// menu is shown.
			setFavorite(2);
			break;
		case R.id.favor_del:
			if(m_btDel.getEnable()) {
				setFavorite(1);
				// After a delete no row is checked, so Delete is disabled directly instead of
				// recounting through setButton.
				m_btDel.setEnable(false);
				m_btDel.setFontColor(_Ving_stCommand.VING_DISABLE_FONT);
				SetXml();
			}
			break;
		}
	}
}
