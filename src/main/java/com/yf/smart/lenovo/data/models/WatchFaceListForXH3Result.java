/*
 * BaseResponse subclass whose result field holds the XH3 watch faces; the setter and getter share
 * one list reference.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

import java.util.List;

public class WatchFaceListForXH3Result extends BaseResponse {

	private List<WatchFaceForXH3> result;

	public List<WatchFaceForXH3> getResult() {
		return result;
	}

	public void setResult(List<WatchFaceForXH3> result) {
		this.result = result;
	}
}
