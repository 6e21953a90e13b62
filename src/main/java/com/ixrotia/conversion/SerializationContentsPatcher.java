/*
 * Rewrites the serial version UID stored in serialized Java objects kept in binary database
 * columns, so that stored rows carry the value 1 in place of whatever the writing class had.
 * Parameters come from defaults, from name/value pairs on the command line or from setParameter.
 * upgrade then selects id/contents rows from either the DocumentContents or the PortalBeans table,
 * parses each row's stream header with SerializedObjectInfo, and writes back rows whose class name
 * matches the target. In dump mode the rows are only printed. The parameter fields are shared by
 * getQuery and getUpdate, and upgrade holds the instance lock while it uses them.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamConstants;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 *  Conversion utility that updates the serial version UID (SID) of a serialized object to 1.  This allows a
 *  Java class to add fields to versioned classes, although the Serialization class-versioning mechanism
 *  identifies the subsequent classes by different SIDs. <p>
 *
 *  A serialized object begins with a 2-byte magic number (0xACED) and a 2-byte serialization version.
 *  The bytes up to and including the class descriptor marker (0x72) are kept as they are, followed by
 *  the class name and the 8-byte SID, which is replaced.  The remaining bytes are written back unchanged.
 */
public class SerializationContentsPatcher implements Upgradable {

    /** logger */
    private static final LogWrapper LOG = new LogWrapper(SerializationContentsPatcher.class,
            "com.ixrotia.conversion");

    /**  persistence */
    public static final String PERSIST_PARAM = "source";

    /**  old version */
    public static final String VERSION_PARAM = "version";

    /**  name of DB to use */
    public static final String SUBSYSTEM_PARAM = "subsystem";

    /**  which class to edit ("all" for everything) */
    public static final String TYPE_PARAM = "targetType";

    /**  if the targetType is associated with MetaStore, the document name */
    public static final String NAME_PARAM = "targetName";

    /**  whether to display instead of edit */
    public static final String REPORT_PARAM = "dump";

    // values for PERSIST_PARAM

    /**  MetaStore */
    private static final String METASTORE = "metastore";

    /**  PortalBeans */
    private static final String PORTALBEANS = "portalbeans";

    // default values

    /**  UserBookmarkOrganizer */
    private static final String DEFAULT_TARGET_TYPE = "com.ixrotia.portalbeans.beans.bookmarkbean.UserBookmarkOrganizer";

    /**  user_organizer */
    private static final String DEFAULT_TARGET_NAME = "user_organizer";

    /**  default */
    private static final String DEFAULT_SUBSYSTEM = "default";

    // parameter values

    /**  either metastore or portalbeans */
    private String persistanceSource;

    /**  VAP version */
    private String versionVAP;

    /**  target object's class name */
    private String targetType;

    /**  target object's name */
    private String targetName;

    /**  which database to use */
    private String subSystemName;

    /**  display and do not update */
    private boolean dumpInfo;

    /**  created from the command line */
    private boolean fromConsole;

