package com.yf.gattlib.support;

/**
 * 描述    ModuleGamma
 */
public class ModuleGamma {
}
