package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

public class FileUtils
{
    /**
     * The Class object is looked up once and cached in fileUtilsClass.
     */
    private static final com.garderen.portal.log.LogWrapper LOG = new LogWrapper((FileUtils.fileUtilsClass == null) ? (fileUtilsClass =
                                                                         classForName("com.ixrotia.common.FileUtils")) : FileUtils.fileUtilsClass,
                                                                        "com.ixrotia.common");
    /**
     * Last name handed out by generateUniqueName; read and written only under the class lock.
     */
    private static String lastFileName = null;

    /**
     *    Copies from file to file
     */
    public static void copy(File source, File destination)
    {
        // A missing source is not a file, so it takes the directory branch: the destination
        // directory is created and, with no listing, left empty.
        if (source.isFile()) {
            FileData sourceData = FileData.getFileData(source);
            sourceData.save(destination);
        } else {
            if (destination.exists() == false) {
                // mkdir creates only one level, so the destination's parent must already exist.
                // Recursion creates each directory before its children. The result is not checked.
                destination.mkdir();
            }
            String[] childFiles = source.list();
            if (childFiles != null) {
                for (int childNum = 0; childNum < childFiles.length; childNum++) {
                    String childName = childFiles[childNum];
                    File sourceChild = new File(source.getPath() + File.separator + childName);
                    File destChild =
                        new File(
                            destination.getPath()
                                + File.separator
                                + childName
                                + (sourceChild.isDirectory() ? File.separator : ""));
                    copy(sourceChild, destChild);
                }
            }
        }
    }

    /**
     *    Deletes a file or directory (and its entire contents, recursively). Returns true when
     * successful
     */
    public static boolean delete(File file)
    {
        // isFile and list follow symbolic links, so a link to a directory has its target's
        // contents deleted before the link itself.
        if (file.isFile()) {
            return file.delete();
        }
        boolean success = true;
        String[] childFiles = file.list();
        if (childFiles != null) {
            for (int childNum = 0; childNum < childFiles.length; childNum++) {
                String childName = childFiles[childNum];
                File child = new File(file.getPath() + File.separator + childName);
                // Keeps going after a failure so as much as possible is removed; any failure makes
                // the result false. Children go first because File.delete fails on a non-empty
                // directory.
                if (delete(child) == false) {
                    success = false;
                }
            }
        }
        // A path that does not exist ends up here and reports false.
        if (file.delete() == false) {
            success = false;
        }
        return success;
    }

