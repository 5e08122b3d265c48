package com.yf.gattlib.instance;

/**
 * 描述    自定义初始化
 * 备注    Runnable
 */
public interface CustomInit extends Runnable {

    /**
     * 执行
     */
    void execute();
}
