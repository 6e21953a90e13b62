package com.nortafen.hef.html;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.GenericBeanView;

import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/**
 * A class for reading and writing Portal column specifications. This class uses
 * the GenericBeanView and MetaStoreFolder utilities to read and write portal
 * column specifications.
 * 
 * @see MetaStoreFolder
 * @see GenericBeanView
 */

public class PortalColumnSetting
{

    /**
     * Each column is a child folder named by its identifier under this folder. It holds
     * displayName, target, targetModuleID, order and format.
     */
    private static final String COLUMN_SPEC_FOLDER_NAME = "portalColumn";

    private static final String CONSTRAINED_COLUMN_SPEC_FOLDER_NAME = "constrainedColumn";

    private static final String SORT_COLUMN_PROPERTY_NAME = "sortColumn";

    private static final String SORT_OPTION_PROPERTY_NAME = "sortOption";

    private static final String FORMAT_PROPERTY_NAME = "format";

    private static final String DISPLAY_NAME_PROPERTY_NAME = "displayName";

    private static final String TARGET_PAGE_ID_PROPERTY_NAME = "target";

    private static final String TARGET_MODULE_ID_PROPERTY_NAME = "targetModuleID";

    private static final String ORDER_PROPERTY_NAME = "order";

    /**
     * Reads Portal column specifications for a user.
     * 
     * @param view
     *            This passed in GenericBeanView specifies the user and the
     *            portlet ID of the calling portlet.
     */

    public static PortalColumn[] readPortalColumns(GenericBeanView view)
    {
        // A user with no column folder of their own gets the admin column spec.
        MetaStoreFolder settingsFolder = null;
        // the folder may be null if is inital.
        settingsFolder = view.getFolder().getFolder(COLUMN_SPEC_FOLDER_NAME);
        // if the folder is null
        if (settingsFolder == null)
        {
            // get the column spec in the admin space
            MetaStoreFolder tempfolder = view.getBean().getAdminFolder();
            if (tempfolder != null)
            {
                settingsFolder = tempfolder.getFolder(COLUMN_SPEC_FOLDER_NAME);
            }
            else
            {
                // No admin space either, so there is no column spec and the defaults are used.
                settingsFolder = null;
            }
        }
        PortalColumn[] tempcolumns = getPortalColumns(settingsFolder);
        // Columns listed in the admin constrained folder are dropped from the user's list.
        return removeConstrainedColumns(view, tempcolumns);
    }

    /**
     * Reads Portal sort column specifications for a user.
     * 
     * @param view
     *            This passed in GenericBeanView specifies the user and the
     *            portlet ID of the calling portlet.
     */

    public static int readSortColumn(GenericBeanView view)
    {
        // Converts the stored sort column into an index relative to the smallest stored order.
        MetaStoreFolder settingsFolder = null;
        settingsFolder = view.getFolder().getFolder(COLUMN_SPEC_FOLDER_NAME);
        int sort_column = -1;
        if (settingsFolder != null)
        {
	        sort_column = Integer.parseInt(settingsFolder.getProperty(
	                SORT_COLUMN_PROPERTY_NAME, "-1"));
			MetaStoreFolder[] childfolders = null;
			childfolders = settingsFolder.getChildFolders();
			// create an array of int to hold the columns.
			int[] temps = new int[childfolders.length];
			// copy the column numbers into temp column.
			for (int i = 0; i < childfolders.length; i++)
			{
			    // get the order.
			    int order;
			    String strOrder = childfolders[i].getProperty(ORDER_PROPERTY_NAME);
			    // A child folder without an order leaves 0 in temps, and 0 then becomes the
			    // minimum.
			    if(strOrder != null)
				{
				    order = Integer.parseInt(childfolders[i].getProperty(ORDER_PROPERTY_NAME));
				    temps[i]= order;
				}
			}
			// sort the temp column.
			java.util.Arrays.sort(temps);
			// Example: orders 3, 4 and 5 with a stored sortColumn of 4 give 1. Specs written by
			// setPortalColumn start at order 0, so the value is unchanged.
			if (temps.length > 0)
			    sort_column = sort_column - temps[0];
		}
		
        return sort_column;
    }

