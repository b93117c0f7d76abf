/*
 * Builds XLAlarmDialog instances: confirm gives a two-button form and alert a single bottom
 * button. Only non-empty title and button texts are applied to the dialog. Both factories return
 * the dialog without showing it. Both install a key listener that consumes every key, so Back and
 * other keys never reach the dialog's own handling.
 */
package com.cyvolio.niux.mobilegame.sdk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.cyvolio.niux.mobilegame.sdk.common.ui.XLAlarmDialog;

public class DialogUtils {
	
	private final static String TAG = DialogUtils.class.getSimpleName();
	
	/**
	 * 封装确定对话框
	 * @param title 标题
	 * @param message 提示信息
	 * @param leftButtonText 第一个按钮上面显示的文字
	 * @param rightButtonText 第二个按钮上面显示的文字
	 * @param leftListener 第一个按钮的点击监听
	 * @param rightListener 第二个按钮的点击监听
	 */
	public static final XLAlarmDialog confirm(Context context,String title,String message,String leftButtonText,
			String rightButtonText,android.content.DialogInterface.OnClickListener leftListener,
			android.content.DialogInterface.OnClickListener rightListener){
		XLAlarmDialog dialog = new XLAlarmDialog(context,false);
		if(!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		
		// The message is set even when null or empty, unlike the title and button texts.
		dialog.setContent(message);
		
		if(!TextUtils.isEmpty(leftButtonText)) {
			dialog.setLeftButtonText(leftButtonText);
		}
		// Listeners are passed through even when null.
		dialog.setLeftButtonListener(leftListener);
		if(!TextUtils.isEmpty(rightButtonText)) {
			dialog.setRightButtonText(rightButtonText);
		}
		dialog.setRightButtonListener(rightListener);
		// 屏蔽所有按键（包括返回键）
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
		   // Returning true marks every key event as consumed, including Back, so no key press can
		   // dismiss the dialog through default key handling.
		   return true;
		}
		});
		return dialog;
		
		
	}
	/**
	 * Single-button counterpart of confirm. It handles title and message the same way, attaches
	 * one bottom button and applies the same key blocking.
	 */
	public static XLAlarmDialog alert(Context context,String title,String message,String buttonText,
								 android.content.DialogInterface.OnClickListener listener){
		XLAlarmDialog dialog = new XLAlarmDialog(context,true);
		if(!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		dialog.setContent(message);
		dialog.setBottomButtonListener(listener);
		if(!TextUtils.isEmpty(buttonText)) {
			dialog.setBottomButtonText(buttonText);
		}
		
		// 屏蔽所有按键（包括返回键）
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				return true;
			}
		});
		return dialog;
		
	}

		 
}
