package com.yf.gattlib.instance;

/**
 * 描述    自定义初始化
 * 备注    Runnable
 */
public interface CustomInit extends Runnable {

    /**
     * 取消
     */
    void cancel();
}
