/*
 * Bean for recommendation, data and poster items: built from one JSON object, mapped to database
 * columns through TableMap annotations, and written to and read from a Parcel. The two deprecated
 * factories take a whole response with "picPre", "type" and "data": they gather type entries, turn
 * relative icon paths into full URLs using picPre, copy type names into items whose tCode matches
 * a type code, then run the JSON constructor once per item. getRDataBean also keeps the type list
 * in RemindDbDao, seeding it when nothing is stored and replacing it when the server count
 * differs.
 */
package com.cytavel.app.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.bean.base.annotation.TableMap;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.JSONUtils;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐、数据、海报的实体类
 */
public class RDataBean extends BaseBean {

    /**
     * Per the annotation, stored in the dId column of the remind table.
     */
    @TableMap(tableField = "dId", tableName = "remind")
    private String id;

    private String rType; // 区分是哪个接口的数据

    private String name; // 名称

    private String title; // 标题

    private String content; // 内容

    private String icon; // 图标

    private String count; // 人数

    /**
     * Maps to the name column of movie_type; the factories fill it from the Type whose code
     * matches tCode.
     */
    @TableMap(tableField = "name", tableName = "movie_type")
    private String typeName; // 类型名称

    @TableMap(tableField = "soft", tableName = "movie_type")
    private String typeSoft;

    /**
     * Excluded from table mapping, but the factories compare it with type codes to fill typeName.
     */
    @TableMap(isTableField = false)
    private String tCode; // 类型的代号

    private String detContent; // 详细内容

    private String repeat; // 重复的时间

    private String date; // 提醒的时间

    /**
     * Parsed from a JSON string in the constructor; stays 0 when the key is missing or empty.
     */
    private int dateType; // 用来描述日期类型

    @TableMap(isTableField = false)
    private String isAdd; // 是否已添加

    private String time; // 更新时间

    private String identif; // 用来区分什么类型的，比如video、image、text、

    /**
     * Not read from JSON; set only through setPage and carried through the Parcel.
     */
    private int page; // 页码

    public RDataBean() {}

    /**
     * Every text field is read with optString, so a missing key becomes an empty string, not null;
     * detContent and page are not read here.
     */
    public RDataBean(JSONObject json, String rType) {
        id = json.optString("id");
        repeat = json.optString("repeat");
        content = json.optString("content");
        typeName = json.optString("typeName");
        typeSoft = json.optString("typeSoft");
        title = json.optString("title");
        date = json.optString("date");
        count = json.optString("count");
        String dateTypeText = json.optString("dateType");
        if (!StringUtils.isEmpty(dateTypeText)) {
            // Integer.parseInt throws NumberFormatException for text such as "2a", and that
            // exception leaves the constructor.
            dateType = Integer.parseInt(dateTypeText);
        } // 日期类型
        name = json.optString("name");
        icon = json.optString("icon");
        this.rType = rType;
        tCode = json.optString("tCode");
        isAdd = json.optString("isAdd");
        time = json.optString("time");
        identif = json.optString("identif");
    }

