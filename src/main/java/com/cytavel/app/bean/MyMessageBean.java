/*
 * Message built either from push JSON or from a Parcel, and passed between components as a
 * Parcelable. writeToParcel writes its own six strings, then the autoPk and sort of BaseBean. The
 * private Parcel constructor reads them back in that same order, and CREATOR is the entry point
 * the platform calls to rebuild the object.
 */
package com.cytavel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytavel.app.bean.base.BaseBean;

import org.json.JSONObject;

/**
 * 我的消息（推送消息）
 */
public class MyMessageBean extends BaseBean {

	/**
	 * 消息id
	 */
	private String id;

	/**
	 * 消息对应的提醒id
	 */
	private String rId;

	/**
	 * 提醒类型
	 */
	private String rType;

	private String title;

	private String content;

	private String icon;

	/**
	 * Leaves every field null until the setters are used.
	 */
	public MyMessageBean() {
	}

	/**
	 * 从推送的JSON生成消息，键与推送的提醒一致：mId 为提醒id，barTitle/barContent 为标题和内容
	 */
	public MyMessageBean(JSONObject json) {
		// optString returns an empty string for a missing key, so no field is null after this
		// constructor.
		id = json.optString("id");
		rId = json.optString("mId");
		rType = json.optString("rType");
		title = json.optString("barTitle");
		content = json.optString("barContent");
		icon = json.optString("icon");
	}

	public String getId() {
		return id;
	}

	public String getRId() {
		return rId;
	}

	public String getRType() {
		return rType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 写入顺序必须与 Parcel 构造方法的读取顺序一致
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(rId);
		dest.writeString(rType);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(icon);
		// The base fields come after this class's own, and the Parcel constructor reads them in
		// the same position; writeValue also allows a null sort.
		dest.writeInt(autoPk);
		dest.writeValue(sort);
	}

	/**
	 * Reached only through CREATOR.createFromParcel.
	 */
	private MyMessageBean(Parcel in) {
		id = in.readString();
		rId = in.readString();
		rType = in.readString();
		title = in.readString();
		content = in.readString();
		icon = in.readString();
		autoPk = in.readInt();
		// readValue returns null if null was written, so sort keeps the meaning "not grouped".
		sort = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	public static final Parcelable.Creator<MyMessageBean> CREATOR = new Parcelable.Creator<MyMessageBean>() {
		@Override
		public MyMessageBean createFromParcel(Parcel source) {
			return new MyMessageBean(source);
		}

		@Override
		public MyMessageBean[] newArray(int size) {
			return new MyMessageBean[size];
		}
	};
}
