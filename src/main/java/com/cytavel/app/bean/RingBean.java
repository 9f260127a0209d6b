/*
 * Represents a chosen reminder sound stored as a "type:position" string. Type 0 picks an app ring
 * from raw resources through the app_rings_key array and ringMaps. Type 1 picks a system ringtone:
 * position 0 means the system default, and higher positions index RingtoneManager's TYPE_ALL list
 * offset by one. initRing and setFormatRing parse that string, formatRing and getRing produce it,
 * getSoundUri turns it into a playable Uri, and the play methods start a Ringtone. The Parcel
 * constructor reads fields in the order writeToParcel writes them.
 */
package com.cytavel.app.bean;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytavel.app.R;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 铃声bean
 */
public class RingBean extends BaseBean {
    private int type;//0:软件铃声 1：系统铃声
    private String name;
    private int position;
    /**
     * Maps each ring file name to its raw resource id; it is filled once in the static block.
     */
    private static final Map<String, Integer> ringMaps = new HashMap<String, Integer>();
    /**
     * Taken from AppContext when the class loads, and used for resources and RingtoneManager.
     */
    private static Context context = AppContext.getInstance();

    public static class SoundType {
        public static final int APP = 0;
        public static final int SYSTEM = 1;
    }


    /**
     * Position indexes app_rings_key, as the pickers play them; an index out of range gives 0.
     */
    private static int getRawId(int position) {
        String[] keys = context.getResources().getStringArray(R.array.app_rings_key);
        return keys.length > position ? getRawId(keys[position]) : 0;
    }

    /**
     * Returns titles in cursor order, the same order that indexes getRingtone and getRingtoneUri
     * for that type.
     */
    private static List<String> getSystemRings(int ringType) {
        List<String> names = new ArrayList<String>();
        RingtoneManager rm = new RingtoneManager(context);
        rm.setType(ringType);
        Cursor cursor = rm.getCursor();
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            names.add(title);
        }
        return names;
    }


    public static List<String> getAllRings() {
        return getSystemRings(RingtoneManager.TYPE_ALL);
    }


    /**
     * The name is recalculated each time from the type and position; a system position counts
     * the "跟随系统" row as 0, as the pickers and getSoundUri do.
     */
    public String getName() {
        if (SoundType.SYSTEM == type) {
            name = position == 0 ? "跟随系统" : getSystemRings(RingtoneManager.TYPE_ALL).get(position - 1);
        }
        // For a type other than 0 or 1, the stored name, which comes from a parcel or is null, is
        // returned unchanged.
        if (type == SoundType.APP)
            name = context.getResources().getStringArray(R.array.app_rings)[position];
        return name;
    }

    /**
     * The position indexes the TYPE_ALL cursor directly, without the 跟随系统 offset that getSoundUri
     * applies; any failure is logged and null is returned.
     */
    public static Ringtone playRing(int position) {
        Ringtone ringtone;
        try {
            RingtoneManager rm = new RingtoneManager(context);
            rm.setType(RingtoneManager.TYPE_ALL);
            // Loads the ringtone list that getRingtone reads by index.
            rm.getCursor();
            ringtone = rm.getRingtone(position);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
            ringtone = null;
        }
        return ringtone;
    }


    /**
     * Plays the ringtone currently set as the device default for the given type and returns that
     * Ringtone.
     */
    public static Ringtone playSystemDefalutRing(int ringType) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, ringType);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        ringtone.play();

        return ringtone;
    }

    public static Ringtone playDefaultRing() {
        return playSystemDefalutRing(RingtoneManager.TYPE_ALL);
    }


    public static Uri getSoundUri(String soundStr) {
        Uri uri = null;
        if (!StringUtils.isEmpty(soundStr)) {
            String[] soundTypeAndIndex = soundStr.split(":");//eg: 0:3
            String soundType = soundTypeAndIndex[0];
            int position = Integer.parseInt(soundTypeAndIndex[1]);
            if ("0".equals(soundType)) {
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + RingBean.getRawId(position));
            } else if ("1".equals(soundType)) {
                RingtoneManager rm = new RingtoneManager(context);
                if (position == 0) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);
                } else {
                    // All ringtones, as the pickers list them; getRingtoneUri reads the loaded cursor.
                    rm.setType(RingtoneManager.TYPE_ALL);
                    rm.getCursor();
                    uri = rm.getRingtoneUri(position - 1);
                }
            }
        }
        return uri;
    }

    /**
     * Only two-part strings are applied; if the position fails to parse, as in "1:abc", the type
     * is already set to 1 and the position keeps its old value.
     */
    public void setFormatRing(String sound) {
        String[] parts = sound.split(":");
        if (parts.length == 2) {
            try {
                this.setType(Integer.parseInt(parts[0]));
                this.setPosition(Integer.parseInt(parts[1]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inverse of initRing: a bean built from "1:2" formats back to "1:2", and getRing returns the
     * same string.
     */
    public String formatRing() {
        return this.getType() + ":" + this.getPosition();
    }

    /**
     * 默认提醒铃声：软件铃声第0个
     *
     * @return "0:0"
     */
    public static RingBean initRing() {
        return initRing("0:0");
    }

    /**
     * 默认闹钟铃声：软件铃声第1个
     *
     * @return "0:1"
     */
    public static RingBean initRingForAlarm() {
        return initRing("0:1");
    }

    /**
     * There is no validation here: a string without a colon, or with non-numeric parts, throws.
     */
    public static RingBean initRing(String simpleRingFormat) {
        String[] ringMsg = simpleRingFormat.split(":");
        RingBean ringBean = new RingBean();
        ringBean.setType(Integer.parseInt(ringMsg[0]));
        ringBean.setPosition(Integer.parseInt(ringMsg[1]));
        return ringBean;
    }


    /**
     * Returns null for a name missing from ringMaps.
     */
    public static Integer getRawId(String ringName) {
        return ringMaps.get(ringName);
    }

    static {
        // Keys must match the entries of app_rings_key for getRawId(int) to find an id.
        ringMaps.put("ytx_d1.mp3", R.raw.ytx_d1);
        ringMaps.put("ytx_c2.mp3", R.raw.ytx_c2);
        ringMaps.put("ytx_c3.mp3", R.raw.ytx_c3);
        ringMaps.put("ytx_d4.mp3", R.raw.ytx_d4);
        ringMaps.put("ytx_d5.mp3", R.raw.ytx_d5);
        ringMaps.put("ytx_d6.mp3", R.raw.ytx_d6);
        ringMaps.put("ytx_d7.mp3", R.raw.ytx_d7);
        ringMaps.put("ytx_d8.mp3", R.raw.ytx_d8);
        ringMaps.put("ytx_d9.mp3", R.raw.ytx_d9);
        ringMaps.put("ytx_d10.mp3", R.raw.ytx_d10);
    }

    public String getRing() {
        return type + ":" + position;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.position);
        dest.writeInt(this.autoPk);
        dest.writeValue(this.sort);
    }

    /**
     * Private, so instances come only from initRing or CREATOR.
     */
    private RingBean() {
    }

    private RingBean(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.position = in.readInt();
        this.autoPk = in.readInt();
        this.sort = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<RingBean> CREATOR = new Parcelable.Creator<RingBean>() {
        @Override
        public RingBean createFromParcel(Parcel source) {
            return new RingBean(source);
        }

        @Override
        public RingBean[] newArray(int size) {
            return new RingBean[size];
        }
    };
}
