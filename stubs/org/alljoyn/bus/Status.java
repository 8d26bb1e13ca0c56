// Stand-in for the AllJoyn Java binding (no registry serves it): the outcomes of bus calls that the
// in-process bus can give.
package org.alljoyn.bus;

public enum Status {
	OK,
	DBUS_REQUEST_NAME_REPLY_EXISTS,
	ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS,
	ALLJOYN_JOINSESSION_REPLY_UNREACHABLE,
	ALLJOYN_JOINSESSION_REPLY_REJECTED
}
