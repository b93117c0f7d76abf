/*
 * Stand-in for the platform sign-in library's registration part (not the real library): registers
 * accounts by name or by phone in XLAccounts and answers every attached XLRegisterListener on the
 * main looper, with the codes that RegisterResult names. The SMS code it makes is logged in place
 * of sending it. Nothing answers while it is not initialized; uninit() drops the listeners.
 */
package com.cyvolio.common.register;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvolio.common.member.XLAccounts;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XLRegisterUtil {
	private static final String TAG = "XLRegisterUtil";
	private static final XLRegisterUtil instance = new XLRegisterUtil();

	private final List<XLRegisterListener> listeners = new CopyOnWriteArrayList<XLRegisterListener>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private boolean initialized;
	private int reqno;

	private interface Answer {
		void to(XLRegisterListener listener);
	}

	public static XLRegisterUtil getInstance() {
		return instance;
	}

	public synchronized boolean init(Context context, int businessType, String from) {
		initialized = true;
		return true;
	}

	public synchronized void uninit() {
		initialized = false;
		listeners.clear();
	}

	public void attachListener(XLRegisterListener listener) {
		listeners.add(listener);
	}

	public void dettachListener(XLRegisterListener listener) {
		listeners.remove(listener);
	}

	public synchronized boolean checkIsNeedVerifyCode() {
		final int req = ++reqno;
		return answer(new Answer() {
			public void to(XLRegisterListener listener) {
				listener.onCheckNeedVerifyCode(req, "", 0, 0);
			}
		});
	}

	public synchronized boolean getVerifyCode(final String action) {
		final int req = ++reqno;
		final String key = XLAccounts.newImageCode();
		final byte[] image = XLAccounts.image(key);
		return answer(new Answer() {
			public void to(XLRegisterListener listener) {
				listener.onGetVerifyCode(req, "", 0, image, String.valueOf(image.length), "", key, action);
			}
		});
	}

	public synchronized boolean userNameRegister(final String userName, String password, String verifyCode,
			String verifyKey, String verifyType, String peerId) {
		final int req = ++reqno;
		if (XLAccounts.find(userName, null, -1) != null) {
			return answer(new Answer() {
				public void to(XLRegisterListener listener) {
					listener.onOldUserNameRegister(704, "user name taken", req, 0, "", userName, "");
				}
			});
		}
		final XLAccounts.Account account = XLAccounts.create(userName, "", password);
		account.signIn(false);
		return answer(new Answer() {
			public void to(XLRegisterListener listener) {
				listener.onOldUserNameRegister(200, "", req, account.getUserId(), account.getSessionId(), userName, userName);
			}
		});
	}

	/** Makes a 6-digit code for the phone; logging it stands in for the SMS. */
	public synchronized boolean sendPhoneMessage(String phone, int type) {
		final int req = ++reqno;
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		Log.i(TAG, "SMS code for " + phone + ": " + code);
		return answer(new Answer() {
			public void to(XLRegisterListener listener) {
				listener.onSendMessage(200, "", req, 0);
			}
		});
	}

	/** A wrong code gives 600; a new phone 200 with a new account, a known one 201. */
	public synchronized boolean phoneRegister(String phone, String code) {
		final int req = ++reqno;
		if (code == null || !code.equals(smsCodes.get(phone))) {
			return answer(new Answer() {
				public void to(XLRegisterListener listener) {
					listener.onPhoneRegister(600, "wrong code", req, 0, "");
				}
			});
		}
		smsCodes.remove(phone);
		XLAccounts.Account known = XLAccounts.find(null, phone, -1);
		final int result = known == null ? 200 : 201;
		final XLAccounts.Account account = known == null ? XLAccounts.create("", phone, XLAccounts.randomHex()) : known;
		account.signIn(false);
		return answer(new Answer() {
			public void to(XLRegisterListener listener) {
				listener.onPhoneRegister(result, "", req, account.getUserId(), account.getSessionId());
			}
		});
	}

	private boolean answer(final Answer answer) {
		if (!initialized) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (XLRegisterListener listener : listeners) {
					answer.to(listener);
				}
			}
		});
		return true;
	}
}
