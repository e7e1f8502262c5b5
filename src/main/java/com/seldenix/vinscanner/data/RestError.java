package com.seldenix.vinscanner.data;

/**
 * Error body of a service call; the message says what went wrong.
 */
public class RestError {

	public String message;

	public RestError() {
		super();
	}

	public String getMessage() {
		return message;
	}
}
