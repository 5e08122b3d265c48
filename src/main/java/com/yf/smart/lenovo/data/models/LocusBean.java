package com.yf.smart.lenovo.data.models;

public class LocusBean {
}
