/*
 * Builds a title bar with a left button, a centre title and a right button by inflating a layout
 * found by name and adding it as the only child. The three inner TextViews are found once at
 * construction. Every setter forwards text, a string resource id or a click listener to one of
 * them.
 */
package com.cyvolio.niux.mobilegame.sdk.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SimpleTitleBar extends FrameLayout {
    private final static String TAG = SimpleTitleBar.class.getSimpleName();
    private TextView titleView;
    private TextView leftView;
    private TextView rightView;
    
    public SimpleTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SimpleTitleBar(Context context) {
        super(context);
        initViews(context);
    }
    
	/**
	 * The layout and view ids are resolved by name through getIdentifier, which returns 0 for an
	 * unknown name, so the app resources must define exactly these names.
	 */
	private void initViews(Context context) {
		int layoutId = context.getResources().getIdentifier("simple_title_bar", "layout", context.getPackageName());
		// With a null parent the XML root's layout_ attributes are not applied, and addView gives
		// the child the FrameLayout's default layout params.
		View tabView = LayoutInflater.from(context).inflate(layoutId, null);

		leftView = tabView.findViewById(context.getResources().getIdentifier
				("simple_title_left", "id", context.getPackageName()));
		titleView = tabView.findViewById(context.getResources().getIdentifier
				("simple_title_title", "id", context.getPackageName()));
		rightView = tabView.findViewById(context.getResources().getIdentifier
                ("simple_title_right", "id", context.getPackageName()));
		addView(tabView);
	}
	
	public void setBtnLeftListener(View.OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}
	
	public void setBtnLeftText(String text) {
		leftView.setText(text);
	}
	
	/**
	 * resId must be a string resource id, which the TextView resolves; the String overload shows
	 * its text as given.
	 */
	public void setBtnLeftText(int resId) {
		leftView.setText(resId);
	}
	
	public void setTitleText(String text) {
		titleView.setText(text);
	}
	
    public void setTitleText(int resId) {
        titleView.setText(resId);
    }	
    
    public void setBtnRightListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }
    
    public void setBtnRightText(String text) {
        rightView.setText(text);
    }
    
    public void setBtnRightText(int resId) {
        rightView.setText(resId);
    }
}
