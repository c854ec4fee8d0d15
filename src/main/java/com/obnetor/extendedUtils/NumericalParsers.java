/*
 * Parses decimal or lowercase 0x-prefixed hex into each integer width and returns -1 on any
 * failure, null included, so a failure cannot be told apart from a real -1.
 */
package com.obnetor.extendedUtils;

public class NumericalParsers {

	public static long parseLong(String string) {
		try {
			if (string.startsWith("0x")) {
				return Long.parseLong(string.substring(2), 16);
			} else {
				return Long.parseLong(string);
			}
		} catch (Exception ex) {

		}
		return -1;
	}

	public static int parseInt(String string) {
		try {
			if (string.startsWith("0x")) {
				return Integer.parseInt(string.substring(2), 16);
			} else {
				return Integer.parseInt(string);
			}
		} catch (Exception ex) {

		}
		return -1;
	}

	public static short parseShort(String string) {
		try {
			if (string.startsWith("0x")) {
				return Short.parseShort(string.substring(2), 16);
			} else {
				return Short.parseShort(string);
			}
		} catch (Exception ex) {

		}
		return -1;
	}

	public static byte parseByte(String string) {
		try {
			if (string.startsWith("0x")) {
				// Hex digits must fit the signed range: "0x1F" gives 31, but "0xFF" is 255 and
				// fails, giving -1.
				return Byte.parseByte(string.substring(2), 16);
			} else {
				return Byte.parseByte(string);
			}
		} catch (Exception ex) {

		}
		return -1;
	}

}
