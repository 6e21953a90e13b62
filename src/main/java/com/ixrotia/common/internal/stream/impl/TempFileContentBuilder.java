package com.ixrotia.common.internal.stream.impl;

import com.ixrotia.common.internal.stream.Content;
import com.ixrotia.common.internal.stream.ContentBuilder;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.Part;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;

/**
 * This is an implementation of {@link ContentBuilder} that builds {@link com.ixrotia.common.internal.stream.Content Content} objects for content that
 * apppear as {@link com.oreilly.servlet.multipart.Part Part} objects in a multi-part request.
 * 
 */
public class TempFileContentBuilder implements com.ixrotia.common.internal.stream.ContentBuilder
{
  static Class tempFileContentBuilderClass;
  /** Channel for logging */
  private static final LogWrapper LOG = new LogWrapper(tempFileContentBuilderClass == null ? (tempFileContentBuilderClass = classForName("com.ixrotia.common.internal.stream.impl.TempFileContentBuilder")) : tempFileContentBuilderClass, "com.ixrotia.common.internal.stream.impl");
  
  /** The directory in which to place temporary files */
  private File rootDirectory = null;
  
  /** Thread to clean old files from the filesystem */
  private static Thread cleanupThread = null;
  /** Time that will elapse to run a new cleanup */
  private static final long TEMPFILE_CLEANUP_THREAD_INTERVAL = 7200000;
  
  /**
   * Constructor
   * @param rootDirectory The directory in which to place temporary files
   */
  public TempFileContentBuilder(File rootDirectory) {
    this.rootDirectory = rootDirectory;
    
    // The cleanup thread is static and shared. Only the first builder starts it, and it watches
    // the parent of that builder's root directory. rootDirectory must be non-null.
    if (cleanupThread == null) {
      cleanupThread = new CleanupThread(rootDirectory.getParentFile());
      cleanupThread.start();
    }
  }
  
  /**
   * Method to build {@link com.ixrotia.common.internal.stream.Content Content} objects for content that
   * apppear as {@link com.oreilly.servlet.multipart.Part Part} objects in a multi-part request
   * @param p The {@link com.oreilly.servlet.multipart.Part Part} object in the multi-part request
   * @return A new instance of {@link com.ixrotia.common.internal.stream.Content Content} representing the same information as the {@link com.oreilly.servlet.multipart.Part Part}
   */
  public com.ixrotia.common.internal.stream.Content buildContent(Part p) throws IOException {
    // Parts that are not files, such as form fields, yield null.
    Content content = null;
    if (p.isFile()) {
      FilePart filePart = (FilePart) p;
      // The name is prefixed with the directory's own name and takes the default ".tmp" suffix.
      // createTempFile needs a prefix of at least three characters, so a shorter directory name
      // throws IllegalArgumentException.
      File file = File.createTempFile(rootDirectory.getName(), null, rootDirectory); 
      filePart.writeTo(file);
      content = new TempFileContent(file, filePart.getContentType());
    }
    return content;
  }
  
  /**
   * Thread in charge of cleaning the filesystem removing those temporary files that have not been removed for any reason 
   */
  static class CleanupThread extends Thread
  {
    private File parentRootDirectory = null;
    
    private CleanupThread(File parentDirectory) {
      super("Temp File Cleanup thread");
      parentRootDirectory = parentDirectory;
      setDaemon(true);
    }
    
    public void run() {
      while (true) {
        try {
          // 7200000 ms is two hours. An interrupt only cuts the wait short, and the cleanup pass
          // still runs.
          sleep(TEMPFILE_CLEANUP_THREAD_INTERVAL);
        }
        catch (InterruptedException ignore) {
        }
        cleanOldFiles(parentRootDirectory);
      }
    }
    
    private void cleanOldFiles(File parentDirectory) {
      if (parentDirectory == null) return;
      if (!parentDirectory.isDirectory()) return;
      File[] allFiles = parentDirectory.listFiles();
      // listFiles returns null on an I/O error. The delete then succeeds only if the directory is
      // empty.
      if (allFiles == null) {
        parentDirectory.delete();
        return;
      }
      for (int i = 0; i < allFiles.length; i++) {
        if (allFiles[i] != null && allFiles[i].exists()) {
	        // Only entries untouched for more than one interval (two hours) are removed. Old
	        // subdirectories are emptied recursively and then deleted.
	        if (allFiles[i].lastModified() < System.currentTimeMillis() - TEMPFILE_CLEANUP_THREAD_INTERVAL) {
	          if (allFiles[i].isDirectory())
	            cleanOldFiles(allFiles[i]);
	          else {
	            boolean deleted = allFiles[i].delete();
	            if (!deleted)
	              LOG.warning("[TempFileContentBuilder].[CleanupThread]. Could not delete the Temp file: " + allFiles[i].getAbsolutePath() + " from the System.");
	            else
	              LOG.debug("[TempFileContentBuilder].[buildContent].Cleaned file: " + allFiles[i].getAbsolutePath());
	          }
	        }
        }
      }
      // Removes this directory only if it is now empty, including the watched parent itself;
      // File.delete fails on non-empty directories.
      parentDirectory.delete();
    }
  }
  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
