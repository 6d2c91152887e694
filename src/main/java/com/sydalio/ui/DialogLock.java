/*
 * Uses a static ReentrantLock as a process-wide flag. acquire does nothing when the lock is
 * already held, and release does nothing when it is free.
 */
package com.sydalio.ui;

import java.util.concurrent.locks.ReentrantLock;

public class DialogLock {
	private static final ReentrantLock lock = new ReentrantLock();
	
	public static boolean isLocked() {
		return lock.isLocked();
	}

	public static boolean acquire() {
		if (lock.isLocked())
			return false;
		lock.lock();
		return true;
	}
	
	public static void release() {
		if (!lock.isLocked())
			return;
		lock.unlock();
	}
}
