/*
 * Converts bytes to and from Base64 text; encoding emits a single line with no breaks, decoding
 * uses default flags.
 */
package com.mivivel.android.pay.alipass;

/**
 * Base64 helper for SignUtils, built on android.util.Base64.
 */
public final class Base64 {

	public static String encode(byte[] binaryData) {
		return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String encoded) {
		return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
	}
}
