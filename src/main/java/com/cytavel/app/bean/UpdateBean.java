/*
 * Immutable version, release note and download link, fixed in the constructor.
 */
package com.cytavel.app.bean;

/**
 * 版本更新信息
 */
public class UpdateBean {

	private String version;

	/**
	 * 更新说明
	 */
	private String memo;

	/**
	 * 下载地址
	 */
	private String url;

	public UpdateBean(String version, String memo, String url) {
		this.version = version;
		this.memo = memo;
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public String getMemo() {
		return memo;
	}

	public String getUrl() {
		return url;
	}
}
