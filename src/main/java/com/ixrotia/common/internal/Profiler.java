package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * This is a profiling utility that many include at various locations in code in order
 * to get some information about the amount of time spent moving about that area of the
 * code.
 *
 */
public class Profiler {

  private static final LogWrapper LOG = new LogWrapper(Profiler.cachedProfilerClass == null ? (cachedProfilerClass = loadClass("com.ixrotia.common.internal.Profiler")) : Profiler.cachedProfilerClass, "com.ixrotia.common.internal");

  /**
   * One entry per start() call, holding its label and start time in milliseconds.
   */
  private class ProfilingSession {
    public String label;
    public long start;
  }

  /**
   * Constructor
   */
  public Profiler() {
    stack = new Stack();
  }

  /**
   * Start timing a piece of code
   *
   * @param label a label used to identify the timed session
   */
  public void start(String label) {
    // Sessions nest: each stop() ends the most recent start() that is still open, so calls must
    // pair like brackets.
    ProfilingSession current = new ProfilingSession();
    current.label = label;
    stack.push(current);
    // The time is read after the push, so the allocation and push are not counted.
    current.start = System.currentTimeMillis();
  }

  /**
   * Done timing a piece of code - record the timing results
   * in the log as "debug".
   */
  public void stop() {
    // The time is read before the pop, so the pop is not counted.
    long stop = System.currentTimeMillis();
    try {
      ProfilingSession previous = (ProfilingSession) stack.pop();
      LOG.debug(previous.label + ": " + String.valueOf(stop - previous.start) + " ms");
    } catch (EmptyStackException exc) {
      LOG.error(exc);
    }
  }

  private Stack stack;
  static Class cachedProfilerClass;

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
  
}
