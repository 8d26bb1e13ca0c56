// Stand-in for the AllJoyn Java binding (no registry serves it): sends the signals of a registered
// bus object to the other members of one session.
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SignalEmitter {

	public enum GlobalBroadcast {
		Off
	}

	private final BusObject source;
	private final int sessionId;

	public SignalEmitter(BusObject source, int sessionId, GlobalBroadcast globalBroadcast) {
		this.source = source;
		this.sessionId = sessionId;
	}

	/** 接口的每个信号方法调用都作为该接口的信号发到会话里 */
	public <T> T getInterface(Class<T> intf) {
		// An empty @BusInterface name stays empty here. AllJoyn uses the Java interface name in
		// that case.
		final String iface = intf.getAnnotation(BusInterface.class).name();
		return intf.cast(Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[] { intf },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						BusAttachment.signal(source, sessionId, iface, m.getName(), args);
						return null;
					}
				}));
	}
}
