/*
 * Converts between data coordinates and view pixels for the chart layers. Callers set the data and
 * view rectangles and then call updateMatrices, which rebuilds the matrices from them. The map,
 * unmap and scale methods only read those matrices, so before the first update they use identity
 * matrices. Scratch two-float arrays come from a static pool shared by all instances and are
 * returned after each call.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.util.Pools;

import java.util.ArrayList;
import java.util.List;

public class ChartTransform {
    /**
     * Pooled arrays always have length 2 and may still hold values from an earlier use, so each
     * caller writes the slots it reads back.
     */
    private static final Pools.SimplePool<float[]> arrayPool
            = new Pools.SimplePool<float[]>(32);

    private RectF dataRect;
    private RectF viewRect;
    private Matrix matrix = new Matrix();
    private Matrix scaleMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    private Matrix inverseScaleMatrix = new Matrix();

    private Matrix xMatrix = new Matrix();
    private Matrix yMatrix = new Matrix();

    private float density;

    public ChartTransform() {
    }

    public void setDataRect(RectF rectF) {
        this.dataRect = rectF;
    }

    public void setViewRect(RectF rectF) {
        this.viewRect = rectF;
    }

    public RectF getViewRect() {
        return this.viewRect;
    }

    public RectF getDataRect() {
        return this.dataRect;
    }

    /**
     * Returns when either rectangle is missing and keeps the previous matrices.
     */
    public void updateMatrices() {
        if (dataRect == null || viewRect == null) {
            return;
        }

        //数据 --> 屏幕
        matrix.reset();
        // Example: data left 0, top 100, right 10, bottom 0 gives width 10 and height -100. In a
        // 200x400 view, (5, 50) becomes (100, -200) after scaling by (20, -4), then (100, 200)
        // after the shift. The negative data height flips y so that larger values sit higher.
        matrix.setTranslate(-dataRect.left, -dataRect.bottom);
        matrix.postScale(viewRect.width() / dataRect.width(), viewRect.height() / dataRect.height());
        matrix.postTranslate(0, viewRect.height());

        //屏幕 --> 数据
        matrix.invert(inverseMatrix);

        //数据 --> 屏幕，缩放变换，主要用于缩放的
        scaleMatrix.reset();
        // Absolute ratios give pixels per data unit whatever the axis direction; in the example
        // above, scaleX(1) is 20 and scaleY(1) is 4.
        scaleMatrix.setScale(Math.abs(viewRect.width() / dataRect.width()), Math.abs(viewRect.height() / dataRect.height()));

        //屏幕 --> 数据，用于把点转换为一个数据值
        inverseScaleMatrix.reset();
        // Inverse of the scale above: in that example, inverseScaleX(20) is 1 data unit.
        inverseScaleMatrix.setScale(Math.abs(dataRect.width() / viewRect.width()), Math.abs(dataRect.height() / viewRect.height()));

        //数据 --> 屏幕，x缩放、平移变换
        xMatrix.reset();
        xMatrix.setTranslate(-dataRect.left, dataRect.bottom / dataRect.top * viewRect.height());
        xMatrix.postScale(viewRect.width() / dataRect.width(), 1);

        //数据 --> 屏幕，y缩放变换
        yMatrix.reset();
        yMatrix.setTranslate(-dataRect.left, -dataRect.top);
        //坐标变换
        yMatrix.postScale(viewRect.width() / dataRect.width(), -dataRect.bottom / dataRect.top * viewRect.height() / dataRect.top);
    }

    private static float[] obtainArray() {
        float[] array = arrayPool.acquire();
        return array != null ? array : new float[2];
    }

    private static void recycleArray(float[] array) {
        arrayPool.release(array);
    }

    /**
     * Writes into result when one is given and otherwise allocates a new PointF. The input is read
     * before anything is written, so passing the same PointF as input and result maps it in place.
     */
    public PointF mapPoint(PointF point, PointF result) {
        float[] srcs = obtainArray();
        float[] dsts = obtainArray();
        srcs[0] = point.x;
        srcs[1] = point.y;

        matrix.mapPoints(dsts, srcs);
        recycleArray(srcs);

        if(result != null) {
            result.set(dsts[0], dsts[1]);
            recycleArray(dsts);
        } else {
            result = new PointF(dsts[0], dsts[1]);
            recycleArray(dsts);
        }

        return result;
    }

    public PointF mapPointX(PointF point, PointF result) {
        float[] srcs = obtainArray();
        float[] dsts = obtainArray();
        srcs[0] = point.x;
        srcs[1] = point.y;

        xMatrix.mapPoints(dsts, srcs);
        recycleArray(srcs);

        if(result != null) {
            result.set(dsts[0], dsts[1]);
            recycleArray(dsts);
        } else {
            result = new PointF(dsts[0], dsts[1]);
            recycleArray(dsts);
        }

        return result;
    }

    public PointF mapPointY(PointF point, PointF result) {
        float[] srcs = obtainArray();
        float[] dsts = obtainArray();
        srcs[0] = point.x;
        srcs[1] = point.y;

        yMatrix.mapPoints(dsts, srcs);
        recycleArray(srcs);

        if(result != null) {
            result.set(dsts[0], dsts[1]);
            recycleArray(dsts);
        } else {
            result = new PointF(dsts[0], dsts[1]);
            recycleArray(dsts);
        }

        return result;
    }

    /**
     * Applies the inverse of the data-to-view matrix, turning a pixel position back into data
     * units.
     */
    public PointF unmapPoint(PointF point, PointF result) {
        float[] srcs = obtainArray();
        float[] dsts = obtainArray();
        srcs[0] = point.x;
        srcs[1] = point.y;

        inverseMatrix.mapPoints(dsts, srcs);
        recycleArray(srcs);

        if(result != null) {
            result.set(dsts[0], dsts[1]);
            recycleArray(dsts);
        } else {
            result = new PointF(dsts[0], dsts[1]);
            recycleArray(dsts);
        }

        return result;
    }

    public float inverseScaleX(float width) {
        float[] w = obtainArray();
        w[0] = width;
        inverseScaleMatrix.mapPoints(w);
        float out = w[0];
        recycleArray(w);
        return out;
    }

    public float scaleX(float v) {
        float[] w = obtainArray();
        w[0] = v;
        scaleMatrix.mapPoints(w);
        float out = w[0];
        recycleArray(w);
        return out;
    }

    /**
     * Only the y slot is set. A stale x slot does not affect the y result, because this matrix
     * only scales.
     */
    public float scaleY(float v) {
        float[] w = obtainArray();
        w[1] = v;
        scaleMatrix.mapPoints(w);
        float out = w[1];
        recycleArray(w);
        return out;
    }


    /**
     * Each result is a fresh PointF, so the input points are left unchanged.
     */
    public List<PointF> mapPoints(Iterable<PointF> points) {
        List<PointF> out = new ArrayList<>();
        for (PointF point : points) {
            out.add(mapPoint(point, null));
        }
        return out;
    }

    public List<PointF> mapPointsX(Iterable<PointF> points) {
        List<PointF> out = new ArrayList<>();
        for (PointF point : points) {
            out.add(mapPointX(point, null));
        }
        return out;
    }

    public List<PointF> mapPointsY(Iterable<PointF> points) {
        List<PointF> out = new ArrayList<>();
        for (PointF point : points) {
            out.add(mapPointY(point, null));
        }
        return out;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Set from the display density when the chart view is constructed.
     */
    void setDensity(float density) {
        this.density = density;
    }
}