    /**
     *    Deletes the contents of a directory recursively, but not the directory itself.
     * If <code>file</code> is null, false is returned. Returns true when successful
     */
    public static boolean deleteDirectoryContents(File file)
    {
        if (file == null || file.isFile()) {
            return false;
        }
        boolean success = true;
        String[] childFiles = file.list();
        // A directory that does not exist lists as null and still returns true.
        if (childFiles != null) {
            for (int childNum = 0; childNum < childFiles.length; childNum++) {
                String childName = childFiles[childNum];
                File child = new File(file.getPath() + File.separator + childName);
                if (delete(child) == false) {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     *    Adds filenames of regular files (directories are not returned) to Vector and
     * returns Vector.
     */
    public static Vector getFilenames(File dir, Vector files)
    {
        String[] childNames = dir.list();
        if (childNames != null) {
            // Walks the listing backwards, so the order added to `files` is the reverse of list().
            // Full paths are appended to the caller's Vector, which is also returned.
            for (int i = childNames.length - 1; i >= 0; i--) {
                String childName = childNames[i];
                String childPathName = dir.getPath() + File.separator + childName;
                File child = new File(childPathName);
                if (child.isFile()) {
                    files.addElement(childPathName);
                } else {
                    // Anything that is not a regular file, including a vanished entry, is recursed
                    // into; its null listing ends the recursion.
                    getFilenames(child, files);
                }
            }
        }
        return files;
    }

    /**
     * Creates a URL for a file.
     * @param file_path Complete file path & name.
     * @return URL representing above file.
     */
    public static URL getFileURL(String file_path)
    {
        // Callers must handle null, returned both for null or empty input and when the URL cannot
        // be formed.
        if ((file_path == null) || (file_path.equals(""))) {
            System.err.println("Null or empty string passed to FileUtils.getFileURL");
            return null;
        }
        File file = new File(file_path);
        URL file_url = null;
        try {
            file_url = file.toURL();
        } catch (MalformedURLException mfue) {
            System.err.println("Malformed URL Exception in FileUtils.getFileURL");
            System.err.println("File path: " + file_path);
        }

        return file_url;
    }

    /**
     * Creates a URL for a file.
     * @param file The file.
     * @return URL representing above file.
     */
    public static URL getFileURL(File file)
    {
        // A null File throws NullPointerException here rather than returning null.
        return getFileURL(file.toString());
    }

    /**
     * Creates a URL for the named file within the given directory.
     * @param dir Directory where the file resides.
     * @param file_name The file itself.
     * @return URL representing the input data.
     */
    public static URL getFileURL(File dir, String file_name)
    {
        File file = new File(dir, file_name);
        return getFileURL(file);
    }

    /**
     * Returns a full file path, using the system's file separator, from
     * a directory and a file name. Applies the specified suffix, if any,
     * to the name.
     * @param directory The directory of the file.
     * @param file_name The current name of the file or the name that
     *        is being assigned to it.
     * @param suffix The suffix to apply to the name, if any. If it does
     *        not begin with a '.', a dot will be added.
     * @return String path representing the input data.
     * @see #getFileURL
     */
    public static String getFilePath(String directory, String file_name, String suffix)
    {
        if (com.garderen.portal.util.StringUtils.isEmpty(suffix) == false) {
            // The suffix replaces everything from the first dot: "report.v2.txt" with "pdf" gives
            // "report.pdf".
            if (file_name.indexOf(".") >= 0) {
                file_name = file_name.substring(0, file_name.indexOf("."));
            }

            if (suffix.startsWith(".") == false) {
                file_name = file_name + ".";
            }

            file_name = file_name + suffix;
        }
        if (com.garderen.portal.util.StringUtils.isEmpty(directory) == false) {
            String file_separator = System.getProperty("file.separator");
            // Only one leading separator is removed. For directory "/tmp", name "/a.txt", suffix
            // ".log" the result is "/tmp/a.log".
            if (file_name.startsWith(file_separator)) {
                file_name = file_name.substring(1);
            }
            if (directory.endsWith(file_separator) == false) {
                directory += file_separator;
            }
            file_name = directory + file_name;
        }
        return file_name;
    }

    /**
     *
     * This method will return a string that represents the directory, starting
     * with the drive letter, of the filename passed in <i>without</i> the
     * actual file name itself.
     * <p>
     * <b>NOTE:</b> It does <b>not</b> check to see if the actual directory exists!
     * </p>
     * @param String filename - The filename to be stripped.
     * @return String A string representing the directory of the input filename.
     */
    public static String stripFilename(String filename)
    {
        String dir = "";

        if (com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(filename) == false) {
            // A backslash wins; '/' is searched only when there is no backslash, so "C:\a/b.txt"
            // gives "C:\". The result keeps its trailing separator.
            int endpoint = filename.lastIndexOf('\\');

            if (endpoint < 0) {
                endpoint = filename.lastIndexOf('/');
            }

            // no directory separator found
            if (endpoint < 0) {
                // With no separator the whole input is returned, not an empty string.
                dir = filename;
            } else {
                endpoint++;
                dir = filename.substring(0, endpoint);
            }
        }

        return dir;
    }

    /**
     *    This method ensures that the parent directory of a file exist.
     * It will not make any modifications if the file already exists.
     */
    public static void makeParentDir(String file_path)
    {
        if (com.garderen.portal.util.StringUtils.isEmpty(file_path) == false) {
            makeParentDir(new File(file_path));
        }
    }

    /**
     *    This method ensures that the parent directory of a file exist.
     * It will not make any modifications if the file already exists.
     */
    public static void makeParentDir(File file)
    {
        // Acts only when the file is absent. A bare name has no parent and nothing is made. The
        // mkdirs result is ignored.
        if ((file != null) && (file.exists() == false)) {
            String parentPath = file.getParent();
            if (com.garderen.portal.util.StringUtils.isEmpty(parentPath) == false) {
                File parentDir = new File(parentPath);
                if (parentDir.exists() == false) {
                    parentDir.mkdirs();
                }
            }
        }
    }

    /**
     * Returns true if the path is not null and NOT an absolute path
     *
     * This method uses the generic File class provided by java to determine
     * if an absolute path was supplied.  If the path is null or is
     * recognized as an absolute path then the result is false.  Otherwise
     * the result is true.
     *
     * @param path The path to be checked
     * @return boolean true if path is not null and not absolute, false otherwise
     */
    public static boolean isRelativePath(String path)
    {
        // Null is neither relative nor absolute, so the two checks are not complements.
        if (path == null) {
            return false;
        }
        return (isAbsolutePath(path) == false);
    }

    /**
     * Returns true if the path is an absolute path
     *
     * This method uses the generic File class provided by java to determine
     * if an absolute path was supplied.  If the path is null or is not
     * recognized as an absolute path then the result is false.  Otherwise
     * if it is recognized as an absolute path then the result is true.
     *
     * @param path The path to be checked
     * @return boolean true if path is an absolute path, false otherwise
     */
    public static boolean isAbsolutePath(String path)
    {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isAbsolute();
    }

    /**
     *    Create a file if it does not exist.
     */
    public static void create(File file) throws IOException
    {
        if (file.exists() == false) {
            FileOutputStream fos = new FileOutputStream(file);
            // One zero byte is written, so a newly created file has length 1, not 0.
            try {
                fos.write(0);
            } finally {
                fos.close();
            }
        }
    }

    /**
     *   returns the current time and date in a string.
     */
    private static String generateRawName()
    {
        return DateUtils.getDateTimeStamp(new Date());
    }

    /**
     * This method returns a unique file name.
     *
     * <p>
     * This method will wait for at least 100 milliseconds if it detects
     * that a previous call to this function had just been made, by
     * comparing the names that are returned from generateRawName().
     * </p>
     *
     * @returns String the unique file name that has been produced, which
     *      is in fact simply a timestamp.
     * @see #generateRawName
     */
    public static synchronized String generateUniqueName()
    {
        // Synchronized so the compare-and-record of lastFileName is atomic across threads. It only
        // guarantees a name that differs from the previous call in this class's static state,
        // waiting in 100 ms steps until the timestamp changes.
        String fileName = generateRawName();
        boolean interrupted = false;
        while (com.garderen.portal.util.StringUtils.isEmpty(lastFileName) == false
                           && lastFileName.equals(fileName) == true) {
            // sleep for at least a 10th of a second. Just to be safe.
            try
            {
                Thread.sleep(100); 
            }
            catch(InterruptedException exc)
            {
                interrupted = true;
            }
            fileName = generateRawName();
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        lastFileName = fileName;
        return fileName;
    }

    /**
     * This method converts all of the slashes in a filename (ie. '/' or
     * '\\') to the system specific path separator.
     *
     * @param str filename to be converted
     * @returns the filename with correct slashes
     */
    public static String fixSlashes(String str)
    {
        // Both slash kinds are mapped, so backslashes also become '/' on systems that use '/'.
        String res = com.garderen.portal.util.StringUtils.replace(str, "/", File.separator);
        res = com.garderen.portal.util.StringUtils.replace(res, "\\", File.separator);
        return res;
    }

    /**
     * This method checks if a directory contains a backslash ('\\') or a slash ('/')
     * at the end.  If it doesn't, then it uses File.separator
     *
     * @param dir directory name to be checked
     * @returns the new directory name
     */
    public static String appendSlash(String dir)
    {
        String newdir = null;

        // Null, empty or blank input yields just the separator.
        if (com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(dir)) {
            newdir = File.separator;
        } else if ((dir.endsWith("/") == true) || (dir.endsWith("\\") == true)) {
            newdir = new String(dir);
        } else {
            newdir = dir + File.separator;
        }
        return newdir;
    }

    /**
     * This method returns an array of string file names, from the passed
     * directory.
     *
     * @param dir the directory to get the files from
     * @returns and array of file names
     */
    public static String[] getDirectoryFiles(File dir)
    {
        Vector fileNames = new Vector();

        String[] entryNames = dir.list();

        for (int i = 0; (entryNames != null) && (i < entryNames.length); i++) {
            String name = entryNames[i];
            File file = new File(dir, name);

            // Returns bare names, not paths; everything that is not a directory is kept.
            if (false == file.isDirectory()) {
                fileNames.addElement(name);
            }
        }

        String[] fileNameArray = new String[fileNames.size()];

        fileNames.copyInto(fileNameArray);
        return fileNameArray;
    }

    /**
     * Return a String defining the first few lines of a document
     * @see #getAbstract(File)
     *
     * @param file_path relative path with filename
     */
    public static String getAbstract(String file_path)
    {
        return getAbstract(new File(file_path));
    }

    /**
     * Return a String defining the first few lines of a document.
     *
     * @param file filename File object
     * @return abstract text
     */
    public static String getAbstract(File file)
    {
        // At most 4096 bytes are read, so the abstract only ever reflects the start of the file.
        int len = 4096;

        FileData data = FileData.getFileData(file, len);
        byte[] bytes = data.getBytes();
        StringBuffer result = new StringBuffer();
        byte last = 0;

        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];

            if (b == 13) {
                b = ' ';
            }
            // -96 is the signed form of byte 0xA0; it is turned into a space here, as carriage
            // returns are above.
            if (b == -96) {
                b = ' ';
            }
            // Runs of spaces collapse to one. Other bytes below ' ' (tabs, line feeds, and every
            // negative byte) are dropped, as is everything above 'z', so only ' ' through 'z' are
            // kept.
            if ((b == ' ') && (b == last)) {
            } else if ((b < ' ') || (b > 'z')) {
            } else {
                result.append((char) b);
                // Only kept bytes update `last`, so spaces on either side of dropped bytes still
                // collapse.
                last = b;
            }
        }
        // Remove any starting partial word.
        String text = result.toString().trim();
        int word_min_len = 4;
        int start = 0;
        boolean scan_word = false;
        int word_start = 0;
        int char_count = 0;
        boolean word_found = false;

        // Skips a leading partial word: text before the first space that is followed by at least
        // four letters and then a space is dropped. For "ing the quick brown fox" the result is
        // "brown fox": "the" is too short, and its closing space is consumed, so "quick" is never
        // a candidate.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // Is this a letter?
            if (scan_word) {
                if (Character.isLetter(c) == false) {
                    // If we found a space after adequate alphas, then our word is found.
                    if (char_count < word_min_len) {
                        // The `continue` also skips the space check below, so a short word's
                        // terminating character never starts the next scan.
                        scan_word = false;
                        continue;
                    } else if (c == ' ') {
                        word_found = true;
                        break;
                    }
                } else {
                    char_count++;
                    continue;
                }
            }
            if (c == ' ') {
                scan_word = true;
                word_start = (i + 1);
                char_count = 0;
            }
        }

        // Trim any incomplete words.
        if (word_found) {
            text = text.substring(word_start);
        }
        return text;
    }

    /**
     * This method determines the size of a file or directory.
     *
     * @param - file - the name of the file/directory
     * @return - the size of the file or the total sizes of all files
     *           recursively included in the directory
     */
    public static long getTotalFileSize(File file)
    {
        long totalSize = 0;

        // Check if it is an existing file or directory
        if ((file == null) || (file.exists() == false)) {
            // File does not exist
            totalSize = 0;
        } else if (file.isFile()) {
            // This is an actual file that exists - get size
            totalSize = (file.length());
        } else if (file.isDirectory()) {
            // This is a directory - recursively traverse through it
            String fileList[] = file.list();
            // A directory itself contributes nothing; only regular file lengths are summed. Null
            // or missing input gives 0.
            for (int x = 0; (fileList != null) && (x < fileList.length); x++) {
                File curFile = new File(file, fileList[x]);
                // Check if the current file is a directory or just a file
                if ((curFile == null) || (curFile.exists() == false)) {
                    // File does not exist
                    continue;
                } else if (curFile.isFile()) {
                    totalSize += (curFile.length());
                } else if (curFile.isDirectory()) {
                    // Recursively traverse through each directory and total
                    // up the byte size of all the files
                    totalSize += getTotalFileSize(curFile);
                }
            }
        }

        return totalSize;
    }

    /**
     * This method determines if a directory exists.  It first checks if the String
     * is not null or an empty String.  Then it uses the Java File.class object
     * to determine if that path is valid.
     *
     * @param - dirName - the name of the directory or the path
     * @return - true or false depending on if the directory exists or not
     */
    public static boolean isValidDirectory(String dirName)
    {
        // Check to make sure directory is not empty or null String
        if (com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(dirName)) {
            return false;
        }

        // Trim any leading or trailing white spaces
        dirName = dirName.trim();

        File file = new File(dirName);

        // Determine if the directory/file exists
        if (false == file.isDirectory()) {
            return false;
        }

        return true;
    }

    /**
     * Utility that deletes the file if it exists along with empty parents
     */
    public static boolean deleteFileAndEmptyDirectory(File file)
    {
        if (file == null || file.exists() == false) {
            return true;
        }
        // An unwritable file or directory stops the walk and returns false without deleting it.
        if (file.canWrite() == false) {
            return false;
        }
        if (file.isDirectory()) {
            String[] list = file.list();
            // Deletes empty directories and keeps climbing through parents until it reaches a
            // non-empty one (true), an unwritable one (false) or the root, whose null parent
            // returns true. Delete results are not checked.
            if ((list == null) || (list.length == 0)) {
                file.delete();
                File parent = file.getParentFile();
                return deleteFileAndEmptyDirectory(parent);
            } else {
                return true;
            }
        } else {
            file.delete();
            File parent = file.getParentFile();
            return deleteFileAndEmptyDirectory(parent);
        }
    }

    static Class fileUtilsClass; /* synthetic field */

    /**
     * ClassNotFoundException is checked and cannot leave a static initializer, so it is rethrown
     * as an Error.
     */
    static Class classForName(String className)  /* synthetic method */
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
