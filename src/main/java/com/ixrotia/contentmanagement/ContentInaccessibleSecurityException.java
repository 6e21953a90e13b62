package com.ixrotia.contentmanagement;

/**
* Special case exception for security restrictions on accessing documents and folders.  If a <code>ContentInaccessibleSecurityException</code>
* is encountered when requesting a <code>Folder</code> or a <code>Document</code>, such inability to access 
* can be handled using specialized logic.  In case of a <code>Folder</code>, it is best to disregard the results when an
* object is inaccessible, the folder's parent is more relevant, and the responsible component should handle appropriate
* handling.  In case of a <code>Document</code>, it's best to send a "file not found" response, and honestly report a
* permissions error to the user.
* @see ContentSecurityException
*/
public class ContentInaccessibleSecurityException extends ContentSecurityException {

   /**
   * Tries to instantiate the exception
   */
   public ContentInaccessibleSecurityException() {
   }

   /**
   * Attempts to instantiate the exception by wrapping a root causing <code>Throwable</code>.
   * @param e the <code>Throwable</code> causing this exception
   */
   public ContentInaccessibleSecurityException(Throwable e) {
      // Used as the cause of another ContentException, an instance of this class is not kept, so
      // that exception's getCause() returns null.
      super(e);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName the message name
   */
   public ContentInaccessibleSecurityException(String messageName) {
      // Extends ContentSecurityException, so handlers catching ContentSecurityException also catch
      // this one.
      super(messageName);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName message name
   * @param args additional arguments to the message
   */
   public ContentInaccessibleSecurityException(String messageName, Object args[]) {
      // args are substituted into the named message from the bundle.
      super(messageName, args);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   */
   public ContentInaccessibleSecurityException(String text, boolean isName, Object args[]) {
      // isName false treats text as literal, or as a MessageFormat pattern when args are
      // non-empty.
      super(text, isName, args);
   }

   /**
   * Attempts to instantiate the exception with a detail message, wrapping a root causing <code>Throwable </code>
   * @param messageName the message name
   * @param args           additional arguments to the message, if message name is used
   * @param e              the <code>Throwable </code> causing this exception
   */
   public ContentInaccessibleSecurityException(String messageName, Object[] args, Throwable e) {
      // This exception keeps its own cause normally. Only when it is itself passed as a cause is
      // it dropped.
      super(messageName, args, e);
   }


   /**
   * Attempts to instantiate the exception with a detail message or a message name, wrapping a root cause <code>Throwable</code>
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   * @param e        the <code>Throwable</code> causing this exception
   */
   public ContentInaccessibleSecurityException(String text, boolean isName, Object args[], Throwable e) {
      // Full form; the message falls back to the cause's toString() when it comes out empty.
      super(text, isName, args, e);
   }


}
