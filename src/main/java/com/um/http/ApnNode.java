/*
 * Holds the column names of the APN table as constants, plus a few values of one row that are set
 * through setters. Only proxy and port can be read back, and HttpEngineManager uses them to send a
 * request through an HTTP proxy.
 */
package com.um.http;

/**
 * One row of the telephony carriers table; only the columns ApnUtil keeps are held.
 */
public class ApnNode {
	/**
	 * Column names used as keys when a row is read; more are declared than the node stores.
	 */
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String APN = "apn";
	public static final String PROXY = "proxy";
	public static final String PORT = "port";
	public static final String USER = "user";
	public static final String SERVER = "server";
	public static final String PASSWORD = "password";
	public static final String MMSC = "mmsc";
	public static final String MMSPROXY = "mmsproxy";
	public static final String MMSPORT = "mmsport";
	public static final String MCC = "mcc";
	public static final String MNC = "mnc";
	public static final String NUMERIC = "numeric";
	public static final String TYPE = "type";

	private long id;
	private String name;
	private String apn;
	private String proxy;
	/**
	 * Stays 0 until setPort is called.
	 */
	private int port;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getProxy() {
		return proxy;
	}

	public int getPort() {
		return port;
	}
}
