/*
 * Application subclass that keeps a static reference to itself and initializes the image loader
 * once at start. It holds the timeline reminders in memory. It lazily builds a single location
 * client whose results go out as an in-app broadcast. It reads the package info and keeps an app
 * id that is made on first use and saved through Config.
 */
package com.cytavel.app.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.UUID;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	/**
	 * Set in onCreate; getInstance returns null before the application has been created.
	 */
	private static AppContext instance;

	/**
	 * 启动时预先读取的时间线提醒
	 */
	private List<RemindBean> timelineReminds;

	/**
	 * 百度定位
	 */
	private LocationClient mLocationClient;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 初始化图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void setTimelineRemindBean(List<RemindBean> reminds) {
		// Kept in memory only, by reference; it is lost when the process ends.
		this.timelineReminds = reminds;
	}

	public List<RemindBean> getTimelineRemindBean() {
		return timelineReminds;
	}

	/**
	 * 获取百度定位客户端；定位结果以广播 com.cytavel.app.LOCATION 发出，extra "city" 为空表示定位失败
	 */
	public LocationClient getDdclient() {
		// Built on the first call only, so later calls return the same client and the listener is
		// registered just once.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					Intent intent = new Intent("com.cytavel.app.LOCATION");
					intent.putExtra("city", location == null ? null : location.getCity());
					// Limits the broadcast to receivers inside this app's package.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}
			});
		}
		return mLocationClient;
	}

	/**
	 * 获取App安装包信息
	 */
	public PackageInfo getPackageInfo() {
		// Stays null when the lookup fails, so callers must check for null.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取App唯一标识，第一次获取时生成并保存
	 */
	public String getAppId() {
		// The first call finds no saved id, makes a random UUID and saves it; every later call
		// reads back that same saved value.
		String uniqueID = getProperty(Config.CONF_APP_UNIQUEID);
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			Config.getAppConfig(this).set(Config.CONF_APP_UNIQUEID, uniqueID);
		}
		return uniqueID;
	}

	public String getProperty(String key) {
		return Config.getAppConfig(this).get(key);
	}
}
