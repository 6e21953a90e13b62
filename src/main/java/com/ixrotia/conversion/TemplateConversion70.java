/*
 * Removes two fixed templates by UID through TemplateManager, in array order. A delete that fails
 * with UIDException is logged and the loop moves on to the next id, so one failed delete does not
 * stop the other, and upgrade then returns true.
 */
package com.ixrotia.conversion;

import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;

public class TemplateConversion70 implements Upgradable
{
    /**
     * The logger's class is looked up once via classForName and cached in the static
     * conversion70Class field.
     */
    private LogWrapper _log = new LogWrapper(conversion70Class == null ? ( conversion70Class = classForName("com.ixrotia.conversion.TemplateConversion70") )
                                                                        : conversion70Class
                                             , "com.ixrotia.conversion");
    /**
     * UIDs passed one by one to deleteObjectFromUID; each entry added here is one more template
     * deleted.
     */
    private String[] templateIDs = new String[]{
        "template0004"
        ,"template0006"
    };    


    public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException
    {
        TemplateManager tempMgr = TemplateManager.getInstance();

        for(int i=0; i<templateIDs.length; i++)
        {
            try
            {
                tempMgr.deleteObjectFromUID(templateIDs[i]);
            }
            catch(UIDException uide)
            {
                _log.error("failed to delete one of the pre 70 templates", uide);
            }
        }
        return true;
    }

    public void setParameter(String name, String value) 
    {
    }

    static Class conversion70Class;

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
