package com.ixrotia.users;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A MultiUserSet combines two or more UserSets.  The getUser() method
 * returns the user in the first UserSet, until that UserSet runs out of
 * results, at which point it returns the results of the next UserSet.
 * To accomplish this, it processes base UserSets in a FIFO queue, and
 * removes them as they run out of results. MultiUserSets can also return
 * the number of UserSets they contain.
 * <B>Notes:</B>
 * <UL>
 * <LI>The close method does not need to be called, but the class will call
 * it on finalize().  It is good practice to call close when done.</LI>
 * </UL>
 */
public class MultiUserSet implements UserSet {

  /**
   * The front element is the set being read. Sets leave only from the front, so results follow the
   * order of add() calls.
   */
  LinkedList queue = new LinkedList();

  /**
   * Adds a UserSet to the collection. Null sets are ignored.
   */
  public synchronized boolean add(UserSet set) {
    // Null is refused with false, so the queue never holds an entry that next() or getUser() would
    // call into.
    if (set != null) {
      queue.add(set);
      return true;
    } else
    return false;
  }

  /**
   * Advances the cursor to the next UserSet if the current one is exhausted.
   */
  public synchronized boolean next() {
    if (queue.size() > 0) {
      UserSet set = (UserSet) queue.getFirst();
      boolean next = set.next();
      // An exhausted set is closed and dropped, and the call retries on the following set. False
      // comes back only once every set is used up and the queue is empty.
      if (!next) {
        set.close();
        queue.removeFirst();
        if (queue.size() > 0)
        return next();
      } else
      return true;
    }

    return false;
  }

  /**
   * Advances the cursor the specified number of spots.
   */
  public synchronized boolean next(int numUsers) {
    // Stops at the first false. A numUsers of 0 or less moves nothing and returns true.
    for( int i=0; i<numUsers; i++ )
      if (!next()) return false;
    return true;
  }

  /**
   * Returns the User object under the current cursor.  If the
   * UserSet that the cursor is currently on is through its results,
   * it is closed, removed from the queue, and the following UserSet
   * is used.
   */
  public synchronized User getUser() {
    if (queue.size() > 0) {
      UserSet set = (UserSet) queue.getFirst();
      User user = set.getUser();
      // A null user is taken to mean this set is finished. It is closed and removed before the
      // next set is tried.
      if (user == null) {
        set.close();
        queue.removeFirst();
        if (queue.size() > 0)
        return getUser();
      } else
      return user;
    }
    return null;
  }

  /**
   * Returns the number of UserSets contained in the collection.
   */
  public int getNumUserSets() {
    return queue.size();
  }

  /**
   * Closes all contained UserSets.
   */
  public synchronized void close() {
    UserSet set;
    Iterator i = queue.iterator();
    while (i.hasNext()) {
      set = (UserSet) i.next();
      set.close();
    }
  }

  protected void finalize() {
    close();
  }

}
