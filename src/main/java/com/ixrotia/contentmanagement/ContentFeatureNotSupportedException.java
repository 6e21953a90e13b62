package com.ixrotia.contentmanagement;

/**
* Potential problem when an attempt is made to perform an operation which is not supported by a content provider.
* Since exact feature support varies greatly on a per-repository basis, this exception allows for a single means of 
* reporting an erroneous request to save data in a content store which is not natively supported by a store.
* @see ContentException
*/
public class ContentFeatureNotSupportedException extends ContentException {

   /**
   * Tries to instantiate the exception
   */
   public ContentFeatureNotSupportedException() {
   }

   /**
   * Attempts to instantiate the exception by wrapping a root causing <code>Throwable</code>.
   * @param e the <code>Throwable</code> causing this exception
   */
   public ContentFeatureNotSupportedException(Throwable e) {
      // A cause passed alone makes its toString() the message.
      super(e);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName the message name
   */
   public ContentFeatureNotSupportedException(String messageName) {
      // messageName is looked up in the bundle. The NOT_SUPPORTED ids in ContentException, such as
      // COPY_NOT_SUPPORTED or WORKFLOW_NOT_SUPPORTED, name the store limitations.
      super(messageName);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName message name
   * @param args additional arguments to the message
   */
   public ContentFeatureNotSupportedException(String messageName, Object args[]) {
      // args are substituted into the named message.
      super(messageName, args);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   */
   public ContentFeatureNotSupportedException(String text, boolean isName, Object args[]) {
      // isName false treats text as literal, or as a MessageFormat pattern when args are present.
      super(text, isName, args);
   }

   /**
   * Attempts to instantiate the exception with a detail message, wrapping a root causing <code>Throwable </code>
   * @param messageName the message name
   * @param args           additional arguments to the message, if message name is used
   * @param e              the <code>Throwable </code> causing this exception
   */
   public ContentFeatureNotSupportedException(String messageName, Object[] args, Throwable e) {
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
   public ContentFeatureNotSupportedException(String text, boolean isName, Object args[], Throwable e) {
      // Full form, passed unchanged to the base constructor.
      super(text, isName, args, e);
   }


}
