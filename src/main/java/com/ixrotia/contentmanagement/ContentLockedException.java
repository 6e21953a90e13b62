package com.ixrotia.contentmanagement;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.lock.Lock;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;

/**
* Potential problem when a <code>ContentItem</code> requires a locking change, such as the obtaining a lock or
* releasing a lock, and the extant lock owner is the ultimate cause of the problem.  For example, if a piece
* of content is locked or has been accessed by another user when the lock attempt is made, this exception would
* be generated.  This exception may provide access to lock information, such as the lock owner and lock date. 
*
* @see ContentException
*/
public class ContentLockedException extends ContentException {

   private static final LogWrapper LOG = new LogWrapper(ContentLockedException.class, "com.ixrotia.contentmanagement");

   /**
    * May be null, in which case getLockOwner() and getLockDate() both return null.
    */
   private Lock lock = null;

   /**
   * Tries to instantiate the exception
   */
   public ContentLockedException(Lock lock) {
      // Carries no message and no cause, only the lock.
      this.lock = lock;
   }

   /**
   * Attempts to instantiate the exception by wrapping a root causing <code>Throwable</code>.
   * @param e the <code>Throwable</code> causing this exception
   */
   public ContentLockedException(Lock lock, Throwable e) {
      // The message becomes e.toString() when e is given.
      super(e);
      this.lock = lock;
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName the message name
   * @param lock          the associated lock
   */
   public ContentLockedException(Lock lock, String messageName) {
      // messageName is resolved through the resource bundle, and the lock is stored alongside it.
      super(messageName);
      this.lock = lock;
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName message name
   * @param lock          the associated lock
   * @param args additional arguments to the message
   */
   public ContentLockedException(Lock lock, String messageName, Object args[]) {
      // args are substituted into the named message.
      super(messageName, args);
      this.lock = lock;
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param text     can be detail messageName or message name
   * @param lock          the associated lock
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   */
   public ContentLockedException(Lock lock, String text, boolean isName, Object args[]) {
      // isName false treats text as literal, or as a MessageFormat pattern when args are present.
      super(text, isName, args);
      this.lock = lock;
   }

   /**
   * Attempts to instantiate the exception with a detail message, wrapping a root causing <code>Throwable </code>
   * @param messageName the message name
   * @param lock          the associated lock
   * @param args     additional arguments to the message
   * @param e        the <code>Throwable </code> causing this exception
   */
   public ContentLockedException(Lock lock, String messageName, Object[] args, Throwable e) {
      // The cause is kept unless it is a ContentInaccessibleSecurityException.
      super(messageName, args, e);
      this.lock = lock;
   }


   /**
   * Attempts to instantiate the exception with a detail message or a message name, wrapping a root cause <code>Throwable</code>
   * @param text     can be detail messageName or message name
   * @param lock          the associated lock
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   * @param e        the <code>Throwable</code> causing this exception
   */
   public ContentLockedException(Lock lock, String text, boolean isName, Object args[], Throwable e) {
      // The lock is set after the base constructor, because super() must run first.
      super(text, isName, args, e);
      this.lock = lock;
   }


   /**
   * Retrieves the lock owner for this item, or null if there is no lock.
   */
   public User getLockOwner() {
      User result = null;
      if (lock != null) {
         // The owner is looked up from the lock's owner UID on every call rather than stored.
         String ownerUID = lock.getOwnerUID();
         result = (User) EntityUtils.getUser(ownerUID);
      }
      return result;
   }

   /**
    * Retrieves the date the lock was taken, or null if there is no lock.
    */
   public Date getLockDate() {
      Date result = null;
      if (lock != null) {
         result = lock.getLockedDate();
      }
      return result;
   }


}
