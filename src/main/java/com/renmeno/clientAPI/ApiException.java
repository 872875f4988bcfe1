package com.renmeno.clientAPI;

/**
 * The server answered a request with an error status.
 */
public class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}
}
