package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * SerializationUtils utility class.
 */
public class SerializationUtils {

    /**
     * The Class object is looked up by name once and cached in ownClassCache before the logger is
     * built. If the lookup fails, the NoClassDefFoundError from classForName stops class
     * initialization.
     */
    private static final LogWrapper LOG = new LogWrapper(SerializationUtils.ownClassCache == null ? (SerializationUtils.ownClassCache = classForName("com.ixrotia.common.SerializationUtils")) : SerializationUtils.ownClassCache, "com.ixrotia.common");

    /**
     * @param serializableObject The object to be serialized
     * @return Returns serialized object data, or null on error
     */
    public static byte[] getSerializedObjectData(Object serializableObject) {
        // Any failure is logged and reported as null, including an object graph that is not
        // serializable. Serializing a null object still yields bytes, so a null return always
        // means an error.
        try {

            ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
            ObjectOutputStream object_stream = new ObjectOutputStream(byte_stream);

            object_stream.writeObject(serializableObject);
            // ObjectOutputStream buffers block data, so the flush must come before toByteArray.
            // Without it the returned array could be cut short. Closing a ByteArrayOutputStream
            // does not affect toByteArray.
            object_stream.flush();
            byte_stream.close();

            return byte_stream.toByteArray();
        } catch (Exception e) {

            LOG.error("[SerializationUtils].[getSerializedObjectData]", e);
            return null;
        }
    }

    /**
     * @param byte_data Serialized stream data
     * @return Object read from given data.
     */
    public static Object getObjectFromData(byte[] byte_data) {

        // Null input gives null without logging, the same value a failed read returns.
        if (byte_data == null) {
            return null;
        }
        try {

            Object object = null;
            ByteArrayInputStream byte_stream = new ByteArrayInputStream(byte_data);
            ObjectInputStream object_stream = new ObjectInputStream(byte_stream);

            // A ClassNotFoundException from this read causes one retry with the thread's context
            // class loader. The retry parses the whole array again from the start. Other errors
            // are logged and give null.
            object = object_stream.readObject();
            object_stream.close();

            return object;
        } catch (ClassNotFoundException e) {
            // retry with the context class loader
            return getObjectFromData(byte_data, Thread.currentThread().getContextClassLoader());
        } catch (Exception e) {
            LOG.error("[SerializationUtils].[getObjectFromData]", e);
            return null;
        }
    }

    /**
     * @param byte_data Serialized stream data
     * @param classLoader The ClassLoader to use for the ObjectInputStream
     * @return Object read from given data.
     */
    public static Object getObjectFromData(byte[] byte_data, ClassLoader classLoader) {

        // Null byte_data makes the ByteArrayInputStream constructor throw NullPointerException.
        // That exception is caught below, logged, and null is returned.
        try {

            Object object = null;

            ByteArrayInputStream byte_stream = new ByteArrayInputStream(byte_data);
            // The stream's default class resolution is tried first. classLoader is consulted only
            // for classes that resolution cannot find.
            ObjectInputStream object_stream = new ExtendedObjectInputStream(byte_stream, classLoader);

            object = object_stream.readObject();
            object_stream.close();

            return object;
        } catch (Exception e) {
            LOG.error("[SerializationUtils].[getObjectFromData (ClassLoader)]", e);
            return null;
        }
    }

    /**
     * Get a serialized object from a file system path
     *
     * @param filePath the location to read the object from
     * @return the object read from the file
     * @throws FileNotFoundException if there is no file at the path
     */
    public static Object getObjectFromPath(String filePath) throws FileNotFoundException {
        // Only existence is checked here. A file that cannot be deserialized yields null from
        // getObjectFromData rather than an exception.
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException("Looking for serialization file at " + filePath);
        }
        return getObjectFromData(FileData.getFileData(file).getBytes());
    }

    /**
     * Write a serializable object to disk
     *
     * @param object the object to write
     * @param filePath the location to write the object to
     * @throws IOException
     */
    public static void writeObjectToPath(Serializable object, String filePath) throws IOException {
        // Opening the path creates or truncates the file. I/O errors propagate to the caller.
        FileOutputStream ostream = new FileOutputStream(filePath);
        try {
            ObjectOutputStream objectStream = new ObjectOutputStream(ostream);
            objectStream.writeObject(object);
            // Flushing pushes the buffered object data into ostream before ostream is closed directly.
            objectStream.flush();
        } finally {
            ostream.close();
        }
    }

    static Class ownClassCache;

    /**
     * ObjectInputStream that falls back to a given class loader
     * when a class can't be resolved.
     */
    private static class ExtendedObjectInputStream extends ObjectInputStream {

        private ClassLoader classLoader;

        public ExtendedObjectInputStream(InputStream in, ClassLoader classLoader)
                throws IOException {
            super(in);
            this.classLoader = classLoader;
        }

        /*
         * @see
         * java.io.ObjectInputStream#resolveClass(java.io.ObjectStreamClass)
         */
        protected Class resolveClass(ObjectStreamClass objectStreamClass)
                throws IOException, ClassNotFoundException {

            try {
                // The injected loader is asked only after default resolution fails. A
                // ClassNotFoundException from that loader propagates to readObject.
                return super.resolveClass(objectStreamClass);
            } catch (ClassNotFoundException cnfe) {
                // if super classLoader not able to load the class use the
                // injected one
                return this.classLoader.loadClass(objectStreamClass.getName());
            }

        }

    }

    // Looks up a class by name for the LOG initializer.
    static Class classForName(String className) {
        // A static initializer cannot throw a checked exception, so a missing class is rethrown as
        // an Error.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
