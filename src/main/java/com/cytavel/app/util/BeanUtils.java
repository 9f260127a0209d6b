/*
 * Converts between JSON, database cursors and bean objects by reflecting over a class's declared
 * fields, and builds SQL insert and update text from a bean. On the JSON side, toMap flattens an
 * object into strings, while getBeans and getBean create instances and copy matching keys through
 * setFieldValue. On the cursor side, obtainBean fills fields whose names equal column names, and
 * obtainBeans and getRemindBean loop over rows and also set autoPk. createInsertSql and
 * createUpdateSql keep fields whose name from getFieldNameInTable appears in
 * RemindDbHelper.getTableFields, and read their values with getFieldValue. getDeclaredFields lists
 * only fields declared on the class itself, so inherited fields are never visited by these
 * helpers.
 */
package com.cytavel.app.util;

import android.database.Cursor;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.bean.base.annotation.TableMap;
import com.cytavel.app.common.Logger;
import com.cytavel.app.db.RemindDbHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对象工具类
 */
public class BeanUtils {

    /**
     * Each value stays a JSON string, so a map of a to 1 becomes {"a":"1"} and not a number.
     */
    public static String toJsonString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Values are stringified by concatenation, so 3 becomes "3" and a nested object becomes its
     * JSON text; keys holding JSONObject.NULL are left out rather than mapped to "null". Any
     * exception ends the loop and returns the entries collected so far, and a null jsonObject
     * yields an empty map.
     */
    public static Map<String, String> toMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keyIter;
        try {
            for (keyIter = jsonObject.keys(); keyIter.hasNext();) {
                String key = keyIter.next();
                Object value = jsonObject.get(key);
                if (value != null && value != JSONObject.NULL) {
                    map.put(key, value + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * A null array gives an empty list. Elements that are not JSON objects are skipped, and an
     * element whose conversion throws is logged and dropped, so the list can be shorter than the
     * array and indices need not line up.
     */
    public static <T extends Object> List<T> getBeans(JSONArray arrayData,
                                                      Class<T> clazz) {
        List<T> beans = new ArrayList<>();
        if (arrayData != null) {
            int dataLength = arrayData.length();
            for (int i = 0; i < dataLength; i++) {
                JSONObject item = arrayData.optJSONObject(i);
                if (item != null) {
                    try {
                        T bean = getBean(item, clazz);
                        beans.add(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return beans;
    }

    /**
     * 通过反射将JSONObject转为对象
     * 
     * @param jsonObject
     * @param clazz
     * @param <T>
     * @return
     * @see getBeans(JSONArray arrayData, Class clazz)
     */
    public static <T extends Object> T getBean(JSONObject jsonObject,
                                               Class<T> clazz) throws Exception {
        // 反射机制
        Field[] fields = clazz.getDeclaredFields();
        // Needs an accessible no-argument constructor; instantiation failures propagate to the
        // caller.
        T bean = clazz.newInstance();
        for (Field field : fields) {
            String name = field
                    .getName();// 获取字段名称
            if (jsonObject.has(name)) {// 如果存在该字段,则获取该字段的值,并set对应的field
                // Class.toString gives "int" for the primitive but "class java.lang.Integer" for
                // the boxed type, so only primitive int fields are parsed here.
                String type = field.getType().toString();
                Object value = jsonObject.opt(name);

                // 跳过null值
                if (value == null || value.equals(JSONObject.NULL))
                    continue;

                // Parsing goes through the string form: 5 and "12" become 5 and 12, but 5.5 throws
                // NumberFormatException outside the try below, which aborts the whole bean
                // (getBeans then drops that element).
                if (type.endsWith("int")) {
                    value = Integer.parseInt(value + "");
                }
                // setFieldValue handles IllegalAccessException itself; other failures, such as a
                // non-number for a float field, are logged here with the field name and the field
                // keeps its default.
                try {
                    setFieldValue(field, bean, value);
                } catch (Exception e) {
                    Log.d("set失败：" + name, value + "");
                }
            }
        }
        return bean;
    }

    public static <T extends Object> T getBean(String jsonStr, Class<T> clazz)
            throws Exception {
        // Malformed text throws JSONException before any reflection happens.
        JSONObject jsonObject = new JSONObject(jsonStr);
        return getBean(jsonObject, clazz);
    }

    /**
     * Reads from the cursor's current position onward, so a cursor already moved past some rows
     * yields only the rest; the cursor is not closed here. A null from obtainBean fails the
     * instanceof check below and is still added to the list.
     */
    public static <T> List<T> obtainBeans(Cursor cursor, Class<T> clazz)
            throws Exception {
        List<T> beans = new ArrayList<>();
        while (cursor.moveToNext()) {
            T bean = obtainBean(clazz, cursor);
            // The row id is a field of BaseBean, which obtainBean does not see.
            int autoPkIndex = cursor.getColumnIndex("autoPk");
            // getColumnIndex returns -1 when autoPk is not in the projection, in which case the id
            // is left unset.
            if (bean instanceof BaseBean && autoPkIndex != -1) {
                ((BaseBean) bean).setAutoPk(cursor.getInt(autoPkIndex));
            }
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Unlike obtainBeans, null beans are skipped here, and autoPk is read without checking for -1,
     * so the query must select that column.
     */
    public static List<RemindBean> getRemindBean(Cursor cursor) throws Exception {
        List<RemindBean> beans = new ArrayList<>();
        while (cursor.moveToNext()) {
            RemindBean bean = obtainBean(RemindBean.class, cursor);
            if (bean != null) {
                bean.setAutoPk(cursor.getInt(cursor
                        .getColumnIndex("autoPk")));
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * With no annotation the Java field name is the column. With isTableField true, the mapped
     * tableField is used only for the table named in the annotation, and the plain field name for
     * any other table. With isTableField false the result is null, which both SQL builders treat
     * as not a column. Example: a field title annotated for table remind with tableField r_title
     * yields r_title for remind and title elsewhere.
     */
    private static String getFieldNameInTable(Field field, String tableName) {
        TableMap tableMap = field.getAnnotation(TableMap.class);
        String fieldNameInTable = null;
        if (tableMap != null) {
            if (tableMap.isTableField()
                    && tableMap.tableName().equals(tableName)) {
                fieldNameInTable = tableMap.tableField();
            }
            if (tableMap.isTableField()
                    && !tableMap.tableName().equals(tableName)) {
                fieldNameInTable = field.getName();
            }
        } else {
            fieldNameInTable = field.getName();
        }
        return fieldNameInTable;
    }

    /**
     * 生成insert sql语句
     * 
     * @param bean
     *            继承自BaseBean的实体类
     * @param tbName
     *            数据表名称
     * @return
     */
    public static String createInsertSql(BaseBean bean, String tbName) {
        // Fields inherited from BaseBean are not listed here, so they never appear in the
        // statement.
        Field[] fields = bean.getClass().getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        StringBuilder valuesSb = new StringBuilder();
        sb.append("insert into ").append(tbName).append(" (");
        for (Field field : fields) {
            String fieldNameInTable = getFieldNameInTable(field, tbName);
            if (fieldNameInTable != null) {
                // A field contributes one column per matching entry in the table's field list.
                for (String tableField : RemindDbHelper.getTableFields(tbName)) {
                    if (tableField != null) {
                        if (tableField.equals(fieldNameInTable)) {
                            try {
                                Object value = getFieldValue(bean,
                                        field.getName());
                                // Only strings are quoted, O'Neil becoming 'O''Neil'; other values
                                // are appended with their string form, so a null becomes the SQL
                                // keyword null and 1.5f becomes 1.5.
                                if (value != null && value instanceof String) {
                                    // 转义单引号
                                    value = "'" + ((String) value).replace("'", "''") + "'";
                                }
                                sb.append(tableField).append(",");
                                valuesSb.append(value).append(",");
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Drops the trailing commas, giving for example insert into remind (title,status ) values
        // ( 'a',1 ). If no field matched, the first delete removes the "(" and the second throws
        // StringIndexOutOfBoundsException on the empty values buffer.
        sb.deleteCharAt(sb.length() - 1);
        valuesSb.deleteCharAt(valuesSb.length() - 1);
        sb.append(" ) values ( ").append(valuesSb).append(" ) ");
        Logger.i(sb.toString());
        return sb.toString();
    }

    public static String createUpdateSql(BaseBean bean, String tbName) {
        Field[] fields = bean.getClass().getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        // The table name is wrapped in square brackets, which SQLite accepts as identifier
        // quoting.
        sb.append("update [").append(tbName).append("] set ");
        for (Field field : fields) {
            String fieldNameInTable = getFieldNameInTable(field, tbName);
            if (fieldNameInTable != null) {
                try {
                    for (String tableField : RemindDbHelper.getTableFields(tbName)) {
                        if (tableField != null) {
                            if (tableField.equals(fieldNameInTable)) {
                                Object value = getFieldValue(bean,
                                        field.getName());
                                if (value != null && value instanceof String) {
                                    // 转义单引号
                                    value = "'" + ((String) value).replace("'", "''") + "'";
                                }
                                sb.append(fieldNameInTable).append(" = ")
                                        .append(value).append(",");
                            }
                        }
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        // Removes the trailing comma; when nothing matched it removes the space after set instead.
        sb.deleteCharAt(sb.length() - 1);
        // The row is picked by the bean's autoPk, giving for example update [remind] set title =
        // 'a',status = 1 where autoPk = 7.
        sb.append(" where autoPk = ").append(bean.getAutoPk());
        Logger.i(sb.toString());
        return sb.toString();
    }

    /**
     * Reads only the cursor's current row and never moves it. Only String, int or Integer, float
     * or Float, and double or Double fields are filled; fields of other types or without a
     * same-named column keep their defaults. Returns null when the class cannot be instantiated or
     * a field cannot be written.
     */
    @Nullable
    public static <T> T obtainBean(Class<T> clazz, Cursor cursor) {
        T bean = null;
        try {
            bean = clazz.newInstance();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // Lets private fields be written without setters.
                field.setAccessible(true);
                int index = cursor.getColumnIndex(field.getName());
                if (-1 != index) {
                    String typeName = field.getType().getName();
                    // 基本类型
                    if (String.class.getName().equals(typeName)) {
                        field.set(bean, cursor.getString(index));
                    }
                    if (Integer.class.getName().equals(typeName)
                            || "int".equals(typeName)) {
                        field.set(bean, cursor.getInt(index));
                    }
                    if (Float.class.getName().equals(typeName)
                            || "float".equals(typeName)) {
                        field.setFloat(bean, cursor.getFloat(index));
                    }
                    if (Double.class.getName().equals(typeName)
                            || "double".equals(typeName)) {
                        field.setDouble(bean, cursor.getDouble(index));
                    }
                }
            }
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * 通过字段名设置字段值
     * 
     * @param fieldName
     * @return
     * @throws NoSuchFieldException
     */
    public static Object setFieldValue(String fieldName, Object obj,
                                       Object value) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on the object's own class, so an inherited
        // field name throws NoSuchFieldException.
        Field field = obj.getClass().getDeclaredField(fieldName);
        return setFieldValue(field, obj, value);
    }

    /**
     * 通过字段设置字段值
     * 
     * @return
     */
    public static Object setFieldValue(Field field, Object obj, Object value) {
        // Numeric types are converted by reassigning value so that the single field.set at the end
        // writes it; a JSON 3 for a double field becomes 3.0. A value that is not a Number for a
        // numeric field throws ClassCastException, which is not caught here. Other field types
        // receive value unchanged. Returns the same obj that was passed in.
        field.setAccessible(true);
        try {
            String typeName = field.getType().getName();
            if (String.class.getName().equals(typeName)) {
                field.set(obj, value);
            }
            if (Integer.class.getName().equals(typeName)
                    || "int".equals(typeName)) {
                value = ((Number) value).intValue();
            }
            if (Boolean.class.getName().equals(typeName)
                    || "boolean".equals(typeName)) {
                field.setBoolean(obj, (Boolean) value);
            }
            if (Float.class.getName().equals(typeName)
                    || "float".equals(typeName)) {
                value = ((Number) value).floatValue();
            }
            if (Double.class.getName().equals(typeName)
                    || "double".equals(typeName)) {
                value = ((Number) value).doubleValue();
            }
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 通过字段名获取字段值
     * 
     * @param obj
     * @param fieldName
     * @return
     * @throws NoSuchFieldException
     */
    @Nullable
    public static Object getFieldValue(Object obj, String fieldName)
            throws NoSuchFieldException {
        Object value = null;
        // Like setFieldValue by name, this sees only fields declared on the runtime class itself.
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        try {
            // Primitive values come back boxed, for example an int field as Integer and a boolean
            // as Boolean; the result is null when the field holds null or access fails.
            String typeName = field.getType().getName();
            if (String.class.getName().equals(typeName)) {
                value = field.get(obj);
            } else if (Integer.class.getName().equals(typeName)
                    || "int".equals(typeName)) {
                value = field.get(obj);
            } else if (Boolean.class.getName().equals(typeName)
                    || "boolean".equals(typeName)) {
                value = field.getBoolean(obj);
            } else if (Float.class.getName().equals(typeName)
                    || "float".equals(typeName)) {
                value = field.getFloat(obj);
            } else if (Double.class.getName().equals(typeName)
                    || "double".equals(typeName)) {
                value = field.getDouble(obj);
            } else {
                value = field.get(obj);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * RDataBean转RemindBean
     */
    public static RemindBean toRemindBean(RDataBean bean) {
        // Copies through the RemindBean constructor that takes an RDataBean.
        return new RemindBean(bean);
    }

    @Deprecated
    private static void setBeanPropertyInt(RemindBean bean, String name,
                                           int value) {
        // Names are matched case-sensitively and any unlisted name leaves the bean unchanged.
        switch (name) {
            case "wayType":
                bean.setWayType(value);
                break;
            case "dateType":
                bean.setDateType(value);
                break;
            case "isTa":
                bean.setIsTa(value);
                break;
            case "shake":
                bean.setShake(value);
                break;
            case "isSynch":
                bean.setIsSynch(value);
                break;
            case "status":
                bean.setStatus(value);
                break;
            case "isDelete":
                bean.setIsDelete(value);
                break;
            case "autoPk":
                bean.setAutoPk(value);
                break;
            case "remindMe":
                bean.setRemindMe(value);
                break;
            case "sex":
                bean.setSex(value);
                break;
            case "sort":
                bean.setSort(value);
                break;
        }
    }

    @Deprecated
    private static void setBeanPropertyFloat(RemindBean bean, String name,
                                             float value) {
        // Only volume is handled; every other name is ignored.
        switch (name) {
            case "volume":
                bean.setVolume(value);
                break;
        }
    }

    @Deprecated
    private static void setBeanPropertyString(RemindBean bean, String name,
                                              String value) {
        // Maps each string property name to its setter; unlisted names fall through with no
        // effect.
        switch (name) {
            case "title":
                bean.setTitle(value);
                break;
            case "tCode":
                bean.setTCode(value);
                break;
            case "identif":
                bean.setIdentif(value);
                break;
            case "count":
                bean.setCount(value);
                break;
            case "id":
                bean.setId(value);
                break;
            case "rType":
                bean.setRType(value);
                break;
            case "name":
                bean.setName(value);
                break;
            case "content":
                bean.setContent(value);
                break;
            case "icon":
                bean.setIcon(value);
                break;
            case "detContent":
                bean.setDetContent(value);
                break;
            case "repeat":
                bean.setRepeat(value);
                break;
            case "date":
                bean.setDate(value);
                break;
            case "time":
                bean.setTime(value);
                break;
            case "moveUpDay":
                bean.setMoveUpDay(value);
                break;
            case "moveUpTime":
                bean.setMoveUpTime(value);
                break;
            case "taName":
                bean.setTaName(value);
                break;
            case "relation":
                bean.setRelation(value);
                break;
            case "uid":
                bean.setUid(value);
                break;
            case "dId":
                bean.setDId(value);
                break;
            case "homeContent":
                bean.setHomeContent(value);
                break;
            case "nextTs":
                bean.setNextTs(value);
                break;
            case "nextRTs":
                bean.setNextRTs(value);
                break;
            case "lastRTs":
                bean.setLastRTs(value);
                break;
            case "billstatus":
                bean.setBillstatus(value);
                break;
            case "sound":
                bean.setSound(value);
                break;
            case "taMobile":
                bean.setTaMobile(value);
                break;
            case "soundName":
                bean.setSoundName(value);
                break;
            case "sign":
                bean.setSign(value);
                break;
            case "addedDate":
                bean.setAddedDate(value);
                break;

            case "startDate":
                bean.setStartDate(value);
                break;
        }
    }
}
