/*
 * Copies a user group's UID, title, description and creation date into plain strings when the bean
 * is built, so display code reads them through the getters without touching the group again. Each
 * of the three properties is read in its own try block, so one failed read leaves only that field
 * as an empty string. A missing property blanks the field quietly. Any other failure also blanks
 * it and writes a debug log entry. The date is formatted for the locale passed in.
 */
package com.garderen.portal.website.admin.util.display.itembean;

import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.user.UserGroup;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.display.ItemBean;
import com.garderen.portal.website.admin.util.display.AdminDisplayUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Simple bean class used for web interface display
 * 
 */
public class GroupItemBean implements ItemBean
{
	private static final LogWrapper LOG = new LogWrapper ( GroupItemBean.class,
			"com.garderen.portal.website.admin.util.display.itembean" );

	private String id;
	private String name;
	private String description;
	private String createdDate;
	
	public GroupItemBean(UserGroup group, Locale locale) {
		
		// The UID is read outside any try block, so an exception here propagates out of the
		// constructor.
		id = group.getUID ( );
		
		try
        {
			name = ( String ) group.getProperty ( 
	                "title" );
        }
        catch ( PropertyNotFoundException pnfe )
        {
            // A missing title is an expected case, so the name is blanked without logging.
            name = "";
        }
        catch ( Exception e )
        {
            // Any other failure also blanks the name but is logged. For example, a non-String
            // value fails the cast with a ClassCastException.
            name = "";
            LOG.debug ( "GroupItemBean failed to retrieve 'UserGroup.TITLE_PROPERTY_ID' " +
                        "property from group: " + group, e );
        }
        
         try
        {
            description = ( String ) group.getProperty ( 
                    "description" );
        }
        catch ( PropertyNotFoundException pnfe )
        {
            description = "";
        }
        catch ( Exception e )
        {
            description = "";
            LOG.debug ( "GroupItemBean failed to retrieve 'description' " +
                        "property from group: " + group, e );
        }
		
        try
        {
            Date date = ( Date ) group.getProperty ( 
                    "created_date" );
            // The format comes from AdminDisplayUtils for the given locale. A value that is not a
            // Date fails the cast and falls to the logging catch, which leaves an empty string.
            createdDate = AdminDisplayUtils.getSimpleDateFormat ( locale).format ( date );
        }
        catch ( PropertyNotFoundException pnfe )
        {
            createdDate = "";
        }
        catch ( Exception e )
        {
            createdDate = "";
            LOG.debug ( "GroupItemBean failed to retrieve 'created_date' " +
                        "property from group: " + group, e );
        }
	
	}
	
    public String getID()
    {
        return id;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    
    public String getCreatedDate()
    {
        return createdDate;
    }

}
