package com.yf.gattlib.support;

/**
 * 描述    Alpha模块
 */
public class ModuleAlpha {
}
