/*
 * Unchecked exception whose message is shown to the user; the two-argument constructor keeps the
 * underlying cause for logs.
 */
package com.quavanor.mobile.api.exception;

/**
 * 业务异常(不受检), message 是给用户看的提示
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
