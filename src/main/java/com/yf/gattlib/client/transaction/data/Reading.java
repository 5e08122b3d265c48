package com.yf.gattlib.client.transaction.data;

/**
 * 数据包
 */
public class Reading {
	public int first;
	public int second;
	public int third;
	public int fourth;
}