    /**
     * Exits with status 0 after a run or after printing usage, and with -1 when upgrade throws.
     */
    public static void main(String[] args) {
        int status = 0;
        SerializationContentsPatcher patcher = null;
        try {
            int len = args.length;
            // With no arguments the patcher runs on the defaults set by initializeDefaults.
            if (len == 0) {
                patcher = new SerializationContentsPatcher();
                // Arguments must form name/value pairs, so an odd count prints usage; for example
                // 3 arguments give 3 / 2 * 2 = 2, which differs from 3.
                patcher.upgrade();
            } else if (args[0].equals("-?") || len / 2 * 2 != len)
                printUsage();
            else {
                patcher = new SerializationContentsPatcher(args);
                patcher.upgrade();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            status = -1;
        }
        System.exit(status);
    }

    /**
     * Marks the instance as not run from a console, so log() sends errors to the logger instead of
     * stderr.
     */
    public SerializationContentsPatcher() {
        initializeDefaults();
        fromConsole = false;
    }

    /**
     *  Takes the parameters as name/value pairs.
     */
    public SerializationContentsPatcher(String[] args) {
        // Defaults are set first, so any parameter missing from the arguments keeps its default
        // value.
        initializeDefaults();
        // Steps by two, reading args[ii] as a name and args[ii + 1] as its value; the caller must
        // pass an even count, which main checks.
        for (int ii = 0; ii < args.length; ii += 2)
            setParameter(args[ii], args[ii + 1]);
        fromConsole = true;
    }

    /**
     * Names that match none of the constants are ignored without notice, and a null name or value
     * changes nothing.
     */
    public void setParameter(String name, String value) {
        // The empty statement makes the null case a no-op, so the later equals calls never run on
        // null.
        if (name == null || value == null) ;
        else if (name.equals(PERSIST_PARAM))
            persistanceSource = value;
        else if (name.equals(VERSION_PARAM))
            versionVAP = value;
        else if (name.equals(SUBSYSTEM_PARAM))
            subSystemName = value;
        else if (name.equals(TYPE_PARAM))
            targetType = value;
        else if (name.equals(NAME_PARAM))
            targetName = value;
        else if (name.equals(REPORT_PARAM))
            dumpInfo = value.equals("on");
    }

    /**
     * Runs with the current versionVAP as the from-version; the empty to-version is not read.
     */
    public boolean upgrade() throws UpgradeException {
        return upgrade("", versionVAP);
    }

    /**
     *  <br>the from-version is used to set-up the utility; the to-version is unused
     *  <p>
     */
    public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
        // Returns true whenever it returns normally, because each error path stores an
        // UpgradeException that is thrown after cleanup.
        boolean result = true;
        Connection connection = null;
        PreparedStatement objectSelect = null;
        ResultSet objectResults = null;
        UpgradeException exception = null;
        int editCount = 0;
        // The lock covers the whole run, since versionVAP is reassigned here and then read by
        // getQuery and getUpdate.
        synchronized (this) {
            versionVAP = fromVersion;
            logParameters();
            try {
                // The connection is chosen by the persistence source name alone; subSystemName
                // only appears in the logged parameters.
                connection = UpgradeUtils.getSpecificConnection(persistanceSource);
                objectSelect = getQuery(connection);
                // getQuery returns null for an unknown source or an unsupported version, and then
                // no rows are read and the run counts as successful.
                if (objectSelect != null) {
                    objectResults = objectSelect.executeQuery();
                    while (objectResults.next()) {
                        int identifier = objectResults.getInt("id");
                        InputStream objectData = objectResults.getBinaryStream("contents");
                        // examine the header information of serialized object
                        SerializedObjectInfo info =
                                new SerializedObjectInfo(
                                new DataInputStream(objectData));
                        // The header parser has already copied the whole stream into memory, so
                        // the column stream can be closed before any update.
                        objectData.close();
                        // In dump mode each row's class name and SID are printed, and nothing is
                        // written back.
                        if (dumpInfo) {
                            System.out.println("Examing object " + String.valueOf(identifier));
                            info.print(System.out);
                        } else {
                            String className = info.getName();
                            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                                StringBuffer msg = new StringBuffer("Examining " + String.valueOf(identifier) + " (" + className + ")");
                                info.print(msg);
                                LOG.debug(msg.toString());
                            }
                            // Only an exact class-name match, or any class when the target type
                            // is "all", is patched; superclass descriptions keep their SIDs.
                            if (targetType.equalsIgnoreCase("all") || className.equals(targetType)) {
                                LOG.debug("Patching " + String.valueOf(identifier) + " (" + className + ")");
                                // give the class the common SID of 1L
                                info.setSerialVersionUID(1L);
                                // The length passed is the size of the rebuilt stream, which
                                // equals the original length because writeUTF and writeLong take
                                // the same bytes as readUTF and readLong did.
                                PreparedStatement objectUpdate =
                                        getUpdate(
                                        connection,
                                        identifier,
                                        info.getSerializedContents(),
                                        info.getSerializedContentsLength());
                                if (objectUpdate != null) {
                                    try {
                                        objectUpdate.executeUpdate();
                                    } finally {
                                        // The update statement is closed even when executeUpdate
                                        // throws, and editCount only counts updates that
                                        // completed.
                                        DBManagerUtils.closeStatement(objectUpdate);
                                    }
                                    ++editCount;
                                }
                            }
                        }
                    }
                }
            } catch (SQLException sql) {
                // SQL and other failures are logged at once, and the exception is held until the
                // result set, statement and connection are closed.
                log(sql);
                exception =
                        new UpgradeException("A SQL error occurred while running SerializationContentsPatcher. " +
                        "Consult the log file for more information.");
                result = false;
            } catch (Exception ex) {
                log(ex);
                exception =
                        new UpgradeException("An error occurred while running SerializationContentsPatcher. " +
                        "Consult the log file for more information.");
                result = false;
            }
            // Resources are closed in reverse order of opening: results, then query, then
            // connection.
            if (objectResults != null)
                DBManagerUtils.closeResultSet(objectResults);
            if (objectSelect != null)
                DBManagerUtils.closeStatement(objectSelect);
            // at this point all uses of the connection are closed
            if (connection != null)
                DBManagerUtils.closeDBConnection(connection);
            // The edit count appears only on success; after an error the count of patches already
            // written is not reported.
            LOG.debug("end SerializationContentsPatcher " +
                    (result
                    ? ("(successful," + String.valueOf(editCount) + " patches applied)")
                    : "(errors occurred)"));
            if (exception != null)
                throw exception;
        }
        return result;
    }

    /**
     * Returns whether the stream fully deserializes into an object, logging the failure and
     * returning false on any exception; the stream is closed only when reading succeeds.
     */
    private boolean contentsValid(InputStream is) {
        boolean result = true;
        try {
            ObjectInputStream ois = new ObjectInputStream(is);
            ois.readObject();
            is.close();
        } catch (Exception ex) {
            LOG.error(ex);
            result = false;
        }
        return result;
    }

    /**
     * The first list names each parameter and the second describes its value, in the same order.
     */
    private static void printUsage() {
        System.out.println("usage: SerializationContentsPatcher [[name value] ...]");
        System.out.println("where name is one of the following");
        System.out.println("\t" + PERSIST_PARAM + " (where is the content being serialized)");
        System.out.println("\t" + VERSION_PARAM + " (see com.ixrotia.sql.schema.conversions.Upgradable JavaDoc)");
        System.out.println("\t" + SUBSYSTEM_PARAM + " (identifies which database to use)");
        System.out.println("\t" + TYPE_PARAM + " (the class to patch or \"all\")");
        System.out.println("\t" + NAME_PARAM + " (needed by " + METASTORE + ")");
        System.out.println("\t" + REPORT_PARAM + " (display but do not change)");
        System.out.println("and the corresponding value is");
        System.out.println("\t" + PERSIST_PARAM + " (either \"" + METASTORE + "\" or \"" + PORTALBEANS + "\")");
        System.out.println("\t" + VERSION_PARAM + " (default is \"4.0\")");
        System.out.println("\t" + SUBSYSTEM_PARAM + " (default is \"" + DEFAULT_SUBSYSTEM + "\")");
        System.out.println("\t" + TYPE_PARAM + " (default is \"" + DEFAULT_TARGET_TYPE + "\")");
        System.out.println("\t" + NAME_PARAM + " (default is \"" + DEFAULT_TARGET_NAME + "\")");
        // Describes the value of the dump parameter, where only the exact string "on" enables
        // dumping.
        System.out.println("\ton or off (default is \"off\")");
    }

    /**
     * Shared by both constructors; fromConsole is set by each constructor, not here.
     */
    private void initializeDefaults() {
        persistanceSource = METASTORE;
        versionVAP = "4.0";
        targetType = DEFAULT_TARGET_TYPE;
        targetName = DEFAULT_TARGET_NAME;
        subSystemName = DEFAULT_SUBSYSTEM;
        dumpInfo = false;
    }

    /**
     * "all" is matched case-insensitively and selects the whole table. Otherwise the document type
     * is stored as "java/" plus the class name, for example
     * "java/com.ixrotia.portalbeans.beans.bookmarkbean.UserBookmarkOrganizer".
     */
    private PreparedStatement getQuery(Connection connection) throws SQLException {
        // Returns null when the source is neither value, after logging the reason.
        PreparedStatement query = null;
        if (persistanceSource.equals(METASTORE)) {
            if (targetType.equalsIgnoreCase("all"))
                query = connection.prepareStatement("select id, contents from DocumentContents");
            else {
                query =
                        connection.prepareStatement(
                        "select dc.id, dc.contents " +
                        "from DocumentContents dc, Documents d " +
                        "where dc.document_id = d.id " +
                        "and d.type = ? and d.name = ?");
                query.setString(1, "java/" + targetType);
                query.setString(2, targetName);
            }
        } else if (persistanceSource.equals(PORTALBEANS)) {
            // Accepts a version starting with "3.5" that contains "SP4", or any version starting
            // with "4"; for example "3.5 SP4" and "4.0" pass, while "3.5" alone does not.
            if ((versionVAP.startsWith("3.5") && versionVAP.indexOf("SP4") >= 0) || versionVAP.startsWith("4")) {
                if (targetType.equalsIgnoreCase("all"))
                    query = connection.prepareStatement("select id, contents from PortalBeans");
                else {
                    // PortalBeans rows are matched on descriptor_id alone, so targetName is not
                    // used for this source.
                    query = connection.prepareStatement("select id, contents from PortalBeans where descriptor_id = ?");
                    query.setString(1, "java/" + targetType);
                }
            } else
                log("portalbeans not supported before Vignette Portal 3.5 SP4");
        } else
            log("unknown persistance source: " + persistanceSource);
        return query;
    }

    /**
     * Mirrors getQuery: the same source and version tests choose the table, and a null return
     * means nothing is written for the row.
     */
    private PreparedStatement getUpdate(Connection connection, int identifier, InputStream contents, int length)
            throws SQLException {
        PreparedStatement update = null;
        if (persistanceSource.equals(METASTORE)) {
            update = connection.prepareStatement("update DocumentContents set contents = ? where id = ?");
            // The stream is read up to length bytes, which must match the rebuilt contents
            // returned by getSerializedContents.
            update.setBinaryStream(1, contents, length);
            update.setInt(2, identifier);
        } else if (persistanceSource.equals(PORTALBEANS)) {
            if ((versionVAP.startsWith("3.5") && versionVAP.indexOf("SP4") >= 0) || versionVAP.startsWith("4")) {
                update = connection.prepareStatement("update PortalBeans set contents = ? where id = ?");
                update.setBinaryStream(1, contents, length);
                update.setInt(2, identifier);
            } else
                log("portalbeans not supported before Vignette Portal 3.5 SP4");
        } else
            log("unknown persistance source: " + persistanceSource);
        return update;
    }

    /**
     * Console runs print the stack trace; otherwise the exception goes to the logger at error
     * level.
     */
    private void log(Exception ex) {
        if (fromConsole)
            ex.printStackTrace();
        else
            LOG.error(ex);
    }

    /**
     * Console runs write to stderr; otherwise the message goes to the logger at error level.
     */
    private void log(String msg) {
        if (fromConsole)
            System.err.println(msg);
        else
            LOG.error(msg);
    }

    /**
     * Logged at debug level only, at the start of each upgrade run after versionVAP has been
     * replaced.
     */
    private void logParameters() {
        StringBuffer msg = new StringBuffer("begin com.ixrotia.conversion.SerializationContentsPatcher(");
        msg.append("persistanceSource=");
        msg.append(persistanceSource);
        msg.append(",versionVAP=");
        msg.append(versionVAP);
        msg.append(",targetType=");
        msg.append(targetType);
        msg.append(",targetName=");
        msg.append(targetName);
        msg.append(",subSystemName=");
        msg.append(subSystemName);
        msg.append(",dumpInfo=");
        msg.append(dumpInfo ? "true" : "false");
        msg.append(",fromConsole=");
        msg.append(fromConsole ? "true" : "false");
        msg.append(")");
        LOG.debug(msg.toString());
    }

    /**
     *  Header information of a serialized object.
     */
    private class SerializedObjectInfo {

        /**  two magic bytes */
        private short magic;

        /**  two version bytes */
        private short version;

        /**  bytes before class name */
        private ArrayList before;

        /**  class name */
        private String name;

        /**  serial version ID (SID) */
        private long sid;

        /**  bytes after SID */
        private ArrayList after;

        /**  size in bytes */
        private int size;

        /**  modifiable contents of the object */
        private InputStream contents;

        /**  optional superclass description */
        private SerializedObjectInfo parentClassDescription;

        /**
         *  Reads the header of a serialized object from the given stream, keeping
         *  the bytes around the class name and SID so they can be written back unchanged.
         *  <p>
         */
        public SerializedObjectInfo(DataInputStream serializedObject) {
            // For a typical stream the bytes run AC ED, then 00 05, then TC_OBJECT (0x73) and
            // TC_CLASSDESC (0x72), so before holds those last two bytes.
            try {
                // read the stream-header information
                magic = serializedObject.readShort();
                version = serializedObject.readShort();
                // read all the bytes up to and including the class descriptor marker
                byte mark = serializedObject.readByte();
                before = new ArrayList();
                // Any bytes ahead of the first TC_CLASSDESC are kept so they can be written back
                // in their original order.
                while (mark != ObjectStreamConstants.TC_CLASSDESC) {
                    before.add(new Byte(mark));
                    mark = serializedObject.readByte();
                }
                before.add(new Byte(mark));
                // read the class name and 8-byte SID
                name = serializedObject.readUTF();
                sid = serializedObject.readLong();
                after = new ArrayList();
                // keep the remaining bytes until the end of the stream
                try {
                    mark = serializedObject.readByte();
                    serializedObject.markSupported();
                    boolean lookAhead = true;
                    // lookAhead stays true, so the loop ends only when readByte throws
                    // EOFException, after every remaining byte has been copied into after.
                    while (lookAhead) {
                        after.add(new Byte(mark));
                        mark = serializedObject.readByte();
                    }
                } catch (EOFException eofEx) {
                    // nothing more to be done
                }
                serializedObject.close();
            } catch (EOFException ex) {
                // A stream that ends before its class name is read gets the name "null", so
                // getName and print still have a value.
                if (name == null)
                    name = "null";
            } catch (Exception ex) {
                ex.printStackTrace();
                // Other I/O failures are wrapped unchecked, and upgrade's general catch turns them
                // into an UpgradeException.
                throw new RuntimeException(ex);
            }
        }

        /**
         *  Reads a superclass description whose class name has already been read.
         */
        public SerializedObjectInfo(String classname, DataInputStream more) {
            // The caller has already read the TC_CLASSDESC marker and the class name, so this
            // stream is positioned at the SID.
            name = classname;
            // read the 8-byte SID
            try {
                sid = more.readLong();
                after = new ArrayList();
                // look for an optional superclass description
                try {
                    byte mark = more.readByte();
                    boolean lookAhead = true;
                    boolean markSupported = more.markSupported();
                    // Bytes are copied into after until lookAhead parses a nested class
                    // description or the stream ends.
                    while (lookAhead) {
                        after.add(new Byte(mark));
                        mark = more.readByte();
                        lookAhead = lookAhead(markSupported, mark, more);
                    }
                } catch (EOFException eofEx) {
                    // nothing more to be done
                }
            } catch (EOFException eofEx) {
                // nothing more to be done
            } catch (IOException ex) {
                // Uses the enclosing patcher's log, so console runs print the trace and other runs
                // log it.
                log(ex);
            }
        }

        public String getName() {
            return name;
        }

        public long getSerialVersionUID() {
            return sid;
        }

        public void setSerialVersionUID(long value) {
            sid = value;
        }

        /**
         * Prints this description, then each parent description in turn, one per line.
         */
        public void print(PrintStream out) {
            out.println("class=" + name + ", SID=" + String.valueOf(sid));
            if (parentClassDescription != null)
                parentClassDescription.print(out);
        }

        public void print(StringBuffer msg) {
            msg.append("class=");
            msg.append(name);
            msg.append(",SID=");
            msg.append(sid);
            msg.append("\n");
            if (parentClassDescription != null)
                parentClassDescription.print(msg);
        }

        /**
         * Dropping the cached stream makes the next getSerializedContents call rebuild it, for
         * example after another setSerialVersionUID.
         */
        public void reset() throws IOException {
            if (contents != null)
                contents.close();
            contents = null;
        }

        /**
         * Both getters call generateContents, so whichever is called first builds the bytes and
         * the other reuses them.
         */
        public InputStream getSerializedContents() throws IOException {
            generateContents();
            return contents;
        }

        public int getSerializedContentsLength() throws IOException {
            generateContents();
            return size;
        }

        /**
         * Writes the marker that was consumed when this description was found, then the name, SID
         * and trailing bytes, then any parent recursively.
         */
        public void addSerializedContents(DataOutputStream out) throws IOException {
            out.writeByte(ObjectStreamConstants.TC_CLASSDESC);
            out.writeUTF(name);
            out.writeLong(sid);
            writeByteArrayList(out, after);
            if (parentClassDescription != null)
                parentClassDescription.addSerializedContents(out);
        }

        /**
         *  Returns false once a superclass description has been read.
         */
        private boolean lookAhead(boolean markSupported, byte mark, DataInputStream includingLookAhead)
                throws IOException {
            // A TC_CLASSDESC byte is treated as a new description only if a class name can be read
            // after it; otherwise it stays in the data.
            boolean lookAhead = true;
            if (mark == ObjectStreamConstants.TC_CLASSDESC) {
                try {
                    if (markSupported)
                        includingLookAhead.mark(1000);
                    // On success the marker byte is not added to after, because
                    // addSerializedContents writes it again.
                    parentClassDescription = new SerializedObjectInfo(includingLookAhead.readUTF(), includingLookAhead);
                    lookAhead = false;
                } catch (UTFDataFormatException utfEx) {
                    // Rewinding returns to the byte after the marker, and the loop then adds the
                    // marker to after as an ordinary byte.
                    if (markSupported)
                        includingLookAhead.reset();
                    // otherwise the stream cannot be rewound
                }
            }
            return lookAhead;
        }

        /**
         * Rebuilds the stream in its original order: header, before, name, SID, after, then any
         * parent; for example with before = [0x73, 0x72], a 10-byte name and no after bytes, size
         * is 4 + 2 + 2 + 10 + 8 = 26.
         */
        private void generateContents() throws IOException {
            if (contents == null) {
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytesOut);
                out.writeShort(magic);
                out.writeShort(version);
                writeByteArrayList(out, before);
                out.writeUTF(name);
                out.writeLong(sid);
                writeByteArrayList(out, after);
                if (parentClassDescription != null)
                    parentClassDescription.addSerializedContents(out);
                out.close();
                bytesOut.close();
                // The size is taken after the streams are closed, so every byte written through
                // the DataOutputStream is counted.
                size = bytesOut.size();
                contents = new ByteArrayInputStream(bytesOut.toByteArray());
            }
        }

        /**
         * Each element must be a Byte, since the list is cast element by element as it is written.
         */
        private void writeByteArrayList(DataOutputStream out, ArrayList byteValues) throws IOException {
            Iterator values = byteValues.iterator();
            while (values.hasNext())
                out.writeByte(((Byte) values.next()).byteValue());
        }
    }
}
