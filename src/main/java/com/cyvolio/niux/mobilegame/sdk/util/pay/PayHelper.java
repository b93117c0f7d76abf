/*
 * Starts an Alipay PayTask payment on a new thread and posts its raw result string to the caller's
 * Handler in a Message whose what is 1. startPay returns as soon as the thread is started.
 */
package com.cyvolio.niux.mobilegame.sdk.util.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class PayHelper {
	
	static String TAG = PayHelper.class.getSimpleName();

	/** 产品名字 **/
	private String name;
	/** 商品描述 **/
	private String desc;
	/** 支付类型 **/
	private int type;

	

	Context context = null;

	public PayHelper() {

	}

	public PayHelper(int type, String name, String desc) {
		this.name = name;
		this.type = type;
		this.desc = desc;
	}

	/**
	 * 支付的方法
	 * @param payinfo 支付订单字符串,在封装页面已经封装成字符串了
	 * @param activity
	 * @param handler 接收支付结果（what 为 1）
	 * @return
	 */
	public boolean startPay(final String payinfo, final Activity activity, final Handler handler) {
		// PayTask.pay blocks until the payment flow finishes, which is why it runs off the calling
		// thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payinfo);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;

				// The message is delivered on the handler's Looper, so a main-thread handler
				// receives the result on the UI thread.
				handler.sendMessage(msg);
			}
		};
		// 在子线程中发起支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		// Always true; it only means the thread was started, not that the payment succeeded.
		return true;
	}




	

}
