/*
 * Keeps app settings and user data in Android SharedPreferences and in a private Properties file.
 * Static helpers read and write string, boolean and int values in the default "config" preference
 * file or in a named one such as "user", and return fixed defaults when a key is missing. The
 * nested App class wraps these helpers for specific settings, Key holds the preference key names,
 * and System reads audio, device and display details. Static helpers that take no Context use the
 * application context captured when the class loads. The instance methods get, set and remove go
 * through the singleton from getAppConfig and rewrite the whole Properties file on each change.
 */
package com.cytavel.app.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cytavel.app.R;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 */
public class Config {
	/**
	 * Taken once when the class is initialised; every helper here that takes no Context, including
	 * those in App and System, reads and writes through it.
	 */
	private static Context context = AppContext.getInstance();

	public final static String APP_CONFIG = "config";
	public final static String LOCATION_ACTION = "location_action";
	public final static String LOCATION = "location";
	public static final String USER = "user";
	public static final String DEVICE_ID = "device_id";
	public static final String ISUPLOADCID = "isUploadCid";
	public static final String DEFAULT_SAVE_IMAGE_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "DCIM"
			+ File.separator + "cytavel" + File.separator;
	public static final String CITY_FILENAME = "city.txt";

	public static final String SAVE_IMAGE_PATH = "save_image_path";
	public final static String CONF_LOAD_IMAGE = "perf_loadimage";
	public final static String CONF_APP_UNIQUEID = "APP_UNIQUEID";

	/**
	 * Used only by the Properties-file methods, and set once by getAppConfig.
	 */
	private Context mContext;

	private static Config config;

	/**
	 * Creates one shared instance on first use; the Context passed on that first call is kept, and
	 * contexts passed on later calls are ignored.
	 */
	public static Config getAppConfig(Context context) {
		if (config == null) {
			config = new Config();
			config.mContext = context;
		}
		return config;
	}

