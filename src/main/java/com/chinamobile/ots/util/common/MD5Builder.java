/*
 * Hashes any number of strings as one MD5 stream and renders the 16-byte digest as lower-case hex.
 */
package com.chinamobile.ots.util.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public class MD5Builder {

    /** The MD5 of the texts' UTF-8 bytes one after another, as 32 lower-case hex digits. */
    public static String getMD5(String... texts) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (String text : texts) {
            // String.valueOf turns a null element into the text "null", which is then hashed;
            // texts are simply concatenated, so ("ab", "c") and ("a", "bc") give the same digest.
            md5.update(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        }
        byte[] digest = md5.digest();
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // The mask widens the signed byte to 0..255 so a byte of -1 prints as "ff"; %02x pads
            // 10 to "0a", keeping every digest 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
