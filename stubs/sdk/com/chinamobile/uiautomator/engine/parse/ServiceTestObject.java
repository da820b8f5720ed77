// Stand-in for the UI-automator engine's script parser (an outside on-device engine, not to be had).
package com.chinamobile.uiautomator.engine.parse;

/**
 * One test of a UI-automator script: its JSON event command.
 */
public class ServiceTestObject {
	private final String json_event;

	public ServiceTestObject(String json_event) {
		this.json_event = json_event;
	}

	public String getJson_event() {
		return json_event;
	}
}
