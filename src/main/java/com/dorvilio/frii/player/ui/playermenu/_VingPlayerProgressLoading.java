/*
 * Shows a loading panel that starts invisible, inflates the progressloading layout to fill itself,
 * and lets callers set the text of its ProgressText view through setLoadingText.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilio.frii.player.R;

public class _VingPlayerProgressLoading extends LinearLayout {

	private LayoutInflater m_inflater = null;

	private LinearLayout m_ProgressLoadingLayout = null;
	private TextView m_LoadingText = null;

	public _VingPlayerProgressLoading(Context context) {
		super(context);

		this.setVisibility(INVISIBLE);

		m_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_ProgressLoadingLayout = (LinearLayout) m_inflater.inflate(
				R.layout.progressloading, null);
		m_ProgressLoadingLayout.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(m_ProgressLoadingLayout);

		// Looked up after addView, because findViewById searches only this view's children.
		m_LoadingText = (TextView) findViewById(R.id.ProgressText);
	}

	public void setLoadingText(String msg) {
		m_LoadingText.setText(msg);
	}
}
