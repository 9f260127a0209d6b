/*
 * Builds request parameters by reflection: each non-null field of the runtime class becomes a
 * parameter keyed by the field's name, and the constructor fills uid from Config.App.getUid.
 */
package com.cytavel.app.bean;

import com.cytavel.app.app.Config;
import com.cytavel.app.common.http.RequestParams;

import java.lang.reflect.Field;

public class RequestParamsInfo {
    public String classno;
    //用户id
    public String uid;
    public String icon;
    public String car_type;
    // 车牌号
    public String hphm;
    // 发动机码
    public String engineno;
    //时间戳
    public String ts;
    // 城市名
    public String city_name;

    public RequestParamsInfo() {
        uid = Config.App.getUid();
    }

    public RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        try {
            // getDeclaredFields lists only the runtime class's own fields, so inherited fields are
            // left out.
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(false);
                String name = field.getName();
                // The cast relies on every declared field here being a String.
                String value = (String) field.get(this);
                if (value != null) {
                    requestParams.put(name, value);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return requestParams;
    }
}
