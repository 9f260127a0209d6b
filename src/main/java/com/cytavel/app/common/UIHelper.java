package com.cytavel.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavel.app.R;
import com.cytavel.app.activity.LoginActivity;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.RegisterDetailActivity;
import com.cytavel.app.activity.RemindActivity;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.app.AppException;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.FortuneBean;
import com.cytavel.app.bean.RemindShowBean;
import com.cytavel.app.util.JSONUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.processbutton.ProcessButton;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 界面帮助类：启动界面、提示、账号请求
 */
public class UIHelper {

	private UIHelper() {
	}

	/**
	 * Listener of the request started by the last handle call.
	 */
	private static OnHandleListener handleListener;

	public interface OnHandleListener {
		void handerSuccess(Object obj);
	}

	/**
	 * Sets the success listener of the request just started with handle; handle clears it, so call
	 * this right after handle.
	 */
	public static void setHandleListener(OnHandleListener l) {
		handleListener = l;
	}

	public static void toastMessage(String msg) {
		toastMessage(AppContext.getInstance(), msg);
	}

	public static void toastMessage(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void toastShort(String msg) {
		showToast(AppContext.getInstance(), msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Toasts are shown on the main thread, also when asked from a background thread.
	 */
	private static void showToast(final Context context, final String msg, final int duration) {
		// Toast.makeText needs a Looper on the calling thread, so off the main thread the toast is
		// posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}

	/**
	 * Starts a screen; a context that is not an Activity (service, application) starts it in a
	 * new task.
	 */
	public static void startActivity(Context context, Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		// Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
		// AndroidRuntimeException.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity context, Class<?> clazz, int requestCode) {
		context.startActivityForResult(new Intent(context, clazz), requestCode);
	}

	public static void showLoginActivity(Context context) {
		startActivity(context, LoginActivity.class);
	}

	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Same rule as startActivity: a non-Activity context needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 显示提醒界面
	 *
	 * @param isNotify passed to RemindActivity as the extra "isNotify"
	 */
	public static void startRemindActivity(Context context, RemindShowBean bean, boolean isNotify) {
		Intent intent = new Intent(context, RemindActivity.class);
		intent.putExtra("bean", bean);
		intent.putExtra("isNotify", isNotify);
		// Always a new task, so any context, including a service, can open the reminder.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void enableView(boolean enable, View... views) {
		for (View view : views) {
			view.setEnabled(enable);
		}
	}

	/**
	 * Puts the progress button back to its normal state and enables it and the views again.
	 */
	public static void restorePb(ProcessButton pb, View... views) {
		// 0 is the normal state. post sets 50 while a request runs.
		pb.setProgress(0);
		enableView(true, pb);
		enableView(true, views);
	}

	/**
	 * Posts the params to url through UIEngine. On success the listener set with setHandleListener
	 * is called, next (if any) is started and the screen is closed; on failure the server's error or
	 * the retry text is shown.
	 */
	public static void handle(final Activity context, String url, Map<String, String> params,
			final Intent next, ProcessButton pb, View... views) {
		// Cleared before the request starts, so a listener from an earlier handle call never fires
		// for this one. Callers set theirs right after.
		handleListener = null;
		UIEngine engine = UIEngine.getInstence(context.getApplicationContext());
		engine.setHandleListener(new UIEngine.OnHandleComplete() {
			@Override
			public void handerSuccess(Object entity) {
				if (handleListener != null) {
					handleListener.handerSuccess(entity);
				}
				if (next != null) {
					// Goes back to the screen if it is already open (e.g. 我的资料 after changing the mobile).
					next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(next);
				}
				// The current screen is closed even when next is null.
				context.finish();
			}

			// Nothing is done here on failure, so the screen stays open.
			@Override
			public void handerFail(Object obj) {
			}
		});
		engine.handle(url, params, pb, views);
	}

	/**
	 * 登录：成功后保存用户信息并回到首页
	 */
	public static void handleLogin(final Activity context, final String account, final String pwd,
			ProcessButton pb, View... views) {
		post(context, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return HttpEngine.login(context, account, pwd);
			}
		}, pb, views, new OnHandleListener() {
			@Override
			public void handerSuccess(Object obj) {
				// Saved before the home screen opens, since it reads the user when it resumes.
				saveUser(context, account, (JSONObject) obj);
				showMainActivity(context);
			}
		});
	}

	/**
	 * 获取注册验证码：成功后进入填写资料界面
	 */
	public static void handleIdentCode(final Activity context, final String mobile, final String type,
			final String oldAccount, final String uid, final String pwd, final String name,
			ProcessButton pb, View... views) {
		post(context, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return HttpEngine.getIdentCode(mobile, type, oldAccount, uid);
			}
		}, pb, views, new OnHandleListener() {
			@Override
			public void handerSuccess(Object obj) {
				Intent intent = new Intent(context, RegisterDetailActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("password", pwd);
				intent.putExtra("name", name);
				context.startActivity(intent);
				// Finishing here keeps this screen off the back stack.
				context.finish();
			}
		});
	}

	/**
	 * 注册：成功后保存用户信息并回到首页
	 *
	 * @param birthdayType 1 公历, 2 农历
	 * @param birthday yyyy-MM-dd
	 * @param uid sent as the device id (imei)
	 */
	public static void handleRegister(final Activity context, final String account, final String identCode,
			final String password, final String name, final String city, final String birthdayType,
			final String birthday, final String uid, final String clientId, ProcessButton pb,
			View... views) {
		post(context, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return HttpEngine.register(account, identCode, password, name, city, birthdayType,
						birthday, uid, clientId);
			}
		}, pb, views, new OnHandleListener() {
			@Override
			public void handerSuccess(Object obj) {
				// Written before saveUser, so values saveUser writes later under the same keys
				// come last.
				Config.saveConfig(context, Config.USER, "name", name);
				Config.saveConfig(context, Config.USER, "birthday", birthday);
				saveUser(context, account, (JSONObject) obj);
				showMainActivity(context);
			}
		});
	}

	/**
	 * Stores the logged-in user in the "user" preferences read by Config.App: the account as mobile
	 * or email, then every field of the answer's "data" (uid, name, mobile, email, city,
	 * yun_amount, ...), then isLogin.
	 */
	private static void saveUser(Context context, String account, JSONObject json) {
		// An account containing "@" is treated as an email, anything else as a mobile. Only the
		// blurred form is stored.
		if (account.contains("@")) {
			Config.saveConfig(context, Config.USER, "email", StringUtils.blurEmail(account));
		} else {
			Config.saveConfig(context, Config.USER, "mobile", StringUtils.blurMobile(account));
		}
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			JSONUtils.toConfig(data, context, Config.USER);
		}
		// isLogin is written last, after the account fields. It is set even when the answer has no
		// data.
		Config.saveConfig(context, Config.USER, Config.Key.IS_LOGIN, true);
	}

	/**
	 * Goes back to the home screen, closing the account screens above it; the home screen shows
	 * the logged-in user when it resumes.
	 */
	private static void showMainActivity(Activity context) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP delivers the intent to the existing MainActivity through
		// onNewIntent instead of creating a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		context.finish();
	}

	/**
	 * Same flow as UIEngine.handle for the HttpEngine account requests: the button shows progress
	 * and the views are disabled while the request runs; a ret of "0" calls onSuccess with the
	 * answer, another ret shows the server's error, a failed request the retry text.
	 */
	private static void post(final Activity context, final Callable<String> request,
			final ProcessButton pb, final View[] views, final OnHandleListener onSuccess) {
		// restorePb sets the button back to 0 on every outcome.
		pb.setProgress(50);
		enableView(false, pb);
		enableView(false, views);

		// Bound to the calling thread's Looper, so this must be called on the UI thread. Results
		// and toasts come back to it.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HttpHelper.WHAT_OK:
						// onSuccess runs before restorePb. It may finish the activity, and the
						// views are still enabled again afterwards.
						onSuccess.handerSuccess(msg.obj);
						restorePb(pb, views);
						break;
					case HttpHelper.WHAT_FAILURE:
						toastMessage(context, (String) msg.obj);
						restorePb(pb, views);
						break;
					case HttpHelper.WHAT_ERROR:
						toastMessage(context, context.getString(R.string.error_retry));
						restorePb(pb, views);
						break;
				}
			}
		};
		// The request runs on a plain thread so the main thread is not blocked.
		new Thread() {
			public void run() {
				Message m = new Message();
				try {
					// A non-JSON answer, a missing "ret" or "error" key, or any exception from the
					// request ends up as WHAT_ERROR.
					JSONObject json = new JSONObject(request.call());
					if (HttpEngine.SUCCESS.equals(json.getString("ret"))) {
						m.what = HttpHelper.WHAT_OK;
						m.obj = json;
					} else {
						m.what = HttpHelper.WHAT_FAILURE;
						m.obj = json.getString("error");
					}
				} catch (Exception e) {
					m.what = HttpHelper.WHAT_ERROR;
				}
				// Exactly one message is sent per request, and each of the three cases restores
				// the button.
				handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * 更新今日运势：loads the fortune of the constellation (key "1".."12") for the date and shows
	 * its summary and level.
	 */
	public static void updateConsText(final TextView tv, final RatingBar rb, final String constellation,
			final String date, final Context context) {
		new AsyncTask<Void, Void, FortuneBean>() {
			@Override
			protected FortuneBean doInBackground(Void... params) {
				try {
					// A caught AppException returns null, which shows the retry text.
					return HttpEngine.getFortune(constellation, date, context);
				} catch (AppException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(FortuneBean bean) {
				if (bean == null) {
					toastMessage(context, context.getString(R.string.error_retry));
					return;
				}
				tv.setText(bean.getSummary());
				// level must be numeric text, e.g. "3.5" gives three and a half stars. An empty
				// level leaves the rating as it was.
				if (!StringUtils.isEmpty(bean.getLevel())) {
					rb.setRating(Float.parseFloat(bean.getLevel()));
				}
			}
		}.execute();
	}
}
