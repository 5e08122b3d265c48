package com.yf.gattlib.support;

/**
 * 描述    Delta模块
 */
public class ModuleDelta {
}
