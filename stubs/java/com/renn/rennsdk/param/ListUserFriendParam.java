/*
 * Stand-in for the Renren SDK's "list a user's friends" request parameters.
 */
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

public class ListUserFriendParam extends RennParam {
	private Long userId;
	private int pageSize;

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
