/*
 * BaseResponse subclass whose result field holds the XH2 watch faces; the setter and getter share
 * one list reference.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

import java.util.List;

public class WatchFaceListForXH2Result extends BaseResponse {

	private List<WatchFaceForXH2> result;

	public List<WatchFaceForXH2> getResult() {
		return result;
	}

	public void setResult(List<WatchFaceForXH2> result) {
		this.result = result;
	}

}
