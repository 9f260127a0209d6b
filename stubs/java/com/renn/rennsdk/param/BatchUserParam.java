/*
 * Stand-in for the Renren SDK's "read several users" request parameters.
 */
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

public class BatchUserParam extends RennParam {
	private Long[] userIds;

	public void setUserIds(Long[] userIds) {
		this.userIds = userIds;
	}
}
