/*
 * Integer result codes: zero for success and a negative value for an unspecified failure.
 */
package com.zalrizo.filesmaster;

public class ErrorCodes {
	public static final int OK = 0;
	
	public static final int UNKNOWN = -23;
	
}
