package com.ixrotia.contentmanagement;

/**
* Potential problem when a lock manipulation occurs with a <code>ContentItem</code> which is not locked, yet the requested operation
* requires the item to be locked, such as releasing a lock. This exception may help differentiate
* between generic "nothing to lock" errors and obtaining or releasing an active lock.
* @see ContentException
*/
public class ContentNotLockedException extends ContentException {

   /**
   * Tries to instantiate the exception
   */
   public ContentNotLockedException() {
   }

   /**
   * Attempts to instantiate the exception by wrapping a root causing <code>Throwable</code>.
   * @param e the <code>Throwable</code> causing this exception
   */
   public ContentNotLockedException(Throwable e) {
      // A cause passed alone makes its toString() the message.
      super(e);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName the message name
   */
   public ContentNotLockedException(String messageName) {
      // messageName is resolved through the resource bundle. CANT_RELEASE_LOCK in ContentException
      // is one message id for this situation.
      super(messageName);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName message name
   * @param args additional arguments to the message
   */
   public ContentNotLockedException(String messageName, Object args[]) {
      // args are substituted into the named message.
      super(messageName, args);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   */
   public ContentNotLockedException(String text, boolean isName, Object args[]) {
      // isName false treats text as literal, or as a MessageFormat pattern when args are present.
      super(text, isName, args);
   }


   /**
   * Attempts to instantiate the exception with a detail message, wrapping a root causing <code>Throwable </code>
   * @param messageName the message name
   * @param args           additional arguments to the message, if message name is used
   * @param e              the <code>Throwable </code> causing this exception
   */
   public ContentNotLockedException(String messageName, Object[] args, Throwable e) {
      // The cause is kept unless it is a ContentInaccessibleSecurityException.
      super(messageName, args, e);
   }


   /**
   * Attempts to instantiate the exception with a detail message or a message name, wrapping a root cause <code>Throwable</code>
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   * @param e        the <code>Throwable</code> causing this exception
   */
   public ContentNotLockedException(String text, boolean isName, Object args[], Throwable e) {
      // Full form, passed unchanged to the base constructor.
      super(text, isName, args, e);
   }


}
