/*
 * Checked exception carrying only a message, with no cause or code.
 */
package com.evladex.common.exception;

public class SendMessageException extends Exception {
	private static final long serialVersionUID = -8656399919860495187L;
	
	public SendMessageException(String message){
		super(message);
	}
}
