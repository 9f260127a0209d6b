/*
 * Records one delivered reminder for a history list and can be written to and read from a Parcel.
 * A local reminder becomes history through the RemindBean constructor, and a received payload
 * through the JSONObject constructor. Both stamp rTs from TimeUtils.getTs() and derive the defer
 * text by comparing it with the scheduled ts in getDefer. The defer text is ONTIME, NOT_REMIND or
 * a "推迟了" phrase counted in minutes, hours or days.
 */
package com.cytavel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.bean.base.annotation.TableMap;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.UIDataUtil;
import com.cytavel.app.util.time.TimeUtils;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 提醒历史实体对象
 */
public class RemindHistoryBean extends BaseBean {

    /**
     * Result labels that getDefer can store in defer.
     */
    public static final String ONTIME = "已准时提醒";
    public static final String NOT_REMIND = "未提醒成功";
    /**
     * 推迟
     */
    public static final String DEFER = null;

    /**
     * id
     */
    private String id;
    /**
     * way：1:系统 2：事件
     */
    private int wayType;
    /**
     * rType :事件类型
     */
    private String rType;
    /**
     * name :事件名称
     */
    private String name;
    /**
     * title：标题
     */
    private String title;
    /**
     * content：内容
     */
    private String content;
    /**
     * icon：事件图标
     */
    private String icon;
    /**
     * ts：事件提醒时间
     */
    private String ts;
    /**
     * rTs：实际提醒时间
     */
    private String rTs;
    /**
     * defer：推迟时间 相差多久
     */
    private String defer;
    /**
     * bgPic:详细展示的背景图片
     */
    private String bgPic;
    /**
     * url : 链接url
     */
    private String url;
    /**
     * url_name//链接名称
     */
    private String urlName;

    /**
     * 对应提醒的id
     */
    @TableMap(isTableField = false)
    private String mId;

    /**
     * 详情
     */
    private String detContent;

    /**
     * 识别码
     */
    private String tId;

    @TableMap(isTableField = false)
    public static final Parcelable.Creator<RemindHistoryBean> CREATOR = new Parcelable.Creator<RemindHistoryBean>() {

        @Override
        public RemindHistoryBean createFromParcel(Parcel source) {
            return new RemindHistoryBean(source);
        }

        @Override
        public RemindHistoryBean[] newArray(int size) {
            return new RemindHistoryBean[size];
        }
    };

    public RemindHistoryBean() {
    }


    /**
     * 根据提醒Bean生成提醒历史Bean
     *
     * @param remindBean
     */
    public RemindHistoryBean(RemindBean remindBean, String ts, String defer) {
        // The history id joins the scheduled ts, the reminder type and the dId, so the same
        // reminder fired at the same ts always gives the same id. tId repeats it.
        id = ts + remindBean.getRType() + remindBean.getDId();
        tId = id;
        wayType = 2;
        rType = remindBean.getRType();
        // getFullName requires the reminder's rType to be non-null.
        name = remindBean.getFullName();
        content = remindBean.getContent();
        if (StringUtils.isEmpty(content)) {
            // An empty content falls back to UIDataUtil.getHomeContent for this reminder.
            content = UIDataUtil.getHomeContent(remindBean);
        }
        icon = remindBean.getIcon();
        this.ts = ts;
        rTs = TimeUtils.getTs();
        // A defer text passed in by the caller is kept as given. Otherwise it is computed with
        // isYgOnTime true, which skips the on-time branch, so even a prompt delivery is described
        // as a delay.
        if (StringUtils.isEmpty(defer)) {
            this.defer = getDefer(ts, rTs, true);
        } else {
            this.defer = defer;
        }
        bgPic = "";
        url = null;
        urlName = null;
        // mId keeps the reminder's id, which links the entry back to its RemindBean.
        mId = remindBean.getId();
        detContent = remindBean.getDetContent();
        // Only null is replaced by "无备注"; an empty string is kept as it is.
        if (detContent == null)
            detContent = "无备注";
    }

