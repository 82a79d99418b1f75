/*
 * Wraps the JDK Base64 coder, so callers keep one call for text that may or may not carry line
 * breaks.
 */
package com.peltaren.android.hs4hf;

/**
 * Base64 as the settings and rig transfers use it, handed on to java.util.Base64.
 */
public class Base64 {

	/**
	 * Decodes text with or without line separators.
	 */
	public static byte[] decode(String data) {
		// The MIME decoder ignores characters outside the Base64 alphabet, such as CR and LF, so
		// both forms decode.
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	/**
	 * Encodes bytes; with lineSeparators the text is broken into MIME lines of 76 characters.
	 */
	public static String encodeToString(byte[] data, boolean lineSeparators) {
		if (lineSeparators) {
			return java.util.Base64.getMimeEncoder().encodeToString(data);
		}
		// The basic encoder adds no line breaks at all, however long the output grows.
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
