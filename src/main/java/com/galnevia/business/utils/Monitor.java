/*
 * Measures elapsed wall-clock milliseconds between a start call and an end call.
 */
package com.galnevia.business.utils;

/*
 * 计时器, 记录服务调用所花费的时间(毫秒)
 */
public class Monitor {

	private long startTime = 0;

	private long endTime = 0;

	public void start() {
		startTime = System.currentTimeMillis();
		// Resetting endTime makes timeSpend return 0 until end is called, not a negative value.
		endTime = startTime;
	}

	public void end() {
		endTime = System.currentTimeMillis();
	}

	public long timeSpend() {
		return endTime - startTime;
	}
}
