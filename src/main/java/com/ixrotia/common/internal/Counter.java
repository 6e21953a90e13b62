/*
 * Keeps a serializable int count whose changing methods are synchronized on the instance. clear
 * returns the previous value and leaves zero, and increment returns the new value.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

public class Counter implements Serializable {

	private static final LogWrapper LOG = new LogWrapper(Counter.class, "com.ixrotia.common.internal");

	private static final long serialVersionUID = -8425653628731184990L;

	int count = 0;

	public Counter() {
		count = 0;
	}

	public Counter(int startCount) {
		count = startCount;
	}

	public int getCount() {
		return count;
	}

	public synchronized int clear() {
		int current = count;
		count -= current;
		return current;
	}

	public synchronized int increment() {
		return ++count;
	}

	public synchronized int increment(int step) {
		count += step;
		return count;
	}

	public synchronized void subtract(int value) {
		count -= value;
	}

	public Object clone() {
		// Copies only the current count into a fresh Counter.
		return new Counter(count);
	}
}
