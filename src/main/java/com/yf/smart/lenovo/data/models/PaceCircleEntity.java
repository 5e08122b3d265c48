/*
 * Plain holder for a percent, a pace speed and a distance, with package-visible fields and no
 * persistence or logic.
 */
package com.yf.smart.lenovo.data.models;

public class PaceCircleEntity {
    int percent;
    int paceSpeed;
    float distance;

    public int getPaceSpeed() {
        return paceSpeed;
    }

    public void setPaceSpeed(int paceSpeed) {
        this.paceSpeed = paceSpeed;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
