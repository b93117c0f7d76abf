/*
 * A Dialog that shows a title, a message and either one bottom button or a left/right pair, chosen
 * once by the constructor's single flag. initViews inflates a layout found by name, hides the
 * title and its divider, shows the chosen button group and makes each shown button dismiss the
 * dialog. The setters then replace text or listeners. Only the buttons of the chosen mode are
 * looked up, so callers must use only the matching setters: the other group's button fields stay
 * null.
 */
package com.cyvolio.niux.mobilegame.sdk.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class XLAlarmDialog extends Dialog {
	public static final String TAG = XLAlarmDialog.class.getSimpleName();
	private TextView titleView;
	private TextView contentView;
	private ImageView lineView;
	private TextView bottomButton;
	private TextView rightButton;
	private TextView leftButton;
	private Context context;

	/**
	 * single true gives one bottom button; false gives left and right buttons. The dialog style is
	 * looked up by name in the app's resources.
	 */
	public XLAlarmDialog(Context context, boolean single) {
		super(context, context.getResources().getIdentifier("bt_dialog", "style", context.getPackageName()));
		this.context = context;
		initViews(single);
	}
	
	/**
	 * A null or empty title hides both the title and the line under it; any other title shows
	 * both.
	 */
	public void setTitle(String title) {
		if(!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		else {
			titleView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null or empty text is ignored here and in the button-text setters, so the previous text
	 * stays rather than being cleared.
	 */
	public void setContent(String content) {
		if(!TextUtils.isEmpty(content)) {
			contentView.setText(content);
		}
	}
	
	public void setLeftButtonText(String text) {
		if(!TextUtils.isEmpty(text)) {
			this.leftButton.setText(text);
		}
	}
	
	public void setRightButtonText(String text) {
		if(!TextUtils.isEmpty(text)) {
			this.rightButton.setText(text);
		}
	}
	
	/**
	 * The listener is kept in the button's tag and read back on each click, so a later call
	 * replaces the default dismiss listener. A null listener is ignored and leaves the old one.
	 * Callbacks receive this dialog and which = 0, and this holds for all three buttons.
	 */
	public void setLeftButtonListener(OnClickListener listener) {
		if(listener != null) {
			leftButton.setTag(listener);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OnClickListener)leftButton.getTag()).onClick(XLAlarmDialog.this, 0);
				}
			});
		}
	}
	
	public void setRightButtonListener(OnClickListener listener) {
		if(listener != null) {
			rightButton.setTag(listener);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OnClickListener)rightButton.getTag()).onClick(XLAlarmDialog.this, 0);
				}
			});
		}
	}
	
	public void setBottomButtonText(String text) {
		if(!TextUtils.isEmpty(text)) {
			this.bottomButton.setText(text);
		}
	}
	
	public void setBottomButtonListener(OnClickListener listener) {
		if(listener != null) {
			bottomButton.setTag(listener);
			bottomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OnClickListener)bottomButton.getTag()).onClick(XLAlarmDialog.this, 0);
				}
			});
		}
	}
	
	private void initViews(boolean single) {
		int layoutId = context.getResources().getIdentifier("xl_dialog", "layout", context.getPackageName());
		View dialogView = LayoutInflater.from(context).inflate(layoutId, null);
		
		titleView = dialogView.findViewById(context.getResources().getIdentifier("dlg_title", "id", context.getPackageName()));
		contentView = dialogView.findViewById(context.getResources().getIdentifier("dlg_content", "id", context.getPackageName()));
		lineView = dialogView.findViewById(context.getResources().getIdentifier("dlg_line", "id", context.getPackageName()));
		// The title and divider start hidden until setTitle gets non-empty text.
		titleView.setVisibility(View.GONE);
		lineView.setVisibility(View.GONE);
		
		// Default action for every shown button. A custom listener set later replaces it, and must
		// then dismiss the dialog itself if that is wanted.
		DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		if(!single) {
			View twoButtonLayout = dialogView.findViewById(context.getResources().getIdentifier("dlg_2btn_layout", "id", context.getPackageName()));
			twoButtonLayout.setVisibility(View.VISIBLE);
			leftButton = dialogView.findViewById(context.getResources().getIdentifier("dlg_left_btn", "id", context.getPackageName()));
			rightButton = dialogView.findViewById(context.getResources().getIdentifier("dlg_right_btn", "id", context.getPackageName()));
			
			setLeftButtonListener(dismissListener);
			setRightButtonListener(dismissListener);
		}
		else {
			View oneButtonLayout = dialogView.findViewById(context.getResources().getIdentifier("dlg_1btn_layout", "id", context.getPackageName()));
			oneButtonLayout.setVisibility(View.VISIBLE);
			bottomButton = dialogView.findViewById(context.getResources().getIdentifier("dlg_bottom_btn", "id", context.getPackageName()));
			
			bottomButton.setVisibility(View.VISIBLE);
			setBottomButtonListener(dismissListener);
		}
		this.setContentView(dialogView);
	}

}
