/*
 * An association is a set of key-type-to-value pairs that belongs to one association group, held
 * in a state tracker that lists which keys were changed or deleted. Values are accepted only for
 * key types in the group and only up to 255 characters. save writes pending deletions and changes
 * as rows of the Association table, one row per association ID and type. It then announces the
 * group change and each property change through the group manager, and flushes the tracker last.
 * update reads the rows back and announces values that differ from those already held.
 */
package com.ixrotia.association;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class Association
{
    /**
     * Used to look up the allowed key types, and written into each inserted row.
     */
    private String _groupID;
    /**
     * Generated for new associations or passed in when loading; each table row is keyed by this ID
     * together with the key type.
     */
    private String _associationID;
    /**
     * Holds the current values plus the change and deletion lists that save reads.
     */
    private GenericStateNegotiations _keyState;

    //creates a new association with the key values of an existing one
    Association(Association assoc, String associationGroupID)
            throws AssociationException
    {
        // A fresh ID is generated, so the copy gets rows of its own; the tracker is seeded from
        // the source's cached summary and save runs before the constructor returns.
        _associationID = UniqueIDFactory.makeUID();
        _groupID = associationGroupID;
        _keyState = new GenericStateNegotiations(assoc._keyState.getCachedSummary(), true);
        save();
    }

    Association(AssociationQuery query, String associationGroupID)
            throws AssociationException
    {
        _associationID = UniqueIDFactory.makeUID();
        // The group ID must be set before the loop, because validateSetValue looks up the group
        // through it.
        _groupID = associationGroupID;
        Map source = new HashMap();
        String keyTypes[] = query.getKeyTypes();
        for(int i = 0; i < keyTypes.length; i++)
        {
            String key = keyTypes[i];
            // Any empty key type aborts construction before anything is stored.
            if(StringUtils.isEmpty(key))
                throw new AssociationException("Association:constructor - cannot create association with a null or empty keytype.");
            String tmp = query.getValue(key);
            try
            {
                validateSetValue(key, tmp);
            }
            catch(IllegalArgumentException iae)
            {
                // For example, a key outside the group yields "Association:constructor - Illegal
                // internal value: Association:setValue - key not found in association group".
                throw new AssociationException((new StringBuffer()).append("Association:constructor - Illegal internal value: ").append(iae.getMessage()).toString());
            }
            source.put(key, tmp);
        }

        // The validated map seeds the tracker, and save then writes and announces it.
        _keyState = new GenericStateNegotiations(source, true);
        save();
    }

    /**
     * constructor used to create an empty structure which will be filled after db query
     */
    Association(String associationID, String associationGroupID)
    {
        _associationID = associationID;
        _groupID = associationGroupID;
        // The tracker starts empty and nothing is written to the database here.
        _keyState = new GenericStateNegotiations();
    }

    public void cancelChanges()
    {
        // Delegates to the tracker; the database is not touched.
        _keyState.cancelChanges();
    }

    private void flushChanges()
    {
        // Called only at the end of save(boolean), after the change lists have been written and
        // announced.
        _keyState.flushChanges();
    }

    private Iterator getChangedKeys()
    {
        // save obtains this iterator twice: once to write rows and once to announce changes.
        return _keyState.listChanges();
    }

    private Iterator getDeletedKeys()
    {
        return _keyState.listDeletions();
    }

    public String getGroupID()
    {
        return _groupID;
    }

    public Iterator getKeyTypes()
    {
        return _keyState.listAllKeys();
    }

    public String getUID()
    {
        return _associationID;
    }

    public String getValue(String keyType)
    {
        return (String)_keyState.getProperty(keyType);
    }

    protected String initValue(String key, String value)
    {
        // The return value serves as the old value in the announcements made by save and update.
        return (String)_keyState.initProperty(key, value);
    }

    public String removeValue(String key)
    {
        // The database row is deleted only when save runs and finds this key in the deletion list.
        return (String)_keyState.deleteProperty(key);
    }

    public void save()
            throws AssociationException
    {
        // save(false) skips only the group-level announcement; per-key announcements still happen.
        save(true);
    }

    protected void save(boolean publish)
            throws AssociationException
    {
        AssociationGroupManager groupMgr = AssociationGroupManager.getInstance();
        Connection conn = groupMgr.getConnection();
        // Both lists are read before any write.
        Iterator changedKeys = getChangedKeys();
        Iterator deletedKeys = getDeletedKeys();
        // Every statement targets the row for this association ID and one key type.
        String whereString = " WHERE association_id = ? AND type = ?";
        PreparedStatement deleteStmt = null;
        PreparedStatement findAssociationStmt = null;
        PreparedStatement updateAssociationStmt = null;
        PreparedStatement insertAssociationStmt = null;
        ResultSet assocRS = null;
        try
        {
            //setup the delete statement
            String sql = (new StringBuffer()).append("DELETE FROM Association").append(whereString).toString();
            deleteStmt = conn.prepareStatement(sql);
            sql = (new StringBuffer()).append("SELECT * FROM Association").append(whereString).toString();
            findAssociationStmt = conn.prepareStatement(sql);
            sql = (new StringBuffer()).append("UPDATE Association SET associate_id = ?").append(whereString).toString();
            updateAssociationStmt = conn.prepareStatement(sql);
            sql = "INSERT INTO Association (association_id, association_group_id, type, associate_id) VALUES (?, ?, ?, ?)";
            insertAssociationStmt = conn.prepareStatement(sql);
            String key;
            // Deletions are executed before changes.
            while(deletedKeys.hasNext())
            {
                key = (String)deletedKeys.next();
                deleteStmt.setString(1, getUID());
                deleteStmt.setString(2, key);
                deleteStmt.executeUpdate();
            }
            while(changedKeys.hasNext())
            {
                key = (String)changedKeys.next();
                findAssociationStmt.setString(1, getUID());
                findAssociationStmt.setString(2, key);
                //close the result set of the previous iteration
                if(assocRS != null)
                    DBManagerUtils.closeResultSet(assocRS);
                assocRS = findAssociationStmt.executeQuery();
                // Upsert: an existing row gets its associate_id updated; otherwise a row is
                // inserted with the group ID. For example, a new key "x" inserts (uid, group, "x",
                // value).
                if(assocRS.next())
                {
                    updateAssociationStmt.setString(1, getValue(key));
                    updateAssociationStmt.setString(2, getUID());
                    updateAssociationStmt.setString(3, key);
                    updateAssociationStmt.executeUpdate();
                } else
                {
                    insertAssociationStmt.setString(1, getUID());
                    insertAssociationStmt.setString(2, getGroupID());
                    insertAssociationStmt.setString(3, key);
                    insertAssociationStmt.setString(4, getValue(key));
                    insertAssociationStmt.executeUpdate();
                }
            }
        }
        catch(SQLException sqle)
        {
            // A constraint violation, detected by SQL state, becomes DuplicateIDException naming
            // this ID. Other SQL errors are logged and rethrown with the driver's message.
            if(DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState()))
                throw new DuplicateIDException((new StringBuffer()).append("Association:save - another group already has ID ").append(getUID()).toString());
            LOG.error("association might not have been saved due to exception", sqle);
            throw new AssociationException(sqle.getMessage());
        }
        finally
        {
            // The result set, statements and connection are released whether or not the writes
            // failed.
            if(assocRS != null)
                DBManagerUtils.closeResultSet(assocRS);
            if(deleteStmt != null)
                DBManagerUtils.closeStatement(deleteStmt);
            if(findAssociationStmt != null)
                DBManagerUtils.closeStatement(findAssociationStmt);
            if(updateAssociationStmt != null)
                DBManagerUtils.closeStatement(updateAssociationStmt);
            if(insertAssociationStmt != null)
                DBManagerUtils.closeStatement(insertAssociationStmt);
            groupMgr.closeConnection(conn);
        }
        // Reached only after the writes succeed, since both catch paths throw.
        if(publish)
        {
            Hashtable assocMap = new Hashtable(2);
            assocMap.put("association", getUID());
            assocMap.put("association_group", getGroupID());
            groupMgr.announceChanges(assocMap, "association_changed");
        }
        // Fresh iterators are needed because the loops above consumed the first ones.
        changedKeys = getChangedKeys();
        deletedKeys = getDeletedKeys();
        String tmp = null;
        String key;
        while(changedKeys.hasNext())
        {
            key = (String)changedKeys.next();
            tmp = getValue(key);
            // initValue makes the current value the baseline and yields the previous one, so the
            // announcement carries old and new values.
            groupMgr.announcePropertyChange(key, initValue(key, tmp), tmp);
        }
        while(deletedKeys.hasNext())
        {
            key = (String)deletedKeys.next();
            // Deleted keys are announced with "" as the new value, and "" becomes their baseline.
            groupMgr.announcePropertyChange(key, initValue(key, ""), "");
        }
        // Clears the pending lists only after the writes and announcements are done.
        flushChanges();
    }

    public String setValue(String key, String value)
    {
        // Validation runs before the tracker is touched, so a rejected key or value throws
        // IllegalArgumentException and leaves the state unchanged.
        validateSetValue(key, value);
        return (String)_keyState.setProperty(key, value);
    }

    private void validateSetValue(String key, String value)
    {
        AssociationGroupManager groupMgr = AssociationGroupManager.getInstance();
        // The group is looked up on each call, and a key is accepted only if the group lists its
        // type.
        AssociationGroup associationGroup = groupMgr.getAssociationGroupByID(getGroupID());
        if(associationGroup.isKeyTypeInGroup(key))
        {
            // Null counts as empty only for the length check; the caller's null is what
            // setProperty stores.
            if(value == null)
                value = "";
            // At most 255 characters; a 256-character value throws.
            if(value.length() > 255)
                throw new IllegalArgumentException("value is too long.");
        } else
        {
            throw new IllegalArgumentException("Association:setValue - key not found in association group");
        }
    }

    /**
     * updates itself with information retrieved from DB,
     * and announces any changes to itself.
     */
    protected void update()
    {
        AssociationGroupManager manager = AssociationGroupManager.getInstance();
        Connection connection = manager.getConnection();
        // Reads every type row stored for this association.
        String query = "SELECT * FROM Association WHERE association_id = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = connection.prepareStatement(query);
            ps.setString(1, getUID());
            rs = ps.executeQuery();
            //there are potentially more than one value
            while(rs.next())
            {
                String key = rs.getString("type");
                String newValue = rs.getString("associate_id");
                // The database value becomes the baseline and the prior value is returned.
                String oldValue = initValue(key, newValue);
                //if the values are the same no need to announce
                if(newValue != oldValue && newValue != null && !newValue.equals(oldValue))
                    manager.announcePropertyChange(key, oldValue, newValue);
            }
        }
        catch(SQLException sqle)
        {
            // SQL errors are logged, not thrown, so values read before the error stay applied.
            LOG.error("association might not have been properly restored due to exception", sqle);
        }
        finally
        {
            if(rs != null)
                DBManagerUtils.closeResultSet(rs);
            if(ps != null)
                DBManagerUtils.closeStatement(ps);
            manager.closeConnection(connection);
        }
    }

    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError.
     */
    static Class loadClass(String className)

    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    private static final LogWrapper LOG;

    /**
     * Caches the Class object that is used to create the logger.
     */
    static Class associationClass;

    static
    {
        // The class is loaded by name only if it is not yet cached, then passed to the logger with
        // the package category.
        LOG = new LogWrapper(associationClass != null ? associationClass : (associationClass = loadClass("com.ixrotia.association.Association")), "com.ixrotia.association");
    }
}
