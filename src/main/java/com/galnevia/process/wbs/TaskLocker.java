/*
 * Keeps one ReentrantLock per project id in a static map; each lock is created on first request
 * and never removed.
 */
package com.galnevia.process.wbs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 按项目加锁，保证同一项目的任务数据同时只有一个线程在修改（同一线程可重入）
 */
public class TaskLocker {
	private static final Map<Integer, ReentrantLock> locks = new HashMap<Integer, ReentrantLock>();

	/**
	 * Synchronized so that two threads asking for the same new id receive the same lock.
	 */
	private static synchronized ReentrantLock get(int projectid) {
		ReentrantLock l = locks.get(projectid);
		if (l == null) {
			l = new ReentrantLock();
			locks.put(projectid, l);
		}
		return l;
	}

	/**
	 * Blocks until the project's lock is free. The same thread may lock again, and each lock call
	 * needs its own unlock.
	 */
	public static void lock(int projectid) {
		get(projectid).lock();
	}

	public static void unlock(int projectid) {
		ReentrantLock l = get(projectid);
		// A thread that does not hold the lock returns quietly instead of getting
		// IllegalMonitorStateException.
		if (l.isHeldByCurrentThread()) {
			l.unlock();
		}
	}
}
