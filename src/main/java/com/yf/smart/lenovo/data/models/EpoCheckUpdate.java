/*
 * Holds the reply to an EPO update check: a result string, a message, a needs-update flag, and
 * lists of file URLs and MD5 checksums. The URL and checksum lists are set separately. Nothing in
 * this class keeps them the same length or pairs their entries by index. Every field is private,
 * and each getter or setter only reads or assigns it.
 */
package com.yf.smart.lenovo.data.models;

import java.util.List;

public class EpoCheckUpdate {

    private String result;
    private String message;
    private boolean needUpdate;
    private List<String> epoFileUrls;
    private List<String> epoFileMd5s;

    public String getResult()
    {
        return result;
    }
    public String getMessage()
    {
        return message;
    }
    public boolean isNeedUpdate()
    {
        return needUpdate;
    }
    public List<String> getEpoFileUrls()
    {
        return epoFileUrls;
    }
    public List<String> getEpoFileMd5s()
    {
        return epoFileMd5s;
    }
    public void setResult(String result)
    {
        this.result = result;
    }
    public void setMessage(String message)
    {
        this.message = message;
    }
    public void setNeedUpdate(boolean needUpdate)
    {
        this.needUpdate = needUpdate;
    }
    public void setEpoFileUrls(List<String> epoFileUrls)
    {
        this.epoFileUrls = epoFileUrls;
    }
    public void setEpoFileMd5s(List<String> epoFileMd5s)
    {
        this.epoFileMd5s = epoFileMd5s;
    }
}
