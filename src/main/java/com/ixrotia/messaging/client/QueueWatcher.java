package com.ixrotia.messaging.client;

import com.ixrotia.messaging.VAPEvent;
import com.garderen.portal.log.LogWrapper;

import java.net.URL;

/**
 * The QueueWatcher monitors the message set and delivers the messages to the
 * server when the messages are eligible for delivery.
 */
class QueueWatcher implements Runnable {

    private final static LogWrapper LOG = new LogWrapper(QueueWatcher.class, "com.ixrotia.messaging.client");

    QueueSet queueSet;

    Thread worker;

    Messenger messenger;

    /**
     * 90,000 ms, the longest wait between passes without a wakeUp.
     */
    long snoozeTime = 1000 * 90;

    /**
     * Set by wakeUp and cleared by snooze, both while holding the worker's monitor.
     */
    private boolean wakeRequested;

    QueueWatcher(QueueSet queue, URL serverURL) {

        this.queueSet = queue;

        this.messenger = new Messenger(serverURL);

        worker = new Thread(this, "QWatcher");
        // Daemon, so it never keeps the JVM from exiting.
        worker.setDaemon(true);
        // Started last, after queueSet and messenger are assigned.
        worker.start();

    }

    /**
     * Wake the worker thread to process the message queues.
     */
    public void wakeUp() {
        // Waking needs the worker's monitor; a call made while the worker is busy rather than
        // waiting makes its next snooze return at once.
        synchronized (worker) {
            wakeRequested = true;
            worker.notifyAll();
        }
    }

    /**
     * Put the worker thread to sleep for the snooze time.
     */
    private void snooze() {
        synchronized (worker) {
            try {
                // An interrupt only ends the wait early.
                if (!wakeRequested) {
                    worker.wait(snoozeTime);
                }
            } catch (InterruptedException iex) {
            }
            wakeRequested = false;
        }
    }

    /**
     * Delivers every message of the given queue, handling the immediate queue
     * after each delivery.
     * 
     * @param queueType
     */
    private void processQueue(int queueType) {
        if (queueType == MessageQueue.IMMEDIATE) {
            processImmediateQueue();
        } else {
            MessageQueue queue = queueSet.getMessageQueue(queueType);
            if (queue != null) {
                VAPEvent message = queue.getNextMessage();
                while (message != null) {
                    messenger.deliver(message, true);
                    // Removed only after deliver returns; waiting immediate messages then go ahead
                    // of the next one.
                    queue.removeNextMessage();
                    message = queue.getNextMessage();
                    processImmediateQueue();
                }
            }
        }
    }

    /**
     * Delivers the waiting immediate messages and hands each response to its
     * handle.
     */
    private void processImmediateQueue() {

        MessageQueue queue = queueSet.getMessageQueue(MessageQueue.IMMEDIATE);
        ResponseHandle handle = (ResponseHandle) queue.getNextMessage();
        while (handle != null) {

            ResponseEvent responseEvent = messenger.deliver(handle
                    .getMessageToSend(), false);
            handle.setReponse(responseEvent);
            queue.removeNextMessage();

            handle = (ResponseHandle) queue.getNextMessage();

        }

    }

    public void run() {
        // First delivers messages restored from the metastore.
        processQueue(MessageQueue.PERSISTANT);
        while (true) {
            processImmediateQueue();
            processQueue(MessageQueue.VOLATILE);
            processQueue(MessageQueue.PERSISTANT);
            processQueue(MessageQueue.DELAYED);
            snooze();
        }
    }

}
