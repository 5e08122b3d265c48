/*
 * Serializable record of one swim lap (speed, duration, strokes, calorie and posture type),
 * collected into SwimBean through addSwimLaps.
 */
package com.yf.smart.lenovo.entity;

import java.io.Serializable;

public class SwimLapsBean implements Serializable {

    /**
     * Posture codes 1 to 4 for swimPostureType; the field defaults to 0, which matches none of
     * them until set.
     */
    public static final int swim_posture_free_style = 1;
    public static final int swim_posture_breast_stroke = 2;
    public static final int swim_posture_backstroke = 3;
    public static final int swim_posture_butterfly_stroke = 4;

    private int lapSpeed;//某一圈的平均速度
    private int duration;//某一圈时长
    private int strokes;//某一圈划水数
    private int calorie;
    /**
     * Plain int; setSwimPostureType accepts any value, not only the four constants above.
     */
    private int swimPostureType;

    public int getLapSpeed() {
        return lapSpeed;
    }

    public int getDuration() {
        return duration;
    }

    public int getStrokes() {
        return strokes;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getSwimPostureType() {
        return swimPostureType;
    }

    public void setLapSpeed(int lapSpeed) {
        this.lapSpeed = lapSpeed;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStrokes(int strokes) {
        this.strokes = strokes;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setSwimPostureType(int swimPostureType) {
        this.swimPostureType = swimPostureType;
    }

    @Override
    public String toString() {
        // Lists all five fields, and SwimBean's toString includes this text once per lap.
        return "SwimLapsBean{" +
                "lapSpeed=" + lapSpeed +
                ", duration=" + duration +
                ", strokes=" + strokes +
                ", calorie=" + calorie +
                ", swimPostureType=" + swimPostureType +
                '}';
    }
}
