/*
 * Static helpers that each build an Android AlertDialog from the given title, content and button
 * labels and show it at once. None returns the dialog, so callers react only through the listener
 * they pass. One DialogInterface.OnClickListener usually gets every event and tells them apart by
 * its which argument: a list position (0 or more) for item taps, or the negative
 * DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL values for buttons. OK and
 * Cancel labels come from the bt_ok and bt_cancel string resources unless the caller passes its
 * own.
 */
package com.dorvilio.frii.player.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dorvilio.frii.player.R;

import java.util.ArrayList;

public class _VingAlertDialog {

	//setting item의 dlg.
	public static void showSettingDlg(final Context context,String title,ArrayList<String> strList,DialogInterface.OnClickListener listener){
		// The array is sized to the list, so toArray fills it in place and returns it; an empty
		// list gives a dialog with no items.
		String str[] = new String[strList.size()];
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// With setItems, a tap passes the item position to listener and closes the dialog, with no
		// buttons needed.
		builder.setItems(strList.toArray(str), listener);
		AlertDialog ad	= builder.create();
		ad.show();
	}
	//취소, 확인을 가질수 있는 setting item의 dlg.
	public static void showSettingDlg(final Context context,String title,ArrayList<String> strList,int index,DialogInterface.OnClickListener listener){
		String str[] = new String[strList.size()];
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// index marks the preselected row. Picking a row only reports its position and leaves the
		// dialog open, so the chosen position must be kept until the OK press arrives as
		// BUTTON_POSITIVE.
		builder.setSingleChoiceItems(strList.toArray(str),index,listener).setPositiveButton(context.getString(R.string.bt_ok), listener)
		.setNegativeButton(context.getString(R.string.bt_cancel), listener);
		AlertDialog ad	= builder.create();
		ad.show();
	}
	//remote controller시의 setting item dlg
	public static void showRemoteSettingDlg(final Context context,String title,ArrayList<String> strList,DialogInterface.OnClickListener listener){
		String str[] = new String[strList.size()];
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// Same as the single-choice showSettingDlg, except that the first row is always
		// preselected.
		builder.setSingleChoiceItems(strList.toArray(str),0,listener).setPositiveButton(context.getString(R.string.bt_ok), listener)
		.setNegativeButton(context.getString(R.string.bt_cancel), listener);
		AlertDialog ad	= builder.create();
		ad.show();
	}
	//remote controller입력시 user에게 요구하는 view
	public static void showRemoteUserDlg(final Context context,String title,View view,String strPositive,String strNeutral,String strNegative,DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// The three buttons share listener; for example, pressing the neutral one calls it with
		// which = BUTTON_NEUTRAL.
		builder.setView(view).setPositiveButton(strPositive, listener)
			.setNegativeButton(strNegative,listener)
			.setNeutralButton(strNeutral, listener);
		AlertDialog ad	= builder.create();
		ad.show();
	}
	//view와 button한개짜리 dlg이다.
	public static void showView1buttonDlg(final Context context,String title,String msg ,View view,String strPositive,DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setView(view).setPositiveButton(strPositive, listener);
		AlertDialog ad	= builder.create();
		ad.show();
	}
	//view를 사용할 수 있는 base dlg
	public static void showViewDlg(final Context context,String title,View view,String strPositive,String strNegative,DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(view).setPositiveButton(strPositive, listener)
					.setNegativeButton(strNegative,listener);
		AlertDialog ad	= builder.create();
		ad.show();
	}
	//msg를 표시하는 dlg
	public static void showMsgDlg(final Context context,String title,String msg,DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);		
		builder.setPositiveButton(context.getString(R.string.bt_ok), listener);
		builder.setMessage(msg);
		AlertDialog ad	= builder.create();
		ad.show();
	}
	//password입력시 사용하는 dlg(사용자 원도우)
	public static void showpassDlg(final Context context,String title, View view,DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(view);
		// OK sits in the neutral slot, so listener sees BUTTON_NEUTRAL for it, not
		// BUTTON_POSITIVE.
		builder.setNeutralButton(context.getString(R.string.bt_ok), listener);
		// Cancel has an empty handler, so it only closes the dialog and the caller's listener
		// never hears of it.
		builder.setNegativeButton(context.getString(R.string.bt_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AlertDialog ad	= builder.create();
		ad.show();
	}
	//CheckBox및 Msg를 같이 보여주는 dlg
	public static void showMsgAndCheckBoxDlg(final Context context,String title,String msg, View view,DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.bt_ok), listener);
		builder.setMessage(msg);
		AlertDialog ad	= builder.create();
		ad.show();
	}


	
}