    /**
     * 功能：区分是“添加那种提醒”，还是“添加那个提醒”
     * @param context
     * @param json(要处理数据)
     * @param rType
     *            :提醒类型
     * @return
     */
    @Deprecated
    public static List<RDataBean> getRDataBean(Context context, JSONObject json, String rType) {
        List<RDataBean> datas = new ArrayList<RDataBean>();
        JSONArray arrayData = null;
        JSONArray arrayType = null;
        JSONObject jsonData = null;
        JSONObject jsonType = null;
        // Without a picPre in the response, relative icons are joined to this default prefix.
        String picPre = json.optString("picPre");
        if (StringUtils.isEmpty(picPre)) {
            picPre = "https://images.example";
        }
        String icon;
        RemindDbDao dao = new RemindDbDao(context);
        // The returned list is extended below when it is empty, so findType must return a
        // modifiable list.
        List<Type> types = dao.findType(rType);
        if (ArrayUtils.isEmpty(types)) { // 还没有初始化提醒类型
            arrayType = json.optJSONArray("type");
            if (!ArrayUtils.isEmpty(arrayType)) {
                // One Type is added per array slot, but name, code and type are set only when the
                // slot is a JSON object.
                for (int i = 0, typeLen = arrayType.length(); i < typeLen; i++) {
                    Type typeBean = new Type();
                    jsonType = arrayType.optJSONObject(i);
                    if (jsonType != null) {
                        typeBean.setName(jsonType.optString("name"));
                        typeBean.setCode(jsonType.optString("code")); // 设置代码
                        typeBean.setType(rType);
                    }
                    types.add(typeBean);
                }
            } else {
                // A single object under "type" yields a one-element list.
                jsonType = json.optJSONObject("type");
                if (jsonType != null) {
                    Type typeBean = new Type();
                    typeBean.setName(jsonType.optString("name"));
                    typeBean.setCode(jsonType.optString("code")); // 设置代码
                    typeBean.setType(rType);
                    types.add(typeBean);
                }
            }

            // Seeding the store makes later calls for the same rType take the else branch and use
            // the stored types.
            dao.saveToType(types);
        } else { // 已经初始化执行
            // Only an array-form "type" can trigger a refresh, and the check compares counts
            // alone: 3 stored against 4 sent deletes the 3 and saves the 4 parsed by
            // Type.getTypes, while 3 against 3 keeps the stored types even if their names differ.
            arrayType = json.optJSONArray("type");
            if (!ArrayUtils.isEmpty(arrayType)) {
                List<Type> storedTypes = dao.findType(rType);
                // 更新
                if (arrayType.length() != storedTypes.size()) {
                    dao.deleteByType(rType);
                    types = Type.getTypes(arrayType, rType);
                    dao.saveToType(types);
                }
            }
        }
        // An array under "data" yields one bean per object entry; otherwise a single object under
        // "data" yields at most one bean, and neither form gives an empty list.
        arrayData = json.optJSONArray("data");
        if (!ArrayUtils.isEmpty(arrayData)) { // 多个

            for (int i = 0, dataLen = arrayData.length(); i < dataLen; i++) {
                jsonData = arrayData.optJSONObject(i);
                if (jsonData != null) {
                    icon = jsonData.optString("icon");
                    // Any icon containing "http" counts as absolute; a relative one is joined to the
                    // prefix with one "/".
                    if (!icon.contains("http")) {
                        if (!icon.startsWith("/") && !picPre.endsWith("/")) {
                            icon = "/" + icon;
                        }
                        icon = picPre + icon;
                        // The returned object replaces jsonData, so the type lookup and the
                        // constructor below read the full URL.
                        jsonData = JSONUtils.replaceJSONValue(jsonData, "icon", icon);
                    }
                    // 替换type
                    for (Type type : types) {
                        // Every type whose code equals the item's tCode writes typeName and
                        // typeSoft; if several types share a code, the last one in the list wins.
                        if (type.getCode().equals(jsonData.optString("tCode"))) {
                            try {
                                jsonData.put("typeName", type.getName());
                                jsonData.put("typeSoft", type.getSoft());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The rType argument is passed through, not read from the item JSON.
                    datas.add(new RDataBean(jsonData, rType));
                }

            }
        } else { // 单个
            jsonData = json.optJSONObject("data");
            if (jsonData != null) {

                icon = jsonData.optString("icon");
                if (!icon.contains("http")) {
                    if (!icon.startsWith("/") && !picPre.endsWith("/")) {
                        icon = "/" + icon;
                    }
                    icon = picPre + icon;
                    jsonData = JSONUtils.replaceJSONValue(jsonData, "icon", icon);
                }
                // 替换type
                for (Type type : types) {
                    // Unlike the array branch, only typeName is copied, so typeSoft keeps whatever
                    // the item JSON held.
                    if (type.getCode().equals(jsonData.optString("tCode"))) {
                        try {
                            jsonData.put("typeName", type.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                datas.add(new RDataBean(jsonData, rType));
            }
        }
        // Releases the database handle opened above before the list is returned.
        dao.closeDb();
        return datas;
    }

    /**
     * 功能：相似于getRDataBean，区别在于不用提醒类型
     * @param context
     * @param json
     * @param rType
     *            :提醒code
     * @return
     */
    @Deprecated
    public static List<RDataBean> getDataBean(Context context, JSONObject json, String rType) {
        // Types here come from this response alone and are neither read from nor written to the
        // database, so each call rebuilds the list.
        List<RDataBean> data = new ArrayList<RDataBean>();
        JSONArray arrayData = null;
        JSONArray arrayType = null;
        JSONObject jsonData = null;
        JSONObject jsonType = null;
        String picPre = json.optString("picPre");
        if (StringUtils.isEmpty(picPre)) {
            picPre = "https://images.example";
        }
        String icon;
        RemindDbDao dao = new RemindDbDao(context);
        List<Type> types = new ArrayList<Type>();
        arrayType = json.optJSONArray("type");
        if (!ArrayUtils.isEmpty(arrayType)) {
            // As in getRDataBean, a slot that is not an object still adds a Type with unset
            // fields.
            for (int i = 0, typeLen = arrayType.length(); i < typeLen; i++) {
                Type typeBean = new Type();
                jsonType = arrayType.optJSONObject(i);
                if (jsonType != null) {
                    typeBean.setName(jsonType.optString("name"));
                    typeBean.setCode(jsonType.optString("code")); // 设置代码
                    typeBean.setType(rType);
                }
                types.add(typeBean);
            }
        } else {
            jsonType = json.optJSONObject("type");
            if (jsonType != null) {
                Type typeBean = new Type();
                typeBean.setName(jsonType.optString("name"));
                typeBean.setCode(jsonType.optString("code")); // 设置代码
                typeBean.setType(rType);
                types.add(typeBean);
            }
        }
        arrayData = json.optJSONArray("data");
        if (!ArrayUtils.isEmpty(arrayData)) { // 多个
            for (int i = 0, dataLen = arrayData.length(); i < dataLen; i++) {
                jsonData = arrayData.optJSONObject(i);
                if (jsonData != null) {
                    icon = jsonData.optString("icon");
                    // Same relative-icon rule as above.
                    if (!icon.contains("http")) {
                        if (!icon.startsWith("/") && !picPre.endsWith("/")) {
                            icon = "/" + icon;
                        }
                        icon = picPre + icon;
                        jsonData = JSONUtils.replaceJSONValue(jsonData, "icon", icon);
                    }
                    // 替换type
                    for (Type type : types) {
                        // In both branches of this method only typeName is filled; typeSoft is
                        // left as sent in the item.
                        if (type.getCode().equals(jsonData.optString("tCode"))) {
                            try {
                                jsonData.put("typeName", type.getName());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    data.add(new RDataBean(jsonData, rType));
                }

            }
        } else { // 单个
            // Single-object form; a missing or non-object "data" leaves the list empty.
            jsonData = json.optJSONObject("data");
            if (jsonData != null) {

                icon = jsonData.optString("icon");
                if (!icon.contains("http")) {
                    if (!icon.startsWith("/") && !picPre.endsWith("/")) {
                        icon = "/" + icon;
                    }
                    icon = picPre + icon;
                    jsonData = JSONUtils.replaceJSONValue(jsonData, "icon", icon);
                }
                // 替换type
                for (Type type : types) {
                    if (type.getCode().equals(jsonData.optString("tCode"))) {
                        try {
                            jsonData.put("typeName", type.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                data.add(new RDataBean(jsonData, rType));
            }
        }
        dao.closeDb();
        return data;
    }

    public String getId() {
        return id;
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

    public String getCount() {
        return count;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeSoft() {
        return typeSoft;
    }

    public String getDetContent() {
        return detContent;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getDate() {
        return date;
    }

    public int getDateType() {
        return dateType;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setCount(String count) {
        this.count = count;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeSoft(String typeSoft) {
        this.typeSoft = typeSoft;
    }

    public void setDetContent(String detContent) {
        this.detContent = detContent;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public String getTCode() {
        return tCode;
    }

    public void setTCode(String tCode) {
        this.tCode = tCode;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(String isAdd) {
        this.isAdd = isAdd;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIdentif() {
        return identif;
    }

    public void setIdentif(String identif) {
        this.identif = identif;
    }

    /**
     * Marked as not a table field so table mapping skips this static creator.
     */
    @TableMap(isTableField = false)
    public static final Parcelable.Creator<RDataBean> CREATOR = new Parcelable.Creator<RDataBean>() {
        public RDataBean createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which reads fields in writeToParcel
            // order.
            return new RDataBean(source);
        }

        public RDataBean[] newArray(int size) {
            return new RDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the format: the Parcel constructor must read the same 19 values in
        // the same order, so a field added to one side must be added at the same position on the
        // other.
        dest.writeString(id);
        dest.writeString(rType);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(icon);
        dest.writeString(count);
        dest.writeString(typeName);
        dest.writeString(typeSoft);
        dest.writeString(tCode);
        dest.writeString(detContent);
        dest.writeString(repeat);
        dest.writeString(date);
        dest.writeInt(dateType);
        // autoPk is inherited from BaseBean; writing it here keeps its value in the unparcelled
        // copy.
        dest.writeInt(autoPk);
        dest.writeInt(page);
        dest.writeString(isAdd);
        dest.writeString(time);
        dest.writeString(identif);
    }

    /**
     * Reads back exactly what writeToParcel wrote; swapping a readInt and a readString position
     * would shift every later field.
     */
    private RDataBean(Parcel in) {
        id = in.readString();
        rType = in.readString();
        name = in.readString();
        title = in.readString();
        content = in.readString();
        icon = in.readString();
        count = in.readString();
        typeName = in.readString();
        typeSoft = in.readString();
        tCode = in.readString();
        detContent = in.readString();
        repeat = in.readString();
        date = in.readString();
        dateType = in.readInt();
        autoPk = in.readInt();
        page = in.readInt();
        isAdd = in.readString();
        time = in.readString();
        identif = in.readString();
    }
}
