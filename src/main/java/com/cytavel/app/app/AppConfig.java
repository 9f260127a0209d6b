/*
 * Wraps the app's local settings storage behind static helpers and a single instance. Most helpers
 * read and write the private SharedPreferences file named by APP_CONFIG, or a named file such as
 * USER for profile fields, with defaults chosen per getter. The context-free overloads all go
 * through the static context captured at class load, while the instance methods need the Context
 * stored by getAppConfig and keep a separate Properties file on disk. getDeviceUUID derives a
 * device identifier once and caches it in preferences, and getUid falls back to it. The nested
 * classes group audio-volume and app-level reads, and App.getVolumeIndex combines both.
 */
package com.cytavel.app.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cytavel.app.R;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.UUID;

public class AppConfig {

    public final static String APP_CONFIG = "config";
    public final static String CITY_FILENAME = "city.txt";
    /**
     * Built once when the class loads; it ends with a separator, so a file name can be appended
     * directly.
     */
    public final static String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory() + File.separator + "DCIM"
            + File.separator + "cytavel" + File.separator;
    public static final String USER = "user";
    /**
     * 保存图片路径
     */
    public static final String SAVE_IMAGE_PATH = "save_image_path";
    /**
     * 设备唯一编号
     */
    public static final String DEVICE_ID = "device_id";
    /**
     * 用户授权Token
     */
    public static final String CONF_ACCESSTOKEN = "accessToken";
    /**
     * Token过期时间
     */
    public static final String CONF_EXPIRESIN = "expiresIn";
    public static final String CONF_ACCESSSECRET = "accessSecret";
    /**
     * 登录Cookie
     */
    public static final String CONF_COOKIE = "cookie";
    /**
     * Key names below are only strings; nothing in this class reads or writes most of them.
     */
    public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";
    public static final String CONF_LOAD_IMAGE = "perf_loadimage";
    public static final String CONF_SCROLL = "perf_scroll";
    public static final String CONF_HTTPS_LOGIN = "perf_httpslogin";
    public static final String CONF_VOICE = "perf_voice";
    public static final String CONF_CHECKUP = "perf_checkup";
    public static final String ISUPLOADCID = "isUploadCid";

    private Context mContext;
    private static AppConfig appConfig;
    /**
     * Taken from AppContext when the class is initialized; every overload without a Context
     * parameter, including those in the nested classes, uses this one.
     */
    private static Context context = AppContext.getInstance();
    /**
     * 位置信息广播的action
     */
    public static final String LOCATION_ACTION = "location_action";
    /**
     * 位置信息
     */
    public static final String LOCATION = "location";


