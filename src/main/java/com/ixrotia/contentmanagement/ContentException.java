package com.ixrotia.contentmanagement;

import com.ixrotia.i18n.format.FormattableBundle;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

/**
* Base exception class from which all other API exceptions are derived.
* Even if no functionality is specified here, it is necessary to have a "base" content exception.
*/
public class ContentException extends Exception {

   private static final LogWrapper LOG = new LogWrapper(ContentException.class, "com.ixrotia.contentmanagement");

   /**
    * Localized Message ID which corresponds to internal generic error on getting a writable item.
    */
   public static final String CANT_GET_WRITABLE = "ERROR_CANT_GET_WRITABLE";

   /**
    * Localized Message ID which corresponds to internal generic error on getting a document.
    */
   public static final String CANT_GET_DOCUMENT = "ERROR_CANT_GET_DOCUMENT";

   /**
    * Localized Message ID which corresponds to internal generic error on getting a folder.
    */
   public static final String CANT_GET_FOLDER = "ERROR_CANT_GET_FOLDER";

   /**
    * Localized Message ID which corresponds to internal generic error on reading a content item.
    */
   public static final String CANT_READ = "ERROR_CANT_READ";

   /**
    * Localized Message ID which corresponds to internal generic error on creating a content item.
    */
   public static final String CANT_CREATE = "ERROR_CANT_CREATE";

   /**
    * Localized Message ID which corresponds to internal generic error on writing a content item.
    */
   public static final String CANT_WRITE = "ERROR_CANT_WRITE";

   /**
    * Localized Message ID which corresponds to internal generic error on deleting a content item.
    */
   public static final String CANT_DELETE = "ERROR_CANT_DELETE";

   /**
    * Localized Message ID which corresponds to internal generic error on renaming a content item.
    */
   public static final String CANT_RENAME = "ERROR_CANT_RENAME";

   /**
    * Localized Message ID which corresponds to internal generic error on copying a content item.
    */
   public static final String CANT_COPY = "ERROR_CANT_COPY";

   /**
    * Localized Message ID which corresponds to internal generic error on moving a content item.
    */
   public static final String CANT_MOVE = "ERROR_CANT_MOVE";

   /**
    * Localized Message ID which corresponds to the inability to copy a content item due to store limitations.
    */
   public static final String COPY_NOT_SUPPORTED = "ERROR_COPY_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to the inability to move a content item due to store limitations.
    */
   public static final String MOVE_NOT_SUPPORTED = "ERROR_MOVE_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to the inability to lock a content item due to store limitations.
    */
   public static final String LOCKABLE_NOT_SUPPORTED = "ERROR_LOCKABLE_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to the inability to version a content item due to store limitations.
    */
   public static final String VERSIONABLE_NOT_SUPPORTED = "ERROR_VERSIONABLE_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to the inability to add attributes to a content item due to store limitations.
    */
   public static final String ATTRIBUTABLE_NOT_SUPPORTED = "ERROR_ATTRIBUTABLE_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to the inability to modify attributes to a content item due to store limitations.
    */
   public static final String WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED = "ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to the inability to work with a property on a content item due to store limitations.
    */
   public static final String PROPERTY_NOT_SUPPORTED = "ERROR_PROPERTY_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to the inability to work with workflows due to store limitations.
    */
   public static final String WORKFLOW_NOT_SUPPORTED = "ERROR_WORKFLOW_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to the inability to add aliases to documents due to store limitations.
    */
   public static final String DOCUMENT_ALIAS_NOT_SUPPORTED = "ERROR_DOCUMENT_ALIAS_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to the inability to add writable aliases to documents due to store limitations.
    */
   public static final String DOCUMENT_WRITABLE_ALIAS_NOT_SUPPORTED = "ERROR_DOCUMENT_WRITABLE_ALIAS_NOT_SUPPORTED";

   /**
    * Localized Message ID which corresponds to an error occurring when attempting to read a specific attributes from a content item.
    */
   public static final String CANT_READ_ATTRIBUTES = "ERROR_CANT_READ_ATTRIBUTES";

   /**
    * Localized Message ID which corresponds to an error occurring when attempting to write a specific attributes to a content item.
    */
   public static final String CANT_WRITE_ATTRIBUTES = "ERROR_CANT_WRITE_ATTRIBUTES";

   /**
    * Localized Message ID which corresponds to an error occurring when attempting to delete specific attributes from a content item.
    */
   public static final String CANT_DELETE_ATTRIBUTES = "ERROR_CANT_DELETE_ATTRIBUTES";

   /**
    * Localized Message ID which corresponds to a failure of an attempt to obtain the service manager for the content management service.
    */
   public static final String CANT_OBTAIN_SERVICE_MGR = "ERROR_CANT_OBTAIN_SERVICE_MGR";

   /**
    * Localized Message ID which corresponds to a failure of an attempt to obtain a service from the service manager for the content management service.
    */
   public static final String CANT_OBTAIN_SERVICE = "ERROR_CANT_OBTAIN_SERVICE";

   /**
    * Localized Message ID which corresponds to a failure of an attempt to obtain a path from the back-end content manager.
    */
   public static final String CANT_FIND_PATH = "ERROR_CANT_FIND_PATH";

   /**
    * Localized Message ID which corresponds to a failure of an attempt to operate on a non-existent virtual folder.
    */
   public static final String CANT_OPERATE_VIRTUAL_FOLDER = "ERROR_CANT_OPERATE_VIRTUAL_FOLDER";

