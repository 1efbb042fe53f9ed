package com.evladex.common.exception;

/**
 * Checked exception carrying a message and no cause, and the server's result code where one
 * caused it.
 */
public class BizException extends Exception {
	
	private static final long serialVersionUID = -9032147345457588594L;

	private String result;

	public BizException(String message){
		super(message);
	}

	public BizException(String message, String result){
		super(message);
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
