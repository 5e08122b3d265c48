package com.brinorix.map.options;

import com.brinorix.map.adapter.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {

    private boolean geodesic = false;

    private float width = 10;

    /**
     * ARGB int: alpha 0xFF (opaque), red 0x38, green 0x47, blue 0xC8.
     */
    private int color = 0xFF3847C8;

    private boolean visible = true;

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions() {
    }

    /**
     * 添加一系列坐标点到线中
     * @param points 坐标集合
     */
    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    /**
     * 添加单个坐标点至线中
     * @param point 坐标点
     */
    public PolylineOptions add(LatLng point) {
        this.points.add(point);
        return this;
    }

    /**
     * 设置此线段对应的颜色。
     * @param color int
     */
    public PolylineOptions setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * 设置此线段对应的宽度。
     * @param width float
     */
    public PolylineOptions setWidth(float width) {
        this.width = width;
        return this;
    }

    /**
     * 是否测地线绘制。
     * @return true：则两点之间的线段是测地线。
     *         false：两点之间的线段由两点之间的像素点连线来替代。
     */
    public boolean isGeodesic() {
        return geodesic;
    }


    /**
     * 判断Polyline是否可见。
     * @return true：可见；
     *         false：不可见
     */
    public boolean isVisible() {
        return visible;
    }


    /**
     * 获取Polyline的坐标点序列。
     * @return 坐标点序列
     */
    public List<LatLng> getPoints() {
        // Returns the live list, so changes made by callers alter these options.
        return points;
    }


    /**
     * 获取线宽度。
     * @return 线宽度
     */
    public float getWidth() {
        return width;
    }


    /**
     * 获取线段颜色。
     * @return Polyline颜色值
     */
    public int getColor() {
        return color;
    }

}
