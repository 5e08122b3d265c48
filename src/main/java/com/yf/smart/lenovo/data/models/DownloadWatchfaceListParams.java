/*
 * Query options for fetching a watch-face list, held as public fields with no checks.
 */
package com.yf.smart.lenovo.data.models;

public class DownloadWatchfaceListParams {
    // 是否按下载最多，否则按最新
    public boolean queryMostDown;
    // 是否只下载新的
    public boolean queryNew;
    // 手环类型
    public String watchClass;
}
