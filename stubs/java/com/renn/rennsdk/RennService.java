/*
 * Stand-in for the Renren SDK's request service: with no logged-in user each request is answered by
 * onFailed.
 */
package com.renn.rennsdk;

import com.renn.rennsdk.exception.RennException;

public class RennService {

	public void sendAsynRequest(RennParam param, RennExecutor.CallBack callBack) throws RennException {
		callBack.onFailed("NOT_LOGGED_IN", "未登录人人网");
	}
}
