/*
 * Carries the data needed to show one reminder, built either from a server JSON object or from a
 * locally stored RemindBean, and passed between Android components as a Parcelable. Both building
 * constructors strip today's date from the timestamp and record their source in wayType, 1 for
 * JSON and 2 for local. writeToParcel and the private Parcel constructor must handle the same
 * fields in the same order, and CREATOR ties them together for unparceling.
 */
package com.cytavel.app.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.UIDataUtil;
import com.cytavel.app.util.time.TimeUtils;

import org.json.JSONObject;

/**
 * 用来显示提醒。
 */
public class RemindShowBean extends BaseBean {

    /**
     * Vibration flag: the JSON constructor sets 1, and the RemindBean constructor copies the
     * stored value.
     */
    private int shake;
    /**
     * Stays 0 for JSON-built reminders; only the RemindBean path and setVolume set it.
     */
    private float volume;
    private String id;//返回的remind的id
    private String rType;//提醒类型
    private String name;//名称/标题
    private String barContent;//内容，显示在通知栏上
    private String detContent;//显示在手机的搜索框或则首页
    private String ts;//时间
    private String icon;
    private Bitmap iconBitmap;
    private String url;//打开的网址
    private String urlName;//打开网址的名称
    private String sound;//显示提醒铃声
    private String moveUpTime;
    private int wayType;//提醒方式：1 来自JSON的普通提醒，2 来自本地提醒

    /**
     * optString returns an empty string for a missing key, so absent JSON fields become "" rather
     * than null; the title comes from the barTitle key.
     */
    public RemindShowBean(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        icon = jsonObject.optString("icon");
        rType = jsonObject.optString("rType");
        name = jsonObject.optString("barTitle");
        ts = stripToday(jsonObject.optString("ts"));
        url = jsonObject.optString("url");
        urlName = jsonObject.optString("urlName");
        detContent = jsonObject.optString("detContent");
        barContent = jsonObject.optString("barContent");
        wayType = 1;//设置默认为普通提醒
        // initRing gives type 0 and position 0, so sound becomes "0:0", the app ring at position
        // 0.
        sound = RingBean.initRing().formatRing();//设置提示音为默认音乐
        shake = 1;//默认震动
    }

    /**
     * urlName is fixed to the snooze label, and barContent falls back to UIDataUtil.getHomeContent
     * when the stored content is empty; volume and shake come from the stored reminder.
     */
    public RemindShowBean(RemindBean remindBean) {
        id = remindBean.getId();
        icon = remindBean.getIcon();
        rType = remindBean.getRType();
        name = remindBean.getFullName();
        ts = stripToday(remindBean.getNextRTs());
        sound = remindBean.getSound();
        urlName = "稍后提醒";
        if (!StringUtils.isEmpty(remindBean.getContent())) {
            barContent = remindBean.getContent();
        } else {
            barContent = UIDataUtil.getHomeContent(remindBean);
        }
        detContent = remindBean.getDetContent();
        wayType = 2;
        moveUpTime = remindBean.getMoveUpTime();
        shake = remindBean.getShake();
        volume = remindBean.getVolume();
    }

    /**
     * Leaves every field at its default, wayType 0 included, for callers that fill it through
     * setters.
     */
    public RemindShowBean() {
    }

    /**
     * Every occurrence of the string TimeUtils.getToday returns is removed and the result is
     * trimmed, so if ts is that string followed by a space and a time, only the time remains,
     * while other values pass through unchanged; null becomes an empty string.
     */
    private String stripToday(String ts) {
        if (ts == null) {
            return "";
        } else {
            return ts.replace(TimeUtils.getToday(), "").trim();
        }
    }

    public int getShake() {
        return shake;
    }

    public void setShake(int shake) {
        this.shake = shake;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public String getMoveUpTime() {
        return moveUpTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getrType() {
        return rType;
    }

    public void setrType(String rType) {
        this.rType = rType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarContent() {
        return barContent;
    }

    public void setBarContent(String barContent) {
        this.barContent = barContent;
    }

    public String getDetContent() {
        return detContent;
    }

    public void setDetContent(String detContent) {
        this.detContent = detContent;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public int getWayType() {
        return wayType;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setWayType(int wayType) {
        this.wayType = wayType;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor; reordering one side
     * without the other shifts every following field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.rType);
        dest.writeString(this.name);
        dest.writeString(this.barContent);
        dest.writeString(this.detContent);
        dest.writeString(this.icon);
        // Paired with readParcelable using Bitmap's class loader; a null bitmap is written as null
        // and read back as null.
        dest.writeParcelable(this.iconBitmap, 0);
        dest.writeString(this.ts);
        dest.writeString(this.url);
        dest.writeString(this.urlName);
        dest.writeInt(this.wayType);
        dest.writeInt(this.shake);
        dest.writeFloat(this.volume);
        dest.writeString(this.sound);
        dest.writeString(this.moveUpTime);
    }

    private RemindShowBean(Parcel in) {
        this.id = in.readString();
        this.rType = in.readString();
        this.name = in.readString();
        this.barContent = in.readString();
        this.detContent = in.readString();
        this.icon = in.readString();
        this.iconBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.ts = in.readString();
        this.url = in.readString();
        this.urlName = in.readString();
        this.wayType = in.readInt();
        this.shake = in.readInt();
        this.volume = in.readFloat();
        this.sound = in.readString();
        this.moveUpTime = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a parcel produced by
     * writeToParcel, and newArray to create typed arrays.
     */
    public static final Parcelable.Creator<RemindShowBean> CREATOR = new Parcelable.Creator<RemindShowBean>() {
        @Override
        public RemindShowBean createFromParcel(Parcel source) {
            return new RemindShowBean(source);
        }

        @Override
        public RemindShowBean[] newArray(int size) {
            return new RemindShowBean[size];
        }
    };
}
