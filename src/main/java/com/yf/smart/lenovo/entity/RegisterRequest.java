package com.yf.smart.lenovo.entity;

public class RegisterRequest {
}
