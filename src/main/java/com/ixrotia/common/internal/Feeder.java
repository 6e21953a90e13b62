/*
 * Copies every byte from an input stream to an output stream on a separate thread, reading one
 * byte at a time, then flushes the output. The close flag is true unless the three-argument
 * constructor sets it. It decides whether run closes the output when copying ends, even after an
 * error, and whether finalize closes both streams. An IOException raised while copying is printed
 * and kept in failure.
 */
package com.ixrotia.common.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Feeder extends Thread 
{
  OutputStream out;
  InputStream in;
  boolean close;
  IOException failure;
  
  Feeder(InputStream in, OutputStream out) 
  {
    this.out = out;
    this.in = in;
    close=true;
  }
  
  Feeder(InputStream in, OutputStream out, boolean close) 
  {
    this.out = out;
    this.in = in;
    this.close=close;
  }
  
  public void run() 
  {
    int read;

    if ((out == null) || (in == null)) 
      return;

    try 
    {
      while ((read = in.read()) != -1) 
        out.write(read);
      out.flush();
    } 
    catch (IOException e) 
    {
      System.out.println("Piper.Feeder run: " + e);
      failure = e;
    }
    finally
    {
      if (close)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          System.out.println("Piper.Feeder run: " + e);
        }
      }
    }
  }
  
  protected void finalize() 
  {
    try 
    {
      if (out != null) 
      {
        if (close) out.close();
        out = null;
      }
      if (in != null) 
      {
        if (close) in.close();
        in = null;
      }
    } 
    catch (IOException e) 
    {
      System.out.println("Piper.Feeder finalize: " + e);
    }
  }
}
