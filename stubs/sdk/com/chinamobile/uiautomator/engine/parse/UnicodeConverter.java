// Stand-in for the UI-automator engine's script parser (an outside on-device engine, not to be had).
package com.chinamobile.uiautomator.engine.parse;

/**
 * Escapes text for the engine's command line.
 */
public class UnicodeConverter {

	/** Each character beyond ASCII as a \\uXXXX escape. */
	public static String chineseToUnicode(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c < 128) {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}
}