	/**
	 * 获取 ShareReferences
	 * @param ctx 上下文
	 * @return SharedPreferences
	 */
	public static SharedPreferences getDefaultSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * 获取 ShareReferencesEditor */
	public static Editor getDefaultSharedPreferencesEditor(Context ctx) {
		return ctx.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE).edit();
	}

	/**
	 * 获取 ShareReferences
	 * @param ctx 上下文
	 * @param name 文件名
	 * @return SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences(Context ctx, String name) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Deprecated
	public static void saveConfig(Context ctx, String key, String value) {
		// Writes into the default "config" file; apply queues the disk write, so readers see the
		// value at once but it may reach disk later.
		SharedPreferences settings = getDefaultSharedPreferences(ctx);
		Editor editor = settings.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static void saveConfig(String key, boolean value) {
		// Stored as a boolean, so it must be read back with getBooleanConfig; getString on the
		// same key throws ClassCastException.
		SharedPreferences settings = getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static void saveConfig(String key, String value) {
		// Uses the class-wide context, so callers need no Context of their own.
		saveConfig(context, key, value);
	}

	public static void saveConfig(Context ctx, String name, String key, String value) {
		// Targets the named preference file instead of "config", for example USER for the profile
		// fields that App reads.
		SharedPreferences settings = getSharedPreferences(ctx, name);
		Editor editor = settings.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static void saveBooleanConfig(Context ctx, String key, Boolean value) {
		SharedPreferences settings = getDefaultSharedPreferences(ctx);
		Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static void saveConfig(Context ctx, String name, String key, Boolean value) {
		SharedPreferences settings = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static String getConfig(Context ctx, String key) {
		SharedPreferences settings = getDefaultSharedPreferences(ctx);
		// A missing key comes back as an empty string rather than null, so callers can test it
		// with isEmpty.
		return settings.getString(key, "");
	}

	public static String getConfig(String key, String def) {
		SharedPreferences settings = getDefaultSharedPreferences(context);
		return settings.getString(key, def);
	}

	public static String getConfig(Context ctx, String name, String key) {
		return getConfig(ctx, name, key, "");
	}

	public static String getConfig(Context ctx, String name, String key, String def) {
		SharedPreferences settings = getSharedPreferences(ctx, name);
		return settings.getString(key, def);
	}

	public static Boolean getBooleanConfig(Context ctx, String name, String key) {
		SharedPreferences settings = getSharedPreferences(ctx, name);
		// A key that was never written reads as false.
		return settings.getBoolean(key, false);
	}

	public static Boolean getBooleanConfig(Context ctx, String key) {
		SharedPreferences settings = getDefaultSharedPreferences(ctx);
		return settings.getBoolean(key, false);
	}

	public static int getIntConfig(Context ctx, String key) {
		return getIntConfig(ctx, null, key);
	}

	public static int getIntConfig(Context ctx, String name, String key) {
		SharedPreferences settings;
		// A null or empty name selects the default "config" file, which is how the two-argument
		// overload reaches it; a missing key reads as 0.
		if (StringUtils.isEmpty(name)) {
			settings = getDefaultSharedPreferences(ctx);
		} else {
			settings = getSharedPreferences(ctx, name);
		}
		return settings.getInt(key, 0);
	}

	public static boolean saveIntConfig(Context ctx, String key, int value) {
		return saveIntConfig(ctx, null, key, value);
	}

	public static boolean saveIntConfig(Context ctx, String name, String key, int value) {
		SharedPreferences settings;
		if (StringUtils.isEmpty(name)) {
			settings = getDefaultSharedPreferences(ctx);
		} else {
			settings = getSharedPreferences(ctx, name);
		}

		Editor editor = settings.edit();
		editor.putInt(key, value);
		// Unlike the other writers, this one calls commit, which writes synchronously and returns
		// whether the write succeeded.
		return editor.commit();
	}

	public String get(String key) {
		Properties props = get();
		// Reloads the whole file on every call and returns null when the key is absent.
		return (props != null) ? props.getProperty(key) : null;
	}

	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// 读取 app_config 目录下的 config
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
			// Any failure, including a file that does not exist yet, leaves props empty instead of
			// throwing, so a first run sees no keys.
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				// fis is still null when opening failed; the exception this raises is caught by
				// the inner catch.
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			// FileOutputStream truncates the file, so the full property set must be passed in;
			// this is why set and remove start from get().
			fos = new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}

	}

	public void set(Properties ps) {
		Properties props = get();
		// Merges over the stored entries, so keys in ps replace stored keys of the same name.
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	public void remove(String... key) {
		Properties props = get();
		// Keys that are not present are ignored, and the file is rewritten even when nothing
		// changed.
		for (String k : key)
			props.remove(k);
		setProps(props);
	}

	public static void clear(Context ctx, String name) {
		SharedPreferences settings = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// Removes every key in the named file, not just a single setting.
		editor.clear();
		editor.apply();
	}

	public static class App {
		@Deprecated
		public static String getCity(Context ctx) {
			// The city lives in the USER file under "city" and is empty when it was never saved.
			return getConfig(ctx, USER, "city");
		}

		public static String getCity() {
			return getCity(context);
		}

		public static void saveCity(String city) {
			// A null or empty city is ignored, so this method cannot clear a saved city.
			if (!StringUtils.isEmpty(city)) {
				saveConfig(context, USER, "city", city);
			}
		}

		public static boolean isVibrate(Context ctx) {
			SharedPreferences pref = getDefaultSharedPreferences(ctx);
			// Defaults to true, so vibration stays on until the user turns it off.
			return pref.getBoolean(Key.IS_VIBRATION, true);
		}

		@Deprecated
		private static String getUid(Context ctx) {
			String uid = getConfig(ctx, USER, "uid");
			if (StringUtils.isEmpty(uid)) {
				// When no uid is stored, the device identifier is returned instead; it is not
				// written under "uid".
				uid = System.getDeviceId();
			}
			return uid;
		}

		public static boolean isLogin() {
			// Login state is read from the USER file, not the default one, so it must be saved
			// under the USER name as well.
			return getBooleanConfig(context, USER, Key.IS_LOGIN);
		}

		public static String getUid() {
			return getUid(context);
		}

		public static String getEmail() {
			return getConfig(context, USER, "email");
		}

		public static String getUserName() {
			return getConfig(context, USER, "name");
		}

		public static String getYunAmount() {
			// Defaults to "0", so the text from getRemindTaCoin always contains a number.
			return getConfig(context, USER, "yun_amount", "0");
		}

		public static String getRemindTaCoin() {
			// Builds a Chinese prompt with the current balance and a fixed charge of 1 per
			// reminder.
			return "你有" + getYunAmount() + "云币,每次提醒Ta一次扣除"
					+ 1
					+ "云币";
		}

		public static Boolean isShowMessage() {
			SharedPreferences settings = getDefaultSharedPreferences(context);
			return settings.getBoolean(Key.SHOW_MESSAGE, true);
		}

		/**
		 * get Constellation
		 * @return saved constellation, or the one derived from the birthday
		 */
		public static String getConstellation(Context ctx) {
			String cons = getConfig(ctx, Key.CONSTELLATION);
			String birth = getConfig(ctx, USER, "birthday");
			// The saved constellation is in the default file while the birthday comes from USER; a
			// derived constellation is returned but not saved.
			if (StringUtils.isEmpty(cons) && !StringUtils.isEmpty(birth)) {
				cons = TimeUtils.getConstellation(birth);
			}
			return cons;
		}

		public static void saveConstellation(String cons) {
			saveConfig(Key.CONSTELLATION, cons);
		}

		public static String getNotificationBarStatus() {
			// Defaults to "0" when no status has been saved.
			return getConfig(Key.NOTIFY_BAR_STATUS, "0");
		}

		public static void saveNotificationBarStatus(String status) {
			saveConfig(Key.NOTIFY_BAR_STATUS, status);
		}

		public static float getVolume() {
			String conf = getConfig(context, Key.VOLUME_STATUS);
			if (conf.isEmpty())
				conf = "1";
			// The stored status is an index into the volume_status_value array, not a volume
			// itself, and an empty setting uses index 1. The chosen entry is parsed as a float, so
			// a non-numeric status or an index past the end of the array throws.
			return Float.parseFloat(context.getResources().getStringArray(R.array.volume_status_value)[Integer.valueOf(conf)]);
		}

		public static void saveVolumeStatus(String status) {
			saveConfig(Key.VOLUME_STATUS, status);
		}

		/**
		 * 音量比例乘以系统最大音量
		 * 
		 * @return 0 - 系统最大音量
		 */
		public static int getVolumeIndex() {
			// The cast truncates toward zero: with a ratio of 0.5 and a system maximum of 15, this
			// returns 7.
			return (int) ((getVolume()) * System.getMaxVolume());
		}

		public static String getGlobalRing() {
			String conf = getConfig(context, Key.GLOBAL_RING);
			if (StringUtils.isEmpty(conf)) {
				conf = "0:0";
			}
			return conf;
		}

		public static void saveGlobalRing(String formatRing) {
			saveConfig(Key.GLOBAL_RING, formatRing);
		}

		public static Boolean isFirstStart() {
			// Reports a first start until guideFinish has stored finish_guide as true in the
			// default file.
			if (getBooleanConfig(context, "finish_guide")) {
				return false;
			} else {
				return true;
			}
		}

		public static void guideFinish() {
			saveBooleanConfig(context, "finish_guide", true);
		}
	}

	/**
	 * isLogin reads IS_LOGIN from the USER file, while the other keys used in App go to the
	 * default file.
	 */
	public static class Key {
		/**
		 * 是否开启振动
		 */
		public static final String IS_VIBRATION = "is_vibration";
		/**
		 * 音量控制信息
		 */
		public static final String VOLUME_STATUS = "volume_status";
		/**
		 * 通知栏状态
		 */
		public static final String NOTIFY_BAR_STATUS = "notification_bar";
		/**
		 * 是否显示message
		 */
		public static final String SHOW_MESSAGE = "show_message";
		/**
		 * 全局铃声
		 */
		public static final String GLOBAL_RING = "global_ring";
		public static final String DOUBLE_INSURANCE = "is_double_insurance";
		public static final String IS_LOGIN = "isLogin";

		// 星座
		public static final String CONSTELLATION = "constellation";
	}

	/**
	 * 系统信息：音量、设备标识、屏幕参数
	 */
	public static class System {
		/**
		 * Inside Config, System names this nested class, so java.lang.System has to be written in
		 * full. This reads the maximum of the system stream, which getVolumeIndex scales.
		 */
		public static int getMaxVolume() {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		}

		public static int getCurrentVolume() {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Reads the current level of the same system stream whose maximum getMaxVolume
			// reports.
			return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}

		public static String getDeviceId() {
			SharedPreferences prefs = getDefaultSharedPreferences(context);
			String deviceId = prefs.getString(DEVICE_ID, "");
			// Only looks up an identifier when none is cached. What it finds is written back under
			// "device_id", so later calls return the cached value.
			if (!StringUtils.notEmpty(deviceId)) {
				try {
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					deviceId = telephonyManager.getDeviceId();
				} catch (Exception e) {
					// Any exception from the lookup, such as a SecurityException when the phone
					// permission is missing, is handled like a missing identifier.
					deviceId = null;
				}
				if (deviceId == null) {
					// Falls back to ANDROID_ID when the telephony lookup throws or finds none.
					deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				prefs.edit().putString(DEVICE_ID, deviceId).apply();
			}
			return deviceId;
		}

		public static DisplayMetrics getDeviceMetrics(Activity context) {
			DisplayMetrics metrics = new DisplayMetrics();
			// The parameter shadows the static context. An Activity is needed because the metrics
			// come from the default display of its window manager and are filled into a fresh
			// object.
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			return metrics;
		}

	}
}
