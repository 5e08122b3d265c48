package com.yf.smart.lenovo.entity;

public class ShowRankResponse {
}
