/*
 * Moves module palette permissions onto the portal bean descriptors they belong to.
 * upgradePermissions first reads the object ids of all Permission rows whose object_type is the
 * module palette type. It then walks the registered descriptors, and for each one whose id is in
 * that list it fetches the bean category permission context and saves it against the descriptor
 * through the SQL permissions manager. Only after that save does it delete that descriptor's old
 * palette rows. Both database helpers take a connection from the default pool and return it in
 * finally, marked bad when a step failed.
 */
package com.ixrotia.portalbeans.internal;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.internal.WrapperException;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.sql.SQLPermissionsManager;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class UpgradePortalBeanTypePermissions
{
    private static final LogWrapper LOG = new LogWrapper(UpgradePortalBeanTypePermissions.class, "com.ixrotia.portalbeans.internal");

    public static void upgradePermissions() throws Exception
    {
        LOG.info("[UpgradePortalBeanTypePermissions] Upgrading Module Types Permissions.");
        // With an empty list the descriptor walk is skipped, so the call only writes the start and
        // end log lines.
        List moduleTypes = getModuleTypesToUpgradePermissions();
        if (moduleTypes.size() > 0)
        {
            Enumeration enumeration = PortalBeanDescriptor.getDescriptorEnum();
            do
            {
                // The loop ends only when the enumeration runs out. Ids in the list that match no
                // registered descriptor are never touched and their rows stay in place.
                if (!enumeration.hasMoreElements())
                    break;
                PortalBeanDescriptor pd = (PortalBeanDescriptor)enumeration.nextElement();
                // contains uses equals, so the descriptor id must match the stored object_id
                // string exactly. Duplicate rows still give one pass per descriptor, because the
                // loop runs over descriptors, not rows.
                if (moduleTypes.contains(pd.getDescriptorID()))
                {
                    LOG.info((new StringBuffer()).append("[UpgradePortalBeanTypePermissions] Upgrading Module Palette Permissions ").append(pd.getDescriptorID()).toString());
                    PortalServicesComponent psc = PortalServicesComponent.getInstance();
                    PermissionContext context = psc.getBeanCategoryPermissions(pd.getDescriptorID());
                    SQLPermissionsManager pm = (SQLPermissionsManager)SQLPermissionsManager.getInstance();
                    // The save comes before the delete, so if the save throws, the old palette
                    // rows are left in place to be found again on a later run.
                    pm.savePermissionContext(context, pd);
                    // An exception here ends the whole upgrade, so descriptors later in the
                    // enumeration are left for another run.
                    cleanPermissions(pd);
                    LOG.info((new StringBuffer()).append("[UpgradePortalBeanTypePermissions] Upgraded Module Palette Permissions ").append(pd.getDescriptorID()).toString());
                }
            } while (true);
        }
        LOG.info("[UpgradePortalBeanTypePermissions] Upgraded Module Types Permissions.");
    }

    /**
     * Deletes the module palette rows for one descriptor. A failure here is thrown to the
     * caller, and the connection is handed back as bad.
     */
    private static void cleanPermissions(PortalBeanDescriptor pd)
        throws Exception
    {
        ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean badConnection = false;
        try
        {
            conn = pool.getConnection();
            // Only rows that have both the palette object type and this descriptor's id are
            // removed; rows of other object types for the same id stay.
            stmt = conn.prepareStatement("DELETE FROM Permission WHERE object_type=? AND object_id=?");
            stmt.setString(1, "epi:module_palette:epi");
            stmt.setString(2, pd.getDescriptorID());
            stmt.executeUpdate();
        }
        catch(Exception ex)
        {
            badConnection = true;
            throw new WrapperException("Error encountered while trying to cleanup module palette permissions after upgrading it.", ex);
        }
        finally
        {
            DBManagerUtils.closeStatement(stmt);
            // The statement is closed before the connection goes back to the pool, and a
            // connection that saw a failure is returned through the bad-connection path.
            if(badConnection)
                pool.returnBadConnection(conn);
            else
                pool.returnConnection(conn);
        }
    }

    private static List getModuleTypesToUpgradePermissions()
    {
        ConnectionPool pool;
        Connection conn;
        PreparedStatement stmt;
        ResultSet rs;
        boolean badConnection;
        List list;
        pool = ConnectionPoolManager.getDefaultPool();
        conn = null;
        stmt = null;
        rs = null;
        badConnection = false;
        list = new ArrayList();
        try
        {
            conn = pool.getConnection();
            // Each matching row adds its object_id to the list in result order, so an id stored
            // twice appears twice.
            stmt = conn.prepareStatement("SELECT object_id FROM Permission WHERE object_type=?");
            stmt.setString(1, "epi:module_palette:epi");
            rs = stmt.executeQuery();
            while (rs.next())
                list.add(rs.getString(1));
        }
        catch(Exception ex)
        {
            badConnection = true;
            new WrapperException("Error encountered while trying to get module types whose permissions need to be upgraded.", ex);
        }
        finally
        {
            DBManagerUtils.closeResultSet(rs);
            DBManagerUtils.closeStatement(stmt);
            if(badConnection)
                pool.returnBadConnection(conn);
            else
                pool.returnConnection(conn);
        }
       // If reading fails partway, the list holds only the ids read before the failure, and it may
       // be empty.
       return list;
    }
}
