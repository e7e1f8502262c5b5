/*
 * Stand-in for org.kobjects.base64.Base64, which no registry serves: the one member TokenRequest
 * calls, handed to java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