    /**
     * Reads Portal sort option specifications for a user.
     * 
     * @param view
     *            This passed in GenericBeanView specifies the user and the
     *            portlet ID of the calling portlet.
     */

    public static String readSortOption(GenericBeanView view)
    {
        MetaStoreFolder settingsFolder = null;
        settingsFolder = view.getFolder().getFolder(COLUMN_SPEC_FOLDER_NAME);
        // "A" is used when there is no user folder or no stored option.
        String sort_option = "A";
        if (settingsFolder != null)
        {
        	sort_option = settingsFolder.getProperty(
					SORT_OPTION_PROPERTY_NAME, "A");
		
		}
        return sort_option;
    }
    
    /**
     * Returns PortalColumn array without the constrained columns.
     * 
     * @param view
     *            This passed in GenericBeanView specifies the user and the
     *            portlet ID of the calling portlet.
     * @param portalColumns
     *            The PortalColumn array to be cleaned up.
     */

    public static PortalColumn[] removeConstrainedColumns(
            GenericBeanView view, PortalColumn[] portalColumns)
    {

        // Columns are matched on identifier text. When nothing is constrained, the same array that
        // was passed in is returned, with no copy made.
        Vector tempVector = new Vector();
        PortalColumn[] tempColumns = new PortalColumn[0];
        PortalColumn[] constrainedColumns = readConstrainedColumns(view);
        if (constrainedColumns == null || constrainedColumns.length == 0 || portalColumns == null)
        {
            tempColumns = portalColumns;
        }
        else
        {
            for (int i = 0; i < portalColumns.length; i++)
            {
                boolean remove = false;
                for (int j = 0; j < constrainedColumns.length; j++)
                {
                    if (constrainedColumns[j].getIdentifier().toString()
                            .equals(portalColumns[i].getIdentifier().toString()))
                    {
                        remove = true;
                        break;
                    }
                }
                if (remove == false)
                {
                    tempVector.addElement(portalColumns[i]);
                }

            }

            // Passing the empty typed array makes toArray return a PortalColumn[] of the right
            // length, in the original order.
            tempColumns = (PortalColumn[]) tempVector.toArray(tempColumns);
        }

        return tempColumns;

    }

    /**
     * Reads Portal constrained column specifications.
     * 
     * @param view
     *            This passed in GenericBeanView specifies the user and the
     *            portlet ID of the calling portlet.
     */

    public static PortalColumn[] readConstrainedColumns(GenericBeanView view)
    {
        MetaStoreFolder settingsFolder = null;
        // Without an admin space no column is constrained.
        MetaStoreFolder adminFolder = view.getBean().getAdminFolder();
        if (adminFolder != null)
        {
            settingsFolder = adminFolder.getFolder(CONSTRAINED_COLUMN_SPEC_FOLDER_NAME);
        }
        return getPortalColumns(settingsFolder);
    }

    /**
     * Reads Portal column specifications from the Portal administration for
     * the given group.
     * 
     * @param view
     *            This passed in GenericBeanView specifies the user and the
     *            portlet ID of the calling portlet.
     */

    public static PortalColumn[] readAdminColumns(GenericBeanView view, String groupId)
    {
        MetaStoreFolder settingsFolder = null;
        
        // the group admin column setting might not be in place yet. Use default
        // column setting.
        MetaStoreFolder tempfolder = view.getBean().getAdminFolder().getFolder(groupId);
        // A blank groupId or a missing group folder falls back to the default admin spec.
        if((groupId != null && !groupId.trim().equals("")) && 
        	tempfolder != null)
            settingsFolder = view.getBean().getAdminFolder().getFolder(groupId).getFolder(
                    COLUMN_SPEC_FOLDER_NAME);
        else
            settingsFolder = view.getBean().getAdminFolder().getFolder(COLUMN_SPEC_FOLDER_NAME);
        return getPortalColumns(settingsFolder);
    }

    /**
     * Reads Portal column specifications from the Portal administration.
     * 
     * @param view
     *            This passed in GenericBeanView specifies the user and the
     *            portlet ID of the calling portlet.
     */

    public static PortalColumn[] readAdminColumns(GenericBeanView view)
    {
        MetaStoreFolder settingsFolder = null;
        settingsFolder = view.getBean().getAdminFolder().getFolder(COLUMN_SPEC_FOLDER_NAME);
        return getPortalColumns(settingsFolder);
    }

