package com.yf.smart.lenovo.ui.view;

import com.yf.smart.lenovo.data.models.ActivityLabelDate;

/**
 * 活动信息接收器
 *
 */
public interface ActivityLabelReceiver {

	/**
	 * 设置内容
	 * @param content
	 */
	public void setContent(final ActivityLabelDate content);
}
