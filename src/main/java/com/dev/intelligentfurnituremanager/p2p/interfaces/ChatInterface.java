package com.dev.intelligentfurnituremanager.p2p.interfaces;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;

/**
 * Both peers must use this same interface name, or the Chat signal is not delivered between them.
 */
@BusInterface  (name = "org.alljoyn.bus.samples.chat")
public interface ChatInterface {

	/**
	 * Send a Chat signal.
	 * The Chat signal contains the chat string to be sent to other chat clients
	 * participating in the chat session.
	 *
	 * @param str A chat message to send to other chat clients.
	 * @throws BusException
	 */
	@BusSignal
	public void Chat(String str) throws BusException;

} // interface
