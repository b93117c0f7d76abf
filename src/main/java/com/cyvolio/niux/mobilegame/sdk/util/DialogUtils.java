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
	 * @param buttonText 第一个按钮上面显示的文字
	 * @param btn2Text 第二个按钮上面显示的文字
	 * @param listener1 第一个按钮的点击监听
	 * @param listener2 第二个按钮的点击监听
	 */
	public static final XLAlarmDialog confirm(Context context,String title,String message,String buttonText,
			String btn2Text,android.content.DialogInterface.OnClickListener listener1,
			android.content.DialogInterface.OnClickListener listener2){
		XLAlarmDialog builder = new XLAlarmDialog(context,false);
		if(!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		
		builder.setContent(message);
		
		if(!TextUtils.isEmpty(buttonText)) {
			builder.setLeftButtonText(buttonText);
		}
		builder.setLeftButtonListener(listener1);
		if(!TextUtils.isEmpty(btn2Text)) {
			builder.setRightButtonText(btn2Text);
		}
		builder.setRightButtonListener(listener2);
		// 屏蔽所有按键（包括返回键）
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
		   return true;
		}
		});
		return builder;
		
		
	}
	public static XLAlarmDialog alert(Context context,String title,String message,String buttonText,
								 android.content.DialogInterface.OnClickListener listener){
		XLAlarmDialog builder = new XLAlarmDialog(context,true);
		if(!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setContent(message);
		builder.setBottomButtonListener(listener);
		if(!TextUtils.isEmpty(buttonText)) {
			builder.setBottomButtonText(buttonText);
		}
		
		// 屏蔽所有按键（包括返回键）
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				return true;
			}
		});
		return builder;
		
	}

		 
}
