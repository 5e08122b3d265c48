package com.yf.gattlib.client.transaction.data;

/**
 * 数据包
 */
public class Reading {
	/**
	 * Filled by Packet.toReading in field order, not in wire order.
	 */
	public int first;
	public int second;
	public int third;
	public int fourth;
}
