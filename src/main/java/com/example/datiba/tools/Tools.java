/*
 * Holds IsRegex, a whole-string regular-expression match that returns false for null input.
 */
package com.example.datiba.tools;

/**
 * Text helpers.
 */
public class Tools {

	/** Whether the whole input matches the regular expression. */
	public static boolean IsRegex(String regex, String input) {
		// "\\d+" matches "123" but not "12a".
		return input != null && input.matches(regex);
	}
}
