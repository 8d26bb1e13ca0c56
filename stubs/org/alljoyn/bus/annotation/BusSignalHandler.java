// Stand-in for the AllJoyn Java binding (no registry serves it): marks a method that receives a
// signal, named by its bus interface and signal name.
package org.alljoyn.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusSignalHandler {

	String iface();

	String signal();
}
