/*
 * Rewrites DeploymentRecords so that cluster-wide component types keep one record under the
 * cluster server ID instead of one record per server. upgrade runs three statements on one
 * connection with auto-commit off. First it deletes the records of web-application component
 * types. Next it inserts one cluster record for each cluster-type archive, and last it deletes the
 * per-server records of those archives. The three are committed together or rolled back together.
 * main only prints the built SQL and runs none of it.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DeploymentConversion implements Upgradable {
    private static final LogWrapper LOG = new LogWrapper(DeploymentConversion.class, "com.ixrotia.conversion");

    /**
     * SQL IN lists, spliced into the statement strings below when each object is built.
     */
    private String clusterTypes = "('Segment','StandardExpression','StandardExpression','Service Instances','Modules','Themes','Sites')";
    private String webappTypes = "('Service Types','Service Implementations','ModuleTypes','Style Types','Secondary Page Types','Styles','Grids','JSP Includes','Secondary Pages','System JSP Includes','System Grids','System Navigations')";

    private String delWebappRecords = "Delete from DeploymentRecords Where archiveID in (select archiveID from ComponentArchives where componentType in " + webappTypes + ")";
    
    /**
     * Inserts one row per cluster-type archive, dated with the latest deployment on any other
     * server. For example, an archive deployed on server A at date d1 and on server B at a later
     * date d2 gets one cluster row dated d2.
     */
    private String insClusterRecords = "Insert into DeploymentRecords (archiveID, serverID, lastDeploymentDate) "
       + "(Select archiveID, 'Vignette Portal CLUSTER', max(lastDeploymentDate) From DeploymentRecords "
       + "Where serverID != 'Vignette Portal CLUSTER' "
       + "and archiveID in (Select archiveID from ComponentArchives "
       + "where componentType in " + clusterTypes + ") group by archiveID)";
    
    /**
     * This must run after the insert, because the insert reads the per-server rows that this
     * statement deletes.
     */
    private String delClusterRecords = "Delete from DeploymentRecords where serverID != 'Vignette Portal CLUSTER' and archiveID in (Select archiveID from ComponentArchives where componentType in "
       + clusterTypes + ")";
    public static void main(String[]args){
      DeploymentConversion dc = new DeploymentConversion();
      System.out.println("delWebappRecords: " + dc.delWebappRecords);
      System.out.println("insClusterRecords: " + dc.insClusterRecords);
      System.out.println("delClusterRecords: " + dc.delClusterRecords);
    }
    public boolean upgrade(String previousVersion, String targetVersion) throws UpgradeException {
        Connection con = null;
        PreparedStatement ps1 = null, ps2 = null, ps3 = null;
        boolean status = false;
        try {
            con = UpgradeUtils.getSpecificConnection("default");
            // With auto-commit off, the three updates form one transaction that the finally block
            // commits or rolls back.
            con.setAutoCommit(false);

            ps1 = con.prepareStatement(delWebappRecords);
            ps1.executeUpdate();

            ps2 = con.prepareStatement(insClusterRecords);
            ps2.executeUpdate();

            ps3 = con.prepareStatement(delClusterRecords);
            ps3.executeUpdate();

            // status becomes true only after all three updates succeed, so any failure leads to
            // rollback.
            status = true;
        } catch (SQLException ex) {
            LOG.error(delWebappRecords);
            LOG.error(insClusterRecords);
            LOG.error(delClusterRecords);
            // The SQL text is logged for diagnosis and the failure is rethrown, while the finally
            // block still rolls back and closes everything.
            throw new UpgradeException(ex.getMessage());
        } finally {
            try {
                if (con != null) {
                    if (status) {
                        con.commit();
                    } else {
                        con.rollback();
                    }
                }
            } catch (SQLException ex) {
                // A failed commit or rollback makes upgrade return false instead of throwing.
                status = false;
            }

            // Statements are closed in reverse order of creation, and the connection is closed
            // last.
            if (ps3 != null) {
                DBManagerUtils.closeStatement(ps3);
            }

            if (ps2 != null) {
                DBManagerUtils.closeStatement(ps2);
            }

            if (ps1 != null) {
                DBManagerUtils.closeStatement(ps1);
            }
            DBManagerUtils.closeDBConnection(con);
        }

        return status;
    }

    public void setParameter(String name, String value) {
    }
}
