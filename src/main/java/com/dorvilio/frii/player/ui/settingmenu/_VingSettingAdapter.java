/*
 * Backs a settings ListView with an in-memory list of items and builds a fresh
 * _VingSettingTextView for each row on request. Callers fill it with addItem or replace rows with
 * setItem, then read a row's first string back with getItemString.
 */
package com.dorvilio.frii.player.ui.settingmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The settings lists' adapter: one _VingSettingTextView a row, with the sub text row layout for an
 * item that has two strings.
 */
public class _VingSettingAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<_VingSettingItem> mItems = new ArrayList<_VingSettingItem>();

	public _VingSettingAdapter(Context context)
	{
		mContext = context;
	}

	public void addItem(_VingSettingItem it)
	{
		mItems.add(it);
	}

	public void setItem(int position, _VingSettingItem it)
	{
		// ArrayList.set only replaces an existing row, so position must lie within 0 to getCount()
		// - 1.
		mItems.set(position, it);
	}

	public String getItemString(int position)
	{
		return mItems.get(position).getData(0);
	}

	public int getCount()
	{
		return mItems.size();
	}

	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		_VingSettingItem si = mItems.get(position);
		// An item with exactly two strings gets layout 2; one of any other size gets layout 1.
		return new _VingSettingTextView(mContext, si, si.getSize() == 2 ? 2 : 1);
	}
}
