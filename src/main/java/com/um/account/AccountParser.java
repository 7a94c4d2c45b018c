/*
 * Subclass of the TLV parser that adds only an empty public constructor.
 */
package com.um.account;

import com.um.http.TLVParser;

public class AccountParser extends TLVParser{
	
	public AccountParser() {
		
	}
}
