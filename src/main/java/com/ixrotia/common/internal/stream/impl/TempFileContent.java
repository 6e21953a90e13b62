package com.ixrotia.common.internal.stream.impl;

import com.ixrotia.common.internal.stream.Content;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * This is an implementation of {@link Content} that represents the content of an upload that is in a temporary file.
 * 
 */
public class TempFileContent implements Content, Serializable 
{
  /**
   * Fixed serial version; changing it makes previously serialized instances unreadable.
   */
  static final long serialVersionUID = 1;
  /**
   * Cached by the LOG initializer so the name lookup runs only once.
   */
  static Class tempFileContentClass;
  /** Log channel for this class */
  private static final LogWrapper LOG = new LogWrapper(tempFileContentClass == null ? (tempFileContentClass = classForName("com.ixrotia.common.internal.stream.impl.TempFileContent")) : tempFileContentClass, "com.ixrotia.common.internal.stream.impl");
  
  /** Reference to the temporary file associated to this upload */
  private File file = null;
  /** The content-type of the uploaded content */
  private String contentType = "";
  
  /**
   * Constructor
   * @param file Reference to the temporary file associated to this upload
   * @param contentType The content-type of the uploaded content
   */
  TempFileContent(File file, String contentType) {
    this.file = file;
    this.contentType = contentType;
  }
  
  /**
   * Returns the stream of the uploaded bytes
   * @return the stream of the uploaded bytes
   */
  public InputStream getInputStream() throws IOException {
    // Each call opens a new stream that the caller must close. A null file makes this throw
    // instead of returning an empty stream.
    return new FileInputStream(file);
  }
  
  /**
   * Returns the size of the uploaded content
   * @return size of the uploaded content, or 0 if there is no file
   */
  public long getSize() {
    long size = 0;
    // File.length() returns 0 for a file that no longer exists, such as one already removed by the
    // cleanup thread.
    if (file != null)
      size = file.length();
    return size;
  }
  
  /**
   * Returns the content-type for this upload
   * @return the content-type for this upload
   */
  public String getContentType() {
    return contentType;
  }
  
  /**
   * Resolves the class for the logger. A missing class surfaces as NoClassDefFoundError rather
   * than a checked exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
