/*
 * Reads a whole file into a string.
 */
package com.cytavel.app.common.http;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtilties {
	
	public static Object readFromFile(String path) {
		// The file's text as UTF-8, or null when it cannot be read.
		try {
			InputStream is = new FileInputStream(path);
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) != -1) {
					bos.write(buffer, 0, n);
				}
				// All bytes are collected before decoding, so a multi-byte UTF-8 character split
				// across two reads still decodes correctly.
				return bos.toString("UTF-8");
			} finally {
				// Runs even when reading fails, so the stream is closed either way.
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null ;
		}
	}
	
}
