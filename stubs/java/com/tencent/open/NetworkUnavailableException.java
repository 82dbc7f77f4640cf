package com.tencent.open;

/** Stand-in for the QQ Connect SDK's NetworkUnavailableException. */
public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
