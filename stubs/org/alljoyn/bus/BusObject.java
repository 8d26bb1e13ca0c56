// Stand-in for the AllJoyn Java binding (no registry serves it): marks an object that can be
// registered on a bus attachment and send the signals of its bus interfaces.
package org.alljoyn.bus;

public interface BusObject {
}
