package com.obdaro.android.tools.data;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	/**
	 * A regular expression character class of the white space found in feed text, the no-break
	 * space included.
	 */
	public static final String WHITESPACE_CHARCLASS = "[\\s\\u00A0\\u2007\\u202F]";

	private StringUtils() {
	}

	/**
	 * Settings give booleans as integers: any non-zero integer is true; anything else is false.
	 */
	public static boolean testIntegerTruth(String value) {
		return parseLongFromSettingString(value, 0L) != 0L;
	}

	public static int parseIntFromSettingString(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public static long parseLongFromSettingString(String value, long fallback) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public static float parseFloatFromSettingString(String value, float fallback) {
		try {
			return Float.parseFloat(value.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/**
	 * The lower case hexadecimal MD5 digest of the UTF-8 bytes of the text, 32 characters long.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
