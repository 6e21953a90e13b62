package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * This class is used to pipe the output of one stream to another stream.
 *
 */
public class Piper
{
  private static final LogWrapper LOG = new LogWrapper(Piper.cachedPiperClass == null ? (cachedPiperClass = loadClass("com.ixrotia.common.internal.Piper")) : Piper.cachedPiperClass, "com.ixrotia.common.internal");

  /**
   * Pipe output from one stream to another
   * 
   * @param inputStream The source stream
   * @param outputStream The destination stream
   */
  public static void pipe(InputStream inputStream, OutputStream outputStream)
  {
    InputStream is = null;
    OutputStream os = null;
    try {
    // Feeder gets the writing end of the pipe and runs on its own thread, while this thread reads.
    // Reading and writing one pipe from a single thread can block forever once the pipe's buffer
    // fills.
    os = new PipedOutputStream();
    is = new PipedInputStream((PipedOutputStream)os);
    Feeder feeder = new Feeder(inputStream, (PipedOutputStream)os);
    feeder.start();
    int data;
    // Copies one byte at a time until the pipe reports end of stream.
    while ((data = is.read()) != -1) {
      outputStream.write(data);
    }
    outputStream.flush();
    feeder.join();
    if (feeder.failure != null) throw feeder.failure;
    } catch (Exception exc) {
      System.out.println("Piper.pipe: " + exc);
      throw new RuntimeException("Piper.pipe: " + exc, exc);
    }
  }
  static Class cachedPiperClass;
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
}
