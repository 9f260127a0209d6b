/*
 * Holds one reminder record that can be written to and read from a Parcel. Instances come from
 * several sources: the no-arg constructor plus setters, the getPushBean and getBirthdayBean
 * presets, three deprecated constructors that copy from an RDataBean, an argument list or a JSON
 * object, or the Parcel constructor reached through CREATOR. Display helpers turn the stored codes
 * into text. getNextTsStr builds the next-reminder label from nextTs, and the static
 * getResourceByKey overloads map a code to a label through two parallel string arrays. The nested
 * classes list the code strings these fields hold.
 */
package com.cytavel.app.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.bean.base.annotation.TableMap;
import com.cytavel.app.util.FormatDateUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

import org.json.JSONObject;

/**
 * 提醒Bean
 */
public class RemindBean extends BaseBean {
    /**
     * 同步标识 系统里存在的标识
     */
    private String id;
    /**
     * 标题
     */
    public String title;
    /**
     * 对应 rData 表中的 id
     */
    @TableMap(tableField = "id", tableName = "rData")
    private String dId;
    /**
     * 识别码 (服务端)
     */
    private String tCode;
    private String identif;
    /**
     * 名称
     */
    private String name;
    /**
     * 关系
     */
    private String relation;
    /**
     * @cmt 1 推送提醒，2 事件提醒
     */
    private int wayType = 2;
    /**
     * @cmt 1阳历 2农历
     */
    private int dateType = 1;
    /**
     * @cmt @key RemindType
     */
    private String rType;
    /**
     * @cmt 日期
     */
    private String date;
    /**
     * @cmt 重复类型 0：一次 1：每天 2：每周 3：每月4.每年 6、循环 9、推送
     */
    private String repeat;
    /**
     * @cmt 用户Id
     */
    private String uid;
    /**
     * @cmt 是否是他人 0:我 1：他人
     */
    private int isTa = 0;
    /**
     * @cmt //他人姓名
     */
    private String taName;
    /**
     * //他人手机号码
     */
    private String taMobile;
    /**
     * @cmt 内容
     */
    private String content;
    /**1男 0女*/
    private int sex;
    private String homeContent;
    /**
     * @cmt 是否有账单 0:没有 1:有
     */
    private String billstatus = "1";
    /**
     * @cmt 响铃 字符串（名字.扩展）
     */
    private String sound;

    /**显示响铃名称*/
    private String soundName;
    /**
     * @cmt 是否开启震动 0:关 1:开
     */
    private int shake = 1;
    /**
     * @cmt 时间 时:分 精确到分
     */
    private String time;
    /**
     * @cmt 是否同步到日程表 0:不同步 1：同步
     */
    private int isSynch = 0;
    /**
     * @cmt 提前提醒的天数标识，多个以空格分隔
     */
    private String moveUpDay = "0";
    /**
     * @cmt 提前提醒的时间(时:分)
     */
    private String moveUpTime = "0";
    /**
     * @cmt 用于记录下次的显示时间
     */
    private String nextTs;
    /**
     * @cmt 用于记录下次提醒时间
     */
    private String nextRTs;
    /**
     * @cmt 用于记录上次提醒时间
     */
    private String lastRTs;
    /**
     * @cmt 图片 名称.扩展名
     */
    private String icon;
    /**
     * @cmt 详细内容用于点击
     */
    private String detContent;
    /**
     * @cmt 状态 1：新增 2:删除 3：查询
     */
    private int status = 1;
    /**
     * @cmt 是否为删除数据 0:正常
     */
    private int isDelete = 0;
    private String count;

    /**
     * 为他人添加提醒时的 校验码
     */
    @TableMap(isTableField = false)
    private String sign;

    /**
     * 1 表示自己要提醒 0表示此提醒不是给自己提醒
     */
    @TableMap(isTableField = false)
    private int remindMe = 1;

    /**
     * 处理时记录
     */
    @TableMap(isTableField = false)
    private String dateBettween;

    /**
     * 声音大小
     */
    private float volume;

