/*
 * Static helpers that resolve host names and test addresses; the two IPv4 range checks share
 * ip4(), which turns dotted text into four ints.
 */
package com.zenreren.dbfc.common;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * Address checks of the web administration's clients.
 */
public class IpUtils {

	/** the addresses of a host name; null when it does not resolve */
	public static InetAddress[] ipsForHostName(String hostName) {
		try {
			return InetAddress.getAllByName(hostName);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean ipEquals(InetAddress a, InetAddress b) {
		return a != null && b != null && Arrays.equals(a.getAddress(), b.getAddress());
	}

	/**
	 * Needs exactly four dot-separated parts that each parse as int. "1.2.3" or "a.b.c.d" give
	 * null, and both range checks then answer false.
	 */
	private static int[] ip4(String addr) {
		String[] p = addr == null ? new String[0] : addr.split("\\.");
		if (p.length != 4)
			return null;
		try {
			return Arrays.stream(p).mapToInt(Integer::parseInt).toArray();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 10.0.0.0/8, 172.16.0.0/12 or 192.168.0.0/16 */
	public static boolean isPrivateLocalIp4Addr(String addr) {
		int[] ip = ip4(addr);
		return ip != null && (ip[0] == 10 || (ip[0] == 172 && ip[1] >= 16 && ip[1] <= 31) || (ip[0] == 192 && ip[1] == 168));
	}

	/** 127.0.0.0/8 */
	public static boolean isLoopbackIp4Addr(String addr) {
		int[] ip = ip4(addr);
		return ip != null && ip[0] == 127;
	}
}
