package com.brinorix.map.options;

import android.graphics.Bitmap;

import com.brinorix.map.adapter.LatLng;

/**
 * Provider-neutral marker settings. Only icon and position have setters; title, snippet, anchors,
 * rotation, draggable and visible always keep their defaults.
 */
public class MarkerOptions {

    private LatLng position;

    private String title;

    private String snippet;

    private Bitmap icon;

    private boolean draggable = false;

    private boolean visible = true;

    /**
     * The anchor defaults 0.5 and 1.0 reach the provider unchanged because no setter exists.
     */
    private float anchorX = 0.5f;

    private float anchorY = 1.0f;

    private float rotation = 0.0f;

    /**
     * 设置Marker坐标点对应的图标
     * @param icon bitmap
     */
    public MarkerOptions setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    /**
     * 设置Marker坐标点
     * @param position 地理坐标点
     */
    public MarkerOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * 判断Marker是否可拖动。
     * @return true：可拖动的； false：不可拖动
     */
    public boolean isDraggable() {
        return draggable;
    }

    /**
     * 获取marker是否可见的标志
     * @return true：可见
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 获取Marker对应的地理坐标点。
     * @return 坐标点
     */
    public LatLng getPosition() {
        return position;
    }

    /**
     * 获取Marker的旋转角度。
     * @return 旋转角度
     */
    public float getRotation() {
        return rotation;
    }

    /**
     * 获取Marker的标题。
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取marker对应的片段内容。
     * @return 片段内容
     */
    public String getSnippet() {
        return snippet;
    }

    /**
     * 返回Marker坐标点对应的图标。
     * @return Bitmap对象
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * 获取水平方向的锚点
     * @return 水平锚点
     */
    public float getAnchorX() {
        return anchorX;
    }

    /**
     * 获取垂直方向的锚点
     * @return 垂直锚点
     */
    public float getAnchorY() {
        return anchorY;
    }
}
