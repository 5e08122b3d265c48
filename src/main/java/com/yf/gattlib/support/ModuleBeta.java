package com.yf.gattlib.support;

/**
 * 描述    Beta模块
 */
public class ModuleBeta {
}
