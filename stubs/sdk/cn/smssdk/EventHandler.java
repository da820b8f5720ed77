// Stand-in for the Mob SMS SDK, which is not served.
package cn.smssdk;

/** Stand-in for the Mob SMS SDK's event handler (not served). */
public class EventHandler {
	public void beforeEvent(int event, Object data) {
	}

	public void afterEvent(int event, int result, Object data) {
	}

	public void onRegister() {
	}

	public void onUnregister() {
	}
}
