// Stand-in for the AllJoyn Java binding (no registry serves it): hears advertised names that
// match a prefix the attachment looks for appear and go.
package org.alljoyn.bus;

public class BusListener {

	public void foundAdvertisedName(String name, short transport, String namePrefix) {
	}

	public void lostAdvertisedName(String name, short transport, String namePrefix) {
	}
}
