package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng social SDK's error, handed to UMAuthListener.onError.
 */
public class SocializeException extends RuntimeException {

	public SocializeException(String msg) {
		super(msg);
	}
}
