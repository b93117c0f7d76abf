/*
 * Maps payment channel codes to display names; any other code gets an unknown-channel label that
 * shows the raw number.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * 支付途经
 */
public class ChargeWay {
	public static final int Alipay = 1;					//支付宝支付
	public static final int BankCredits = 2;			//信用卡快捷支付
	
	public static final String getWayName(int way) {
		switch (way) {
			case ChargeWay.Alipay:
				return "支付宝支付";
			case ChargeWay.BankCredits:
				return "信用卡快捷支付";
			default:
				return "未知途径 [" + way + "]";
		}
	}
}
