/*
 * A first-in, first-out queue of objects guarded by one private monitor: add appends and wakes one
 * waiting thread, remove blocks until an item exists, remove(timeout) waits until a deadline, and
 * poll never waits.
 */
package com.garderen.portal.util.concurrent;

import java.util.LinkedList;

public class Queue {
    private Object queueMutex;
    private LinkedList queue;

    public Queue() {
        queueMutex = new Object();
        queue = new LinkedList();
    }

    public void add(Object o) {
        synchronized (queueMutex) {
            queue.addLast(o);
            queueMutex.notify();
        }
    }

    public Object remove() throws InterruptedException {
        synchronized (queueMutex) {
            // The loop re-checks after every wakeup because a woken thread must still see an item
            // before taking one.
            while (queue.size() == 0) {
                queueMutex.wait();
            }
            return queue.removeFirst();
        }
    }

    public Object remove(long timeout) throws InterruptedException {
      long lastTime = System.currentTimeMillis() + timeout;
        synchronized (queueMutex) {
          do
          {
            if (queue.size()!=0) {
              return queue.removeFirst();
            }
            // The remaining wait is recomputed after each wakeup: a 500 ms timeout woken with an
            // empty queue after 200 ms waits 300 more. Returning at zero matters because wait(0)
            // would wait without limit.
            timeout = lastTime - System.currentTimeMillis();
            if (timeout<=0) return null;
            queueMutex.wait(timeout);
          }
          while (true);
        }
    }

    public Object poll() {
      synchronized (queueMutex) {
        if (queue.size()==0) {
            return null;
        }
        return queue.removeFirst();
    }
    }



    public void forceRemoval(Object object) {
        synchronized (queueMutex) {
            queue.remove(object);
        }
    }

    public int size() {
        return queue.size();
    }
}
