package com.ixrotia.deployment;

/**
 * An interface by which ComponentManagementServiceProvider initialization notification arrives
 */
public interface InitializationListener {
    
    /**
     * Receive a notification of an initialization
     * @param notification the notification
     */
    void serviceProviderInitializationNotification(InitializationNotification notification);
}
