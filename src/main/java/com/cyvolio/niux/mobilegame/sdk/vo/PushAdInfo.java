/*
 * Response shape for the push-ad request: a numeric rtn status plus a flat string map of data,
 * with getters only.
 */
package com.cyvolio.niux.mobilegame.sdk.vo;

import java.util.Map;

/**
 * 退出对话框的推送广告信息
 */
public class PushAdInfo {
	private int rtn;
	private Map<String, String> data;

	public int getRtn() {
		return rtn;
	}

	public Map<String, String> getData() {
		return data;
	}
}
