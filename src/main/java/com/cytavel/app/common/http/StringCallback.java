/*
 * Builds the result as plain text: the saved file's content when path is set, otherwise the body
 * string.
 */
package com.cytavel.app.common.http;

public class StringCallback extends AbstractCallback {
	
	@Override
	protected Object bindData(String string){
		return this.path != null && !this.path.equals("") ?IOUtilties.readFromFile(path) :string;
	}
}