    /**
     * 添加时间
     */
    private String addedDate;
    /**
     * 开始日期
     */
    private String startDate;
    /**
     * 从Parcel中读取提醒
     *
     * @param in
     */
    private RemindBean(Parcel in) {

        // Fields are read in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field on one side but not the other shifts every later read. dateBettween
        // is neither written nor read, so it comes back null.
        title = in.readString();
        tCode = in.readString();
        identif = in.readString();
        count = in.readString();
        id = in.readString();
        rType = in.readString();
        name = in.readString();
        content = in.readString();
        icon = in.readString();
        detContent = in.readString();
        wayType = in.readInt();
        repeat = in.readString();
        date = in.readString();
        dateType = in.readInt();
        time = in.readString();
        moveUpDay = in.readString();
        moveUpTime = in.readString();
        isTa = in.readInt();
        taName = in.readString();
        relation = in.readString();
        uid = in.readString();
        dId = in.readString();
        homeContent = in.readString();
        nextTs = in.readString();
        nextRTs = in.readString();
        lastRTs = in.readString();
        billstatus = in.readString();
        sound = in.readString();
        soundName = in.readString();
        shake = in.readInt();
        isSynch = in.readInt();
        status = in.readInt();
        isDelete = in.readInt();
        // autoPk and sort are not declared in this class; they come from BaseBean but still travel
        // in this parcel.
        autoPk = in.readInt();
        remindMe = in.readInt();
        taMobile = in.readString();
        sign = in.readString();
        volume = in.readFloat();
        sex = in.readInt();
        addedDate = in.readString();
        // sort was written with writeValue, so a null Integer survives the round trip; readValue
        // needs the Integer class loader to rebuild it.
        sort = (Integer) in.readValue(Integer.class.getClassLoader());
        startDate = in.readString();

    }

