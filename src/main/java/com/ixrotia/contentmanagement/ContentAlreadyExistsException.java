package com.ixrotia.contentmanagement;

/**
* Potential problem obtaining reference to a <code>ContentItem</code> that already exists, typically when the
*  same <code>ContentItem</code> is detected to exist multiple times in a content store.  Generally, there is no
*  valid business reason to store multiple items with exactly the same path in the same store.
* @see ContentException
*/
public class ContentAlreadyExistsException extends ContentException {

   /**
   * Tries to instantiate the exception
   */
   public ContentAlreadyExistsException() {
   }

   /**
   * Attempts to instantiate the exception by wrapping a root causing <code>Throwable</code>.
   * @param e the <code>Throwable</code> causing this exception
   */
   public ContentAlreadyExistsException(Throwable e) {
      // The base class drops a ContentInaccessibleSecurityException cause, so getCause() then
      // returns null. The message still falls back to that cause's toString().
      super(e);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName the message name
   */
   public ContentAlreadyExistsException(String messageName) {
      // The string is a message name looked up in the resource bundle, not literal text. For
      // literal text, use the constructor that takes isName.
      super(messageName);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName message name
   * @param args additional arguments to the message
   */
   public ContentAlreadyExistsException(String messageName, Object args[]) {
      // args fill the placeholders of the named message when it is formatted, which happens once,
      // here.
      super(messageName, args);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   */
   public ContentAlreadyExistsException(String text, boolean isName, Object args[]) {
      // With isName false and non-empty args, text is treated as a MessageFormat pattern. With no
      // args it is used verbatim.
      super(text, isName, args);
   }


   /**
   * Attempts to instantiate the exception with a detail message, wrapping a root causing <code>Throwable </code>
   * @param messageName the message name
   * @param args     additional arguments to the message
   * @param e        the <code>Throwable </code> causing this exception
   */
   public ContentAlreadyExistsException(String messageName, Object[] args, Throwable e) {
      // Same as the named-message form, but the cause is kept for getCause() and
      // printStackTrace().
      super(messageName, args, e);
   }


   /**
   * Attempts to instantiate the exception with a detail message or a message name, wrapping a root cause <code>Throwable</code>
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   * @param e        the <code>Throwable</code> causing this exception
   */
   public ContentAlreadyExistsException(String text, boolean isName, Object args[], Throwable e) {
      // If no message results, the cause's toString() becomes the message.
      super(text, isName, args, e);
   }


}
