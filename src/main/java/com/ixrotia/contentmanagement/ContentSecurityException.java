package com.ixrotia.contentmanagement;

/**
* This is the base-level exception, denoting some problem with security.  This may constitute any 
* erroneous requests on the part of the user due to security issues, such as attempting to obtain a 
* <code>Folder</code> that the current <code>User</code> has not been given any rights to view or 
* operate upon.
*/
public class ContentSecurityException extends ContentException {

   /**
    * Base of ContentInaccessibleSecurityException. Catching this type covers both.
    */
   public ContentSecurityException() {
   }

   public ContentSecurityException(Throwable e) {
      super(e);
   }

   public ContentSecurityException(String messageName) {
      super(messageName);
   }

   /**
    * Despite the parameter name, text is treated as a message name, because this constructor
    * delegates to the named form.
    */
   public ContentSecurityException(String text, Object args[]) {
      super(text, args);
   }

   public ContentSecurityException(String text, boolean isName, Object args[]) {
      super(text, isName, args);
   }

   public ContentSecurityException(String text, Object[] args, Throwable e) {
      super(text, args, e);
   }

   public ContentSecurityException(String text, boolean isName, Object args[], Throwable e) {
      super(text, isName, args, e);
   }

}
