/*
 * Exception that records the kind of failure as a type byte and, for HTTP status errors, the code.
 * The static factories pick the type from the failure. makeToast turns the type into a message and
 * shows it on the main thread. An HTTP error that wraps another AppException shows the inner one's
 * message.
 */
package com.cytavel.app.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 */
public class AppException extends Exception {

	/**
	 * The public constructor always uses TYPE_RUN, which has no case in the switch and so falls to
	 * the default, the message passed in.
	 */
	private final static byte TYPE_NETWORK = 0x01;
	private final static byte TYPE_IO = 0x02;
	private final static byte TYPE_HTTP_CODE = 0x03;
	private final static byte TYPE_HTTP_ERROR = 0x04;
	private final static byte TYPE_JSON = 0x05;
	private final static byte TYPE_RUN = 0x06;

	private byte type;
	/**
	 * Set only by http(int); it stays 0 for every other kind.
	 */
	private int code;

	public AppException(String message, Exception cause) {
		super(message, cause);
		this.type = TYPE_RUN;
	}

	private AppException(byte type, int code, Exception cause) {
		super(cause);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示错误信息
	 */
	public void makeToast() {
		makeToast(AppContext.getInstance());
	}

	/**
	 * 提示错误信息（在主线程中显示）
	 */
	public void makeToast(final Context context) {
		final String msg = getErrorMessage();
		// The message is worked out first, then the toast is posted to the main looper, so this
		// may be called from a background thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 错误的文字描述，包装的AppException取被包装的描述
	 */
	private String getErrorMessage() {
		// Example: http(json(e)) has type HTTP_ERROR with an AppException cause, so it shows the
		// parse-failure text rather than the generic retry text.
		if (type == TYPE_HTTP_ERROR && getCause() instanceof AppException) {
			return ((AppException) getCause()).getErrorMessage();
		}
		switch (type) {
		case TYPE_NETWORK:
			return "网络连接失败，请检查网络设置";
		case TYPE_IO:
			return "网络异常，读取数据失败";
		case TYPE_HTTP_CODE:
			return "网络异常，错误码：" + code;
		case TYPE_HTTP_ERROR:
			return "网络异常，请稍后重试";
		case TYPE_JSON:
			return "数据解析失败，请稍后重试！";
		default:
			return getMessage();
		}
	}

	/**
	 * Example: http(404) gives the message "网络异常，错误码：404".
	 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	public static AppException network(Exception e) {
		// Unknown hosts and refused connections count as no network; any other exception, such as
		// a read timeout, is reported as an IO failure.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		}
		return new AppException(TYPE_IO, 0, e);
	}
}
