package com.cyvolio.niux.mobilegame.sdk.login.model;

/**
 * 登录/注册的第三方平台专用，用于在登录/注册成功后回传相关参数，便于别的平台使用
 * @see {@link LoginType}
 */
public interface LoginInfo {

}
