/*
 * Stores and queries deployment state in three tables. ComponentArchives has one row per archive,
 * with its version, action code and serialized descriptor. ComponentFiles holds the file rows and
 * content of each archive. DeploymentRecords holds timestamped rows keyed by archive and server
 * ID, where 'VAP CLUSTER' marks cluster-scoped deployment. Every public method is static, borrows
 * a pooled connection from DeploymentDBManager for its own work, and releases it through
 * closeConnection as good, or as bad after a SQLException. Freshness is decided by comparing a
 * record's lastDeploymentDate with an archive or file lastModified, so methods that bump
 * lastModified make the pending-work queries report that item again, and methods that write
 * records make it current. Writes try an INSERT and fall back to an UPDATE on an
 * integrity-constraint violation; when a cached product-name check finds DB2, the descriptor bytes
 * go in through a separate statement.
 */
package com.ixrotia.deployment;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.SerializationUtils;
import com.ixrotia.deployment.sql.SQLComponentArchive;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-instance state; the only shared state is the cached DB2 check below, which every
 * caller in the JVM sees.
 */
public class DeploymentDBAgent implements DeploymentConstants
{
    private static final LogWrapper LOG = new LogWrapper(DeploymentDBAgent.class, "com.ixrotia.deployment");
    /**
     * Result of the DB2 check. It stays false until isDatabaseLimited has read a product name
     * containing DB2.
     */
    private static boolean bDBLimitation = false;
    /**
     * Kept only as a "check already done" marker: once non-null, isDatabaseLimited returns the
     * stored flag without borrowing a connection. The metadata object stays referenced after its
     * connection has gone back to the pool.
     */
    private static DatabaseMetaData dbmd = null;

    // DB2 databases get the descriptor object written by a separate update statement
    private static boolean isDatabaseLimited()
    {
        Connection conn = null;

        try
        {
            // Only the first successful metadata lookup borrows a connection; later calls go
            // straight to the return.
            if (dbmd == null)
            {
                conn = DeploymentDBManager.getDBConnection();
                dbmd = conn.getMetaData();
                // Case-insensitive substring match, so any product name that contains DB2 in any
                // letter case sets the flag.
                bDBLimitation = (StringUtils.indexOfIgnoreCase(dbmd.getDatabaseProductName(),"DB2") != -1) ? true : false;
            }
        }
        catch (SQLException e)
        {
            // The connection goes back as bad and is nulled, so the good-return call in finally
            // does nothing. If getMetaData was the call that threw, dbmd is still null and the
            // next call tries again; until one succeeds, the flag keeps its previous value, false
            // from the start.
            closeConnection(conn, false);
            conn = null;
        }
        finally
        {
            closeConnection(conn, true);
        }

        return bDBLimitation;
    }

    /**
     * Null-tolerant release. okToReturn chooses between returning the connection to the pool for
     * reuse and handing it back as broken. The else binds to the inner if, so a null connection is
     * ignored entirely.
     */
    private static void closeConnection(Connection conn, boolean okToReturn)
    {
        if (conn != null)
            if (okToReturn)
                DeploymentDBManager.returnDBConnection(conn);
            else
                DeploymentDBManager.returnBadDBConnection(conn);
    }

    /**
     * Finds the archive row for the descriptor's component ID, type, and major and minor version;
     * build is not part of the match. Returns the first archiveID, or null when nothing matches or
     * the query fails. updateArchive uses it to adopt the ID of the row its insert collided with.
     */
    public static String getArchiveID(ComponentDescriptor descriptor)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // This flag becomes false only in the SQLException handler, so finally returns the
        // connection as bad there and as reusable on every other path.
        boolean okToReturn = true;

        DescriptorID id = descriptor.getDescriptorID();
        String componentID = id.getComponentID();
        String componentType = id.getComponentType();
        int majorVersion = id.getMajorVersion();
        int minorVersion = id.getMinorVersion();

