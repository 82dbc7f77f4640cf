package com.tencent.open;

/** Stand-in for the QQ Connect SDK's HttpStatusException: an API path the service does not answer. */
public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
