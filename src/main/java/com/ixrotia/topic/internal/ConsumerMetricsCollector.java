package com.ixrotia.topic.internal;

/**
 * Consumer level metrics collector.
 */
public class ConsumerMetricsCollector {

	private long numberOfProcessedMessages;
	/**
	 * This holds only the duration of the latest delivery round, not a sum.
	 */
	private long timeToProcessAllSubscribers;
	private long startTime = 0;

	public ConsumerMetricsCollector() {
		super();
	}

	public long getTimeToProcessAllSubscribers() {
		return timeToProcessAllSubscribers;
	}

	/**
	 * Starts time of the current subscriber notification
	 */
	public void startTime() {
		// This is counted once per topic delivered to, so a message matching an exact topic and a
		// wildcard topic counts twice.
		this.numberOfProcessedMessages++;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Finishs time of the current subscriber notification
	 */
	public void finishTime() {
		this.timeToProcessAllSubscribers = System.currentTimeMillis() - startTime;
	}

	public long getNumberOfProcessedMessages() {
		return numberOfProcessedMessages;
	}

}
