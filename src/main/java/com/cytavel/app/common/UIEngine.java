/*
 * Posts parameters to a URL on a background thread while a ProcessButton shows progress, then
 * reports back through a Handler on the thread that called handle. handle disables the button and
 * any extra views and sets progress to 50, and a worker thread posts, parses the JSON reply and
 * sends one message. The Handler restores the views and calls the single shared OnHandleComplete.
 * The no-argument Handler binds to the calling thread's Looper, so handle must be called from a
 * thread that has one, such as the main thread.
 */
package com.cytavel.app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cytavel.app.R;
import com.cytavel.app.view.processbutton.ProcessButton;

import java.util.Map;

import org.json.JSONObject;

public class UIEngine {

	private static UIEngine uiEngine;
	private Context context;

	private UIEngine(Context context) {
		this.context = context;
	}

	/**
	 * Only the first context is stored; contexts passed later are ignored.
	 */
	public static UIEngine getInstence(Context context) {
		if (uiEngine == null) {
			uiEngine = new UIEngine(context);
		}
		return uiEngine;
	}

	public void setHandleListener(OnHandleComplete onHandleComplete) {
		this.onHandleComplete = onHandleComplete;
	}

	public void handle(final String url, Map<String, String> params,
                       final ProcessButton pb, final View... otherViews) {

		pb.setProgress(50);
		UIHelper.enableView(false, pb);
		UIHelper.enableView(false, otherViews);

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HttpHelper.WHAT_OK:
						if (onHandleComplete != null)
							onHandleComplete.handerSuccess(msg.obj);
						UIHelper.restorePb(pb, otherViews);
						break;
					case HttpHelper.WHAT_FAILURE:
						UIHelper.toastMessage(context, (String) msg.obj);
						UIHelper.restorePb(pb, otherViews);
						if (onHandleComplete != null)
							onHandleComplete.handerFail(msg.obj);
						break;
					// Errors only toast and restore the views; the listener is not called.
					case HttpHelper.WHAT_ERROR:
						UIHelper.toastMessage(context,
								context.getString(R.string.error_retry));
						UIHelper.restorePb(pb, otherViews);
						break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message m = new Message();
				try {
					String res = HttpEngine.post(url, params);
					JSONObject json = new JSONObject(res);
					// A reply whose "ret" is "0" passes the whole JSON object on; any other value
					// passes its "error" string. A missing key, bad JSON or a failed post throws
					// and becomes WHAT_ERROR with no object.
					if (json.getString("ret").equals("0")) {
						m.what = HttpHelper.WHAT_OK;
						m.obj = json;
					} else {
						m.what = HttpHelper.WHAT_FAILURE;
						m.obj = json.getString("error");
					}
				} catch (Exception e) {
					m.what = HttpHelper.WHAT_ERROR;
				}
				handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * Read when the message arrives, not when handle is called, so replacing it in between
	 * redirects the result.
	 */
	public OnHandleComplete onHandleComplete;

	public interface OnHandleComplete {
		void handerSuccess(Object entity);
		void handerFail(Object obj);
	}
}
