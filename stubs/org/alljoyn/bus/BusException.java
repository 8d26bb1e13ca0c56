// Stand-in for the AllJoyn Java binding (no registry serves it): the error of a bus call.
package org.alljoyn.bus;

public class BusException extends Exception {

	public BusException() {
	}

	public BusException(String msg) {
		super(msg);
	}
}