    /**
     * Used by the Parcelable machinery to rebuild reminders; createFromParcel hands the parcel to
     * the private constructor above.
     */
    @TableMap(isTableField = false)
    public static final Parcelable.Creator<RemindBean> CREATOR = new Parcelable.Creator<RemindBean>() {

        @Override
        public RemindBean createFromParcel(Parcel source) {
            return new RemindBean(source);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };

    /**
     * Starts from the field defaults: event reminder (wayType 2), Gregorian date (dateType 1),
     * vibration on, remindMe 1, moveUpDay and moveUpTime "0", and billstatus "1".
     */
    public RemindBean() {
    }

    /**
     * 根据RDataBean 生成RemindBean对象
     *
     * @param rDataBean
     */
    @Deprecated
    public RemindBean(RDataBean rDataBean) {
        // Copies only the descriptive fields, and the RDataBean's id goes into dId. id, uid,
        // wayType and the other scheduling fields keep their defaults.
        icon = rDataBean.getIcon();
        count = rDataBean.getCount();
        content = rDataBean.getContent();
        date = rDataBean.getDate();
        dateType = rDataBean.getDateType();
        detContent = rDataBean.getDetContent();
        dId = rDataBean.getId();
        name = rDataBean.getName();
        repeat = rDataBean.getRepeat();
        rType = rDataBean.getRType();
        title = rDataBean.getTitle();
        tCode = rDataBean.getTCode();
        time = rDataBean.getTime();
        identif = rDataBean.getIdentif();
    }

    @Deprecated
    public RemindBean(String name, String icon, String title,
                      String content, String date, String tCode, String dId,
                      String identif, String count, String repeat, int dateType) {
        this.name = name;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.date = date;
        this.tCode = tCode;
        this.dId = dId;
        this.identif = identif;
        this.count = count;
        this.repeat = repeat;
        this.dateType = dateType;
    }

    @Deprecated
    public RemindBean(JSONObject object) {
        // Missing keys become empty strings through optString. The exception is id: optInt turns a
        // missing id into 0, so dId becomes "0".
        repeat = object.optString("repeat");
        content = object.optString("content");
        identif = object.optString("identif");
        dId = String.valueOf(object.optInt("id"));
        title = object.optString("title");
        date = object.optString("date");
        tCode = object.optString("tCode");
        count = object.optString("count");
        // dateType must be present and numeric. An absent key yields an empty string, and
        // Integer.parseInt then throws NumberFormatException out of this constructor.
        dateType = Integer.parseInt(object.optString("dateType"));
        name = object.optString("name");
        icon = object.optString("icon");
    }

    public static RemindBean getPushBean() {
        // Applies the same three settings as initPush: wayType 1, repeat PUSH ("9") and isSynch 1.
        // Either of the first two alone already makes isPush() true.
        RemindBean remindBean = new RemindBean();
        remindBean.setWayType(1);
        remindBean.setRepeat(Repeat.PUSH);
        remindBean.setIsSynch(1);
        return remindBean;
    }

    public static RemindBean getBirthdayBean() {
        // Birthday preset: yearly repeat, relation code "1", and an event reminder at "09:00", in
        // the HH:mm form the time field keeps.
        RemindBean remindBean = new RemindBean();
        remindBean.setRType(RemindType.BIRTHDAY.getCode());
        remindBean.setRelation("1");
        remindBean.setRepeat(Repeat.EVERY_YEAR);
        remindBean.setWayType(2);
        remindBean.setTime("09:00");
        return remindBean;
    }

    /**
     * 如果是新建的 则设为推送提醒
     */
    public void initPush() {
        // isNew() comes from BaseBean; when it returns false the way, repeat and sync values are
        // left unchanged.
        if (isNew()) {
            setWayType(1);
            setRepeat(Repeat.PUSH);
            setIsSynch(1);
        }
    }

    public String getNextDate() {
        // Takes the first ten characters of nextTs, which is the yyyy-MM-dd part. Returns null
        // when nextTs is null or empty.
        return StringUtils.isEmpty(nextTs) ? null : nextTs.substring(0, 10);
    }

    public String getNextTsStr() {
        try {
            // When there is no next time, an event reminder whose date ends in "-00" is shown
            // through formatUnCompleteDate. Everything else gets the fixed push label.
            if (StringUtils.isEmpty(nextTs)) {
                if (wayType == 2 && StringUtils.notEmpty(date) && date.endsWith("-00")) {
                    return FormatDateUtils.formatUnCompleteDate(date);
                }
                return "推送提醒";
            }
            // nextTs is expected as "yyyy-MM-dd HH:mm..."; only its date part is handed to
            // TimeUtils for a relative text.
            String dateInfo = TimeUtils.getDateBetweenForFriendlyDisplay(nextTs.substring(0, 10));
            // A text ending in "后" is shown alone. Any other text gets the HH:mm taken from
            // characters 11 to 15 of nextTs appended.
            if (!dateInfo.endsWith("后")) {
                dateInfo += nextTs.substring(11, 16);
            }
            return dateInfo;

        } catch (Exception e) {
            // Any failure is logged with the whole bean, and the method then returns an empty
            // string. This includes a nextTs shorter than 16 characters.
            Log.d("", this.toString());
            e.printStackTrace();
        }
        return "";
    }

    public String getDateInfo() {
        // A one-time reminder (repeat "0") shows its date; all other repeat values show content.
        return "0".equals(repeat) ? date : content;
    }

    public boolean isPush() {
        // Either test suffices, so a bean with wayType 2 but repeat "9" still counts as a push
        // reminder.
        return wayType == 1 || Repeat.PUSH.equals(repeat);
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

    public String getFullName() {
        // rType must be non-null, or equals throws. Birthday reminders get "生日" appended to the
        // name.
        return rType.equals(RemindType.BIRTHDAY.getCode()) ?
                name + "生日" : name;
    }

    /**
     * 获取关系 列表重显示
     *
     * @param context
     * @return
     */
    public String getRelationStr(Context context) {
        // Finds the relation code in the relations_key array and returns the label at the same
        // index in relations. An unknown or null code gives null.
        return getResourceByKey(context, R.array.relations, R.array.relations_key, relation);
    }

    public static String getMoveUpDayStr(Context context, String moveUpDay, String moveUpTime) {
        // Only a null or empty string gives "不提醒". The default "0" goes through the lookup like
        // any other key.
        if (StringUtils.isEmpty(moveUpDay)) {
            return "不提醒";
        } else {
            // Only the first space-separated key is looked up, and "等" marks that more keys
            // follow. For example, "1 3" yields the label for "1" plus "等".
            String[] keys = moveUpDay.split(" ");
            String nameStr = getResourceByKey(context, R.array.birthday_move_day, R.array.birthday_move_day_key, keys[0]);
            return nameStr + (keys.length > 1 ? "等" : "");
        }
    }

    /**
     * 根据关键字获取字典中的名称
     *
     * @param valuesId
     * @param keysId
     * @return
     */
    public static String getResourceByKey(Context context, int valuesId, int keysId, String selectKey) {
        // Both arrays are loaded from the app resources on every call. They must be declared in
        // matching order and length.
        String[] keys = context.getResources().getStringArray(keysId);
        String[] values = context.getResources().getStringArray(valuesId);
        return getResourceByKey(values, keys, selectKey);
    }

    public static String getResourceByKey(String[] values, String[] keys, String selectKey) {
        // A linear scan that returns the value at the index of the first matching key, so later
        // duplicate keys are never reached. A null selectKey or no match returns null. values must
        // be at least as long as keys, or a late match indexes past its end.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(selectKey)) {
                return values[i];
            }
        }
        return null;
    }

