/*
 * Immutable camera description of bearing, tilt, zoom and target that each provider delegate
 * converts for moveCamera. The constructor is package-private, so code outside this package builds
 * positions through the builder.
 */
package com.brinorix.map.options;

import com.brinorix.map.adapter.LatLng;

public class CameraPosition {

    private final float bearing;
    private final float tilt;
    private final float zoom;
    private final LatLng target;

    /**
     * 方向
     * 地图应该朝向的方向，以罗盘的正北方向为基准。
     * 代表相机的水平移动角度。
     * @return 摄像点方向
     */
    public float getBearing() {
        return bearing;
    }

    /**
     * 倾斜程度
     * 相机的观察视角从正下方（nadir)向下方变化时相机的夹角。0 度意味着相机指向正下方（nadir）.
     * 如果相机位置（position) 没有特别的指定，默认为 0。
     * @return 倾斜程度
     */
    public float getTilt() {
        return tilt;
    }

    /**
     * 缩放级别
     * 地图相机的缩放级别。
     * @return 缩放等级
     */
    public float getZoom() {
        return zoom;
    }

    /**
     * 地图中心点地理坐标
     * @return 地图中心地理坐标
     */
    public LatLng getTarget() {
        return target;
    }

    /**
     * 创建相机位置
     * @param bearing 方向
     * @param tilt 倾斜程度
     * @param zoom 缩放等级
     * @param target 地图中心地理坐标
     */
    CameraPosition(float bearing, float tilt, float zoom, LatLng target) {
        this.bearing = bearing;
        this.tilt = tilt;
        this.zoom = zoom;
        this.target = target;
    }

    //重写其toString的函数
    @Override
    public String toString() {
        return "Bearing = " + bearing +
                "; Tilt = " + tilt +
                "; Zoom = " + zoom +
                "; Target = " + target;
    }

    public static CameraPositionBuilder builder(){
        return new CameraPositionBuilder();
    }

    /**
     * Only target and zoom have setters, so positions built here always have bearing 0 and tilt 0;
     * an unset zoom is 0 and an unset target is null.
     */
    public static class CameraPositionBuilder{
        private float bearing;
        private float tilt;
        private float zoom;
        private LatLng target;

        public CameraPositionBuilder setTarget(LatLng target) {
            this.target = target;
            return this;
        }

        public CameraPositionBuilder setZoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * Each call makes a new position from the current fields, so one builder can yield several
         * positions.
         */
        public CameraPosition build(){
            return new CameraPosition(bearing, tilt, zoom, target);
        }
    }
}
