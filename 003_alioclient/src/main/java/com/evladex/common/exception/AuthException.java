/*
 * Checked exception with a message and an optional SQLException; getE() returns null after the
 * one-argument constructor.
 */
package com.evladex.common.exception;

import java.sql.SQLException;

public class AuthException extends Exception {
	private static final long serialVersionUID = -2279512429525012051L;
	
	private SQLException e = null;
	
	public AuthException(String message){
		super(message);
	}
	
	public AuthException(String message, SQLException e){
		super(message);
		this.e = e;
	}
	
	public SQLException getE(){
		return this.e;
	}
}