   /**
    * Localized Message ID which corresponds to a failure of an attempt to operate on a missing or invalid name. 
    */
   public static final String INVALID_NAME = "ERROR_INVALID_NAME";

   /**
    * Localized Message ID which corresponds to a failure of an attempt to acquire a lock on an item.
    */
   public static final String CANT_ACQUIRE_LOCK = "ERROR_CANT_ACQUIRE_LOCK";

   /**
    * Localized Message ID which corresponds to a failure of an attempt to release a lock on an item.
    */
   public static final String CANT_RELEASE_LOCK = "ERROR_CANT_RELEASE_LOCK";

   /**
    * Holds the cause instead of Throwable's own cause field, because the message constructor of
    * Exception is used. getCause() reads from here.
    */
   private Throwable nestedException;
   /**
    * Set only when the text was a message name; null for literal text and for the cause-only
    * constructors.
    */
   private String key;

   /**
   * Tries to instantiate the exception
   */
   public ContentException() {
   }

   /**
   * Attempts to instantiate the exception by wrapping a root causing <code>Throwable</code>.
   * @param e the <code>Throwable</code> causing this exception
   */
   public ContentException(Throwable e) {
      // A null name with isName false yields a null message, so the message falls back to
      // e.toString(), or "" when e is null.
      this(null, false, (Object[]) null, e);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName the message name
   */
   public ContentException(String messageName) {
      // The cast picks the four-argument constructor unambiguously when null is passed.
      this(messageName, true, (Object[]) null, (Throwable) null);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param messageName message name
   * @param args additional arguments to the message
   */
   public ContentException(String messageName, Object args[]) {
      this(messageName, true, args, null);
   }

   /**
   * Attempts to instantiate the exception with a detail message
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   */
   public ContentException(String text, boolean isName, Object args[]) {
      this(text, isName, args, null);
   }

   /**
   * Attempts to instantiate the exception with a detail message, wrapping a root causing <code>Throwable </code>
   * @param messageName     the message name
   * @param args           additional arguments to the message, if message name is used
   * @param e              the <code>Throwable </code> causing this exception
   */
   public ContentException(String messageName, Object[] args, Throwable e) {
      this(messageName, true, args, e);
   }

   /**
   * Attempts to instantiate the exception with a detail message or a message name, wrapping a root cause <code>Throwable</code>
   * @param text     can be detail messageName or message name
   * @param isName   if true, text is treated as a message name, otherwise, it is the actual detail messageName
   * @param args     additional arguments to the message, if message name is used
   * @param e        the <code>Throwable</code> causing this exception
   */
   public ContentException(String text, boolean isName, Object args[], Throwable e) {
      // The message is formatted once, at construction time. Later reads of getMessage() return
      // this fixed text.
      super(getMessageFromText(text, isName, args, e));
      // A ContentInaccessibleSecurityException cause is never kept. getCause() then returns null
      // and printStackTrace() prints no "Caused by" section for it, although its toString() may
      // already be the message.
      if (!(e instanceof ContentInaccessibleSecurityException)) {
         this.nestedException = e;
      }
      // key records the message name only for named messages, never for literal text.
      if (isName) {
         key = text;
      }
   }

   /**
    * Builds the detail message. Named text is formatted through the bundle. Literal text is used
    * as is when args are null or empty, and as a MessageFormat pattern otherwise. An empty result
    * falls back to the cause.
    */
   private static String getMessageFromText(String text, boolean isName, Object args[], Throwable e) {
      FormattingContext formattingContext;
      String message = null;
      if (isName) {
         // Names resolve against the fixed bundle id using the default formatting context.
         FormattableBundle bundle = new FormattableBundle("9d211d4ad5a39c6c95851810f828efa0", text, args);
         formattingContext = FormattingContext.getDefaultFormattingContext();
         message = bundle.format(formattingContext);
      } else {
         // Without args the text is not parsed, so braces and apostrophes pass through untouched.
         if (args == null || args.length == 0) {
            message = text;
         } else {
            // Example: pattern "Cannot read {0}" with args {"/docs"} gives "Cannot read /docs".
            // Here a single quote starts a quoted section, so literal apostrophes must be doubled,
            // and a malformed pattern throws IllegalArgumentException.
            MessageFormat format = new MessageFormat(text);
            message = format.format(args);
         }
      }
      // Example: new ContentException(e) has a null message at this point, so the message becomes
      // e.toString().
      if (StringUtils.isEmpty(message)) {
         message = e == null ? "" : e.toString();
      }
      return message;
   }

   /**
    * Returns the message formatted at construction; the key check does not change the result.
    */
   public String getLocalizedMessage() {

      String message = getMessage();
      if (StringUtils.isEmpty(key)) {
         return message;
      }
      return message;
   }

   /**
    * Returns the stored cause, which is null when none was given or when it was a
    * ContentInaccessibleSecurityException.
    */
   public Throwable getCause() {
      return nestedException;
   }

   /**
    * Routes to the PrintStream overload so the nested trace is appended there too.
    */
   public void printStackTrace() {
      printStackTrace(System.err);
   }

   /**
    * The nested trace follows this exception's own trace, after a "Caused by: " prefix.
    */
   public void printStackTrace(PrintStream w) {
      super.printStackTrace(w);
   }

   /**
    * PrintWriter counterpart of the PrintStream overload, with the same "Caused by: " handling.
    */
   public void printStackTrace(PrintWriter w) {
      super.printStackTrace(w);
   }

}
