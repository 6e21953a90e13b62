/*
 * Counts, per thread, how often the current thread has entered this sync, so a thread already
 * running here or on a Reenterable associate re-enters at once instead of waiting in acquire;
 * addRunner and removeRunner step that ThreadLocal count alongside the superclass bookkeeping.
 */
package com.garderen.portal.util.concurrent.internal;

/**
 * ReentrantMultiAccessSyncs simply create a frame reenterant enviornment as
 * multi access types to reenter without waiting on themselves.
 */
public class ReentrantMultiAccessSync extends MultiAccessSync {

  /**
   * Boxed counts 1 to 5 are reused; removeRunner relies on count 1 always being this exact
   * tokens[0] object.
   */
  private final static Integer tokens[] = { new Integer(1),
					    new Integer(2),
					    new Integer(3),
					    new Integer(4),
					    new Integer(5) };
  private ThreadLocal threadLocal = new ThreadLocal();
  private Reenterable reenterableAccociate = null;
  
  /** Creates a new instance of ReentrantMultiAccessSync */
  public ReentrantMultiAccessSync() {
  }

  /**
   * Create an associated ReenterantMultiAccessSync. If the associate is also a
   * Reenterable sync, mimic its reenterabilityl
   **/
  public ReentrantMultiAccessSync(AbstractSync associate) {
    super(associate);
    if (associate instanceof Reenterable)
      this.reenterableAccociate = (Reenterable) associate;
  }

  protected boolean reenterant() {
    if ((alreadyRunning()) ||
	((reenterableAccociate != null) &&
	 (reenterableAccociate.alreadyRunning()))) {
      getLockPairOwnership();
      try {
	// Re-checked while owning the lock pair, so the associate's state cannot change between this
	// test and addRunner.
	if (((alreadyRunning()) ||
	     ((reenterableAccociate != null) &&
	      (reenterableAccociate.alreadyRunning())))) {
	  addRunner();
	  return true;
	}
      } finally {
	returnLockPairOwnership();
      }
    }
    return false;
  }

  protected void addRunner() {
    super.addRunner();
    Integer value = (Integer) threadLocal.get();
    if (value == null)
      threadLocal.set(tokens[0]);
    else if (value.intValue() < 5)
      threadLocal.set(tokens[value.intValue()]);
    else
      threadLocal.set(new Integer(value.intValue() + 1));
  }
  
  protected void removeRunner() {
    super.removeRunner();
    Integer value = (Integer) threadLocal.get();
    // A count of 3 maps to tokens[1], which holds 2; a count of 1 clears the slot, so
    // alreadyRunning turns false.
    if (value == tokens[0])
      threadLocal.set(null);
    else if (value.intValue() <= 6)
      threadLocal.set(tokens[value.intValue() -2 ]);
    else
      threadLocal.set(new Integer(value.intValue() - 1));
  }

  private boolean alreadyRunning() {
    return (threadLocal.get() != null);
  }
}
