/*
 * Wraps a byte array with the time it was wrapped, and computes its MD5 digest, hex string and
 * text only on first request, then caches them. The static getInputData methods drain a stream
 * into a growable buffer, either in blocks or one byte at a time, close it and wrap the bytes;
 * getString returns their text. readArraySingleByte fills part of an array one byte at a time,
 * with the same bounds checks and return values as InputStream.read(byte[], int, int).
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputData {

    /**
     * The Class is looked up once and kept in inputDataClass for the logger.
     */
    private static final LogWrapper LOG = new LogWrapper( InputData.inputDataClass == null ? (InputData.inputDataClass = loadClass("com.ixrotia.common.InputData"))  : InputData.inputDataClass, "com.ixrotia.common");
    public static boolean DEBUG = true;

    private byte[] data = null;
    /**
     * Milliseconds since the epoch, taken when the constructor runs.
     */
    private long timestamp;


    /**
     * md5, md5_string and contents are filled on first use; the array is kept as given, not
     * copied, so changing it afterwards leaves these values stale.
     */
    private byte[] md5;
    private String md5_string;
    private String contents;

    public static final int INITIAL_BUFFER_SIZE = 16384;
    public static final int BUFFER_INCREMENT    = 2048; 
    public static final int BUFFER_EXTRA_CAPACITY = 4096; 

    
    public InputData(byte[] data) {

      this.data = data;
      this.timestamp = System.currentTimeMillis();

    }

    public String toString () {
        return this.getContents();
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Null data counts as length zero.
     */
    public int getLen () {
        if (data!=null) {
            return data.length;
        } else {
            return 0;
        }
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public byte[] getMD5() {
       // Stays null, and is retried on every call, while data is null.
       if (md5==null && data!=null)
         md5 = ByteUtils.calcMD5(data, data.length);
       return md5;
    }

    public String getMD5String() {
      if (md5_string==null) {
       if (md5==null) getMD5();
       if (md5!=null)
         md5_string = ByteUtils.byteArrayToHexString(md5);
      }
      return md5_string;
    }

    public String getContents() {
      if (contents!=null) return contents;
      // Decodes with the platform default charset.
      if (data!=null)
        contents = new String(data);
      return contents;
    }

    public static String getString( InputStream input_stream ) {
        return getString(input_stream, false);
    }

    // single_byte_read reads the stream one byte at a time
    public static String getString( InputStream input_stream, boolean single_byte_read )  {
            InputData input_data = getInputData (input_stream, single_byte_read);
            if (input_data!=null) {
                return input_data.getContents();
            } else {
                return null;
            }
    }

    public static InputData getInputData( InputStream input_stream ) {
        return getInputData(input_stream,false);
    }
    // single_byte_read reads the stream one byte at a time
    public static InputData getInputData( InputStream input_stream, boolean single_byte_read )  {
        // get the contents

         try {
             int n;
             ByteArrayOutputStream content = new ByteArrayOutputStream(
             InputData.INITIAL_BUFFER_SIZE);

             if (single_byte_read) {
                 n = input_stream.read();
                 while(n != -1){
                      content.write(n);
                      n = input_stream.read();
                 }
             } else {
                  byte[] b = new byte[InputData.BUFFER_INCREMENT];
                  // read(b) returns up to 2048 bytes, and only the first n are written; a
                  // 5000-byte stream arrives as 2048, 2048 and 904 bytes, then -1.
                  n = input_stream.read(b);
                  while(n != -1){
                      content.write(b, 0, n);
                      n = input_stream.read(b);
                  }
             }
             // Closed here on success; the catch block closes it on failure.
             input_stream.close();
             return new InputData(content.toByteArray() );

      } catch (Exception e) {
        // A null stream throws NullPointerException from here instead of returning null. Any other
        // failure yields null, and the stream is then closed.
        LOG.debug("Failed to load data from "+input_stream.toString() );
        try {
            input_stream.close();
        } catch (IOException ce) {
            // ignore
        }
      }

      // Reached only after a failure.
      return null;
  }

    /* a crude version of read(byte[] b, int off, int len) method */
    public static int readArraySingleByte(InputStream is, byte[] b, int off, int len)
        throws IOException
    {

        if (b == null) {
            throw new NullPointerException();
        }
        else if (off < 0 || off > b.length || len < 0 ||
                (off + len) > b.length || (off + len) < 0) {
            throw new IndexOutOfBoundsException();
        }
        else if (len == 0) {
           return 0;
        }

        int c = -1;
        int i = 0;
        for (i = 0 ; i < len ; i++) {
            c = is.read();
            if (c == -1) {
                break;
            }
            b[off + i] = (byte) c;
        }
        // Returns -1 only when the stream ends before any byte is read; with len 4 and two bytes
        // left it returns 2, and the next call returns -1.
        return ((c == -1) && (i == 0)) ? -1 : i;
    }

    static Class inputDataClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className); 
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage()); 
        }
    }
}
