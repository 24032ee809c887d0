package com.torsatix.lbapp;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords go to the server only as their MD5 digest.
 */
public class PasswordUtils {

	/**
	 * The MD5 digest of the password's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String endodeMd5(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// and UTF-8
			throw new IllegalStateException(e);
		}
	}
}