    /**
     * Returns null when the folder is null or has no child folders. Otherwise columns come back
     * sorted by their integer order property.
     */
    public static PortalColumn[] getPortalColumns(MetaStoreFolder settingsFolder)
    {
        PortalColumn[] portalColumns = null;
        PortalColumn[] temp = null;
        Properties prop = new Properties();
        if (settingsFolder != null)
        {
            String[] folderNames = settingsFolder.getChildFolderNames();
            if (folderNames.length > 0)
            {
                portalColumns = new PortalColumn[folderNames.length];
                temp = new PortalColumn[folderNames.length];                
                PortalColumn portalColumn = null;
                // create an array of int to hold the columns.
                int[] indexes = new int[folderNames.length];
                int index = 0;
                boolean outofindex = false;
                // copy the column numbers into temp column.
                for (int i = 0; i < folderNames.length; i++)
                {
                    MetaStoreFolder fieldFolder = settingsFolder
                            .getFolder(folderNames[i]);

                    String name = folderNames[i];
                    // "age" is normalized to lower case whatever case the folder name uses.
                    if (name.equalsIgnoreCase("age"))
                    {
                        name = "age";
                    }
                    String display = fieldFolder
                            .getProperty(DISPLAY_NAME_PROPERTY_NAME);
                    String targetPageID = fieldFolder
                            .getProperty(TARGET_PAGE_ID_PROPERTY_NAME);
                    // A stored empty target or module is treated as absent, so the column gets no
                    // link.
                    if ("".equals(targetPageID))
                        targetPageID = null;
                    String targetModuleID = fieldFolder
                            .getProperty(TARGET_MODULE_ID_PROPERTY_NAME);
                    if ("".equals(targetModuleID))
                        targetModuleID = null;
                    portalColumn = new PortalColumn(name, display, targetPageID,
                            targetModuleID);

                    index = Integer.parseInt(fieldFolder
                            .getProperty(ORDER_PROPERTY_NAME));
                    indexes[i] = index; 
                    // Maps each order value back to the column's position in folderNames for the
                    // pass after sorting. Order values must be distinct, since a repeated order
                    // overwrites the earlier mapping.
                    prop.setProperty(fieldFolder.getProperty(ORDER_PROPERTY_NAME),String.valueOf(i));

                    temp[i] = portalColumn;
                }

                // sort the temp column.
                java.util.Arrays.sort(indexes);
                int ind;
                for (int i = 0; i < indexes.length; i++)
                {
                    ind = Integer.parseInt(prop.getProperty(String.valueOf(indexes[i])));
                	portalColumns[i] = temp[ind];
                }
                
            }
        }
        return portalColumns;
    }

    public static void writePortalColumn(GenericBeanView view,
            PortalColumn[] portalColumns)
    {
        // Creates the user's folder if it does not exist yet.
        setPortalColumn(view.getFolder().getFolder(COLUMN_SPEC_FOLDER_NAME, true), portalColumns);
    }

    public static void writeSortPreferences(GenericBeanView view, int sortColumn, String sortOption)
    {
        // Does not create the folder, so sort preferences are saved only once the user's columns
        // have been written.
        MetaStoreFolder settingsFolder = view.getFolder().getFolder(COLUMN_SPEC_FOLDER_NAME);
        if(settingsFolder != null)
        {
	        settingsFolder.setProperty(SORT_COLUMN_PROPERTY_NAME, String.valueOf(sortColumn));
	        settingsFolder.setProperty(SORT_OPTION_PROPERTY_NAME, sortOption);
    	}
    }


    public static void writeAdminColumn(GenericBeanView view,
            PortalColumn[] portalColumns, String groupId)
    {
        MetaStoreFolder settingsFolder= null;
        if (groupId != null && !groupId.trim().equals(""))
            settingsFolder = view.getBean().getAdminFolder().getFolder(groupId,true).getFolder(
                    COLUMN_SPEC_FOLDER_NAME, true);
        else
            settingsFolder = view.getBean().getAdminFolder().getFolder(COLUMN_SPEC_FOLDER_NAME, true);
        setPortalColumn(settingsFolder, portalColumns);
    }

