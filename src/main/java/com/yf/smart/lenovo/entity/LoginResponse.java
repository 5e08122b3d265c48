package com.yf.smart.lenovo.entity;

public class LoginResponse {
}
