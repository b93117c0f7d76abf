/*
 * Stand-in for the platform sign-in service (not the real service): the accounts, sessions and
 * image codes that XLUserUtil and XLRegisterUtil share, kept in memory for this process.
 */
package com.cyvolio.common.member;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public final class XLAccounts {
	private static final String TAG = "XLAccounts";
	private static final SecureRandom random = new SecureRandom();
	private static final List<Account> accounts = new ArrayList<Account>();
	private static final Map<String, String> imageCodes = new HashMap<String, String>();
	private static int nextUserId = 100001;
	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

	public static class Account {
		private final int userId;
		private final String userName;
		private final String phone;
		private final String password;
		private String sessionId = "";
		private String jumpKey = "";
		private int failures;
		private boolean needsImageCode;

		Account(int userId, String userName, String phone, String password) {
			this.userId = userId;
			this.userName = userName;
			this.phone = phone;
			this.password = password;
		}

		public int getUserId() {
			return userId;
		}

		public String getSessionId() {
			return sessionId;
		}

		String encryptedPassword() {
			return hash(userId + ":" + password);
		}

		String checkNum() {
			CRC32 crc = new CRC32();
			crc.update(encryptedPassword().getBytes(StandardCharsets.UTF_8));
			return String.valueOf(crc.getValue());
		}

		/** Opens a new session; the info carries the encrypted password only when asked. */
		public synchronized XLUserInfo signIn(boolean withPassword) {
			sessionId = randomHex();
			jumpKey = randomHex();
			return info(withPassword);
		}

		synchronized XLUserInfo info(boolean withPassword) {
			XLUserInfo info = new XLUserInfo().put(XLUserInfo.USERINFOKEY.UserID, userId)
					.put(XLUserInfo.USERINFOKEY.UserName, userName)
					.put(XLUserInfo.USERINFOKEY.NickName, userName.isEmpty() ? phone : userName)
					.put(XLUserInfo.USERINFOKEY.UserNewNo, phone)
					.put(XLUserInfo.USERINFOKEY.SessionID, sessionId)
					.put(XLUserInfo.USERINFOKEY.JumpKey, jumpKey);
			if (withPassword) {
				info.put(XLUserInfo.USERINFOKEY.EncryptedPassword, encryptedPassword())
						.put(XLUserInfo.USERINFOKEY.PasswordCheckNum, checkNum());
			}
			return info;
		}

		/**
		 * Checks a password login: 3 for a wrong password, 6 for the third wrong one in a row,
		 * after which the next login needs a valid image code (403 without it); 0 when right.
		 */
		synchronized int checkLogin(boolean encrypted, String pwd, String pwdCheckNum, String verifyKey, String verifyCode) {
			if (needsImageCode && !checkImageCode(verifyKey, verifyCode)) {
				return 403;
			}
			boolean right = encrypted ? encryptedPassword().equals(pwd) && checkNum().equals(pwdCheckNum)
					: password.equals(pwd);
			if (!right) {
				failures++;
				if (failures >= 3) {
					failures = 0;
					needsImageCode = true;
					return 6;
				}
				return 3;
			}
			failures = 0;
			needsImageCode = false;
			return 0;
		}
	}

	private XLAccounts() {
	}

	public static synchronized Account create(String userName, String phone, String password) {
		Account account = new Account(nextUserId++, userName, phone, password);
		accounts.add(account);
		return account;
	}

	/** Finds an account by its user name, by its phone number, or by its user id. */
	public static synchronized Account find(String userName, String phone, int userId) {
		for (Account account : accounts) {
			if ((!account.userName.isEmpty() && account.userName.equals(userName))
					|| (!account.phone.isEmpty() && account.phone.equals(phone)) || account.userId == userId) {
				return account;
			}
		}
		return null;
	}

	/** Makes a new image code and returns its key; the code is logged, as the image shows it. */
	public static synchronized String newImageCode() {
		String key = randomHex();
		String code = String.valueOf(1000 + random.nextInt(9000));
		imageCodes.put(key, code);
		Log.i(TAG, "image code " + key + ": " + code);
		return key;
	}

	/** A key and code pair is good once. */
	static synchronized boolean checkImageCode(String key, String code) {
		String expected = key == null ? null : imageCodes.remove(key);
		return expected != null && expected.equals(code);
	}

	/** The PNG image of the code behind the key: its digits drawn from a 3x5 pixel font. */
	public static byte[] image(String key) {
		String code;
		synchronized (XLAccounts.class) {
			code = imageCodes.get(key);
		}
		int scale = 4;
		int width = 4 + code.length() * 4 * scale;
		int height = 2 * scale + 5 * scale;
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, Color.WHITE);
		for (int i = 0; i < code.length(); i++) {
			String digit = DIGITS[code.charAt(i) - '0'];
			for (int p = 0; p < digit.length(); p++) {
				for (int d = 0; digit.charAt(p) == '1' && d < scale * scale; d++) {
					int x = 4 + i * 4 * scale + p % 3 * scale + d % scale;
					int y = scale + p / 3 * scale + d / scale;
					pixels[y * width + x] = Color.BLACK;
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String randomHex() {
		return new BigInteger(64, random).toString(16);
	}
}
