/*
 * Base response handler for HTTP calls. On status 200 it either streams the body to the file at
 * path, undoing gzip or deflate encoding, or reads the body into a string. It then passes the
 * saved path or the text to bindData, which subclasses override to build the result. Any other
 * status, or a caught I/O error, gives null. cancel sets a flag that is checked before binding,
 * and in the progress variant also before every chunk; when set, the check throws HttpException.
 * The setters return the callback, so path and return class or type can be set in a chain before
 * handle runs.
 */
package com.cytavel.app.common.http;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class AbstractCallback<T> implements ICallback {

	/**
	 * Number of bytes copied to the file per read, and so the largest step between progress
	 * updates.
	 */
	private static final int IO_BUFFER_SIZE = 4096;

	/**
	 * Set by cancel and never reset, so once cancelled a callback stays cancelled.
	 */
	protected boolean isCancelled ;
	
	/**
	 * When non-empty, the body is saved to this file and the path is bound instead of the text.
	 */
	public String path;
	
	/**
	 * JSONCallback parses into this class when it is set, and uses returnType otherwise.
	 */
	public Class<T> returnClass ;
	
	public Type returnType ;
	
	private IProgressListener progressListener ;
	
	@Override
	public void onSuccess(Object result) {
		
	}
	
	@Override
	public void onFilure(Exception exception) {
		
	}
	
	@Override
	public T handle(HttpResponse response) throws HttpException {
		// Stays null for any status other than 200, after a caught I/O error, or when bindData
		// returns null.
		T result = null;
		InputStream is = null;
    	
    	try {
            HttpEntity entity = response.getEntity();
            switch (response
                    .getStatusLine().getStatusCode()) {
            case 200:
                if (path != null && !"".equals(path)) {
                	FileOutputStream fos = new FileOutputStream(path);
                	if (entity.getContentEncoding() != null) {
                        String encoding = entity.getContentEncoding()
       							 .getValue();
                        if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
							is = new GZIPInputStream(entity
							 .getContent());
                        }
                        if (encoding != null && "deflate".equalsIgnoreCase(encoding)) {
							is = new InflaterInputStream(entity
							 .getContent());
                        }
                        // other encodings are read as is
                        if (is == null) {
							is = entity.getContent();
                        }
					} else {
						is = entity.getContent();
					}
                	byte[] buffer = new byte[IO_BUFFER_SIZE];
                	int n = 0;
	                // read returns -1 at the end of the stream. It may fill only part of the
	                // buffer, so only n bytes are written.
	                while ((n = is.read(buffer)) != -1) {
							fos.write(buffer, 0, n);
					}
					fos.flush();
					fos.close();
					is.close();
					// The path is bound, not the content; subclasses read the file back when they
					// need the content.
					result = bindIfNotCanceled(path);
                }else{
                	// EntityUtils.toString decodes with the entity's charset and uses ISO-8859-1
                	// when the entity names none.
                	result = bindIfNotCanceled(EntityUtils.toString(entity));
                }
                break;
            }
        } catch (FileNotFoundException e) {
            // I/O errors are printed and give null, while the HttpException thrown on cancellation
            // reaches the caller.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
	}
	
    /**
     * Checks for cancellation, then binds the body (or saved path) with the subclass's bindData.
     */
    private T bindIfNotCanceled(String string) throws HttpException{
    	// Checked just before binding, so a body read completely after cancel was called still
    	// throws.
    	checkIfCanceled();
    	return (T) bindData(string) ;
    }

	@Override
	public void checkIfCanceled() throws HttpException {
		if(isCancelled){
			throw new HttpException(HttpException.EnumException.CancelExcetpion, "请求已被取消");
		}
	}
	
	@Override
	public void cancel() {
		isCancelled = true;
	}

	@Override
	public T handle(HttpResponse response, IProgressListener progressListener)
			throws HttpException {
		// Checked before any reading, so a callback that is already cancelled reads nothing.
		checkIfCanceled();
		InputStream is = null;
    	
    	try {
            HttpEntity entity = response.getEntity();
            switch (response
                    .getStatusLine().getStatusCode()) {
            case 200:
                if (path != null && !"".equals(path)) {
                	FileOutputStream fos = new FileOutputStream(path);
                	if (entity.getContentEncoding() != null) {
                        String encoding = entity.getContentEncoding()
       							 .getValue();
                        if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
							is = new GZIPInputStream(entity
							 .getContent());
                        }
                        if (encoding != null && "deflate".equalsIgnoreCase(encoding)) {
							is = new InflaterInputStream(entity
							 .getContent());
                        }
                        // other encodings are read as is
                        if (is == null) {
							is = entity.getContent();
                        }
					} else {
						is = entity.getContent();
					}
                	byte[] buffer = new byte[IO_BUFFER_SIZE];
                	int n = 0;
                	long curPos = 0 ;
	                // getContentLength returns -1 when the length is unknown, and -1 / 1024 makes
	                // the total sent to the listener 0.
	                long length = entity.getContentLength() ;
	                while ((n = is.read(buffer)) != -1) {
						// Checked on every chunk, so a download stops at most one buffer after
						// cancel is called.
						checkIfCanceled();
						if(progressListener != null){
							curPos += n ;
							// Both values are whole kilobytes, rounded down: after 10000 of 20480
							// bytes the listener gets 9 and 20.
							progressListener.onProgressUpdate((int)(curPos / 1024), (int)(length / 1024));
						}
						fos.write(buffer, 0, n);
					}
					fos.flush();
					fos.close();
					is.close();
					return bindIfNotCanceled(path);
                }else{
                	// Unlike the file branch, this branch reports no progress.
                	return bindIfNotCanceled(EntityUtils.toString(entity));
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached for any status other than 200, or after a caught I/O error.
        return null;
	}
	
	/**
	 * Returns the raw type, unlike the other setters.
	 */
	public AbstractCallback setPath(String path){
		this.path = path ;
		return this ;
	}
	
	public AbstractCallback<T> setReturnClass(Class<T> clazz){
		this.returnClass = clazz ;
		return this ;
	}
	
	public AbstractCallback<T> setReturnType(Type type){
		this.returnType = type;
		return this;
	}
	
	/**
	 * The default gives null; subclasses override it to turn the text or the saved file into the
	 * result.
	 */
	protected Object bindData(String string){
		return null;
	}
}
