package com.open.share.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpUtils {
	/** The device's first IPv4 address that is not a loopback one, or "". */
	public static String getPsdnIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof java.net.Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