    public static void writeAdminColumn(GenericBeanView view,
            PortalColumn[] portalColumns)
    {
        MetaStoreFolder settingsFolder = view.getBean().getAdminFolder().getFolder(
                COLUMN_SPEC_FOLDER_NAME, true);
        setPortalColumn(settingsFolder, portalColumns);
    }

    public static void writeConstrainedColumn(GenericBeanView view,
            PortalColumn[] portalColumns, String groupId)
    {
        MetaStoreFolder settingsFolder= null;
        if (groupId != null && !groupId.trim().equals(""))
            settingsFolder = view.getBean().getAdminFolder().getFolder(groupId,true).getFolder(
                    CONSTRAINED_COLUMN_SPEC_FOLDER_NAME, true);
        else
            settingsFolder = view.getBean().getAdminFolder().getFolder(CONSTRAINED_COLUMN_SPEC_FOLDER_NAME, true);
        setPortalColumn(settingsFolder, portalColumns);
    }

    public static void writeConstrainedColumn(GenericBeanView view,
            PortalColumn[] portalColumns)
    {
        MetaStoreFolder settingsFolder = view.getBean().getAdminFolder().getFolder(
                CONSTRAINED_COLUMN_SPEC_FOLDER_NAME, true);
        setPortalColumn(settingsFolder, portalColumns);
    }

    /**
     * Replace semantics: all existing column folders are deleted, then one folder is written per
     * column. A null array deletes the settings folder itself.
     */
    private static void setPortalColumn(MetaStoreFolder settingsFolder,
            PortalColumn[] portalColumns)
    {
        // for the case that the array of columns
        // is null, delete the settings folder
        if(portalColumns == null)
        {
            settingsFolder.delete();
            settingsFolder = null;
        }

        if (settingsFolder != null)
        {
            MetaStoreFolder[] childFolders = settingsFolder.getChildFolders();
            if ((childFolders != null) && (childFolders.length > 0))
            {

                for (int i = 0; i < childFolders.length; i++)
                {
                    childFolders[i].delete();
                }
            }
        }

        if (settingsFolder != null && portalColumns != null)
        {
            for (int i = 0; i < portalColumns.length; i++)
            {
                MetaStoreFolder fieldFolder = settingsFolder.getFolder(
                        portalColumns[i].getIdentifier().toString(), true);
                if (fieldFolder != null)
                {
                    // format holds the identifier text, the same value as the folder name.
                    fieldFolder.setProperty(FORMAT_PROPERTY_NAME,
                            portalColumns[i].getIdentifier().toString());
                    fieldFolder.setProperty(DISPLAY_NAME_PROPERTY_NAME,
                            portalColumns[i].getHeaderValue().toString());
                    String targetPageID = portalColumns[i].getTarget();
                    // A null target or module is not written at all.
                    if (targetPageID != null)
                        fieldFolder.setProperty(TARGET_PAGE_ID_PROPERTY_NAME,
                                targetPageID);
                    String targetModuleID = portalColumns[i]
                            .getTargetModuleID();
                    if (targetModuleID != null)
                        fieldFolder.setProperty(
                                TARGET_MODULE_ID_PROPERTY_NAME, targetModuleID);
                    // order is the array index 0..n-1, so reading back returns the columns in this
                    // array's order.
                    fieldFolder
                            .setProperty(ORDER_PROPERTY_NAME, String.valueOf(i));
                }
            }
        }
    }
    
    /**
     * Demonstrates the order-mapping sort used by getPortalColumns. Sorted indexes 18, 20, 26, 28,
     * 31, 37 print "This is a right answer!!!".
     */
    public static void main(String[] args) {
        String real[] = new String[6];
        String temp[] = new String[6];
        String[] test ={" answer", " is", " a", "This","!!!"," right"};
        int[] indexes = {31,20,26,18,37,28};
        Properties prop = new Properties();
        for (int i = 0; i < 6; i++){
            temp[i] = new String();
            prop.setProperty(String.valueOf(indexes[i]),String.valueOf(i));
            temp[i]=test[i];
        }
        java.util.Arrays.sort(indexes);
        for (int i = 0; i < 6; i++)
        {
            real[i] = temp[Integer.parseInt(prop.getProperty(String.valueOf(indexes[i])))];
            System.out.print(real[i]);
        }
    }


}
