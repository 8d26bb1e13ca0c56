// Stand-in for the AllJoyn Java binding (no registry serves it): the listener a joiner gives for
// its session; the stand-in reports nothing to it.
package org.alljoyn.bus;

public class SessionListener {
}