    /**
     * Lazy singleton: the first caller's Context becomes mContext for the instance methods, and
     * later calls return the same instance and ignore their argument.
     */
    public static AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getDefaultSharedPreferencesEditor(Context ctx) {
        // Each call returns a fresh editor; changes take effect only after the caller applies or
        // commits it.
        return ctx.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE).edit();
    }

    public static SharedPreferences getSharedPreferences(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Resolves a stable identifier in order: the UUID already saved under DEVICE_ID, then a
     * name-based UUID of ANDROID_ID, then one of the telephony device ID, then a random one; the
     * result is then saved so later calls take the first branch.
     */
    public static UUID getDeviceUUID(Context ctx) {
        final SharedPreferences prefs = getDefaultSharedPreferences(ctx);
        final String id = prefs.getString(DEVICE_ID, "");
        UUID uuid = null;
        if (id != null && !id.equals("")) {
            uuid = UUID.fromString(id);
        } else {
            final String androidId = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                // ANDROID_ID equal to this literal is skipped and the telephony device ID is used
                // instead.
                if (!"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    final String deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    if (deviceId != null) {
                        // nameUUIDFromBytes is deterministic, so the same device ID yields the
                        // same UUID even if the saved value is cleared.
                        uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                    } else {
                        uuid = UUID.randomUUID();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Returns without saving, so the next call repeats the derivation.
                return uuid;
            }
            // apply writes asynchronously; the value is already in memory for the next read.
            prefs.edit().putString(DEVICE_ID, uuid.toString()).apply();
        }
        return uuid;
    }

    @Deprecated
    private static String getUid(Context context) {
        // Reads "uid" from the USER file; when StringUtils.isEmpty accepts it, the device UUID
        // string is returned instead, which is not written back as the uid.
        String uid = getConfig(context, USER, "uid");
        if (StringUtils.isEmpty(uid))
            uid = getDeviceUUID(context).toString();
        return uid;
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
        // Reads from the USER file, defaulting to "0" so the message below always has a number.
        return getConfig(context, USER, "yun_amount", "0");
    }

    public static String getRemindTaCoin() {
        // User-facing text that embeds the current amount from getYunAmount.
        return "你有" + getYunAmount() + "云币,每次提醒Ta一次扣除1云币";
    }

    @Deprecated
    public static void saveConfig(Context context, String key, String value) {
        SharedPreferences config = getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = config.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void saveConfig(String key, boolean value) {
        SharedPreferences config = getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = config.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void saveConfig(String key, String value) {
        saveConfig(context, key, value);
    }

    public static void saveConfig(Context context, String sp_name, String key, String value) {
        SharedPreferences config = getSharedPreferences(context, sp_name);
        SharedPreferences.Editor edit = config.edit();
        edit.putString(key, value);
        // Unlike the other string saver, this one uses commit, which writes synchronously on the
        // calling thread.
        edit.commit();
    }

    public static void saveBooleanConfig(Context context, String key, Boolean value) {
        SharedPreferences config = getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = config.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void saveConfig(Context context, String sp_name, String key, Boolean value) {
        SharedPreferences config = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static String getConfig(Context context, String key) {
        SharedPreferences config = getDefaultSharedPreferences(context);
        // Missing keys read as "", never null.
        return config.getString(key, "");
    }

    public static String getConfig(String key, String defValue) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.getString(key, defValue);
    }

    public static String getConfig(Context context, String sp_name, String key) {
        return getConfig(context, sp_name, key, "");
    }

    public static String getConfig(Context context, String sp_name, String key, String defVal) {
        SharedPreferences config = getSharedPreferences(context, sp_name);
        return config.getString(key, defVal);
    }

    public static Boolean getBooleanConfig(Context context, String sp_name, String key) {
        SharedPreferences config = getSharedPreferences(context, sp_name);
        return config.getBoolean(key, false);
    }

    public static Boolean getBooleanConfig(Context context, String key) {
        SharedPreferences config = getDefaultSharedPreferences(context);
        return config.getBoolean(key, false);
    }

    /**
     * 是否显示消息
     *
     * @return 默认为显示
     */
    public static Boolean isShowMessage() {
        // Defaults to true when the key has never been saved.
        return getDefaultSharedPreferences(context).getBoolean(Key.SHOW_MESSAGE, true);
    }

    public static int getIntConfig(Context context, String key) {
        // Passing null sp_name routes to the default file in the overload below.
        return getIntConfig(context, null, key);
    }

    public static int getIntConfig(Context context, String sp_name, String key) {
        SharedPreferences config;
        // Null or empty sp_name selects the default APP_CONFIG file; missing keys read as 0.
        if (StringUtils.isEmpty(sp_name)) {
            config = getDefaultSharedPreferences(context);
        } else {
            config = getSharedPreferences(context, sp_name);
        }
        return config.getInt(key, 0);
    }

    public static boolean saveIntConfig(Context context, String key, int value) {
        return saveIntConfig(context, null, key, value);
    }

    /**
     * 保存整型(int)的配置信息
     *
     * @param context  上下文
     * @param sp_name  配置的文件夹名，配置名称，null代表默认保存在config
     * @param key      键值
     * @param value    值
     * @return 是否保存成功
     */
    public static boolean saveIntConfig(Context context, String sp_name, String key, int value) {
        SharedPreferences config;
        if (StringUtils.isEmpty(sp_name)) {
            config = getDefaultSharedPreferences(context);
        } else {
            config = getSharedPreferences(context, sp_name);
        }

        SharedPreferences.Editor edit = config.edit();
        edit.putInt(key, value);
        // commit blocks until written and returns whether the write succeeded, which becomes this
        // method's result.
        return edit.commit();
    }

    public String get(String key) {
        Properties props = get();
        // get never returns null, so the null check only guards; a missing key returns null.
        return (props != null) ? props.getProperty(key) : null;
    }

    /**
     * Loads the Properties file APP_CONFIG inside the private directory from getDir; this store is
     * separate from the SharedPreferences file of the same name.
     */
    public Properties get() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
            props.load(fis);
        } catch (Exception e) {
        } finally {
            try {
                // When opening failed, fis is still null; the resulting exception is caught here,
                // so the method still returns props.
                fis.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    /**
     * Overwrites the whole file with p; callers pass the merged set so existing entries survive.
     */
    private void setProps(Properties p) {
        FileOutputStream fos = null;
        try {
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            File conf = new File(dirConf, APP_CONFIG);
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

    /**
     * Read-modify-write: loads all current entries, merges ps over them, and rewrites the file.
     */
    public void set(Properties ps) {
        Properties props = get();
        props.putAll(ps);
        setProps(props);
    }

    public void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

    /**
     * With no arguments the file is rewritten unchanged.
     */
    public void remove(String... key) {
        Properties props = get();
        for (String k : key)
            props.remove(k);
        setProps(props);
    }

    public static class Key {
        public final static String SHOW_MESSAGE = "show_message";
        public final static String IS_LOGIN = "isLogin";
        /**
         * 是否开启震动，默认为开启
         */
        public final static String IS_VIBRATION = "is_vibration";
        /**
         * 星座
         */
        public final static String CONSTELLATION = "constellation";
        /**
         * 是否开启双保险
         */
        public static final String DOUBLE_INSURANCE = "is_double_insurance";
        /**
         * 消息通知信息
         */
        public static final String NOTIFY_BAR_STATUS = "notification_bar";
        /**
         * 铃音音量
         */
        public static final String VOLUME_STATUS = "volume_status";
    }

    /**
     * 与系统有关的配置
     */
    public static class System {
        /**
         * System.getMaxVolume below refers to this nested class, since inside AppConfig the simple
         * name System shadows java.lang.System.
         */
        public static int getMaxVolume() {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        }

        public static int getCurrentVolume() {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        }
    }

    /**
     * 与APP有关的配置
     */
    public static class App {
        @Deprecated
        public static String getCity(Context context) {
            // Reads "city" from the USER file; anything StringUtils.isEmpty accepts is returned as
            // "".
            String city = getConfig(context, USER, "city");
            if (StringUtils.isEmpty(city)) {
                city = "";
            }
            return city;
        }

        public static String getCity() {
            return getCity(context);
        }

        /**
         * 是否开启震动
         */
        public static boolean isVibrate(Context context) {
            // Vibration defaults to on when never saved.
            return getDefaultSharedPreferences(context).getBoolean(Key.IS_VIBRATION, true);
        }

        /**
         * 用户是否登录，默认为未登录
         */
        public static boolean isLogin() {
            // Reads from the USER file, not the default one, so saving IS_LOGIN must target USER
            // too.
            return getBooleanConfig(context, USER, Key.IS_LOGIN);
        }

        public static void saveVolumeStatus(String vol) {
            // Stores the index as a string in the default file; getVolume reads it back as an
            // array position.
            saveConfig(Key.VOLUME_STATUS, vol);
        }

        public static float getVolume() {
            // The saved value is an index into the volume_status_value string array, defaulting to
            // "1", the second entry; a non-numeric or out-of-range value throws.
            String volStatus = getConfig(context, Key.VOLUME_STATUS);
            if (volStatus.isEmpty())
                volStatus = "1";
            String[] volStatusValue = context.getResources().getStringArray(R.array.volume_status_value);
            // The chosen entry is parsed as a float, e.g. an entry "0.5" returns 0.5f.
            return Float.parseFloat(volStatusValue[Integer.valueOf(volStatus)]);
        }

        public static int getVolumeIndex() {
            // Scales the stored fraction to the system stream's range and truncates, e.g. 0.5 with
            // a maximum of 7 gives 3.5, cast to 3.
            return (int) (getVolume() * System.getMaxVolume());
        }
    }

    public static String getConstellation(Context context) {
        // A saved constellation wins; otherwise it is computed from the USER birthday, and the
        // computed value is not saved.
        String cons = getConfig(context, Key.CONSTELLATION);
        String birth = getConfig(context, USER, "birthday");
        if (StringUtils.isEmpty(cons) && !StringUtils.isEmpty(birth)) {
            cons = TimeUtils.getConstellation(birth);
        }
        return cons;
    }

    public static void saveConstellation(String cons) {
        saveConfig(Key.CONSTELLATION, cons);
    }

    /**
     * 获取消息通知的铃音状态
     */
    public static String getNotificationBarStatus() {
        // Defaults to "0" when nothing has been saved.
        return getConfig(Key.NOTIFY_BAR_STATUS, "0");
    }

    /**
     * 保存消息通知的铃音状态
     */
    public static void saveNotificationBarStatus(String value) {
        saveConfig(Key.NOTIFY_BAR_STATUS, value);
    }

    public static void clear(Context context, String sp_name) {
        // Removes every key in the named file; apply makes this asynchronous, though reads right
        // after already see it empty.
        SharedPreferences preferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

}