        String queryString = "SELECT archiveID FROM ComponentArchives "
                              + " WHERE componentID = ? and componentType = ? "
                              + " AND majorVersion = ? AND minorVersion = ?";
        String archiveID = null;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryString);
            pstmt.setString(1, componentID);
            pstmt.setString(2, componentType);
            pstmt.setInt(3, majorVersion);
            pstmt.setInt(4, minorVersion);
            rs = pstmt.executeQuery();

            // Only the first row is read; if several rows share the same component and version,
            // which one comes first depends on the database.
            if (rs.next())
                archiveID = rs.getString(1);
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getArchiveID] Failed.", e);
        }
        finally
        {
            // The result set and statement are closed before the connection is released, whichever
            // way the try block was left.
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);

            closeConnection(conn, okToReturn);
        }

        return archiveID;
    }

    /**
     * Copies the stored lastModified, everBeenDeployed, activity cue and action from the archive's
     * row into the in-memory archive. If no row matches, or a SQL error is only logged, the
     * archive object is left as it was.
     */
    public static void initSQLComponentArchive(AbstractComponentArchive archive)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("select lastModified, everBeenDeployed, activityCue, cueDate, "
                                          + " action from ComponentArchives where archiveID = ?");
            pstmt.setString(1, archive.getArchiveID());
            rs = pstmt.executeQuery();

            if(rs.next())
            {
                archive.setLastModified(rs.getTimestamp(1));
                archive.setEverBeenDeployed(rs.getBoolean(2));
                int cueType = rs.getInt(3);
                Timestamp cueDate = rs.getTimestamp(4);

                // updateArchive writes cue type and cue date together, both NULL when there is no
                // cue. A NULL date therefore means no cue, and the cue type, which getInt reads as
                // 0 for NULL, is discarded.
                if (cueDate != null)
                    archive.setActivityCue(new ActivityCue(cueType, cueDate));

                archive.setActionReadOnly(rs.getInt(5));
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[initSQLComponentArchive] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);

            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Reads the serialized descriptor bytes for archiveID and turns them back into an object
     * through SerializationUtils. Returns null when no row exists or reading fails.
     */
    public static ComponentDescriptor getComponentDescriptor(final String archiveID)
    {
        ComponentDescriptor desc = null;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("select descriptorObject  from ComponentArchives where archiveID = ?");
            pstmt.setString(1, archiveID);
            rs = pstmt.executeQuery();

            if(rs.next())
            {
                // The column is copied in 1 KB chunks into a buffer that starts at 4 KB and grows
                // as needed, so the whole descriptor is in memory before deserialization starts.
                InputStream instream = rs.getBinaryStream(1);
                ByteArrayOutputStream outstream = new ByteArrayOutputStream(4096);
                byte[] buffer = new byte[1024];
                int len;

                for (len = instream.read(buffer); len != -1;
                     len = instream.read(buffer))
                     outstream.write(buffer, 0, len);

                // The cast takes the stored object to be a ComponentDescriptor, which is what
                // updateArchive and updateArchiveDescriptor serialize into this column.
                desc = (ComponentDescriptor) SerializationUtils.getObjectFromData(outstream.toByteArray());
                outstream.close();
                instream.close();
            }
        }
        catch (IOException e)
        {
            // A read failure on the stream is logged, but okToReturn stays true because the
            // database reported no error; desc stays null.
            LOG.error("[DeploymenmtDBAgent].[getComponentDescriptor] Failed.", e);
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getComponentDescriptor] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);

            closeConnection(conn, okToReturn);
        }
        return desc;
    }

    /**
     * Upserts the archive row. It first tries an INSERT with a fresh lastModified and
     * everBeenDeployed false. On an integrity-constraint violation it updates the existing row
     * matched by component ID, type and major and minor version instead. Any other error, or a
     * fallback update that changes no row, is logged and rethrown to the caller.
     */
    public static void updateArchive(AbstractComponentArchive archive) throws SQLException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;

        boolean okToReturn = true;
        ComponentDescriptor descriptor = archive.getDescriptor();
        DescriptorID descID = descriptor.getDescriptorID();

        // One timestamp serves both the row and the in-memory archive, so the cached lastModified
        // equals the stored one exactly.
        Timestamp lastModified = new Timestamp(System.currentTimeMillis());
        ActivityCue activityCue = archive.getActivityCue();
        // Serialized once, before a connection is taken, and reused by whichever insert or update
        // branch runs.
        byte[] objBytes = SerializationUtils.getSerializedObjectData(descriptor);

        try
        {
            conn = DeploymentDBManager.getDBConnection();

            // On the first call in the JVM, this check may borrow a second connection while conn
            // is still held.
            if (isDatabaseLimited() == false)
            {
                pstmt = conn.prepareStatement("INSERT INTO ComponentArchives "
                                             + " (archiveID, lastModified, everBeenDeployed, activityCue, "
                                             + " cueDate, action, componentID, componentType, majorVersion, minorVersion, "
                                             + " build, descriptorObject) "
                                             + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

                pstmt.setString(1, archive.getArchiveID());
                pstmt.setTimestamp(2, lastModified);
                // A new row starts as never deployed. updateDeploymentRecord later sets the flag,
                // and getNewestPriorArchiveID considers only rows where it is true.
                pstmt.setBoolean(3, false);

                // Cue type and date are written as a pair, both NULL when there is no cue;
                // initSQLComponentArchive reads the NULL date back as no cue.
                if (activityCue == null)
                {
                    pstmt.setNull(4, Types.INTEGER);
                    pstmt.setNull(5, Types.DATE);
                }
                else
                {
                    pstmt.setInt(4, activityCue.getType());
                    pstmt.setTimestamp(5, new Timestamp(activityCue.getDate().getTime()));
                }

                pstmt.setInt(6, archive.getAction());
                pstmt.setString(7, descID.getComponentID());
                pstmt.setString(8, archive.getType());
                pstmt.setInt(9, descID.getMajorVersion());
                pstmt.setInt(10, descID.getMinorVersion());
                pstmt.setString(11, descID.getBuild());

                // A null or zero-length serialization is stored as SQL NULL, never as an empty
                // stream.
                if((objBytes != null) && (objBytes.length != 0))
                    pstmt.setBinaryStream(12, new ByteArrayInputStream(objBytes), objBytes.length);
                else
                    pstmt.setNull(12, Types.LONGVARBINARY);

                pstmt.executeUpdate();
            }
            else
            {
                // Same insert without descriptorObject. The bytes are written next by an UPDATE
                // keyed on archiveID, which finds its row only because this insert has just
                // created it.
                pstmt = conn.prepareStatement("INSERT INTO ComponentArchives "
                                             + " (archiveID, lastModified, everBeenDeployed, activityCue, "
                                             + " cueDate, action, componentID, componentType, majorVersion, minorVersion, "
                                             + " build) "
                                             + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

                pstmt.setString(1, archive.getArchiveID());
                pstmt.setTimestamp(2, lastModified);
                pstmt.setBoolean(3, false);

                if (activityCue == null)
                {
                    pstmt.setNull(4, Types.INTEGER);
                    pstmt.setNull(5, Types.DATE);
                }
                else
                {
                    pstmt.setInt(4, activityCue.getType());
                    pstmt.setTimestamp(5, new Timestamp(activityCue.getDate().getTime()));
                }

                pstmt.setInt(6, archive.getAction());
                pstmt.setString(7, descID.getComponentID());
                pstmt.setString(8, archive.getType());
                pstmt.setInt(9, descID.getMajorVersion());
                pstmt.setInt(10, descID.getMinorVersion());
                pstmt.setString(11, descID.getBuild());

                pstmt.executeUpdate();

                pstmt2 = conn.prepareStatement("UPDATE ComponentArchives "
                        + "SET descriptorObject = ? "
                        + "WHERE archiveID = ?");

                if((objBytes != null) && (objBytes.length != 0))
                    pstmt2.setBinaryStream(1, new ByteArrayInputStream(objBytes), objBytes.length);
                else
                    pstmt2.setNull(1, Types.LONGVARBINARY);

                pstmt2.setString(2, archive.getArchiveID());
                pstmt2.executeUpdate();
            }

            // Reached only when the insert path completed, so the archive carries the exact
            // timestamp written to the new row.
            archive.setLastModified(lastModified);
        }
        catch (SQLException e)
        {
            // A constraint violation is taken to mean the row already exists, so the same values
            // are applied with an UPDATE and everBeenDeployed keeps its stored value. conn is
            // still borrowed here, because finally runs only after this catch block.
            if (DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState()))
            {
                try
                {
                    int numRowUpdated = 0;

                    if (isDatabaseLimited() == false)
                    {
                        pstmt1 = conn.prepareStatement("UPDATE ComponentArchives "
                                + "SET lastModified = ?, activityCue = ?, cueDate = ?, action = ?, "
                                + "build = ?, descriptorObject = ? "
                                + "WHERE componentID = ? and componentType = ? and majorVersion = ? and minorVersion = ?");

                        pstmt1.setTimestamp(1, lastModified);

                        if (activityCue == null)
                        {
                            pstmt1.setNull(2, Types.INTEGER);
                            pstmt1.setNull(3, Types.DATE);
                        }
                        else
                        {
                            pstmt1.setInt(2, activityCue.getType());
                            pstmt1.setTimestamp(3, new Timestamp(activityCue.getDate().getTime()));
                        }

                        pstmt1.setInt(4, archive.getAction());
                        pstmt1.setString(5, descID.getBuild());

                        if ((objBytes != null) && (objBytes.length != 0))
                            pstmt1.setBinaryStream(6, new ByteArrayInputStream(objBytes), objBytes.length);
                        else
                            pstmt1.setNull(6, Types.LONGVARBINARY);

                        // The row is matched by component ID, type and version, not by archiveID,
                        // because the existing row can carry a different archiveID; the lookup
                        // after the update adopts that stored ID.
                        pstmt1.setString(7, descID.getComponentID());
                        pstmt1.setString(8, descID.getComponentType());
                        pstmt1.setInt(9, descID.getMajorVersion());
                        pstmt1.setInt(10, descID.getMinorVersion());
                        numRowUpdated = pstmt1.executeUpdate();
                    }
                    else
                    {
                        pstmt1 = conn.prepareStatement("UPDATE ComponentArchives "
                                + "SET lastModified = ?, activityCue = ?, cueDate = ?, action = ?, "
                                + "build = ? "
                                + "WHERE componentID = ? and componentType = ? and majorVersion = ? and minorVersion = ?");

                        pstmt1.setTimestamp(1, lastModified);

                        if (activityCue == null)
                        {
                            pstmt1.setNull(2, Types.INTEGER);
                            pstmt1.setNull(3, Types.DATE);
                        }
                        else
                        {
                            pstmt1.setInt(2, activityCue.getType());
                            pstmt1.setTimestamp(3, new Timestamp(activityCue.getDate().getTime()));
                        }

                        pstmt1.setInt(4, archive.getAction());
                        pstmt1.setString(5, descID.getBuild());
                        pstmt1.setString(6, descID.getComponentID());
                        pstmt1.setString(7, descID.getComponentType());
                        pstmt1.setInt(8, descID.getMajorVersion());
                        pstmt1.setInt(9, descID.getMinorVersion());
                        // Only this statement's row count decides success; the separate descriptor
                        // update below does not change numRowUpdated.
                        numRowUpdated = pstmt1.executeUpdate();

                        //now update the descriptor object
                        pstmt2 = conn.prepareStatement("UPDATE ComponentArchives "
                                + "SET descriptorObject = ? "
                                + "WHERE componentID = ? and componentType = ? and "
                                + "majorVersion = ? and minorVersion = ?");

                        if ((objBytes != null) && (objBytes.length != 0))
                            pstmt2.setBinaryStream(1, new ByteArrayInputStream(objBytes), objBytes.length);
                        else
                            pstmt2.setNull(1, Types.LONGVARBINARY);

                        pstmt2.setString(2, descID.getComponentID());
                        pstmt2.setString(3, descID.getComponentType());
                        pstmt2.setInt(4, descID.getMajorVersion());
                        pstmt2.setInt(5, descID.getMinorVersion());
                        pstmt2.executeUpdate();
                    }

                    // If the update hit a row, the archive takes the new timestamp and adopts the
                    // stored archiveID. For example, an archive built with ID X that collided with
                    // row Y for the same component and version ends up carrying Y. The return
                    // still runs finally, which closes the statements and returns the connection
                    // as good.
                    if(numRowUpdated > 0)
                    {
                        archive.setLastModified(lastModified);

                        // getArchiveID borrows its own connection, while this method's connection
                        // is still out.
                        String updateArchiveID = getArchiveID(descriptor);

                        // A null or blank lookup result leaves the archive's current ID in place.
                        if (!StringUtils.isEmptyIgnoreWhitespace(updateArchiveID))
                            archive.setArchiveID(updateArchiveID);

                        return;
                    }
                }
                catch (SQLException e1)
                {
                    // If the fallback fails, its exception replaces the original one, so the
                    // caller sees the update's error rather than the insert's.
                    e = e1;
                }
            }

            // Reached for a non-constraint error, for a fallback that updated no row (e is then
            // still the insert's violation), or for a fallback that threw.
            LOG.error("[DeploymentDBAgent].[updateArchive] Failed.", e);
            okToReturn = false;
            throw e;
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            if (pstmt2 != null) DeploymentDBManager.closeStatement(pstmt2);
            if (pstmt1 != null) DeploymentDBManager.closeStatement(pstmt1);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Rewrites only the serialized descriptor and lastModified of the row with this archive's ID.
     * It never inserts, so a missing row leaves the archive's cached lastModified unchanged. SQL
     * errors are logged and rethrown.
     */
    public static void updateArchiveDescriptor(AbstractComponentArchive archive)
        throws SQLException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        boolean okToReturn = true;

        Timestamp lastModified = new Timestamp(System.currentTimeMillis());

        //Updating descriptor
        byte[] objBytes = SerializationUtils.getSerializedObjectData(archive.getDescriptor());
        String archiveID = archive.getArchiveID();

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            int numRowUpdated = 0;

            if (isDatabaseLimited() == false)
            {
                pstmt = conn.prepareStatement("UPDATE ComponentArchives SET lastModified = ?, descriptorObject = ? "
                                              + "WHERE archiveID = ?");
                pstmt.setTimestamp(1, lastModified);

                // As in updateArchive, a null or empty serialization becomes SQL NULL.
                if((objBytes != null) && (objBytes.length != 0))
                    pstmt.setBinaryStream(2, new ByteArrayInputStream(objBytes), objBytes.length);
                else
                    pstmt.setNull(2, Types.LONGVARBINARY);

                pstmt.setString(3, archiveID);
                numRowUpdated = pstmt.executeUpdate();
            }
            else
            {
                // On DB2 only the timestamp update's count decides whether the archive takes the
                // new lastModified; the count of the descriptor update that follows is not
                // checked.
                pstmt = conn.prepareStatement("UPDATE ComponentArchives SET lastModified = ?"
                    + "WHERE archiveID = ?");
                pstmt.setTimestamp(1, lastModified);
                pstmt.setString(2, archiveID);
                numRowUpdated = pstmt.executeUpdate();

                //now update the descriptor object
                pstmt1 = conn.prepareStatement("UPDATE ComponentArchives "
                        + "SET descriptorObject = ? "
                        + "WHERE archiveID = ?");

                if ((objBytes != null) && (objBytes.length != 0))
                    pstmt1.setBinaryStream(1, new ByteArrayInputStream(objBytes), objBytes.length);
                else
                    pstmt1.setNull(1, Types.LONGVARBINARY);

                   pstmt1.setString(2, archiveID);
                pstmt1.executeUpdate();
            }

            // The cached timestamp changes only when the row was found, so the object never claims
            // a write that did not happen.
            if(numRowUpdated > 0)
                archive.setLastModified(lastModified);
        }
        catch (SQLException e)
        {
            okToReturn = false;

            LOG.error("[DeploymentDBAgent].[updateArchiveDescriptor] Failed.", e);
            throw e;
        }
        finally
        {
            if (pstmt1 != null) DeploymentDBManager.closeStatement(pstmt1);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Deletes an archive's file rows and its archive row, but only when no DeploymentRecords row
     * refers to it; a recorded archive is silently left alone. Errors are logged, not thrown.
     */
    public static void deleteArchive(String archiveID)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt2 = conn.prepareStatement("Select count(*) From DeploymentRecords Where archiveID = ?");
            pstmt2.setString(1, archiveID);
            rs = pstmt2.executeQuery();

            // -1 stands for "count not read". Like 0, it falls through to the deletes.
            int numRow = -1;

            if(rs.next())
                numRow = rs.getInt(1);

            // Returning here still runs finally, which closes the count statement and result set
            // and returns the connection.
            if(numRow > 0)
                return;

            String deleteFilesSql = "DELETE FROM ComponentFiles "
                                    + "WHERE  archiveID = ?";
            String deleteArchivesSql = "DELETE FROM ComponentArchives "
                                       + "WHERE  archiveID = ?";

            // File rows are deleted before the archive row, so if the second delete fails, no file
            // row is left without its archive.
            pstmt = conn.prepareStatement(deleteFilesSql);
            pstmt.setString(1, archiveID);
            pstmt.executeUpdate();

            pstmt1 = conn.prepareStatement(deleteArchivesSql);
            pstmt1.setString(1, archiveID);
            pstmt1.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[deleteArchive] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt2 != null) DeploymentDBManager.closeStatement(pstmt2);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            if (pstmt1 != null) DeploymentDBManager.closeStatement(pstmt1);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Removes file rows marked with action 1, the value markResourceAsDeleted writes. A row goes
     * either when its archive has no deployment record at all, or when every record of that
     * archive is dated at or after the mark.
     */
    public static void cleanupResource()
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            // Example: a file marked at 10:00 whose archive has records at 09:00 and 11:00 gives
            // MIN 09:00, and 10:00 <= 09:00 is false, so the row stays. After the 09:00 record is
            // refreshed to 12:00, MIN is 11:00 and the row is deleted. MIN runs over every server
            // ID, the cluster ID included.
            String deleteFilesSql = "DELETE FROM ComponentFiles "
                                    + "WHERE action = ? and  ("
                                    + "archiveID NOT IN (Select archiveID from DeploymentRecords) OR "
                                    + "lastModified <= (SELECT MIN(lastDeploymentDate) "
                                    + "FROM DeploymentRecords "
                                    + "WHERE ComponentFiles.archiveID = DeploymentRecords.archiveID))";
            pstmt = conn.prepareStatement(deleteFilesSql);
            pstmt.setInt(1, 1);
            pstmt.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[cleanupResource] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Loads type, lastModified, size, file date and action from the file row matched by archive
     * ID, name and type. Returns quietly when the resource has no archive, throws ArchiveException
     * when no row matches, and wraps SQL errors in ArchiveException after logging them.
     */
    public static void initSQLComponentResource(AbstractComponentResource resource) throws ArchiveException
    {
        if (resource.getArchive() == null)
            return;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("select type, lastModified, fileSize, fileDate, "
                                          + "action  from ComponentFiles where archiveID = ? and "
                                          + "name = ? and type = ?");
            pstmt.setString(1, resource.getArchive().getArchiveID());
            pstmt.setString(2, resource.getName());
            pstmt.setInt(3, resource.getType());
            rs = pstmt.executeQuery();

            if(rs.next())
            {
                int type = rs.getInt(1);
                Timestamp lastModified = rs.getTimestamp(2);
                int size = rs.getInt(3);
                Timestamp fileDate = rs.getTimestamp(4);
                int action = rs.getInt(5);
                resource.setType(type);
                resource.setLastModified(lastModified);
                resource.setSize(size);
                resource.setFileDate(fileDate);
                resource.setAction(action);
            }
            else
            {
                // This exception is not a SQLException, so it skips the catch below and the
                // connection is still returned as good.
                throw new ArchiveException("No resource found");
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;

            LOG.error("[DeploymenmtDBAgent].[initSQLComponentResource] Failed.", e);
            throw new ArchiveException(e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Returns the stored content for the resource's archive, type and name. It returns null when
     * the resource has no archive. It returns an empty array when no row matches, the column is
     * NULL or a read fails, and otherwise the full bytes.
     */
    public static byte[] getResourceContent(AbstractComponentResource resource)
    {
        if(resource.getArchive() == null)
            return null;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;
        // The empty array is the default for every path that does not finish the copy loop, since
        // content is assigned only after the stream has been read to its end.
        byte[] content = new byte[0];

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("SELECT content FROM ComponentFiles "
                                          + "WHERE archiveID = ? AND type = ? AND name = ?");

            pstmt.setString(1, resource.getArchive().getArchiveID());
            pstmt.setInt(2, resource.getType());
            pstmt.setString(3, resource.getName());
            rs = pstmt.executeQuery();

            if(rs.next())
            {
                InputStream instream = rs.getBinaryStream(1);

                // getBinaryStream gives null for a SQL NULL column, which keeps the empty default.
                if (instream != null)
                {
                    ByteArrayOutputStream outstream = new ByteArrayOutputStream(4096);
                    byte[] buffer = new byte[1024];
                    int len;

                    for (len = instream.read(buffer);len != -1; len = instream.read(buffer))
                        outstream.write(buffer, 0, len);

                    content = outstream.toByteArray();
                    outstream.close();
                    instream.close();
                }
            }
        }
        catch (IOException e)
        {
            LOG.error("[DeploymenmtDBAgent].[getResourceContent] Failed.", e);
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getResourceContent] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return content;
    }

    /**
     * Sets action 1 and a fresh lastModified on the file rows of the resource's archive that carry
     * this name. Type is not in the WHERE clause, so rows of every type with that name change.
     * cleanupResource later removes rows marked this way.
     */
    public static void markResourceAsDeleted(AbstractComponentResource resource)
    {
        if(resource.getArchive() == null)
            return;

        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean okToReturn = true;
        Timestamp lastModified = new Timestamp(System.currentTimeMillis());

        try
        {
            conn = DeploymentDBManager.getDBConnection();

            pstmt = conn.prepareStatement("UPDATE ComponentFiles "
                                          + "SET action = ?, lastModified = ? "
                                          + "WHERE archiveID = ? and name = ?");
            pstmt.setInt(1, 1);
            pstmt.setTimestamp(2, lastModified);
            pstmt.setString(3, resource.getArchive().getArchiveID());
            pstmt.setString(4, resource.getName());
            pstmt.executeUpdate();
            // The in-memory resource is updated whenever the statement runs without error, even if
            // it matched no row.
            resource.setAction(AbstractComponentResource.RESOURCE_DELETE);
            resource.setLastModified(lastModified);
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[markResourceAsDeleted] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Writes the action code of one archive row and leaves lastModified alone, so existing
     * deployment records stay current. Errors are logged only.
     */
    public static void setActionOnArchive(String archiveID, int action)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean okToReturn = true;
        try {
            conn = DeploymentDBManager.getDBConnection();

            pstmt = conn.prepareStatement("UPDATE ComponentArchives "
                                          + "SET action = ? "
                                          + "WHERE archiveID = ?");
            pstmt.setInt(1, action);
            pstmt.setString(2, archiveID);
            pstmt.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[setActionOnArchive] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Bumps the archive's lastModified to now. Checks such as isNewForThisServer and
     * isArchiveDeployed count a record only when lastDeploymentDate >= lastModified, so every
     * existing record goes stale and the archive reads as not yet deployed.
     */
    public static void reviveArchive(String archiveID)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean okToReturn = true;
        try {
            conn = DeploymentDBManager.getDBConnection();

            pstmt = conn.prepareStatement("UPDATE ComponentArchives "
                                          + "SET lastModified = ? "
                                          + "WHERE archiveID = ?");
            pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            pstmt.setString(2, archiveID);
            pstmt.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[reviveArchive] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Bumps lastModified and rewrites the action on the resource's file rows, matched by archive
     * and name. A file newer than the server's lastDeploymentDate is what
     * getArchivesNeedingResourceDeployment looks for. Returns true, and updates the in-memory
     * timestamp, only if at least one row changed.
     */
    public static boolean reviveResource(AbstractComponentResource resource)
    {
        boolean success = false;

        if (resource.getArchive() == null)
            return success;

        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean okToReturn = true;
        String archiveID = resource.getArchive().getArchiveID();
        Timestamp lastModified = new Timestamp(System.currentTimeMillis());

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("UPDATE ComponentFiles "
                                          + " Set lastModified = ?, action = ? "
                                          + " WHERE archiveID = ? and name = ? ");
            pstmt.setTimestamp(1, lastModified);
            pstmt.setInt(2, resource.getAction());
            pstmt.setString(3, archiveID);
            pstmt.setString(4, resource.getName());

            if (pstmt.executeUpdate() > 0)
            {
                success = true;
                resource.setLastModified(lastModified);
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[reviveResource] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return success;
    }

    /**
     * Inserts the resource's file row. When the insert hits an integrity constraint, it updates
     * the row with the same archive and name instead. The result is true only when that fallback
     * changed a row; a plain successful insert sets lastModified and returns false. Other SQL
     * errors, and failures in the fallback, are logged and thrown wrapped in ArchiveException.
     */
    public static boolean updateResource(AbstractComponentResource resource)
        throws ArchiveException
    {
        boolean success = false;

        if(resource.getArchive() == null)
            return success;

        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        boolean okToReturn = true;

        Timestamp lastModified = new Timestamp(System.currentTimeMillis());
        String archiveID = resource.getArchive().getArchiveID();

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("INSERT INTO ComponentFiles "
                                          + " (archiveID, name, type, lastModified, "
                                          + " fileSize, everBeenDeployed, fileDate, action, content) "
                                          + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            pstmt.setString(1, archiveID);
            pstmt.setString(2, resource.getName());
            pstmt.setInt(3, resource.getType());
            pstmt.setTimestamp(4, lastModified);
            pstmt.setInt(5, resource.getSize());
            pstmt.setBoolean(6, false);
            // getFileDate() is dereferenced here, so it has to be non-null for both the insert and
            // the fallback update.
            pstmt.setTimestamp(7, new Timestamp(resource.getFileDate().getTime()));
            pstmt.setInt(8, resource.getAction());

            // The stream length passed is getSize(), not fileBytes.length, so the stored length is
            // whatever the resource reports as its size.
            if ((resource.fileBytes != null) && (resource.fileBytes.length != 0))
                pstmt.setBinaryStream(9, new ByteArrayInputStream(resource.fileBytes), resource.getSize());
            else
                pstmt.setNull(9, Types.LONGVARBINARY);

            pstmt.executeUpdate();
            resource.setLastModified(lastModified);
        }
        catch (SQLException e)
        {
            try
            {
                if(DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState()))
                {
                    // The fallback matches on archive and name only, so it also rewrites the type
                    // of an existing row with that name.
                    pstmt1 = conn.prepareStatement("UPDATE ComponentFiles "
                            + " Set type = ?, lastModified = ?, "
                            + " fileSize = ?, fileDate = ?, action = ?, content = ? "
                            + " WHERE archiveID = ? and name = ? ");
                    pstmt1.setInt(1, resource.getType());
                    pstmt1.setTimestamp(2, lastModified);
                    pstmt1.setInt(3, resource.getSize());
                    pstmt1.setTimestamp(4, new Timestamp(resource.getFileDate().getTime()));
                    pstmt1.setInt(5, resource.getAction());

                    if ((resource.fileBytes != null) && (resource.fileBytes.length != 0))
                        pstmt1.setBinaryStream(6, new ByteArrayInputStream(resource.fileBytes), resource.getSize());
                    else
                        pstmt1.setNull(6, Types.LONGVARBINARY);

                    pstmt1.setString(7, archiveID);
                    pstmt1.setString(8, resource.getName());

                    if (pstmt1.executeUpdate() > 0)
                    {
                        success = true;
                        resource.setLastModified(lastModified);
                    }
                }
                else
                {
                    okToReturn = false;
                    throw e;
                }
            }
            catch (SQLException e1)
            {
                okToReturn = false;
                LOG.error("[DeploymenmtDBAgent].[updateResource] Failed.", e1);
                throw new ArchiveException(e1);
            }
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            if (pstmt1 != null) DeploymentDBManager.closeStatement(pstmt1);
            closeConnection(conn, okToReturn);
        }
        return success;
    }

    /**
     * Returns the lastDeploymentDate recorded for this archive under its scoped deployment ID, the
     * cluster ID or this server's ID. Returns null when there is no record or the query fails. A
     * null archive is rejected before any connection is taken.
     */
    public static Date getDeploymentRecordDate(AbstractComponentArchive archive)
    {
        if(archive == null)
            throw new IllegalArgumentException("You cannot pass null archive to method DeploymentDBAgent.getDeploymentRecordDate()");

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;
        Timestamp recordDate = null;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("select lastDeploymentDate from DeploymentRecords "
                                          + "where archiveID = ? and serverID = ?");

            pstmt.setString(1, archive.getArchiveID());
            pstmt.setString(2, getActualDeploymentId(archive));

            rs = pstmt.executeQuery();
            if(rs.next())
                recordDate = rs.getTimestamp(1);
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getDeploymentRecordDate] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return recordDate;
    }

    /**
     * Builds a filter from whichever parts of the DescriptorID are set and returns one
     * SQLComponentArchive per matching row, newest version first. Archives that fail to load are
     * logged and left out.
     */
    public static List getMatchingComponentArchives(DescriptorID id)
    {
        List list = new ArrayList();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        String componentType = id.getComponentType();

        // Without a component type no query runs and the empty list comes back.
        if (StringUtils.isEmptyIgnoreWhitespace(componentType))
            return list;

        List param = new ArrayList();
        String condition = " where componentType = ? ";
        param.add(componentType);

        String componentID = id.getComponentID();

        if (!StringUtils.isEmptyIgnoreWhitespace(componentID)) {
            condition = condition + " and componentID = ? ";
            param.add(componentID);
        }

        int majorVersion = id.getMajorVersion();

        // -1 in a version field acts as a wildcard and leaves that column out of the filter.
        if (majorVersion != -1) {
            condition = condition + " and majorVersion = ? ";
            param.add(new Integer(majorVersion));
        }

        int minorVersion = id.getMinorVersion();

        if (minorVersion != -1) {
            condition = condition + " and minorVersion = ? ";
            param.add(new Integer(minorVersion));
        }

        String build = id.getBuild();

        if (!StringUtils.isEmptyIgnoreWhitespace(build)) {
            condition = condition + " and build = ? ";
            param.add(build);
        }

        // Example: type T, ID C, major 2, minor -1 and a blank build give where componentType = ?
        // and componentID = ? and majorVersion = ?, with parameters [T, C, 2]. Every 2.x archive
        // of C then comes back, highest minor first.
        String queryStr = "Select archiveID From ComponentArchives " + condition + " Order by majorVersion desc, minorVersion desc";

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);

            // Placeholders are bound in the order the parameters were added, which matches the
            // order the clauses were appended; the condition string and param list have to change
            // together.
            for (int i = 0; i < param.size(); ++i) {
                pstmt.setObject(i + 1, param.get(i));
            }
            rs = pstmt.executeQuery();

            while(rs.next())
            {
                String archiveID = rs.getString(1);

                try
                {
                    // Each ID becomes a SQLComponentArchive while the result set is still open.
                    // One that throws ArchiveException is logged and skipped, and the rest are
                    // kept.
                    list.add(new SQLComponentArchive(archiveID));
                }
                catch(ArchiveException e)
                {
                    LOG.error(new StringBuffer().append("Archive ").append(archiveID).
                        append(" not loaded sucessfully").toString());
                }
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getMatchingComponentArchives] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return list;
    }

    /**
     * True when no record for this archive under its scoped deployment ID is dated at or after the
     * archive's lastModified, meaning it was never deployed there or has changed since. Example:
     * lastModified 10:00 with a record at 09:30 gives count 0, so the result is true; a record at
     * exactly 10:00 counts, because of >=. A SQL error gives false.
     */
    public static boolean isNewForThisServer(AbstractComponentArchive archive)
    {
        if(archive == null)
            throw new IllegalArgumentException("You cannot pass null archive to method "
                                               + "DeploymentDBAgent.isNewForThisServer");

        boolean newForServer = false;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("select count(*) from ComponentArchives a, "
                                          + "DeploymentRecords b "
                                          + " where a.archiveID = ? and b.serverID = ? "
                                          + " and b.archiveID = a.archiveID "
                                          + " and b.lastDeploymentDate >= a.lastModified");
            pstmt.setString(1, archive.getArchiveID());
            pstmt.setString(2, getActualDeploymentId(archive));

            rs = pstmt.executeQuery();

            if(rs.next())
            {
                int numOfRows = rs.getInt(1);

                if(numOfRows <= 0)
                    newForServer = true;
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[isNewForThisServer] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return newForServer;
    }

    /**
     * Returns the ID of the highest strictly lower version of the same component and type that has
     * ever been deployed, or null. Example: for archive 3.2 with deployed rows 3.0, 3.1 and 2.9,
     * the ordering puts 3.1 first and it is returned; an undeployed 3.1 would be skipped in favour
     * of 3.0.
     */
    public static String getNewestPriorArchiveID(AbstractComponentArchive archive)
    {
        String priorArchiveID = null;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        String queryStr = "select archiveID from ComponentArchives "
                          + " where (majorVersion < ? or (majorVersion = ? "
                          + " and minorVersion < ?)) and componentID = ? "
                          + " and componentType = ? and everBeenDeployed = ? "
                          + " order by majorVersion desc, "
                          + " minorVersion desc";

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);

            DescriptorID id = archive.getDescriptor().getDescriptorID();
            pstmt.setInt(1, id.getMajorVersion());
            pstmt.setInt(2, id.getMajorVersion());
            pstmt.setInt(3, id.getMinorVersion());
            pstmt.setString(4, id.getComponentID());
            pstmt.setString(5, id.getComponentType());
            pstmt.setBoolean(6, true);
            rs = pstmt.executeQuery();

            if(rs.next())
                priorArchiveID = rs.getString(1);
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getNewestPriorArchiveID] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return priorArchiveID;
    }

    /**
     * Convenience form that takes the type and ID from the archive's descriptor.
     */
    public static String getDeployedArchiveIDForComponentTypeAndID(AbstractComponentArchive archive)
    {
        DescriptorID id = archive.getDescriptor().getDescriptorID();
        return getDeployedArchiveIDForComponentTypeAndID(id.getComponentType(), id.getComponentID());
    }

    /**
     * Returns the ID of an archive of this component that has a record under the cluster ID or
     * this server's ID, or null. The query has no ORDER BY, so when several archives match, the
     * database decides which row comes first.
     */
    public static String getDeployedArchiveIDForComponentTypeAndID(String componentType, String componentID)
    {
        String archiveID = null;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        // The 'VAP CLUSTER' literal has to stay equal to CLUSTER_DEPLOYMENT_ID, or cluster records
        // stop matching.
        String queryStr = "select a.archiveID from ComponentArchives a, "
                          + " DeploymentRecords b "
                          + " where a.componentID = ? and a.componentType = ? "
                          + " and a.archiveID = b.archiveID and b.serverID in ('VAP CLUSTER', ?)";

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);

            pstmt.setString(1, componentID);
            pstmt.setString(2, componentType);
            pstmt.setString(3, getDeploymentIdentifier().getID());
            rs = pstmt.executeQuery();

            if(rs.next())
                archiveID = rs.getString(1);
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getDeployedArchiveIDForComponentTypeAndID] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return archiveID;
    }

    /**
     * Deletes this archive's record under its scoped deployment ID, but only if the archive allows
     * record updates; otherwise it does nothing. Errors are logged only.
     */
    public static void deleteDeploymentRecord(AbstractComponentArchive archive)
    {
        if(archive == null)
            throw new IllegalArgumentException("You cannot pass null archive to method DeploymentDBAgent.deleteDeploymentRecord()");

        if(!archive.isRecordUpdateable())
            return;

        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("Delete from DeploymentRecords "
                                          + "Where  archiveID = ? and serverID = ?");
            pstmt.setString(1, archive.getArchiveID());
            pstmt.setString(2, getActualDeploymentId(archive));

            pstmt.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[deleteDeploymentRecord] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Marks the archive row as ever deployed, then stamps its record under the scoped deployment
     * ID with the current time, inserting the record if none exists. Archives that do not allow
     * record updates are skipped.
     */
    public static void updateDeploymentRecord(AbstractComponentArchive archive)
    {
        if(archive == null)
            throw new IllegalArgumentException("You cannot pass null archive to method DeploymentDBAgent.updateDeploymentRecord()");

        if(!archive.isRecordUpdateable())
            return;

        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("UPDATE ComponentArchives "
                                          + "SET everBeenDeployed = ? "
                                          + "WHERE archiveID = ?");
            pstmt.setBoolean(1, true);
            pstmt.setString(2, archive.getArchiveID());
            pstmt.executeUpdate();
            // The same timestamp goes into either the update or the insert below.
            Timestamp lastDeploymentDate = new Timestamp(System.currentTimeMillis());

            pstmt1 = conn.prepareStatement("Update DeploymentRecords Set "
                                           + " lastDeploymentDate = ? "
                                           + "Where archiveID = ? and serverID = ?");
            pstmt1.setTimestamp(1, lastDeploymentDate);
            pstmt1.setString(2, archive.getArchiveID());
            pstmt1.setString(3, getActualDeploymentId(archive));

            int numOfRows = pstmt1.executeUpdate();

            // Update first: an existing record is refreshed and the method returns without trying
            // the insert.
            if(numOfRows > 0)
                return;

            pstmt2 = conn.prepareStatement("Insert into DeploymentRecords(archiveID, serverID, "
                                           + " lastDeploymentDate) values(?, ?, ?)");
            pstmt2.setString(1, archive.getArchiveID());
            pstmt2.setString(2, getActualDeploymentId(archive));
            pstmt2.setTimestamp(3, lastDeploymentDate);
            pstmt2.executeUpdate();
        }
        catch (SQLException e)
        {
            // A constraint violation on any of these statements, such as a record that appeared
            // between the update and the insert, is ignored: nothing is logged and the connection
            // goes back as good.
            if (DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState()))
                return;

            okToReturn = false;

            LOG.error("[DeploymenmtDBAgent].[updateDeploymentRecord] Failed.", e);
        }
        finally
        {
            if (pstmt2 != null) DeploymentDBManager.closeStatement(pstmt2);
            if (pstmt1 != null) DeploymentDBManager.closeStatement(pstmt1);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * True when this component has a record under the cluster ID or this server's ID for any
     * version at or above the given one. Example: for 2.3, rows 2.3, 2.5 and 3.0 qualify and 2.1
     * does not. Build is ignored. A SQL error gives false.
     */
    public static boolean isComponentDeployed(DescriptorID id)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean deployed = false;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("select count(*) from ComponentArchives a, "
                                          + " DeploymentRecords b "
                                          + " where (a.majorVersion > ? or (a.majorVersion = ? "
                                          + " and a.minorVersion >= ?)) and a.componentID = ? "
                                          + " and a.componentType = ? and a.archiveID = b.archiveID "
                                          + " and b.serverID in ('VAP CLUSTER', ?)");
            pstmt.setInt(1, id.getMajorVersion());
            pstmt.setInt(2, id.getMajorVersion());
            pstmt.setInt(3, id.getMinorVersion());
            pstmt.setString(4, id.getComponentID());
            pstmt.setString(5, id.getComponentType());
            pstmt.setString(6, getDeploymentIdentifier().getID());
            rs = pstmt.executeQuery();

            int count = -1;

            if(rs.next())
                count = rs.getInt(1);

            if(count > 0)
                deployed = true;
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[isComponentDeployed] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return deployed;
    }

    /**
     * Finds archives whose action is 2 or 3 and that still have a record under the cluster ID or
     * this server's ID. It groups them into a map from componentType to a list of
     * SQLComponentArchive.
     */
    public static Map getArchivesForUndoneUndeployment()
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        String queryStr = "select a.archiveID, a.componentType from ComponentArchives a, "
                          + " DeploymentRecords b where a.action in (?, ?) and "
                          + "a.archiveID = b.archiveID "
                          + " and b.serverID in ('VAP CLUSTER', ?)";

        Map archivesPerType = new HashMap();

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);
            pstmt.setInt(1, 2);
            pstmt.setInt(2, 3);
            pstmt.setString(3, getDeploymentIdentifier().getID());
            rs = pstmt.executeQuery();

            while(rs.next())
            {
                String archiveID = rs.getString(1);
                String type = rs.getString(2);

                try
                {
                    SQLComponentArchive archive = new SQLComponentArchive(archiveID);
                    // Lists are created on first sight of a type. Rows (A1, t1), (A2, t2), (A3,
                    // t1) give {t1: [A1, A3], t2: [A2]}. An archive with both a cluster record and
                    // a server record is joined twice and appears twice.
                    List archives = (List)archivesPerType.get(type);

                    if(archives == null)
                    {
                        archives = new ArrayList();
                        archivesPerType.put(type, archives);
                    }

                    archives.add(archive);
                }
                catch(ArchiveException e)
                {
                    LOG.error(new StringBuffer().append("Archive ").append(archiveID).append(" not loaded sucessfully").toString());
                }
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getArchiveIDsForUndoneUndeployment] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return archivesPerType;
    }

    /**
     * Finds archives with action 1 that have no record, under the cluster ID or this server's ID,
     * dated at or after their lastModified. Groups them by componentType the same way as
     * getArchivesForUndoneUndeployment.
     */
    public static Map getArchivesForUndoneDeployment()
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        // Example: an archive changed at 10:00 with a server record at 09:00 is listed; once a
        // record at 10:00 or later exists, the NOT IN subquery excludes it.
        String queryStr = "select a.archiveID, a.componentType from ComponentArchives a "
                          + " where a.action = ? and a.archiveID not in "
                          + "(Select b.archiveID from  DeploymentRecords b where a.archiveID = b.archiveID "
                          + "and b.serverID in ('VAP CLUSTER', ?) "
                          + " and b.lastDeploymentDate >= a.lastModified)";

        Map archivesPerType = new HashMap();

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);
            pstmt.setInt(1, 1);
            pstmt.setString(2, getDeploymentIdentifier().getID());
            rs = pstmt.executeQuery();

            while(rs.next())
            {
                String archiveID = rs.getString(1);
                String type = rs.getString(2);

                try
                {
                    SQLComponentArchive archive = new SQLComponentArchive(archiveID);
                    List archives = (List)archivesPerType.get(type);

                    if(archives == null)
                    {
                        archives = new ArrayList();
                        archivesPerType.put(type, archives);
                    }

                    archives.add(archive);
                }
                catch(ArchiveException e)
                {
                    LOG.error(new StringBuffer().append("Archive ").append(archiveID).append(" not loaded sucessfully").toString());
                }
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getArchiveIDsForUndoneDeployment] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return archivesPerType;
    }

    /**
     * Same selection as getArchivesForUndoneUndeployment, returned as a flat list and optionally
     * limited to one componentType.
     */
    public static List getArchivesNeedingUndeployment(String componentType)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        String queryStr = "select a.archiveID from ComponentArchives a, "
                          + " DeploymentRecords b where a.action in (?, ?) and "
                          + "a.archiveID = b.archiveID "
                          + " and b.serverID in ('VAP CLUSTER', ?)";

        if(!StringUtils.isEmptyIgnoreWhitespace(componentType))
            queryStr = queryStr + " and a.componentType = ?";

        List archives = new ArrayList();

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);
            pstmt.setInt(1, 2);
            pstmt.setInt(2, 3);
            pstmt.setString(3, getDeploymentIdentifier().getID());

            // The fourth placeholder exists only when the type clause was appended; both places
            // use the same test, so the two stay in step.
            if(!StringUtils.isEmptyIgnoreWhitespace(componentType))
                pstmt.setString(4, componentType);
            rs = pstmt.executeQuery();

            while(rs.next())
            {
                String archiveID = rs.getString(1);

                try
                {
                    archives.add(new SQLComponentArchive(archiveID));
                }
                catch(ArchiveException e)
                {
                    LOG.error(new StringBuffer().append("Archive ").append(archiveID).append(" not loaded sucessfully").toString());
                }
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getArchiveIDsForUndoneUndeployment] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return archives;
    }

    /**
     * Lists action-1 archives that are not yet current under the cluster ID or this server's ID.
     * Of each component type and ID, only the highest version with that action is included,
     * optionally for one componentType.
     */
    public static List getArchivesNeedingDeployment(String componentType)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        // Versions are compared as majorVersion*10000+minorVersion. For example, 2.15 becomes
        // 20015 and 3.0 becomes 30000, so 3.0 wins. The ordering holds while minorVersion stays
        // below 10000.
        String queryStr = "select a.archiveID from ComponentArchives a "
                              + " where a.action = ? and a.archiveID not in "
                              + "(Select b.archiveID from  DeploymentRecords b where a.archiveID = b.archiveID "
                              + "and b.serverID in ('VAP CLUSTER', ?) "
                              + " and b.lastDeploymentDate >= a.lastModified) "
                              + "and a.majorVersion*10000+a.minorVersion = "
                              + "(select max(c.majorVersion*10000+c.minorVersion) from  ComponentArchives c "
                              + "where a.componentType = c.componentType and a.componentID = c.componentID "
                              + " and a.action = c.action) ";

        if(!StringUtils.isEmptyIgnoreWhitespace(componentType))
            queryStr = queryStr + " and a.componentType = ?";

        List archives = new ArrayList();

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);
            pstmt.setInt(1, 1);
            pstmt.setString(2, getDeploymentIdentifier().getID());

            // The type clause adds the third placeholder only when a type was given.
            if(!StringUtils.isEmptyIgnoreWhitespace(componentType))
                pstmt.setString(3, componentType);
            rs = pstmt.executeQuery();

            while(rs.next())
            {
                String archiveID = rs.getString(1);

                try
                {
                    archives.add(new SQLComponentArchive(archiveID));
                }
                catch(ArchiveException e)
                {
                    LOG.error(new StringBuffer().append("Archive ").append(archiveID).append(" not loaded sucessfully").toString());
                }
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getArchivesNeedingDeployment] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return archives;
    }

    /**
     * Lists action-1 archives that this server deployed after the archive row last changed but
     * that have at least one file row changed after that deployment; only this server's own ID is
     * checked, not the cluster ID. Example: archive at 09:00, record at 10:00 and a file at 11:00
     * make it listed, while a file at 09:30 does not. DISTINCT reduces several changed files to
     * one entry.
     */
    public static List getArchivesNeedingResourceDeployment()
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        String queryStr = "SELECT DISTINCT a.archiveID FROM ComponentArchives a, ComponentFiles b, "
                          + " DeploymentRecords c "
                          + "WHERE a.action = ? AND "
                          + " a.archiveID = b.archiveID AND "
                          + " a.archiveID = c.archiveID AND "
                          + " c.serverID = ? AND "
                          + " a.lastModified < c.lastDeploymentDate AND "
                          + " b.lastModified > c.lastDeploymentDate";

        List archives = new ArrayList();

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);
            pstmt.setInt(1, 1);
            pstmt.setString(2, getDeploymentIdentifier().getID());

            rs = pstmt.executeQuery();

            while(rs.next())
            {
                String archiveID = rs.getString(1);

                try
                {
                    archives.add(new SQLComponentArchive(archiveID));
                }
                catch(ArchiveException e)
                {
                    LOG.error(new StringBuffer().append("Archive ").append(archiveID).append(" not loaded sucessfully").toString());
                }
            }
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[getArchivesNeedingDeployment] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return archives;
    }

    /**
     * True when any server ID, the cluster ID included, has a record for the archive dated at or
     * after its lastModified. The return inside try still runs finally. A SQL error or a missing
     * count row gives false.
     */
    public static boolean isArchiveDeployedForCluster(String archiveID)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        String queryStr = "select count(*) from ComponentArchives a, DeploymentRecords b "
                          + " where a.archiveID = ? "
                          + " and b.archiveID = a.archiveID "
                          + " and b.lastDeploymentDate >= a.lastModified";

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);
            pstmt.setString(1, archiveID);

            rs = pstmt.executeQuery();

            if(rs.next())
                return rs.getInt(1) > 0;

        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[isArchiveDeployedForCluster] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return false;
    }

    /**
     * Like isArchiveDeployedForCluster, but only the archive's scoped deployment ID is checked.
     */
    public static boolean isArchiveDeployed(AbstractComponentArchive archive)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        String queryStr = "select count(*) from ComponentArchives a, DeploymentRecords b "
                          + " where a.archiveID = ? "
                          + " and b.archiveID = a.archiveID "
                          + "and b.serverID = ? "
                          + " and b.lastDeploymentDate >= a.lastModified";

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);
            pstmt.setString(1, archive.getArchiveID());
            pstmt.setString(2, getActualDeploymentId(archive));
            rs = pstmt.executeQuery();

            if(rs.next())
                return rs.getInt(1) > 0;

        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[isArchiveDeployed] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return false;
    }

    /**
     * True when no record of any date exists for the archive under its scoped ID. A SQL error also
     * gives false, so false does not prove a record exists.
     */
    public static boolean isArchiveUndeployed(AbstractComponentArchive archive)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        String queryStr = "select count(*) from DeploymentRecords  where archiveID = ? "
                          + " and serverID = ? ";

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);
            pstmt.setString(1, archive.getArchiveID());
            pstmt.setString(2, getActualDeploymentId(archive));
            rs = pstmt.executeQuery();

            if(rs.next())
                return rs.getInt(1) <= 0;

        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[isArchiveUndeployed] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return false;
    }

    /**
     * Runs three deletes in order: records whose archive row is gone, then files of unrecorded
     * archives not in action 1 along with files whose archive row is gone, then those unrecorded
     * archive rows. Errors are logged only.
     */
    public static void purgeDeployment()
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            String deleteRecordSql = "DELETE FROM DeploymentRecords "
                                     + "where archiveID not in (Select archiveID from ComponentArchives)";
            // Runs before the archive delete so its first subquery still finds the archive rows
            // the next step removes; the UNION branch also catches file rows whose archive is
            // already missing.
            String deleteFilesSql = "DELETE FROM ComponentFiles where archiveID in "
                                    + "(select archiveID from ComponentArchives where action != ? "
                                    + "and archiveID not in (Select archiveID from DeploymentRecords) "
                                    + "UNION select archiveID from ComponentFiles where archiveID not in "
                                    + "(select archiveID from ComponentArchives))";
            // Archives in action 1 are kept even without records, so an archive queued for
            // deployment survives the purge.
            String deleteArchivesSql = "DELETE FROM ComponentArchives where "
                                       + "action != ? and archiveID not in "
                                       + "(Select archiveID from DeploymentRecords)";

            pstmt = conn.prepareStatement(deleteRecordSql);
            pstmt.executeUpdate();

            pstmt1 = conn.prepareStatement(deleteFilesSql);
            pstmt1.setInt(1, 1);
            pstmt1.executeUpdate();

            pstmt2 = conn.prepareStatement(deleteArchivesSql);
            pstmt2.setInt(1, 1);
            pstmt2.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[purgeDeployment] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            if (pstmt1 != null) DeploymentDBManager.closeStatement(pstmt1);
            if (pstmt2 != null) DeploymentDBManager.closeStatement(pstmt2);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Empties all three tables, records first and archive rows last. Errors are logged only, so a
     * failure part way leaves the tables partly emptied.
     */
    public static void eraseDeployment()
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            String deleteRecordSql = "Delete From DeploymentRecords";
            String deleteFilesSql = "DELETE FROM ComponentFiles";
            String deleteArchivesSql = "DELETE FROM ComponentArchives";

            pstmt = conn.prepareStatement(deleteRecordSql);
            pstmt.executeUpdate();

            pstmt1 = conn.prepareStatement(deleteFilesSql);
            pstmt1.executeUpdate();

            pstmt2 = conn.prepareStatement(deleteArchivesSql);
            pstmt2.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[eraseDeployment] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            if (pstmt1 != null) DeploymentDBManager.closeStatement(pstmt1);
            if (pstmt2 != null) DeploymentDBManager.closeStatement(pstmt2);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Removes archives with action 1 that have no deployment record at all, together with their
     * file rows.
     */
    public static void dequeueArchives()
    {
        Connection conn = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            String deleteFilesSql = "DELETE FROM ComponentFiles where archiveID in " +
                                    "(select archiveID from ComponentArchives " +
                                    "where action = ? and archiveID not in (Select archiveID from DeploymentRecords))";
            String deleteArchivesSql = "DELETE FROM ComponentArchives where " +
                                       "action = ? and archiveID not in (Select archiveID from DeploymentRecords)";

            // Files go first because their subquery looks up these archives in ComponentArchives;
            // after the archive delete it would match nothing and the file rows would remain.
            pstmt1 = conn.prepareStatement(deleteFilesSql);
            pstmt1.setInt(1, 1);
            pstmt1.executeUpdate();

            pstmt2 = conn.prepareStatement(deleteArchivesSql);
            pstmt2.setInt(1, 1);
            pstmt2.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[dequeueArchives] Failed.", e);
        }
        finally
        {
            if (pstmt1 != null) DeploymentDBManager.closeStatement(pstmt1);
            if (pstmt2 != null) DeploymentDBManager.closeStatement(pstmt2);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * True when a row with this archiveID exists. A SQL error gives false.
     */
    public static boolean doesArchiveExist(String archiveID)
    {
        boolean exist = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;

        String queryStr = "select count(*) from ComponentArchives  where archiveID = ?";

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement(queryStr);
            pstmt.setString(1, archiveID);
            rs = pstmt.executeQuery();

            if(rs.next())
                exist = rs.getInt(1) > 0;
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[doesArchiveExist] Failed.", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return exist;
    }

    /**
     * True when no archive of the same component ID and type has a strictly higher major.minor
     * version. Example: for 2.3, a row 2.4 makes it false, while rows 2.1 and 1.9 leave it true;
     * another 2.3 row does not count. A SQL error gives false.
     */
    public static boolean isArchiveHighestVersion(AbstractComponentArchive archive)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;
        boolean highestVersion = false;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            pstmt = conn.prepareStatement("select count(*) from ComponentArchives "
                                          + " where (majorVersion > ? or (majorVersion = ? "
                                          + " and minorVersion > ?)) and componentID = ? "
                                          + " and componentType = ?");

            DescriptorID id = archive.getDescriptor().getDescriptorID();
            pstmt.setInt(1, id.getMajorVersion());
            pstmt.setInt(2, id.getMajorVersion());
            pstmt.setInt(3, id.getMinorVersion());
            pstmt.setString(4, id.getComponentID());
            pstmt.setString(5, id.getComponentType());
            rs = pstmt.executeQuery();

            if(rs.next())
                highestVersion = ( rs.getInt(1) == 0 );
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymentDBAgent].isArchiveHighestVersion failed", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return highestVersion;
    }

    /**
     * Deletes every record except those under the cluster ID. Archives whose only records were
     * per-server become undeployed everywhere and show up again in the pending-deployment queries.
     */
    public static void redeployArchivesContainFileSystemAssets()
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean okToReturn = true;
        try
        {
            conn = DeploymentDBManager.getDBConnection();
            String deleteRecordSql = "Delete From DeploymentRecords Where serverID != 'VAP CLUSTER'";
            pstmt = conn.prepareStatement(deleteRecordSql);
            pstmt.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymentDBAgent].[redeployArchivesContainFileSystemAssets] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Deletes every record filed under one server ID. Passing CLUSTER_DEPLOYMENT_ID would remove
     * the cluster records as well.
     */
    public static void deleteDeploymentId(String deploymentId) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean okToReturn = true;
        try {
            conn = DeploymentDBManager.getDBConnection();
            String deleteRecordSql = "Delete From DeploymentRecords where serverID = ?";
            pstmt = conn.prepareStatement(deleteRecordSql);
            pstmt.setString(1, deploymentId);
            pstmt.executeUpdate();
        } catch (SQLException sqlex) {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[deleteDeploymentId] Failed.", sqlex);
        } finally {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Lists each distinct server ID that holds at least one record, leaving out the cluster ID. A
     * SQL error returns whatever was read before it, possibly nothing.
     */
    public static List getAllDeploymentIds() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean okToReturn = true;
        List list = new ArrayList();

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            String deleteRecordSql = "Select distinct serverID From DeploymentRecords where serverID != 'VAP CLUSTER'";
            pstmt = conn.prepareStatement(deleteRecordSql);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                list.add(rs.getString(1));
            }
        } catch (SQLException e) {
            okToReturn = false;
            LOG.error("[DeploymentDBAgent].getAllDeploymentIds failed", e);
        }
        finally
        {
            if (rs != null) DeploymentDBManager.closeResultSet(rs);
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
        return list;
    }

    /**
     * Copies each record filed under BOOTSTRAPPED to the given server ID, keeping the bootstrap
     * lastDeploymentDate, for archives that server has no record of yet. Example: BOOTSTRAPPED
     * holds A1 and A2 and the server holds A2, so only (A1, id, date) is inserted. The server's
     * existing records are not changed.
     */
    public static void syncWithBootstrapper(String deploymentId)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean okToReturn = true;

        try
        {
            conn = DeploymentDBManager.getDBConnection();
            // The id is embedded as a SQL literal, so single quotes are doubled
            String escapedId = (deploymentId == null) ? null : deploymentId.replace("'", "''");
            StringBuffer sb = new StringBuffer();
            // The INSERT has no column list, so it depends on DeploymentRecords having archiveID,
            // serverID and lastDeploymentDate as its first three columns, in that order, to match
            // the SELECT.
            sb.append("insert into DeploymentRecords select archiveID, '")
                .append(escapedId).append("', ")
                .append("lastDeploymentDate from DeploymentRecords where serverID = 'BOOTSTRAPPED' ")
                .append("and archiveID not in (select archiveID from DeploymentRecords where serverID = '")
                .append(escapedId).append("')");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.executeUpdate();
        }
        catch (SQLException e)
        {
            okToReturn = false;
            LOG.error("[DeploymenmtDBAgent].[syncWithBootstrapper] Failed.", e);
        }
        finally
        {
            if (pstmt != null) DeploymentDBManager.closeStatement(pstmt);
            closeConnection(conn, okToReturn);
        }
    }

    /**
     * Cluster-scoped archives file their records under CLUSTER_DEPLOYMENT_ID, and all others under
     * this server's deployment ID. Every per-archive record read and write in this class goes
     * through here.
     */
    private static String getActualDeploymentId(AbstractComponentArchive archive)
    {
        return (archive.getDeploymentScope() == ComponentManagementServiceProvider.SCOPE_CLUSTER) ?
               CLUSTER_DEPLOYMENT_ID : getDeploymentIdentifier().getID();
    }

    /**
     * Several queries above write this value inline as the literal 'VAP CLUSTER', so the constant
     * and those literals have to change together.
     */
    public static final String CLUSTER_DEPLOYMENT_ID = "VAP CLUSTER";

    /**
     * Asks the deployment manager for this server's identifier. If the manager throws
     * DeploymentException, the error is logged and null is returned.
     */
    private static DeploymentIdentifier getDeploymentIdentifier()
    {
        DeploymentIdentifier id = null;

        try
        {
            id = ComponentDeploymentManager.getInstance().getDeploymentIdentifier();
        } catch(DeploymentException e) {
            LOG.error("error", e);
        }

        return id;
    }
}
