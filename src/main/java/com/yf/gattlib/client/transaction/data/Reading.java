/*
 * Holds four counters that Packet.toReading fills from a frame.
 */
package com.yf.gattlib.client.transaction.data;

/**
 * 数据包
 */
public class Reading {
	public int step;
	public int distance;
	public int calorie;
	public int totalTime;
}
