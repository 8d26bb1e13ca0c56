// Stand-in for the AllJoyn Java binding (no registry serves it): values a bus call reads or fills in.
package org.alljoyn.bus;

public class Mutable {

	public static class ShortValue {
		public short value;

		public ShortValue(short v) {
			value = v;
		}
	}

	public static class IntegerValue {
		public int value;
	}
}
