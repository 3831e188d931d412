package com.obdaro.paywall.internal;

import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;

/**
 * The token encoding of the MPP sign-in protocol.
 */
public final class SimpleEncryptor {

	private SimpleEncryptor() {
	}

	/**
	 * The UTF-8 bytes of the message, each XORed with the key's bytes in turn (the key repeats),
	 * as lower-case hex, so the result can stand in a URL.
	 */
	public static String xorEncrypt(final String message, final String key) {
		final byte[] bytes = message.getBytes(Charsets.UTF_8);
		final byte[] keyBytes = key.getBytes(Charsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			// The key repeats. With a 3-byte message and a 2-byte key, bytes 0, 1 and 2 use key
			// bytes 0, 1 and 0. An empty key throws ArithmeticException.
			bytes[i] ^= keyBytes[i % keyBytes.length];
		}
		// The hex is twice as long as the message's UTF-8 bytes.
		return BaseEncoding.base16().lowerCase().encode(bytes);
	}
}