    /**
     * Both times must parse with the pattern yyyy-MM-dd HH:mm. If either fails to parse or is
     * null, the exception is caught and NOT_REMIND is returned. The delay is rTs minus ts in
     * milliseconds, and each unit count is truncated by integer division.
     */
    public String getDefer(String ts, String rTs, boolean isYgOnTime) {
        String defer;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // 起始日期
            long tsMillis = df.parse(ts).getTime();
            // 结束日期
            long rTsMillis = df.parse(rTs).getTime();
            Long delay = rTsMillis - tsMillis;
            // With isYgOnTime false, a delivery at or before ts, or at most five minutes late,
            // counts as on time. With isYgOnTime true this test is skipped.
            if (!isYgOnTime && (rTsMillis <= tsMillis || delay <= 1000 * 60 * 5)) {//5分钟内视为准时
                defer = ONTIME;
            } else if (delay <= 1000 * 60 * 60) {//一小时内
                // A delay of up to an hour is shown in whole minutes. For example, 45 minutes is
                // 2,700,000 / 60,000 = 45.
                defer = "推迟了" + (delay / (60 * 1000)) + "分钟";
            } else if (delay <= 1000 * 60 * 60 * 24) {//一天内
                // Example: a 90-minute gap is 5,400,000 ms, past the one-hour limit of 3,600,000
                // and within a day. So this branch gives 5,400,000 / 3,600,000 = 1, which reads
                // "推迟了1小时".
                defer = "推迟了" + (delay / (60 * 60 * 1000)) + "小时";
            } else {//超过一天
                // Every limit fits in int, since a day is only 86,400,000 ms.
                defer = "推迟了" + (delay / (24 * 60 * 60 * 1000)) + "天";
            }
        } catch (Exception e) {
            defer = NOT_REMIND;
            // 日期格式不合法
            e.printStackTrace();
        }
        return defer;
    }

    /**
     * Builds an entry from a JSON payload. wayType is fixed at 1, name and content come from
     * barTitle and barContent, and defer is computed with isYgOnTime false so small delays read as
     * ONTIME. Missing keys become empty strings, so an absent ts fails to parse and yields
     * NOT_REMIND.
     */
    public RemindHistoryBean(JSONObject object) {
        id = object.optString("id");
        wayType = 1;
        rType = object.optString("rType");
        name = object.optString("barTitle");
        content = object.optString("barContent");
        icon = object.optString("icon");
        ts = object.optString("ts");
        tId = object.optString("tId");
        rTs = TimeUtils.getTs();
        defer = getDefer(ts, rTs, false);
        bgPic = object.optString("bgPic");
        url = object.optString("url");
        urlName = object.optString("urlName");
        mId = object.optString("mId");
        detContent = object.optString("detContent");
    }


    public String getId() {
        return id;
    }

    public int getWayType() {
        return wayType;
    }

    public String getRType() {
        return rType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getTs() {
        return ts;
    }

    public String getRTs() {
        return rTs;
    }

    public String getDefer() {
        return defer;
    }

    public String getBgPic() {
        return bgPic;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTId() {
        return tId;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    public void setWayType(int wayType) {
        this.wayType = wayType;
    }

    public void setRType(String rType) {
        this.rType = rType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setRTs(String rTs) {
        this.rTs = rTs;
    }

    public void setDefer(String defer) {
        this.defer = defer;
    }

    public void setBgPic(String bgPic) {
        this.bgPic = bgPic;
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

    public String getDetContent() {
        return detContent;
    }

    public void setDetContent(String detContent) {
        this.detContent = detContent;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the private Parcel constructor exactly. autoPk and sort
        // belong to BaseBean, and sort goes through writeValue so that null survives.
        dest.writeString(id);
        dest.writeInt(wayType);
        dest.writeString(rType);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(icon);
        dest.writeString(ts);
        dest.writeString(rTs);
        dest.writeString(defer);
        dest.writeString(bgPic);
        dest.writeInt(autoPk);
        dest.writeString(url);
        dest.writeString(urlName);
        dest.writeString(mId);
        dest.writeString(detContent);
        dest.writeValue(sort);
        dest.writeString(tId);
    }

    @Override
    public String toString() {
        return "RemindHistoryBean{" +
                "id='" + id + '\'' +
                ", wayType=" + wayType +
                ", rType='" + rType + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", ts='" + ts + '\'' +
                ", rTs='" + rTs + '\'' +
                ", defer='" + defer + '\'' +
                ", bgPic='" + bgPic + '\'' +
                ", url='" + url + '\'' +
                ", urlName='" + urlName + '\'' +
                ", mId='" + mId + '\'' +
                ", detContent='" + detContent + '\'' +
                ", tId='" + tId + '\'' +
                '}';
    }

    private RemindHistoryBean(Parcel in) {
        // Reads in the same order that writeToParcel writes, with tId last on both sides.
        id = in.readString();
        wayType = in.readInt();
        rType = in.readString();
        name = in.readString();
        title = in.readString();
        content = in.readString();
        icon = in.readString();
        ts = in.readString();
        rTs = in.readString();
        defer = in.readString();
        bgPic = in.readString();
        autoPk = in.readInt();
        url = in.readString();
        urlName = in.readString();
        mId = in.readString();
        detContent = in.readString();
        sort = (Integer) in.readValue(Integer.class.getClassLoader());
        tId = in.readString();
    }
}
