package com.ixrotia.sql.copier;

import com.ixrotia.common.Installation;
import com.ixrotia.common.StringUtils;
import com.ixrotia.sql.schema.Schema;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

/** A DataSink writes XML files into a directory in the file system. */
public class FileSystemDataSink implements DataSink {

    /** The size in bytes of a chunk to copy. */
    private static final int COPY_BUFFER_SIZE = 64 * 1024;

    /** Directory where all XML data goes.
     *  All of the filenames below are relative to this directory.
     */
    private final File root;

    /** Date format used for timestamps, in the US locale. */
    private final DateFormat dateFormat =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                       DateFormat.MEDIUM, Locale.US);

    /** Number format for blob suffixes. */
    private final NumberFormat blobIDFormat;

    /** Are we inside a database? */
    private Schema schema = null;

    /** Are we all done with database? */
    private boolean allDone = false;

    /** Current print stream (or null if we're not in a rowset). */
    private PrintWriter rowOut = null;

    /** Current table name (or null if we're not in a rowset). */
    private String tableName = null;

    /** Directory for current blobs. */
    private File blobDir = null;

    /** Next blob ID (starting with 1, counting up). */
    private int nextBlobID = 1;

    /** Current Clob buffer, created dynamically. */
    char[] clobBuffer = null;

    /** Current Blob buffer, created dynamically. */
    byte[] blobBuffer = null;

    /** Are we inside a row right not? */
    private boolean rowStarted = false;


    /** Create a new FileSystemDataSink in a given directory.
     *
     *  @param directoryName the name of the directory to hold the data
     *  @exception com.ixrotia.sql.copier.DataSinkException if the destination
     *    directory can't be created
     */
    public FileSystemDataSink (String directoryName) throws DataSinkException {
        this(new File(directoryName));
    }


    /** Create a new FileSystemDataSink in a given directory.
     *
     *  @param rootDir the directory to hold the data
     *  @exception com.ixrotia.sql.copier.DataSinkException if the destination
     *    directory can't be created
     */
    public FileSystemDataSink (File rootDir) throws DataSinkException {
        // Check the root directory
        root = rootDir;
        // An existing path is refused, so every dump goes into a fresh directory and nothing left
        // from another run can mix in. mkdir creates only the last path element, so the parent
        // must already exist.
        if (root.exists()) {
            throw new DataSinkException("File or directory exists: " + root);
        } else if (!root.mkdir()) {
            throw new DataSinkException("can't create root directory: " + root);
        }

        // Create the blob ID format
        blobIDFormat = NumberFormat.getInstance(Locale.US);
        // Blob file names are zero-padded to six digits with no grouping separator. For example,
        // ID 42 becomes 000042, and IDs past 999999 simply get more digits.
        blobIDFormat.setGroupingUsed(false);
        blobIDFormat.setMinimumIntegerDigits(6);
    }


    /** Called to start new database dump.  This method writes out the
     *  schema for the database to the destination.
     *
     *  @param schema a schema describing the database
     *  @exception DataSinkException if the schema can't be written
     */
    public void startDatabase (Schema schema) throws DataSinkException {
        // The order is startDatabase once, then any number of startRowSet/endRowSet pairs, then
        // endDatabase. endDatabase sets schema back to null, so allDone is what stops a second
        // start.
        if (this.schema != null) {
            throw new IllegalStateException("startDatabase: already started");
        } else if (allDone) {
            throw new IllegalStateException("DataSink can only be used once.");
        } else {
            this.schema = schema;
        }

        try {
            // Copy the DTD files into our root directory
            File systemDir = Installation.system_dir;
            File dbSetupDir = new File(systemDir, "dbSetup");
            // The DTDs are copied under the names the written files refer to. schema.xml names
            // schema.dtd, and each rowset file names rowset.dtd in its DOCTYPE, both relative to
            // root.
            copyFile(new File(dbSetupDir, "sql-schema-1-1.dtd"), new File(root, "schema.dtd"));
            File dtdDir = new File(systemDir, "dtd");
            copyFile(new File(dtdDir, "sql_rowset_1_0.dtd"), new File(root, "rowset.dtd"));

            // Write the schema into schema.xml
            File schemaFile = new File(root, "schema.xml");
            OutputStream out = new FileOutputStream(schemaFile);
            try {
                schema.writeXML(new PrintWriter(out), "schema.dtd");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new DataSinkException(e);
        }
    }


    /** Copy one file into another. */
    private void copyFile (File src, File dest) throws IOException {
        // An existing destination is refused. Together with the fresh root, this means the DTDs
        // are written exactly once per dump.
        if (!src.isFile()) {
            throw new IOException("copyFile: source is not a file: " + src);
        } else if (dest.exists()) {
            throw new IOException("copyFile: destination exists: " + dest);
        }
        try {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(src));
                out = new BufferedOutputStream(new FileOutputStream(dest));
                byte[] buffer = new byte[16384];
                for (;;) {
                    int count = in.read(buffer);
                    if (count < 0) {
                        break;
                    } else {
                        out.write(buffer, 0, count);
                    }
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            // A partly written destination is removed so a failed copy leaves no truncated DTD
            // behind. The original IOException is then rethrown.
            dest.delete();
            throw e;
        }
    }


    /** Called to start a new rowset (for example, a table of data).
     *  RowSets should be ended before a new one can be started.
     *
     *  @param tableName the name of the table
     *  @exception DataSinkException if the rowset can't be started
     *  @exception IllegalStateException if the rowset is already started
     */
    public void startRowSet (String tableName) throws DataSinkException {
        // Check the current state
        if (schema == null) {
            throw new IllegalStateException("startDatabase not called yet");
        } else if (allDone) {
            throw new IllegalStateException("endDatabase() already called");
        } else if (rowOut != null) {
            throw new IllegalStateException("startRowSet: already in a rowset");
        } else if (schema.getTable(tableName) == null) {
            // Only tables named in the schema get a rowset file, because the file name is built
            // from the table name.
            throw new DataSinkException("tablename not found in schema: " + tableName);
        }

        // Open up the xml file and write in the document header
        File rowSetFile = new File(root, tableName + ".xml");
        // Each table can be written only once per dump. A second rowset for the same table fails
        // here instead of overwriting the first.
        if (rowSetFile.exists()) {
            throw new DataSinkException("startRowSet: file already exists for this table: " + tableName);
        } else {
            try {
                Writer w = new BufferedWriter(new FileWriter(rowSetFile));
                rowOut = new PrintWriter(w);
                this.tableName = tableName;
                // Blob numbering and the blob directory are per rowset. IDs restart at 1, and the
                // table's -blobs directory is created only on its first clob or blob.
                this.nextBlobID = 1;
                this.blobDir = null;
                rowOut.println("<?xml version=\"1.0\" ?>");
                rowOut.println("<!DOCTYPE rowset SYSTEM \"rowset.dtd\" >");
                // The zone recorded in the header is the DateFormat's zone, which is the JVM
                // default. The reader passes it to its own DateFormat.
                String tz = dateFormat.getTimeZone().getID();
                rowOut.println("<rowset tablename=\"" + tableName + "\" timezone=\"" + tz + "\">");
            } catch (IOException e) {
                throw new DataSinkException(e);
            }
        }
    }


    /** Called to start a row of data.
     *  @exception DataSinkException if the row can't be started
     *  @exception IllegalStateException if the previous row wasn't ended
     */
    public void startRow () throws DataSinkException {
        // Check the state
        if (rowOut == null) {
            throw new IllegalStateException("not in a rowset");
        } else if (rowStarted) {
            throw new IllegalStateException("row already started");
        }

        // Write the row header
        rowOut.println("<row>");
        // Column elements carry no index, and every setter ignores columnIndex. The order of set
        // calls within a row is therefore the column order the reader reproduces.
        rowStarted = true;
    }


    /** Called to copy an integer column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the integer value to copy
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    public void setInt (int columnIndex, int value) throws DataSinkException {
        if (!rowStarted) {
            throw new IllegalStateException("not in a row");
        }
        rowOut.println("<int v=\"" + value + "\"/>");
    }


    /** Called to copy a String column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the string to copy
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    public void setString (int columnIndex, String value) throws DataSinkException {
        if (!rowStarted) {
            throw new IllegalStateException("not in a row");
        }
        // Text is XML-encoded before it goes into the attribute. Int, bool and timestamp values go
        // in as they are.
        String encodedValue = StringUtils.encodeXMLText(value);
        rowOut.println("<str v=\"" + encodedValue + "\"/>");
    }


    /** Called to copy a java.sql.Timestamp column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the timestamp to copy
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    public void setTimestamp (int columnIndex, Timestamp value) throws DataSinkException {
        if (!rowStarted) {
            throw new IllegalStateException("not in a row");
        }
        // Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff, which
        // Timestamp.valueOf parses back on read. dateFormat is not involved.
        rowOut.println("<tstmp v=\"" + value + "\"/>");
    }


    /** Called to copy a boolean column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the boolean value to copy
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    public void setBoolean (int columnIndex, boolean value) throws DataSinkException {
        if (!rowStarted) {
            throw new IllegalStateException("not in a row");
        }
        // Booleans are stored as 1 or 0. The reader treats any nonzero integer as true.
        int val = value ? 1 : 0;
        rowOut.println("<bool v=\"" + val + "\"/>");
    }


    /** Called to copy a text column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the character stream to copy
     *  @param length the number of characters or -1 if unknown
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    public void setClob (int columnIndex, Reader value, int length) throws DataSinkException {
        if (!rowStarted) {
            throw new IllegalStateException("not in a row");
        }

        // Create the blob file to hold the character stream
        String filename = blobIDFormat.format(nextBlobID++) + ".txt";
        File blobDir = getBlobDir();
        File clobFile = new File(blobDir, filename);
        try {
            Writer out = null;
            try {
                out = new BufferedWriter(new FileWriter(clobFile));
                int total = 0;
                // The length argument is not used. The length recorded in the XML is the number of
                // characters actually copied.
                char[] buffer = getClobBuffer();
                for (;;) {
                    int count = value.read(buffer);
                    if (count < 0) {
                        break;
                    } else {
                        out.write(buffer, 0, count);
                        total += count;
                    }
                }
                // The text element is written only after the whole stream is copied, so a failed
                // copy leaves no reference to the partial file in the rowset.
                rowOut.println("<text filename=\"" + filename + "\" "
                               + "length=\"" + total + "\" />");
            } finally {
                // The caller's reader is always closed here, whether the copy succeeded or failed.
                // It cannot be read again afterwards.
                value.close();
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new DataSinkException("error writing file: " + clobFile, e);
        }
    }


    /** Internal method to get a clob buffer. */
    private char[] getClobBuffer () {
        if (clobBuffer == null) {
            // This is half of COPY_BUFFER_SIZE, i.e. 32768 chars. At two bytes per char, it takes
            // about the same 64 KB as the byte buffer.
            clobBuffer = new char[COPY_BUFFER_SIZE / 2];
        }
        return clobBuffer;
    }


    /** Called to copy a blob column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the byte stream to copy
     *  @param length the number of bytes or -1 if unknown
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    public void setBlob (int columnIndex, InputStream value, int length)
        throws DataSinkException {
        if (!rowStarted) {
            throw new IllegalStateException("not in a row");
        }

        // Create the blob file to hold the byte stream
        String filename = blobIDFormat.format(nextBlobID++) + ".bin";
        File blobDir = getBlobDir();
        File blobFile = new File(blobDir, filename);
        try {
            OutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(blobFile));
                int total = 0;
                byte[] buffer = getBlobBuffer();
                for (;;) {
                    int count = value.read(buffer);
                    if (count < 0) {
                        break;
                    } else {
                        out.write(buffer, 0, count);
                        total += count;
                    }
                }
                rowOut.println("<bin filename=\"" + filename + "\" "
                               + "length=\"" + total + "\" />");
            } finally {
                // The caller's stream is always closed here, whether the copy succeeded or failed.
                value.close();
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new DataSinkException("error writing file: " + blobFile, e);
        }
    }


    /** Internal method to get the blob directory. */
    private File getBlobDir () throws DataSinkException {
        if (tableName == null) {
            throw new IllegalStateException("not in a rowset");
        } else if (blobDir != null) {
            return blobDir;
        }
        // The directory name is derived from the table name, e.g. table USERS uses USERS-blobs.
        // FileSystemDataSource looks for the same name.
        File newBlobDir = new File(root, tableName + "-blobs");
        if (newBlobDir.exists()) {
            // An existing directory is refused so one table's blobs never land among leftover
            // files.
            throw new DataSinkException("blob directory already exists: " + newBlobDir);
        } else if (!newBlobDir.mkdir()) {
            throw new DataSinkException("can't create directory: " + newBlobDir);
        } else {
            blobDir = newBlobDir;
        }
        return blobDir;
    }


    /** Internal method to get a blob buffer. */
    private byte[] getBlobBuffer () {
        if (blobBuffer == null) {
            blobBuffer = new byte[COPY_BUFFER_SIZE];
        }
        return blobBuffer;
    }


    /** Called to set a column to NULL.
     *
     *  @param columnIndex the column (1-based)
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    public void setNull (int columnIndex) throws DataSinkException {
        if (!rowStarted) {
            throw new IllegalStateException("not in a row");
        }
        rowOut.println("<null/>");
    }


    /** Called to end a row of data.
     *  @exception DataSinkException if the row can't be ended
     */
    public void endRow () throws DataSinkException {
        if (!rowStarted) {
            throw new IllegalStateException("not in a row");
        }
        rowStarted = false;
        rowOut.println("</row>");
    }


    /** Called to end a full rowset of data (for example, a table).
     *  @exception DataSinkException if the rowset can't be ended
     */
    public void endRowSet () throws DataSinkException {
        if (rowStarted) {
            throw new IllegalStateException("still in a row");
        }
        if (rowOut == null) {
            throw new IllegalStateException("not in a rowset");
        } else {
            // Closing flushes the buffered XML to the table file. Setting rowOut back to null is
            // what lets the next startRowSet or endDatabase go ahead.
            rowOut.println("</rowset>");
            rowOut.close();
            rowOut = null;
            tableName = null;
            // startRowSet sets the counter back to 1 before any use, so this value never names a
            // file.
            nextBlobID = 0;
        }
    }


    /** Called to end a database dump, flushing all buffers
     *  and finishing permanently.
     */
    public void endDatabase () throws DataSinkException {
        // A row can only be open while a rowset is open, so this check also rules out an
        // unfinished row.
        if (rowOut != null) {
            throw new IllegalStateException("still in a rowset");
        } else {
            rowOut = null;
            schema = null;
            // From here on, startDatabase and startRowSet throw, so the instance cannot be used
            // again.
            allDone = true;
        }
    }
}
