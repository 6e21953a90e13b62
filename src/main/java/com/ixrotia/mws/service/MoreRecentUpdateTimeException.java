/*
 * Thrown when a stored last-update time blocks a module lock.
 */
package com.ixrotia.mws.service;

public class MoreRecentUpdateTimeException extends Exception {
	public MoreRecentUpdateTimeException(long lastUpdateTime) {
	}
}
