package com.cytavel.app.constant;

import android.net.Uri;

/**
 * 数据库相关常量
 */
public interface Db {

	/**
	 * 提醒表的 ContentProvider 地址（RemindProvider）
	 */
	Uri URI_REMIND = Uri.parse("content://com.cytavel.remind/remind");
}
