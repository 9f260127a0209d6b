/*
 * Fetches the saved details of an existing remind from the server and passes them to the subclass.
 * getRemindTask starts a GetRemindTask only when remind exists and is not new. The task posts the
 * uid and remind id; on success it hands the returned map to initRemindData, otherwise it toasts
 * the error.
 */
package com.cytavel.app.activity.base;

import android.content.Context;

import com.cytavel.app.app.Config;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.task.ABaseAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 数字推送提醒类
 * 
 */
public abstract class AMoreSettingPushRemindActivity extends
		AMoreSettingRemindActivity {

	/**
	 * 获取返来的提醒
	 */
	protected void getRemindTask() {
		if (remind != null && !remind.isNew()) {
			new GetRemindTask().execute();
		}
	}

	/**
	 * 初始化提醒数据
	 * 
	 * @param data
	 */
	protected abstract void initRemindData(Map<String, String> data);

	private class GetRemindTask extends ABaseAsyncTask {
		private Map<String, String> params;

		/**
		 * Params are built at construction, so remind must already be non-null here; getRemindTask
		 * ensures that.
		 */
		private GetRemindTask() {
			params = new HashMap<>();
			params.put("uid", Config.App.getUid());
			params.put("id", remind.getId());
		}

		@Override
		protected Map<String, String> setParams() {
			return params;
		}

		@Override
		protected Context isShowDialog() {
			return mContext;
		}

		@Override
		protected String setUrl() {
			// The endpoint is chosen by the remind's type, so each type reads from its own detail
			// URL.
			return "https://j.remindapp.example/app/getRemindDet_" + remind.getRType() + ".json";
		}

		@Override
		protected void onPostResultData(PostResultBean data) {
			if (!data.isRetOk()) {
				UIHelper.toastMessage(data.getError());
			} else {
				initRemindData(data.getDataMap());
			}
		}
	}
}
