package com.ixrotia.billing;

import java.io.Serializable;

/**
 * The <CODE>EventCounter</CODE> class is a serializable counter of events.
 */
class EventCounter
implements Serializable {

  static final long serialVersionUID = -3157276963673741153L;
  int count = 0;
  
  /**
   * Creates a new <CODE>EventCounter</CODE> instance.
   */
  public EventCounter() { count = 0; }
  
  /**
   * Creates a new <CODE>EventCounter</CODE> instance.
   */
  public EventCounter(int startCount) {
    count = startCount;
  }
  
  
  /**
   * Reads without the lock, so a concurrent increment or clear may not yet be visible.
   */
  public int getCount() {
    return count;
  }
  
  /**
   * Atomically sets the count to zero, and returns the count the counter had before the call.
   */
  public synchronized int clear() {
    int oldCount = count;
    // Subtracting the value just read leaves zero while the lock is held, e.g. 7 becomes 0 and 7
    // is returned.
    count -= oldCount;
    return oldCount;
  }
  
  /**
   * Atomically increments the count by one, and returns the new count.
   */
  public synchronized int increment() {
    return (++count);
  }
  
  /**
   * Atomically subtracts a value from the count
   */
  public synchronized void subtract(int value) {
    // No lower bound is enforced, so the count can go negative.
    count -= value;
  }
  
  public Object clone() {
    // Copies the current count without taking the lock.
    return new EventCounter(count);
  }
}
