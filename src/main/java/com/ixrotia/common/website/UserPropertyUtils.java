/*
 * Gives a user profile form its property IDs and per-property details, taken from the user entity
 * type that UserManager supplies. The constructor loads the displayable and required ID
 * collections and takes out the logon property's ID and "domain". The two list methods reconcile
 * those collections in opposite directions. The is/get methods look up one property and, when it
 * is not found, log and return false or "". A map of earlier submitted values can be stored to
 * refill the form.
 */
package com.ixrotia.common.website;

import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class UserPropertyUtils
{

    public UserPropertyUtils()
    {
        standardUserEntityType = null;
        displayablePropertyIDs = null;
        requiredPropertyIDs = null;
        previousValues = null;
        standardUserEntityType = UserManager.getInstance().getUserEntityType();
        displayablePropertyIDs = EntityUtils.getDisplayablePropertyIDs(standardUserEntityType);
        requiredPropertyIDs = EntityUtils.getRequiredPropertyIDs(standardUserEntityType);
        // The logon property is removed by the ID its entity property reports, while "domain" is
        // removed as that literal value.
        EntityProperty entityproperty = standardUserEntityType.getProperty("logon");
        displayablePropertyIDs.remove(entityproperty.getID());
        requiredPropertyIDs.remove(entityproperty.getID());
        displayablePropertyIDs.remove("domain");
        requiredPropertyIDs.remove("domain");
    }

    /**
     * Makes every required ID displayable by appending the missing ones in the required list's
     * order, and containsAll skips the loop when none are missing. Run before
     * removeNonDisplayablePropertiesFromRequiredList, it leaves that method nothing to remove, so
     * the two are alternatives.
     */
    public void addRequiredPropertiesToDisplayableList()
    {
        if(!displayablePropertyIDs.containsAll(requiredPropertyIDs))
        {
            Iterator iterator = requiredPropertyIDs.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                Object element = iterator.next();
                if(!displayablePropertyIDs.contains(element))
                    displayablePropertyIDs.add(element);
            } while(true);
        }
    }

    public void removeNonDisplayablePropertiesFromRequiredList()
    {
        if(!displayablePropertyIDs.containsAll(requiredPropertyIDs))
        {
            // Removals are gathered first and applied after the loop, because removing from
            // requiredPropertyIDs while its iterator is in use would break the iteration.
            LinkedList takeout = new LinkedList();
            Iterator iterator = requiredPropertyIDs.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                Object element = iterator.next();
                if(!displayablePropertyIDs.contains(element))
                    takeout.add(element);
            } while(true);
            for(int index = 0; index < takeout.size(); index++)
                requiredPropertyIDs.remove(takeout.get(index));

        }
    }

    /**
     * Returns false both for a property that is not required and for an ID the entity type lacks,
     * the latter only being logged.
     */
    public boolean isPropertyRequired(String propertyID)
    {
        try
        {
            EntityProperty entityproperty = standardUserEntityType.getProperty(propertyID);
            return entityproperty.isRequired();
        }
        catch(PropertyNotFoundException propertynotfoundexception)
        {
            LOG.error((new StringBuffer()).append("StandardUserUtils, Property '").append(propertyID).append("' not found.").toString(), propertynotfoundexception);
        }
        return false;
    }

    public boolean isPropertyEditable(String propertyID)
    {
        try
        {
            EntityProperty entityproperty = standardUserEntityType.getProperty(propertyID);
            return entityproperty.isEditable();
        }
        catch(PropertyNotFoundException propertynotfoundexception)
        {
            LOG.error((new StringBuffer()).append("StandardUserUtils, Property '").append(propertyID).append("' not found.").toString(), propertynotfoundexception);
        }
        return false;
    }

    /**
     * An unknown ID yields "" rather than null, so a caller can print the result directly.
     */
    public String getPropertyTitle(String propertyID)
    {
        try
        {
            EntityProperty entityproperty = standardUserEntityType.getProperty(propertyID);
            String title = entityproperty.getTitle();
            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug((new StringBuffer(64)).append("UserPropertyUtils.getPropertyTitle: propertyID= ").append(propertyID).append(", title= ").append(title).toString());
            return title;
        }
        catch(PropertyNotFoundException propertynotfoundexception)
        {
            LOG.error((new StringBuffer()).append("StandardUserUtils, Property '").append(propertyID).append("' not found.").toString(), propertynotfoundexception);
        }
        return "";
    }

    /**
     * Returns the ID stored on the property found under the given name, which need not equal the
     * string passed in.
     */
    public String getAliasPropertyID(String propertyID)
    {
        try
        {
            EntityProperty entityproperty = standardUserEntityType.getProperty(propertyID);
            String aliasID = entityproperty.getID();
            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug((new StringBuffer(64)).append("UserPropertyUtils.getPropertyTitle: propertyID= ").append(propertyID).append(", title= ").append(aliasID).toString());
            return aliasID;
        }
        catch(PropertyNotFoundException propertynotfoundexception)
        {
            LOG.error((new StringBuffer()).append("StandardUserUtils, Property '").append(propertyID).append("' not found.").toString(), propertynotfoundexception);
        }
        return "";
    }

    /**
     * The data type is compared by exact class name, so only java.lang.Boolean matches.
     */
    public boolean isBooleanTypeProperty(String propertyID)
    {
        try
        {
            EntityProperty entityproperty = standardUserEntityType.getProperty(propertyID);
            Class propertyClass = entityproperty.getDataType();
            if(!propertyClass.getName().equals("java.lang.Boolean"))
                return false;
            return true;
        }
        catch(PropertyNotFoundException propertynotfoundexception)
        {
            LOG.error((new StringBuffer()).append("StandardUserUtils, Property '").append(propertyID).append("' not found.").toString(), propertynotfoundexception);
        }
        return false;
    }

    /**
     * The comparison is by exact class name, so a subclass of java.util.Date such as
     * java.sql.Timestamp returns false.
     */
    public boolean isDateTypeProperty(String propertyID)
    {
        try
        {
            EntityProperty entityproperty = standardUserEntityType.getProperty(propertyID);
            Class propertyClass = entityproperty.getDataType();
            if(!propertyClass.getName().equals("java.util.Date"))
                return false;
            return true;
        }
        catch(PropertyNotFoundException propertynotfoundexception)
        {
            LOG.error((new StringBuffer()).append("StandardUserUtils, Property '").append(propertyID).append("' not found.").toString(), propertynotfoundexception);
        }
        return false;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show up in
     * getPreviouslySetPropertyValue.
     */
    public void setPreviousValues(HashMap parameters)
    {
        previousValues = parameters;
    }

    /**
     * Gives "" when there is no map, no ID or no value, and otherwise the value's toString. For
     * example, an Integer 42 gives "42".
     */
    public String getPreviouslySetPropertyValue(String propertyID)
    {
        if(previousValues == null || propertyID == null)
        {
            return "";
        } else
        {
            Object value = previousValues.get(propertyID);
            if(value == null)
                return "";
            else
                return value.toString();
        }
    }

    /**
     * Returns the live collection, so a caller's changes alter what both list methods work on.
     */
    public Collection getDisplayablePropertyIDs()
    {
        return displayablePropertyIDs;
    }

    public Collection getRequiredPropertyIDs()
    {
        return requiredPropertyIDs;
    }

    public boolean containsProperty(String propertyID)
    {
        return standardUserEntityType.containsProperty(propertyID);
    }

    private EntityType standardUserEntityType;
    private Collection displayablePropertyIDs;
    private Collection requiredPropertyIDs;
    private HashMap previousValues;
    private static final LogWrapper LOG;

    static 
    {
        LOG = new LogWrapper(UserPropertyUtils.class, "com.ixrotia.common.website");
    }
}
