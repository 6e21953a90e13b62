/*
 * Marker interface with no methods, implemented by the subscription manager service.
 */
package com.ixrotia.topic.internal.service;

public interface PersistantSubscriptionManager {
}
