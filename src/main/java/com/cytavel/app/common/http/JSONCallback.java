/*
 * Builds the result by parsing JSON with Gson into returnClass, or into returnType when no class
 * is set; when path is set it reads the saved file instead of the body text.
 */
package com.cytavel.app.common.http;

import com.google.gson.Gson;

public class JSONCallback<T> extends AbstractCallback<T> {
	/**
	 * One Gson instance shared by all callbacks.
	 */
	public static Gson gson = new Gson();
	
	@Override
	protected T bindData(String string){
		if(path != null && !path.equals("")){
			string = (String) IOUtilties.readFromFile(path);
		}
		// If neither returnClass nor returnType is set, the result is null.
		return (returnClass != null ? gson.fromJson(string , returnClass) : 
					returnType != null ? gson.fromJson(string, returnType) : null);
	}
}
