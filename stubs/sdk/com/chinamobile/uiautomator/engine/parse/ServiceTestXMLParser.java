// Stand-in for the UI-automator engine's script parser (an outside on-device engine, not to be had).
package com.chinamobile.uiautomator.engine.parse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Reads an XML script: each json_event element holds one test's JSON event command.
 */
public class ServiceTestXMLParser {

	/** The script's tests in order; none when the file can't be read. */
	public static List<ServiceTestObject> parse(String xmlPath) {
		List<ServiceTestObject> tests = new ArrayList<ServiceTestObject>();
		try {
			NodeList events = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlPath))
					.getElementsByTagName("json_event");
			for (int i = 0; i < events.getLength(); i++) {
				tests.add(new ServiceTestObject(events.item(i).getTextContent().trim()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tests;
	}
}
