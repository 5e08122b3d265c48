package com.yf.gattlib.support;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述    Module管理器
 */
public class ModuleRegistry {

    private List<Object> modules = new ArrayList<>();

    public ModuleRegistry() {
        // Builds one instance of each module, kept in this order.
        modules.add(new ModuleGamma());
        modules.add(new ModuleDelta());
        modules.add(new ModuleAlpha());
        modules.add(new ModuleBeta());
    }
}
