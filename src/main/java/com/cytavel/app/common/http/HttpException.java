/*
 * Checked exception that the callbacks throw when a request has been cancelled.
 */
package com.cytavel.app.common.http;

public class HttpException extends Exception {

	public HttpException(EnumException enumExcetpion , String content) {
		super() ;
	}
	
	public static enum EnumException {
		CancelExcetpion ;
	}
	
	public EnumException enumException;
	
}
