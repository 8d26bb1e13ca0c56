// Stand-in for the AllJoyn Java binding (no registry serves it): session options; the in-process
// bus has one transport and uses the defaults.
package org.alljoyn.bus;

public class SessionOpts {

	public static final short TRANSPORT_ANY = (short) 0xFFFF;
}