    public String getContent() {
        return content;
    }


    public String getIcon() {
        return icon;
    }

    public String getDetContent() {
        return detContent;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getIsTa() {
        return isTa;
    }

    public String getUid() {
        return uid;
    }

    public String getHomeContent() {
        return homeContent;
    }

    public String getLastRTs() {
        return lastRTs;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public String getSound() {
        return sound;
    }

    public int getShake() {
        return shake;
    }

    public int getIsSynch() {
        return isSynch;
    }

    public int getStatus() {
        return status;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDetContent(String detContent) {
        this.detContent = detContent;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIsTa(int isTa) {
        this.isTa = isTa;
    }

    public void setTaName(String taName) {
        this.taName = taName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setHomeContent(String homeContent) {
        this.homeContent = homeContent;
    }

    public void setLastRTs(String lastRTs) {
        this.lastRTs = lastRTs;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setShake(int shake) {
        this.shake = shake;
    }

    public void setIsSynch(int isSynch) {
        this.isSynch = isSynch;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }


    public void setMoveUpDay(String moveUpDay) {
        this.moveUpDay = moveUpDay;
    }

    public void setMoveUpTime(String moveUpTime) {
        this.moveUpTime = moveUpTime;
    }

    public void setNextTs(String nextTs) {
        this.nextTs = nextTs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTCode() {
        return tCode;
    }

    public void setTCode(String tCode) {
        this.tCode = tCode;
    }

    public String getIdentif() {
        return identif;
    }

    public void setIdentif(String identif) {
        this.identif = identif;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTaMobile() {
        return taMobile;
    }

    public void setTaMobile(String taMobile) {
        this.taMobile = taMobile;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getDateBettween() {
        return dateBettween;
    }

    public void setDateBettween(String dateBettween) {
        this.dateBettween = dateBettween;
    }

    public int getRemindMe() {
        return remindMe;
    }

    public void setRemindMe(int remindMe) {
        this.remindMe = remindMe;
    }

    public void setRemindMeBoolean(boolean remindMe) {
        // Stores true as 1 and false as 0 in the int field that getRemindMe returns.
        this.remindMe = remindMe ? 1 : 0;
    }

    public float getVolume() {
        return volume;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public String getShortAddedDate() {
        // Trims addedDate to its first ten characters, the date part, when it is longer. Null or
        // shorter values are returned unchanged.
        return addedDate != null && addedDate.length() > 10 ? addedDate.substring(0, 10) : addedDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getRelation() {
        return relation;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getTaName() {
        return taName;
    }

    public String getMoveUpDay() {
        return moveUpDay;
    }

    public String getMoveUpTime() {
        return moveUpTime;
    }

    public String getNextTs() {
        return nextTs;
    }

    public String getDId() {
        return dId;
    }

    public void setDId(String dId) {
        this.dId = dId;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public String getNextRTs() {
        return nextRTs;
    }

    public void setNextRTs(String nextRTs) {
        this.nextRTs = nextRTs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field, including the two
        // BaseBean fields autoPk and sort.
        dest.writeString(title);
        dest.writeString(tCode);
        dest.writeString(identif);
        dest.writeString(count);
        dest.writeString(id);
        dest.writeString(rType);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(icon);
        dest.writeString(detContent);
        dest.writeInt(wayType);
        dest.writeString(repeat);
        dest.writeString(date);
        dest.writeInt(dateType);
        dest.writeString(time);
        dest.writeString(moveUpDay);
        dest.writeString(moveUpTime);
        dest.writeInt(isTa);
        dest.writeString(taName);
        dest.writeString(relation);
        dest.writeString(uid);
        dest.writeString(dId);
        dest.writeString(homeContent);
        dest.writeString(nextTs);
        dest.writeString(nextRTs);
        dest.writeString(lastRTs);
        dest.writeString(billstatus);
        dest.writeString(sound);
        dest.writeString(soundName);
        dest.writeInt(shake);
        dest.writeInt(isSynch);
        dest.writeInt(status);
        dest.writeInt(isDelete);
        dest.writeInt(autoPk);
        dest.writeInt(remindMe);
        dest.writeString(taMobile);
        dest.writeString(sign);
        dest.writeFloat(volume);
        dest.writeInt(sex);
        dest.writeString(addedDate);
        // Uses writeValue rather than writeInt because sort is an Integer that may be null.
        dest.writeValue(sort);
        dest.writeString(startDate);
    }

    @Override
    public String toString() {
        // getNextTsStr logs this text when it fails. soundName and startDate are left out of it.
        return "RemindBean{" +
                "title='" + title + '\'' +
                ", tCode='" + tCode + '\'' +
                ", identif='" + identif + '\'' +
                ", count='" + count + '\'' +
                ", id='" + id + '\'' +
                ", rType='" + rType + '\'' +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", detContent='" + detContent + '\'' +
                ", wayType=" + wayType +
                ", repeat='" + repeat + '\'' +
                ", date='" + date + '\'' +
                ", addedDate='" + addedDate + '\'' +
                ", dateType=" + dateType +
                ", time='" + time + '\'' +
                ", moveUpDay='" + moveUpDay + '\'' +
                ", moveUpTime='" + moveUpTime + '\'' +
                ", isTa=" + isTa +
                ", taName='" + taName + '\'' +
                ", taMobile='" + taMobile + '\'' +
                ", relation='" + relation + '\'' +
                ", uid='" + uid + '\'' +
                ", dId='" + dId + '\'' +
                ", homeContent='" + homeContent + '\'' +
                ", nextTs='" + nextTs + '\'' +
                ", nextRTs='" + nextRTs + '\'' +
                ", lastRTs='" + lastRTs + '\'' +
                ", billstatus='" + billstatus + '\'' +
                ", sound='" + sound + '\'' +
                ", shake=" + shake +
                ", volume=" + volume +
                ", isSynch=" + isSynch +
                ", status=" + status +
                ", isDelete=" + isDelete +
                ", sign='" + sign + '\'' +
                ", remindMe=" + remindMe +
                ", dateBettween='" + dateBettween + '\'' +
                ", sex=" + sex +
                '}';
    }

    /**
     * Shake, Sex, Billstatus, DateType and Status hold their codes as strings. Of the matching
     * fields, shake, sex, dateType and status are ints, so comparing them needs a conversion; only
     * billstatus is a String.
     */
    public class Shake {
        public static final String TRUE = "1";
        public static final String FALSE = "0";
    }

    public class Sex {
        public static final String MALE = "1";
        public static final String FEMALE = "0";
    }

    public class Billstatus {
        public static final String TRUE = "1";
        public static final String FALSE = "0";
    }

    public class DateType {
        public static final String GREGORIAN = "1";
        public static final String LUNAR = "2";
    }

    public class Status {
        public static final String INSERT = "1";
        public static final String DELETE = "2";
        public static final String QUERY = "3";
    }

    /**
     * Codes kept in the repeat field. PUSH ("9") is what isPush, initPush and getPushBean use, and
     * ONCE ("0") is the value getDateInfo checks.
     */
    public class Repeat {
        public static final String ONCE = "0";
        public static final String EVERY_DAY = "1";
        public static final String EVERY_WEEK = "2";
        public static final String EVERY_MONTH = "3";
        public static final String EVERY_YEAR = "4";
        public static final String LOOP = "6";
        /**
         * 推送提醒
         */
        public static final String PUSH = "9";
        public static final String EVERY_YEAR_DIF_DATA = "5";
    }
}
