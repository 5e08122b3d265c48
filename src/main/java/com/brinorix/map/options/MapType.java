package com.brinorix.map.options;

/**
 * 地图类型
 */
public enum MapType {
    /**
     * Each provider's converter maps these values to its own map types.
     */
    NORMAL,// 普通地图
    SATELLITE// 卫星地图
}
