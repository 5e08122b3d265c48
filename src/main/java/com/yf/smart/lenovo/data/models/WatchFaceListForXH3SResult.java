/*
 * BaseResponse subclass whose result field holds the XH3S watch faces; the setter and getter share
 * one list reference.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

import java.util.List;

public class WatchFaceListForXH3SResult extends BaseResponse {

	private List<WatchFaceForXH3S> result;

	public List<WatchFaceForXH3S> getResult() {
		return result;
	}

	public void setResult(List<WatchFaceForXH3S> result) {
		this.result = result;
	}

}
