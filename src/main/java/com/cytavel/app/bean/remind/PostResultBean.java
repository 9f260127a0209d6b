/*
 * Wraps a server reply and reads it only when asked; nothing is parsed in the constructor.
 * getDataArray turns data into an array whether it came as an array or as one object. This lets
 * getData, getSms and getBeans handle both shapes, and setRemindsId uses getData to copy server
 * ids onto local reminders.
 */
package com.cytavel.app.bean.remind;

import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.util.BeanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器的返回结果：ret 为 0 表示处理成功，error 为错误信息，data 为返回的数据（数组或单个对象）
 */
public class PostResultBean {

	private JSONObject json;

	public PostResultBean(JSONObject json) {
		this.json = json;
	}

	/**
	 * 是否处理成功
	 */
	public boolean isRetOk() {
		return getRet() == 0;
	}

	/**
	 * 返回码，0 为成功，没有返回码时为 -1
	 */
	public int getRet() {
		// A missing or non-numeric ret gives -1, so isRetOk is false. Example: {} gives -1.
		return json.optInt("ret", -1);
	}

	/**
	 * 错误信息，没有时为空字符串
	 */
	public String getError() {
		// A JSON null would come back from optString as the text "null", so it is checked first
		// and turned into "".
		return json.isNull("error") ? "" : json.optString("error");
	}

	public JSONObject getJson() {
		return json;
	}

	public String getJson(String key) {
		return json.optString(key);
	}

	public String getMonth() {
		return json.optString("month");
	}

	public String getCount() {
		return json.optString("count");
	}

	public ArrayList<Data> getData() {
		ArrayList<Data> datas = new ArrayList<Data>();
		JSONArray array = getDataArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				datas.add(new Data(item));
			}
		}
		return datas;
	}

	/**
	 * data 对象转为键值对
	 */
	public Map<String, String> getDataMap() {
		JSONObject data = json.optJSONObject("data");
		// If data is missing or is not an object, an empty map is returned.
		if (data == null) {
			return new HashMap<String, String>();
		}
		return BeanUtils.toMap(data);
	}

	public <T extends BaseBean> List<T> getBeans(Class<T> clazz) {
		return BeanUtils.getBeans(getDataArray(), clazz);
	}

	/**
	 * 短信模板列表
	 */
	public ArrayList<Sms> getSms() {
		ArrayList<Sms> sms = new ArrayList<Sms>();
		JSONArray array = getDataArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				sms.add(new Sms(item));
			}
		}
		return sms;
	}

	/**
	 * 按 dId 将服务器返回的 id 设置到对应的提醒，并标记为已同步
	 */
	public void setRemindsId(List<RemindBean> reminds) {
		for (Data data : getData()) {
			for (RemindBean remind : reminds) {
				// getDId comes from optString and is never null, so equals cannot throw here;
				// every reminder with a matching dId gets the id and is marked synchronized.
				if (data.getDId().equals(remind.getDId())) {
					remind.setId(data.getId());
					remind.setIsSynch(1);
				}
			}
		}
	}

	/**
	 * data 为数组时直接返回，为单个对象时包装成数组
	 */
	private JSONArray getDataArray() {
		// Example: {"data":{"id":"7"}} gives an array of one, and a missing data gives an empty
		// array, so callers never see null.
		JSONArray array = json.optJSONArray("data");
		if (array == null) {
			array = new JSONArray();
			JSONObject item = json.optJSONObject("data");
			if (item != null) {
				array.put(item);
			}
		}
		return array;
	}
}
