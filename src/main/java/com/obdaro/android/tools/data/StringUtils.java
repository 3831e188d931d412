package com.obdaro.android.tools.data;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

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
		// Parsed as a long, so values beyond int range still count. For example, "2" and " -1 "
		// are true, while "0", "", null and "yes" are false.
		return parseLongFromSettingString(value, 0L) != 0L;
	}

	public static int parseIntFromSettingString(String value, int fallback) {
		try {
			// A null value fails at trim and returns the fallback too. Spaces around the number
			// are allowed: " 12 " gives 12.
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
			// Float.parseFloat also accepts "NaN" and "Infinity", which are returned as such.
			return Float.parseFloat(value.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/**
	 * The lower case hexadecimal MD5 digest of the UTF-8 bytes of the text, 32 characters long.
	 */
	public static String md5(String text) {
		return Hashing.md5().hashString(text, Charsets.UTF_8).toString();
	}
}
