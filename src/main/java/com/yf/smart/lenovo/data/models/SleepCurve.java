package com.yf.smart.lenovo.data.models;

public class SleepCurve {
}
