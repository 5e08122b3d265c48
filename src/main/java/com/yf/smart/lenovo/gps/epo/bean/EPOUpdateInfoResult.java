/*
 * Holds the server's answer to an EPO update check: parallel lists of file URLs and MD5 strings,
 * plus the fields inherited from ServerResult.
 */
package com.yf.smart.lenovo.gps.epo.bean;

import com.yf.smart.lenovo.data.models.ServerResult;

import java.util.List;

/**
 * EPO更新文件信息结果
 */
public class EPOUpdateInfoResult extends ServerResult {
    private List<String> epoFileUrls;
    private List<String> epoFileMd5s;

    public void setEpoFileUrls(List<String> epoFileUrls) {
        this.epoFileUrls = epoFileUrls;
    }

    public List<String> getEpoFileUrls() {
        return epoFileUrls;
    }
    
    public void setEpoFileMd5s(List<String> epoFileMd5s) {
		this.epoFileMd5s = epoFileMd5s;
	}
    
    public List<String> getEpoFileMd5s() {
		return epoFileMd5s;
	}

    /**
     * True only when both lists exist, are non-empty and have equal length, so URL i can be paired
     * with MD5 i.
     */
    public boolean isValid(){
        return (epoFileUrls != null && epoFileMd5s != null)
                && ((epoFileUrls.size() == epoFileMd5s.size()) && !epoFileMd5s.isEmpty());
    }
}
