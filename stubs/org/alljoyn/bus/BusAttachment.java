// Stand-in for the AllJoyn Java binding (alljoyn.jar and its native library; no registry serves
// it): a bus attachment. All attachments in this process share one bus, kept here: well-known
// names, advertised names and who looks for them, bound session ports, sessions, and the signal
// handlers that receive a session's signals.
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusSignalHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusAttachment {

	public enum RemoteMessage {
		Receive
	}

	public static final int ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE = 4;

	private static final List<BusAttachment> connected = new ArrayList<BusAttachment>();
	private static final Map<String, BusAttachment> owners = new HashMap<String, BusAttachment>();
	private static final Map<String, BusAttachment> advertised = new HashMap<String, BusAttachment>();
	private static final Map<Integer, List<BusAttachment>> sessions = new HashMap<Integer, List<BusAttachment>>();
	private static final Map<BusObject, BusAttachment> objects = new HashMap<BusObject, BusAttachment>();
	private static int lastId;

	private final String uniqueName;
	private final List<BusListener> listeners = new ArrayList<BusListener>();
	private final List<String> prefixes = new ArrayList<String>();
	private final List<Object> handlers = new ArrayList<Object>();
	private final Map<Short, SessionPortListener> ports = new HashMap<Short, SessionPortListener>();

	public BusAttachment(String applicationName, RemoteMessage policy) {
		synchronized (BusAttachment.class) {
			uniqueName = ":" + applicationName + "." + (++lastId);
		}
	}

	/**
	 * Always returns OK here. AllJoyn's connect can fail, for example when no router can be
	 * reached.
	 */
	public Status connect() {
		synchronized (BusAttachment.class) {
			connected.add(this);
		}
		return Status.OK;
	}

	/** 离开总线:收回名字、广播、端口和会话 */
	public void disconnect() {
		synchronized (BusAttachment.class) {
			for (String name : new ArrayList<String>(advertised.keySet())) {
				if (advertised.get(name) == this) {
					cancelAdvertiseName(name, SessionOpts.TRANSPORT_ANY);
				}
			}
			owners.values().remove(this);
			objects.values().remove(this);
			for (List<BusAttachment> members : sessions.values()) {
				members.remove(this);
			}
			ports.clear();
			connected.remove(this);
		}
	}

	/**
	 * objPath is ignored and OK is always returned. AllJoyn registers the object at that path and
	 * refuses a path that is already in use.
	 */
	public Status registerBusObject(BusObject obj, String objPath) {
		synchronized (BusAttachment.class) {
			objects.put(obj, this);
		}
		return Status.OK;
	}

	public void registerBusListener(BusListener listener) {
		synchronized (BusAttachment.class) {
			listeners.add(listener);
		}
	}

	/** obj 中标有 @BusSignalHandler 的方法接收本连接所在会话里的信号 */
	public Status registerSignalHandlers(Object obj) {
		synchronized (BusAttachment.class) {
			handlers.add(obj);
		}
		return Status.OK;
	}

	public Status requestName(String name, int flags) {
		synchronized (BusAttachment.class) {
			if (owners.containsKey(name) && owners.get(name) != this) {
				return Status.DBUS_REQUEST_NAME_REPLY_EXISTS;
			}
			owners.put(name, this);
		}
		return Status.OK;
	}

	public Status releaseName(String name) {
		synchronized (BusAttachment.class) {
			owners.remove(name, this);
		}
		return Status.OK;
	}

	public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) {
		synchronized (BusAttachment.class) {
			if (ports.containsKey(sessionPort.value)) {
				return Status.ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS;
			}
			ports.put(sessionPort.value, listener);
		}
		return Status.OK;
	}

	public Status unbindSessionPort(short sessionPort) {
		synchronized (BusAttachment.class) {
			ports.remove(sessionPort);
		}
		return Status.OK;
	}

	/** 广播名字:找这个前缀的连接都收到 foundAdvertisedName */
	public Status advertiseName(String name, short transports) {
		synchronized (BusAttachment.class) {
			advertised.put(name, this);
			for (BusAttachment bus : connected) {
				bus.tell(name, true);
			}
		}
		return Status.OK;
	}

	public Status cancelAdvertiseName(String name, short transports) {
		synchronized (BusAttachment.class) {
			if (advertised.remove(name, this)) {
				for (BusAttachment bus : connected) {
					bus.tell(name, false);
				}
			}
		}
		return Status.OK;
	}

	/** 找以 namePrefix 开头的广播名字:已有的和以后广播的 */
	public Status findAdvertisedName(String namePrefix) {
		synchronized (BusAttachment.class) {
			prefixes.add(namePrefix);
			for (String name : advertised.keySet()) {
				tell(name, true);
			}
		}
		return Status.OK;
	}

	private void tell(String name, boolean found) {
		for (String prefix : prefixes) {
			if (name.startsWith(prefix)) {
				for (BusListener l : listeners) {
					if (found) {
						l.foundAdvertisedName(name, SessionOpts.TRANSPORT_ANY, prefix);
					} else {
						l.lostAdvertisedName(name, SessionOpts.TRANSPORT_ANY, prefix);
					}
				}
			}
		}
	}

	/** 加入拥有 sessionHost 名字的连接在该端口上的会话,会话号填进 sessionId */
	public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId,
			SessionOpts opts, SessionListener listener) {
		synchronized (BusAttachment.class) {
			// Only names taken with requestName are found here. AllJoyn also accepts an
			// attachment's unique name as the session host.
			BusAttachment host = owners.get(sessionHost);
			SessionPortListener l = host == null ? null : host.ports.get(sessionPort);
			if (l == null) {
				return Status.ALLJOYN_JOINSESSION_REPLY_UNREACHABLE;
			}
			if (!l.acceptSessionJoiner(sessionPort, uniqueName, opts)) {
				return Status.ALLJOYN_JOINSESSION_REPLY_REJECTED;
			}
			sessionId.value = ++lastId;
			List<BusAttachment> members = new ArrayList<BusAttachment>();
			members.add(host);
			members.add(this);
			sessions.put(sessionId.value, members);
			// sessionJoined runs here on the joiner's thread before joinSession returns. AllJoyn
			// calls session port listeners on its own threads.
			l.sessionJoined(sessionPort, sessionId.value, uniqueName);
		}
		return Status.OK;
	}

	/** 信号交给会话里其他连接上名字对得上的信号处理方法 */
	static void signal(BusObject source, int sessionId, String iface, String signal, Object[] args)
			throws Exception {
		List<Object> targets = new ArrayList<Object>();
		synchronized (BusAttachment.class) {
			BusAttachment from = objects.get(source);
			List<BusAttachment> members = sessions.get(sessionId);
			if (members == null || !members.contains(from)) {
				throw new BusException("not in session " + sessionId);
			}
			for (BusAttachment bus : members) {
				if (bus != from) {
					targets.addAll(bus.handlers);
				}
			}
		}
		for (Object target : targets) {
			for (Method m : target.getClass().getMethods()) {
				BusSignalHandler h = m.getAnnotation(BusSignalHandler.class);
				if (h != null && h.iface().equals(iface) && h.signal().equals(signal)) {
					// Handlers run on the sender's thread, and their exceptions reach the sender
					// through invoke. AllJoyn delivers signals to handlers on its own threads.
					m.invoke(target, args);
				}
			}
		}
	}
}
