/*
 * Callback contract with one method, run when a charge has finished.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

/**
 * 回调接口
 * 
 */
public interface ChargeCallback {

	public void onFinished();
	
}
