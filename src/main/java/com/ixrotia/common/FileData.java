/*
 * Holds file bytes together with a count of how many of them are valid, and can load that pair
 * from a file, save it to a file, or turn it into a String. The static loaders return null when
 * the file is absent or reading fails, and they print the stack trace. Only the first len bytes of
 * data are used by toString, getBytes and save.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * This class is a holder of file info - specifically data and content length
 */
public class FileData {
	
	private static final LogWrapper LOG = new LogWrapper(FileData.fileDataClass == null ? (FileData.fileDataClass = classForName("com.ixrotia.common.FileData")) : FileData.fileDataClass, "com.ixrotia.common");
	
	public static boolean DEBUG = false;
	
  /**** INSTANCE MEMBERS **************************/

	public byte[] 	data = null;
	/**
	 * The count of valid bytes in data, which may be less than data.length. getBytes, toString and
	 * save all respect it.
	 */
	public int		len  = 0;

	private FileData() {
	}

	public FileData(byte[] data) {
		this.data = data;
		// Throws a NullPointerException for a null array.
		len = data.length;
	}

	public FileData(byte[] data, int len) {
		this.data = data;
		this.len  = len;
	}
	
	public FileData(String text) {
		// Encodes the text using the platform default charset, which toString also uses to decode.
		data = text.getBytes();
		len  = data.length;
	}

	public byte[] getBytes() {
		// ByteUtils.trimCapacity is given len so that the returned array matches the valid length.
		return ByteUtils.trimCapacity(data, len);
	}
	
	public String toString() {
		if (data != null)
			return new String(data, 0, len);
		else
			return null;
	}
	
  /**** STATIC METHODS **************************/
	
	public static String getString(String file_path) {
		FileData page = getFileData(file_path);
		return (page != null) ? page.toString() : null;
	}
	
	public static String getString(File file) {
		FileData page = getFileData(file);
		return (page != null) ? page.toString() : null;
	}
	
	public static FileData getFileData(String file_path) {
		return getFileData(new File(file_path));
	}
	
	public static FileData getFileData(File file) {
		try {
			if (!file.exists())
				return null;
			
			FileInputStream 	file_stream = new FileInputStream(file);		
			// The file length is cast to int, and the whole file is read with one read call into a
			// buffer of that size.
			int 				len	  		= (int) file.length();
			byte[] 				data        = new byte[len];
			
			try {
				file_stream.read(data, 0, len);
			} finally {
				file_stream.close();
			}
			
			return new FileData(data, len);
		}
		catch (Exception e) {
			if (DEBUG) LOG.debug("Failed to load file data from " + file.toString());
			e.printStackTrace();
			return null;
		}
	}

	public static FileData getFileData(String file_path, int max) {
		return getFileData(new File(file_path), max);
	}

 	public static FileData getFileData(File file, int max) {
		try {
			if (!file.exists())
				return null;
			
			FileInputStream 	file_stream = new FileInputStream(file);		
			// Reads at most max bytes. For example, a 10,000-byte file with max 4096 gives a
			// 4096-byte buffer and len 4096.
			int 				len	  		= Math.min((int)file.length(), max);
			byte[] 				data        = new byte[len];
			
			try {
				file_stream.read(data, 0, len);
			} finally {
				file_stream.close();
			}
			
			return new FileData(data, len);
		}
		catch (Exception e) {
			if (DEBUG) LOG.debug("Failed to load file data from " + file.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns an open stream that the caller must close, or null if the file is missing or cannot
	 * be opened.
	 */
	public static InputStream getBinaryStream(File file) {
		try {
			if (!file.exists())
				return null;
			
			return new FileInputStream(file);
		}
		catch (Exception e) {
			if (DEBUG) LOG.debug("Failed to open input stream from " + file.toString());
			e.printStackTrace();
			return null;
		}
	}

	public boolean save(String file_path) {
		return save(new File(file_path));
	}

	public boolean save(File file) {
		// Any existing file is deleted first. The write then uses only the first len bytes, and
		// failures return false rather than throwing.
		if (file.exists())
			file.delete();
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data, 0, len);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
      if (DEBUG) LOG.debug("Error saving document to file: " + file, e);
			return false;
		}
	}

	static Class fileDataClass; /* synthetic field */
	static Class classForName(String className) /* synthetic method */
	{
	    try 
	    {
	        return Class.forName(className);
	    }
	    catch(ClassNotFoundException e) 
	    {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}

}
