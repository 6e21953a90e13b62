/*
 * A daemon thread, started by its constructor, that loops over the ContextHandle array: busy
 * handles get a timeout test, and free handles get a sleep test unless sleep is -1. While fewer
 * contexts are live than there are handles, it calls nudgeInRibs on handles until the listener's
 * needMore(lowerThreshold) returns false. Passes are 60 s apart, or 1 s while any handle is busy
 * or after discard. discard also sets sleep to 0, and forceTest wakes the thread early.
 */
package com.ixrotia.jndi;

import javax.naming.NamingException;

public class Monitor extends Thread {

	private static final long SHORT_CYCLE = 1000L;
	private static final long LONG_CYCLE = 60000L;

	private ContextHandle[] handles;

	private AvailabilityListener listener;

	private byte lowerThreshold;
	private boolean discarded;
	private long sleep;
	private long testCycle;
	private boolean sleepFirstTimeUsed;

	public Monitor(ContextHandle[] handles,
			AvailabilityListener listener, byte lowerThreshold, long sleep,
			boolean sleepFirstTimeUsed) {
		super("JNDI Monitor");

		this.discarded = false;
		this.handles = handles;
		this.listener = listener;
		this.lowerThreshold = lowerThreshold;
		this.sleep = sleep;
		this.sleepFirstTimeUsed = sleepFirstTimeUsed;

		super.setDaemon(true);
		// Every field is set before start, so the new thread sees them.
		super.start();
	}

	public void run() {
		while (true) {
			testCycle = LONG_CYCLE;

			boolean discardable = true;

			for (int i = 0; i < handles.length; i++) {
				if (handles[i].getState() == ContextHandle.STATE_BUSY) {
					handles[i].testForTimeout();
				}
				if (sleep != -1
						&& handles[i].getState() == ContextHandle.STATE_FREE) {
					handles[i].testForSleep(sleep, sleepFirstTimeUsed);
				}

				if (handles[i].getState() == ContextHandle.STATE_BUSY
						|| discarded) {
					// Check again soon while a handle is in state 2 or the monitor is discarded.
					testCycle = SHORT_CYCLE;
				}

				if (handles[i].getState() != ContextHandle.STATE_ASLEEP) {
					discardable = false;
				}
			}

			// A discarded monitor stops once every handle is in state 3.
			if (discarded && discardable) {
				return;
			}

			// After discard, no more contexts are requested.
			if (!discarded && (listener.liveContexts.get() < handles.length)) {
				try {
					for (int i = 0; (i < handles.length)
							&& listener.needMore(lowerThreshold); i++) {
						handles[i].nudgeInRibs();
					}
				} catch (NamingException ne) {
					// Naming errors are ignored so the monitor keeps running.
				}
			}

			try {
				synchronized (this) {
					wait(testCycle);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public void discard() {
		discarded = true;
		sleep = 0L;
		forceTest();
	}

	public synchronized void forceTest() {
		notifyAll();
	}
}
