package com.braritra.utils;

import java.security.MessageDigest;

/**
 * MD5 of a password, as the server stores it: 32 lower-case hex digits of the UTF-8 bytes.
 */
public class Md5Utils {

	public static String encode(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
