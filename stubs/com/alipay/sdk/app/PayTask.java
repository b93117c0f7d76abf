/*
 * Stand-in for Alipay's PayTask (billing; not the real Alipay SDK). No payment can be made here:
 * every pay() answers in Alipay's result form that the user cancelled (6001), that is, unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static final String TAG = "PayTask";

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores the activity and the order and never pays; Alipay's own pay() runs the payment and
	 * reports its real outcome.
	 */
	public String pay(String orderInfo) {
		Log.i(TAG, "unpaid: " + orderInfo);
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
