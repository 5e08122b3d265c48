package com.yf.smart.lenovo.data.models;

/**
 * Steps of one minute of a run, with its pace where the minute file gives one.
 */
public class StepBean {

    private int step;
    private float pace;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public float getPace() {
        return pace;
    }
}
