package com.cyvolio.niux.mobilegame.sdk.listener;

import com.cyvolio.niux.mobilegame.sdk.vo.User;

/**
 * 监听登入和充值结果的接口
 */
public abstract class NiuxMobileGameListener{
	/**
	 * SDK初始化后调用
	 * @param result		返回结果，参照InitResult
	 */
	public void onSDKInitialized(int result) {
	}

	/**
	 * 激活SDK Activity后调用
	 */
	public void onAcitvityFinish() {
	}

	/**
	 * 登入完成后调用
	 * @param result		返回结果，参照LoginResult
	 * @param user			所登入的用户信息
	 */
	public void onLoginFinish(int result, User user) {
	}

	/**
	 * 启动充值界面后调用
	 * @param result		返回结果，参照SubmitChargeResult
	 * @param way			充值途径
	 * @param money			充值金额
	 */
	public void onChargeStart(int result, String way, String money){
	}

	/**
	 * 充值完成后调用
	 * @param status		返回结果，参照NiuxChargeListener
	 * @param way			充值途径
	 * @param money			充值金额
	 */
	public void onChargeFinish(int status, String way, String money){
	}

	/**
	 * Like every callback here, this is a no-op by default. Subclasses override only the events
	 * they need.
	 */
	public void onSDKFinish(){
	}
	/**
	 * 注销用户后调用
	 */
	public void onLogout(){
	}

}
