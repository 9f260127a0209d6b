package com.cytavel.app.common.http;

public class IOUtilties {
	
	public static Object readFromFile(String path) {
		// Always returns null.
		return null ;
	}
	
}
