package com.evladex.common.exception;

/**
 * Checked exception carrying a message and no cause.
 */
public class BizException extends Exception {
	
	private static final long serialVersionUID = -9032147345457588594L;

	public BizException(String message){
		super(message);
	}
}
