/*
 * Holds the server's base URL, read once when the class loads, so setting the property later has
 * no effect.
 */
package com.example.datiba.utils;

/**
 * The datiba server's address, ending in "/". The system property datiba.server.url sets it.
 */
public class SerUrlS {
	public static String SERVER_URL5 = System.getProperty("datiba.server.url", "http://127.0.0.1:8080/datiba/");
}
