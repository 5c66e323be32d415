/*
 * Static Base64 helpers over Commons Codec; null input returns null.
 */
package com.galnevia.business.utils;

import org.apache.commons.codec.binary.Base64;

/*
 * Base64编码, 用户密码以此形式保存
 */
public class Base64Encode {

	public Base64Encode() {
	}

	public static String encode(String s) {
		if (s == null)
			return null;
		// getBytes uses the platform default charset, so non-ASCII text depends on it.
		return new String(Base64.encodeBase64(s.getBytes()));
	}

	public static byte[] decode(String s) {
		if (s == null)
			return null;
		return Base64.decodeBase64(s.getBytes());
	}
}
