// Stand-in for the AllJoyn Java binding (no registry serves it): decides on and hears of joiners
// of a bound session port.
package org.alljoyn.bus;

public class SessionPortListener {

	public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
		return false;
	}

	public void sessionJoined(short sessionPort, int id, String joiner) {
	}
}
