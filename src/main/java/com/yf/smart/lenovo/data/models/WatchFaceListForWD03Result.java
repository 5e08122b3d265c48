/*
 * BaseResponse subclass whose result field holds the WD03 watch faces; the setter and getter share
 * one list reference.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

import java.util.List;

public class WatchFaceListForWD03Result extends BaseResponse {

	private List<WatchFaceForWD03> result;

	public List<WatchFaceForWD03> getResult() {
		return result;
	}

	public void setResult(List<WatchFaceForWD03> result) {
		this.result = result;
	}

}
