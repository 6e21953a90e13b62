package com.ixrotia.contentmanagement;

/**
* Problem establishing communication with the content provider, particularly when a server-bound 
* piece of code attempts to communicate with a remote server.  In most cases, this exception is 
* unrecoverable, and likely points to a configuration error or other unexpected problem.
* @see ContentException
*/
public class ContentCommunicationException extends ContentException {

   /**
   * Tries to instantiate the exception
   */
   public ContentCommunicationException() {
   }

   /**
   * Attempts to instantiate the exception by wrapping a root causing <code>Throwable</code>.
   * @param e the <code>Throwable</code> causing this exception
   */
   public ContentCommunicationException(Throwable e) {
      // The message becomes e.toString(), or an empty string when e is null.
      super(e);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName the message name
   */
   public ContentCommunicationException(String messageName) {
      // messageName is resolved through the resource bundle. ContentManager passes
      // CANT_OBTAIN_SERVICE here when the middleware returns no manager.
      super(messageName);
   }

   /**
   * Attempts to instantiate the exception with a message name
   * @param messageName message name
   * @param args additional arguments to the message
   */
   public ContentCommunicationException(String messageName, Object args[]) {
      // ContentManager uses this form with CANT_OBTAIN_SERVICE_MGR or CANT_OBTAIN_SERVICE and a
      // one-element args array.
      super(messageName, args);
   }

   /**
   * Attempts to instantiate the exception with a detail message or a message name
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   */
   public ContentCommunicationException(String text, boolean isName, Object args[]) {
      // isName false makes text literal. It is still run through MessageFormat if args are
      // non-empty.
      super(text, isName, args);
   }

   /**
   * Attempts to instantiate the exception with a detail message, wrapping a root causing <code>Throwable </code>
   * @param messageName     the message name
   * @param args           additional arguments to the message
   * @param e              the <code>Throwable </code> causing this exception
   */
   public ContentCommunicationException(String messageName, Object[] args, Throwable e) {
      // The cause is retained unless it is a ContentInaccessibleSecurityException.
      super(messageName, args, e);
   }

   /**
   * Attempts to instantiate the exception with a detail message or a message name, wrapping a root cause <code>Throwable</code>
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   * @param e        the <code>Throwable</code> causing this exception
   */
   public ContentCommunicationException(String text, boolean isName, Object args[], Throwable e) {
      // Full form; every other constructor of this class delegates to the matching base
      // constructor.
      super(text, isName, args, e);
   }

}
