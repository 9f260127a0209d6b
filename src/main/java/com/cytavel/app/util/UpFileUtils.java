/*
 * Uploads a bitmap as the JPEG "file" part of a hand-built multipart/form-data POST and returns
 * the response body as UTF-8 text. The bitmap is first compressed into memory, then the single
 * part is written between boundary lines, and the response is read only on HTTP 200. Exceptions
 * and other status codes give null, and the finally block disconnects any connection that was
 * opened.
 */
package com.cytavel.app.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件上传
 */
public class UpFileUtils {
	/**
	 * The boundary is built once when the class loads and is shared by every upload in that
	 * process.
	 */
	private static final String BOUNDARY = "----CytavelFormBoundary" + System.currentTimeMillis();
	private static final String LINE_END = "\r\n";

	/**
	 * 以 multipart/form-data 的 file 字段上传 JPEG 图片，须在子线程中调用
	 * @return 服务器返回的内容，失败时为 null
	 */
	public static String upImage(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// The whole JPEG at quality 90 is held in memory before the connection opens.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, image);

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each part starts with "--" and the boundary, then its headers, then a blank line
			// before the bytes.
			out.writeBytes("--" + BOUNDARY + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"image"
					+ System.currentTimeMillis() + ".jpg\"" + LINE_END);
			out.writeBytes("Content-Type: image/jpeg" + LINE_END + LINE_END);
			out.write(image.toByteArray());
			// The closing delimiter ends with an extra "--" after the boundary.
			out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			// Reading the status sends the request; for other codes the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
