/*
 * Holds an order id, pay type and extra string, and on onFinished logs them and forwards them to
 * the SDK listener's onChargeFinish. Null order ids or extras are stored as empty strings.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;

/**
 * 充值回调处理类
 * 
 */
public class ChargeFinishCallback implements ChargeCallback {

	private String orderId;
	private int payType;
	private String ext;

	public ChargeFinishCallback(String orderId, int payType, String ext) {
		this.orderId = orderId == null ? "" : orderId;
		this.payType = payType;
		this.ext = ext == null ? "" : ext;
	}

	@Override
	public void onFinished() {
		try {
			System.out.println("支付完成回调"+orderId+"|"+payType+"|"+ext);
			// Any exception here, including one from a null listener, is caught and printed, so
			// the caller of onFinished never sees it.
			NiuxMobileGame.getInstance().getListener().onChargeFinish(payType,orderId, ext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
