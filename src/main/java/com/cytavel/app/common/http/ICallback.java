/*
 * Contract for an HTTP response handler: handle turns a response into a result, optionally with a
 * progress listener, and cancel makes later checks throw.
 */
package com.cytavel.app.common.http;

import org.apache.http.HttpResponse;

public interface ICallback<T> {
	
	public void onSuccess(Object result);
	
	public void onFilure(Exception exception);
	
	public T handle(HttpResponse response) throws HttpException;
	
	public void checkIfCanceled() throws HttpException;

	public void cancel();

	public T handle(HttpResponse response,
			IProgressListener iProgressListener) throws HttpException;
}
