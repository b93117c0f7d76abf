/*
 * Checks a SHA1withRSA signature over the UTF-8 bytes of a string, given a Base64 X.509 public key
 * and a Base64 signature. A failure from bad Base64 (decode returns null), an unusable key or a
 * malformed signature is printed and reported as false, the same as a signature that does not
 * match.
 */
package com.cyvolio.niux.mobilegame.sdk.util.pay;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RsaVerifier {
	public static boolean verify(String oriStr, String signStr,
			String publicKey) {// 验证签名
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64.decode(publicKey);// 读取公钥字符串
			PublicKey pubKey = keyFactory
					.generatePublic(new X509EncodedKeySpec(encodedKey));// 创建公钥

			Signature signet = Signature
					.getInstance("SHA1WithRSA");
			signet.initVerify(pubKey);
			signet.update(oriStr.getBytes("utf-8"));
			return signet.verify(Base64.decode(signStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
