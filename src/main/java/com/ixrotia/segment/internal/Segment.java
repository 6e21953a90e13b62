/*
 * Holds a segment's UID, friendly ID, title, optional description, creation date and criteria
 * tree, and decides whether a user belongs to it. Instances come from validating constructors,
 * from a database row through getSegmentByID, or through importSegment, which validates first and
 * then uses an unchecked constructor. save, delete and getSegmentByID each borrow a connection
 * from SegmentManager.segmentConnectionPool, run one statement on the Segments table and hand the
 * connection back in finally, marking it bad only after an SQLException. contains asks
 * ServiceProviderManager for the user's evaluatables and feeds them to the criteria tree. Equality
 * and hashing rest on the UID alone.
 */
package com.ixrotia.segment.internal;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.SerializationUtils;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.segment.internal.spi.ServiceProviderManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.internal.InputData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class Segment implements UniquelyIdentifiable, com.ixrotia.segment.Segment, Cloneable {

    /**
     * Caches the Class object for this type; it is filled on first use by the LOG initializer
     * below through loadClass.
     */
    static Class segmentClass;

    /**
     * Logger built from the cached Class, which is looked up by name while segmentClass is still
     * null.
     */
    private static final LogWrapper LOG = new LogWrapper((segmentClass == null)
                                                        ? (segmentClass = loadClass(
                                                                                    "com.ixrotia.segment.internal.Segment"))
                                                        : segmentClass,
                                                        "com.ixrotia.segment.internal");

    /**
     * Membership rule evaluated by contains; it is stored in the criteria column as serialized
     * bytes and read back by deserializing them in the bootstrapping constructor.
     */
    private Criteria criteria;
    /**
     * Second identifier, matched by getSegmentByID when isUID is false; the setter limits it to 32
     * characters and the bootstrapping constructor falls back to the UID when it is null.
     */
    private String friendlyID;
    /**
     * Primary key written to the guid column and the sole basis of equals and hashCode.
     */
    private String UID;
    private String title;
    private String description;
    /**
     * Copied from the database timestamp when loading, otherwise set to the time of construction.
     */
    private Date createdDate;

    /**
     * Creates a segment with a newly generated UID.
     */
    Segment(String friendlyID, String title, String description) {
        // Delegates with a fresh UID from UniqueIDFactory, so the result is not yet in the
        // database or the UID registry.
        this(UniqueIDFactory.makeUID(), friendlyID, title, description);
    }

    /**
     * Public constructor.
     */
    public Segment(String UID, String friendlyID, String title, String description) {
        // Passing null for both the date and the criteria bytes makes the full constructor stamp
        // the current time and start with an empty Criteria.
        this(UID, friendlyID, title, description, null, null);
    }

    /**
     * Private constructor for bootstrapping an object with existing DB data.
     */
    private Segment(String UID, String friendlyID, String title, String description, Timestamp createdDate, byte[] securityCriteriaBytes) {
        // A null friendlyID falls back to the UID, so checkInput then applies the 32-character
        // friendlyID check to the UID value as well.
        friendlyID = (friendlyID == null) ? UID : friendlyID;
        // Validation runs before any field is set, so an IllegalArgumentException leaves no partly
        // built object.
        checkInput(UID, friendlyID, title, description);

        this.friendlyID = friendlyID;
        this.title = title;
        this.description = description;
        // A new Date is built from the timestamp's milliseconds; with no timestamp the current
        // time is used.
        this.createdDate = (createdDate == null) ? new Date() : new Date(createdDate.getTime());
        // Bytes read from the criteria column are deserialized into a Criteria; without bytes the
        // segment starts with a new Criteria, so criteria is non-null on this path.
        this.criteria = ((securityCriteriaBytes == null) ? new Criteria() : (Criteria) SerializationUtils.getObjectFromData(securityCriteriaBytes));
        this.UID = UID;
    }

    /**
     * Private constructor
     */
    private Segment(String UID, String friendlyID, Criteria criteria, Date createdDate, String title, String description) {
        // Assigns every argument as given, with no validation or defaulting; importSegment runs
        // checkInput before calling it.
        this.UID = UID;
        this.friendlyID = friendlyID;
        this.criteria = criteria;
        this.createdDate = createdDate;
        this.title = title;
        this.description = description;
    }

    public String getUID() {
        return this.UID;
    }

    public String getFriendlyID() {
        return this.friendlyID;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public Criteria getCriteria() {
        return this.criteria;
    }

    /**
     * Fixed type tag required by UniquelyIdentifiable, the same for every instance and printed by
     * toString.
     */
    public String getUIDType() {
        return "Segment";
    }

    public void setTitle(String title) {
        // Null or over-long titles are rejected; the false flag matches what checkInput passes for
        // every field except the UID.
        if (!SegmentManager.isIgnWhspLenValid(title, 255, false)) {
            throw new IllegalArgumentException("segment title must be at least one character long and at most 255 characters");
        }
        this.title = title;
    }

    public void setDescription(String description) {
        // Null is accepted and clears the description; any non-null value must pass the same 255
        // check as a title.
        if ((description != null) && !SegmentManager.isIgnWhspLenValid(description, 255, false)) {
            throw new IllegalArgumentException("segment description cannot exceed 255 characters.");
        }
        this.description = description;
    }

    public void setFriendlyID(String friendlyID) {
        // Same check that checkInput applies to friendlyID, so the setter cannot store a value the
        // validating constructors would reject.
        if (!SegmentManager.isIgnWhspLenValid(friendlyID, 32, false)) {
            throw new IllegalArgumentException("segment friendlyID must be at least one character long and at most 32 characters");
        }
        this.friendlyID = friendlyID;
    }

    /**
     * Saves the segment into the db.
     */
    Segment save(boolean create) throws CannotPersistException {
        // With create true the row is inserted and the UID registered in UIDRegistry; with false
        // the row whose guid equals UID is overwritten. Returns this so the caller can go on with
        // the saved instance.
        Connection dbConnection = null;
        PreparedStatement ps = null;
        // Records which exception was caught so finally can tell whether the connection must be
        // returned as bad.
        Exception exception = null;

        try {
            dbConnection = SegmentManager.segmentConnectionPool.getConnection();
            // A null connection fails before any statement is prepared, and finally then has
            // nothing to return.
            if (dbConnection == null) {
                throw new CannotPersistException("retrieved a null connection from the pool. cannot go to the database.");
            }
            // Both statements bind the same six columns in the same order, so one set of setters
            // serves both; only the UPDATE has a seventh placeholder.
            ps = dbConnection.prepareStatement(create
                                               ? "INSERT INTO Segments (guid,friendly_id,title,description,created_date,criteria) VALUES (?, ?, ?, ?, ?,?)"
                                               : "UPDATE Segments SET guid=?, friendly_id=?, title=?, description=?, created_date=?, criteria=? WHERE  guid=?");

            ps.setString(1, UID);
            ps.setString(2, friendlyID);
            ps.setString(3, title);

            // A null description is stored as an SQL NULL of type VARCHAR.
            if (description == null) {
                ps.setNull(4, Types.VARCHAR);
            } else {
                ps.setString(4, description);
            }

            // createdDate is converted to a Timestamp here, so it must be non-null when save runs.
            ps.setTimestamp(5, new Timestamp(createdDate.getTime()));

            if (criteria == null) {
                ps.setNull(6, Types.LONGVARBINARY);
            } else {
                // Criteria is serialized to bytes and streamed with its exact length, the form
                // getSegmentByID reads back and the bootstrapping constructor deserializes.
                byte[] securityCriteria = SerializationUtils.getSerializedObjectData(criteria);
                ps.setBinaryStream(6, new ByteArrayInputStream(securityCriteria), securityCriteria.length);
            }

            if (!create) {
                // Binds the WHERE guid for UPDATE; since parameter 1 also sets guid to UID, the
                // key itself never changes.
                ps.setString(7, UID);
            }

            // The returned row count is not checked, so an UPDATE that matches no row still
            // returns normally.
            ps.executeUpdate();

            // only newly created segments get their UID registered
            if (create) {
                try {
                    // A failure to register the UID is swallowed after the row is written, so the
                    // insert still counts as done.
                    UIDRegistry.getInstance().registerUID(this);
                } catch (UIDException uidex) {
                    // ignored
                }
            }

            return this;
        } catch (final SQLException sqlex) {
            // Both caught exceptions are rethrown wrapped in CannotPersistException; only the
            // SQLException case marks the connection bad.
            exception = sqlex;
            throw new CannotPersistException(sqlex);
        }// end catch
        catch (final TimeoutException toex) {
            exception = toex;
            throw new CannotPersistException(toex);
        }// end catch
        finally {
            // The statement is closed first, then the connection is returned, bad only after an
            // SQLException, so a TimeoutException or any other exception returns it as usable.
            if (ps != null) {
                DBManagerUtils.closeStatement(ps);
            }
            if (dbConnection != null) {
                if ((exception != null) && (exception instanceof SQLException)) {
                    SegmentManager.segmentConnectionPool.returnBadConnection(dbConnection);
                } else {
                    SegmentManager.segmentConnectionPool.returnConnection(dbConnection);
                }
            }
        }//end finally
    }

    /**
     *  Removes the Segment from the DB.
     * @throws CannotPersistException if the deletion could not be accomplished.
     */
    void delete() throws CannotPersistException {
        // Deletes the row whose guid equals UID, then removes this object from UIDRegistry.
        Connection dbConnection = null;
        PreparedStatement ps = null;
        Exception exception = null;

        try {
            dbConnection = SegmentManager.segmentConnectionPool.getConnection();
            if (dbConnection == null) {
                throw new CannotPersistException("retrieved a null connection from the pool. cannot go to the database.");
            }

            ps = dbConnection.prepareStatement("DELETE FROM Segments WHERE guid=?");
            ps.setString(1, UID);
            ps.executeUpdate();
            // Runs only after executeUpdate succeeds, so an SQL failure leaves the registry entry
            // in place.
            UIDRegistry.getInstance().deregisterUID(this);
        } catch (final SQLException sqlex) {
            exception = sqlex;
            throw new CannotPersistException(sqlex);
        }// end catch
        catch (final TimeoutException toex) {
            exception = toex;
            throw new CannotPersistException(toex);
        }// end catch
        catch (final UIDException uidex) {
            // ignored
        } finally {
            if (ps != null) {
                DBManagerUtils.closeStatement(ps);
            }
            // A swallowed UIDException leaves exception null, so the connection goes back as good.
            if (dbConnection != null) {
                if ((exception != null) && (exception instanceof SQLException)) {
                    SegmentManager.segmentConnectionPool.returnBadConnection(dbConnection);
                } else {
                    SegmentManager.segmentConnectionPool.returnConnection(dbConnection);
                }
            }
        }//end finally
    }

    /**
     * Evaluates the user using this segment's criteria tree.
     */
    public boolean contains(User user) {
        // A null user is a caller error, unlike a resource lookup failure, which yields false.
        if (user == null) {
            throw new IllegalArgumentException("user cannot be null in Segment:contains(User)");
        }

        boolean evaluateRet = false;

        try {
            // ServiceProviderManager gathers the evaluatable objects for the user and the criteria
            // tree decides on them; a null criteria tree matches no one.
            evaluateRet = (criteria == null) ? false : criteria.evaluate(ServiceProviderManager.getInstance().getAllEvaluatables(user));
        } catch (final CannotFindResourceException cfrex) {
            // A missing resource is logged against this class and treated as non-membership, so
            // contains does not propagate CannotFindResourceException.
            cfrex.log(this.getClass(), "contains(User)");
            return false;
        }

        return evaluateRet;
    }

    /**
     * gets a Segment by its ID.
     */
    static Segment getSegmentByID(String ID, boolean isUID) throws CannotFindResourceException {
        // ID is a guid when isUID is true and a friendly_id otherwise; the flag picks the WHERE
        // column below.
        if (ID == null) {
            throw new IllegalArgumentException("no null arguments allowed in Segment.getSegmentByID(String,boolean).");
        }

        Connection dbConnection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Exception exception = null;

        try {
            dbConnection = SegmentManager.segmentConnectionPool.getConnection();
            if (dbConnection == null) {
                throw new CannotFindResourceException("retrieved a null connection from the pool. cannot go to the database.");
            }

            ps = dbConnection.prepareStatement(isUID
                                               ? "SELECT * FROM Segments WHERE(guid=?)"
                                               : "SELECT * FROM Segments WHERE(friendly_id=?)");

            ps.setString(1, ID);
            rs = ps.executeQuery();

            // Only the first matching row is read; no row means the segment does not exist.
            if (rs.next()) {
                String UID = rs.getString("guid");
                String fID = rs.getString("friendly_id");
                String title = rs.getString("title");
                String description = rs.getString("description");
                Timestamp createdDate = rs.getTimestamp("created_date");
                byte[] configStateBytes = null;

                // The criteria column is read as a stream and buffered into bytes through
                // InputData; a null stream or null InputData leaves the bytes null, which the
                // constructor turns into an empty Criteria.
                InputStream configStateInputStream = rs.getBinaryStream("criteria");
                if (configStateInputStream != null) {
                    InputData iData = InputData.getInputData(configStateInputStream);

                    if (iData != null) {
                        configStateBytes = iData.getData();
                    }
                }

                // Built through the validating constructor, so a stored row that breaks the field
                // limits raises IllegalArgumentException instead of returning a segment.
                return new Segment(UID,
                                   fID,
                                   title,
                                   description,
                                   createdDate,
                                   configStateBytes);
            } else {
                // Not found is reported as CannotFindResourceException, which importSegment takes
                // as the signal that a friendlyID is free.
                throw new CannotFindResourceException(new StringBuffer().append("segment with ID: ").append(ID).append(" not found in the database").toString());
            }
        }// end try
        catch (final SQLException sqlex) {
            exception = sqlex;
            throw new CannotFindResourceException(sqlex);
        }// end catch
        catch (final TimeoutException toex) {
            exception = toex;
            throw new CannotFindResourceException(toex);
        }// end catch
        finally {
            // Resources are released in reverse order of acquisition: result set, statement, then
            // the connection.
            if (rs != null) {
                DBManagerUtils.closeResultSet(rs);
            }
            if (ps != null) {
                DBManagerUtils.closeStatement(ps);
            }
            if (dbConnection != null) {
                if ((exception != null) && (exception instanceof SQLException)) {
                    SegmentManager.segmentConnectionPool.returnBadConnection(dbConnection);
                } else {
                    SegmentManager.segmentConnectionPool.returnConnection(dbConnection);
                }
            }
        }// end finally.
    }

    /**
     * If SegmentManager resolves the UID, saveSegment stores the new data under it; if that lookup
     * throws UIDException, the friendlyID must be unused and the segment is inserted with
     * save(true). Example: an unknown UID whose friendlyID is already taken ends in
     * CannotPersistException, while the same UID with a free friendlyID is inserted and
     * registered.
     */
    public static Segment importSegment(String uid, String friendlyID, Criteria criteria, Date createdDate, String title, String description)
            throws CannotPersistException {
        // Validated here because the constructor used next skips all checks.
        checkInput(uid, friendlyID, title, description);
        boolean segmentImported = false;

        Segment idSegment = new Segment(uid, friendlyID, criteria, createdDate, title, description);
        try {
            // a segment with this UID already exists, so it is updated
            SegmentManager.getInstance().getObjectFromUID(idSegment.getUID());
            SegmentManager.getInstance().saveSegment(idSegment);
            segmentImported = true;
        } // end try
        catch (UIDException uidex) {
        }// end catch
        // Also reached if saveSegment throws UIDException, since both calls share the same catch.
        if (!segmentImported) {

            // the UID is unknown; the import fails if the friendlyID is already taken
            try {
                SegmentManager.getInstance().getSegmentByFriendlyID(idSegment.getFriendlyID());
                // Thrown inside the try but not caught there, because the catch only handles
                // CannotFindResourceException.
                throw new CannotPersistException(new StringBuffer()
                        .append("A segment exists with the same friendlyID but a different UID, so the Segment with UID ")
                        .append(idSegment.getUID()).append(" and friendlyID ").append(idSegment.getFriendlyID())
                        .append(" cannot be imported.").toString());
            }// end try
            catch (CannotFindResourceException cfrex) {
                // The friendlyID lookup failing means the ID is free, so the segment is inserted
                // and its UID registered.
                idSegment.save(true);
            }// end catch
        }
        return idSegment;
    }

    /**
     * input error checking.
     */
    private static void checkInput(String guid, String fID, String title, String description) throws IllegalArgumentException {
        // Called only for its side effect; the returned manager is discarded.
        SegmentManager.getInstance();
        // All four checks must pass; the UID is the only field checked with the flag true, and a
        // description that is empty ignoring whitespace skips its length check.
        if (SegmentManager.isIgnWhspLenValid(guid, 32, true) &&
            SegmentManager.isIgnWhspLenValid(fID, 32, false) &&
            SegmentManager.isIgnWhspLenValid(title, 255, false) &&
            (StringUtils.isEmptyIgnoreWhitespace(description) ||
             SegmentManager.isIgnWhspLenValid(description, 255, false))) {
            return;
        }

        // One message covers every field, so it does not say which check failed.
        throw new IllegalArgumentException("segment must have a friendlyID at least one character and at most 32 long."
                                           + " It must also have title at least one character and at most 255 long."
                                           + " UID length must be 32 characters." + " description may not exceed 255 characters.");
    }

    /**
     * clones this segment.
     */
    public Object clone() {
        Segment theClone = null;
        try {
            // Object.clone copies every field; since Cloneable is implemented, the catch returning
            // null only satisfies the checked exception.
            theClone = (Segment) super.clone();
        } catch (final CloneNotSupportedException cnsex) {
            return null;
        }

        // Strings are re-created and the criteria tree is cloned, so the copy's criteria can
        // change without touching the original; UID and createdDate stay shared references.
        theClone.friendlyID = new String(theClone.friendlyID);
        theClone.title = new String(theClone.title);
        theClone.description = (theClone.description == null) ? null : new String(theClone.description);
        theClone.criteria = (theClone.criteria == null) ? null : (Criteria) theClone.criteria.clone();

        return theClone;
    }

    public boolean equals(Object another) {
        // Two segments are equal when their UIDs are equal, whatever their other fields; hashCode
        // uses the same UID, so the two agree.
        return (another == null)
               ? false
               : ((another instanceof Segment) && ((Segment) another).UID.equals(this.UID));
    }

    public int hashCode() {
        return this.UID.hashCode();
    }

    /**
     * Displays the contents of this <code>Segment</code> instance.
     * @return a <code>String</code> represention of this segment.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Each field goes on its own line ending with the platform line separator; a null
        // description or criteria prints as null.
        buf.append("UID: ").append(this.getUID()).append(System.getProperty("line.separator"));
        buf.append("UIDType: ").append(this.getUIDType()).append(System.getProperty("line.separator"));
        buf.append("FriendlyID: ").append(this.getFriendlyID()).append(System.getProperty("line.separator"));
        buf.append("Title: ").append(this.getTitle()).append(System.getProperty("line.separator"));
        buf.append("Description: ").append(this.getDescription()).append(System.getProperty("line.separator"));
        buf.append("CreatedDate: ").append(this.getCreatedDate()).append(System.getProperty("line.separator"));
        buf.append("Criteria: ").append(this.getCriteria()).append(System.getProperty("line.separator"));
        return buf.toString();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the lookup
     * can run inside a static field initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

}
