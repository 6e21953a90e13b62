/*
 * Base for mapping services that treat the init parameters of their ServiceConfig as a
 * key-to-value table. init must run before any lookup, because props stays null until then.
 */
package com.ixrotia.portalbeans.viewutils;

import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceConfig;

import java.util.Enumeration;
import java.util.Properties;

public abstract class GenericMappingService extends GenericService
{
    protected Properties props = null;

    public void init(ServiceConfig config)
    {
        super.init(config);
        props = config.getInitParameters();
    }

    /**
     * Linear scan that returns the stored spelling of a key, e.g. "Home" for "HOME", or null if
     * none matches. When several keys differ only by case, the first in enumeration order wins.
     */
    public String getMapKeyIgnoreCase(String key)
    {
        Enumeration keys = props.keys();
        do
        {
            if (!keys.hasMoreElements())
                break;
            String mapKey = (String)keys.nextElement();
            if (mapKey.equalsIgnoreCase(key))
                return mapKey;
        } while (true);
        return null;
    }
}
