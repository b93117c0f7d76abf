/*
 * Builds the drop target shown while the floating ball is dragged, from the float_cancel_launcher
 * layout, whose root must be an ImageView. It swaps that image between two drawables looked up by
 * name, depending on whether the ball is over it.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 拖动悬浮球时屏幕底部显示的移除区域
 */
public class CancelLauncher extends LinearLayout {

	/**
	 * These are static sizes taken from the layout params before the view is added. They reflect
	 * the last launcher built and are 0 before any constructor has run.
	 */
	public static int width;
	public static int height;

	private ImageView cancelImage;

	public CancelLauncher(Context context) {
		super(context);
		cancelImage = (ImageView) LayoutInflater.from(context).inflate(context.getResources().getIdentifier("float_cancel_launcher", "layout", context.getPackageName()), this, false);
		width = cancelImage.getLayoutParams().width;
		height = cancelImage.getLayoutParams().height;
		addView(cancelImage);
	}

	/**
	 * @param over 悬浮球是否在移除区域上
	 */
	public void setCancelState(boolean over) {
		String name = over ? "cancel_launcher_active" : "cancel_launcher";
		cancelImage.setImageResource(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
	}
}
