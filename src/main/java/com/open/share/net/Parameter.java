package com.open.share.net;

/**
 * A request parameter or header; a null value is left out of the request.
 */
public class Parameter {
	public final String name;
	public final String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
