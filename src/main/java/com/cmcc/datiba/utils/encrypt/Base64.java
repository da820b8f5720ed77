/*
 * Uses the JDK's MIME decoder, which ignores every character outside the Base64 alphabet, not only
 * line breaks.
 */
package com.cmcc.datiba.utils.encrypt;

/**
 * Base64 decoding that skips line breaks. Text that is not Base64 decodes to no bytes.
 */
public class Base64 {

	public static byte[] decode(byte[] data) {
		try {
			return java.util.Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
