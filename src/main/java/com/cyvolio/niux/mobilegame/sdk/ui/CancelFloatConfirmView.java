/*
 * Inflates the float_cancel_confirm layout, found by name at run time, into this LinearLayout and
 * records that layout's declared size in static fields.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 关闭悬浮球的确认框
 */
public class CancelFloatConfirmView extends LinearLayout {

	public static int width;
	public static int height;

	public CancelFloatConfirmView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("float_cancel_confirm", "layout", context.getPackageName()), this, false);
		// The statics are shared by every instance and hold the size read by the most recent
		// constructor. They stay 0 until one view is built.
		width = view.getLayoutParams().width;
		height = view.getLayoutParams().height;
		addView(view);
	}
}
