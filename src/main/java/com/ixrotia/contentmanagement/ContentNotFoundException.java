package com.ixrotia.contentmanagement;

/**
 * ContentManager.getFolder(), getRootFolder() and getDocument() name this exception for content
 * that should exist but could not be returned.
 */
public class ContentNotFoundException extends ContentException {

   /**
   * Tries to instantiate the exception
   */
   public ContentNotFoundException() {
   }

   /**
   * Attempts to instantiate the exception by wrapping a root causing <code>Throwable</code>.
   * @param e the <code>Throwable</code> causing this exception
   */
   public ContentNotFoundException(Throwable e) {
      // A cause passed alone makes its toString() the message.
      super(e);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName the message name
   */
   public ContentNotFoundException(String messageName) {
      // messageName is looked up in the resource bundle, not used as literal text.
      super(messageName);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName message name
   * @param args additional arguments to the message
   */
   public ContentNotFoundException(String messageName, Object args[]) {
      // args are substituted into the named message.
      super(messageName, args);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   */
   public ContentNotFoundException(String text, boolean isName, Object args[]) {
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
   public ContentNotFoundException(String messageName, Object[] args, Throwable e) {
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
   public ContentNotFoundException(String text, boolean isName, Object args[], Throwable e) {
      // Full form, passed unchanged to the base constructor.
      super(text, isName, args, e);
   }


}
