/*
 * Maps page IDs to URLs looked up in the inherited properties. For URLs containing "index.jsp", it
 * appends a query string built from name/value context pairs held per thread. addContext and
 * removeContext edit a thread-local HashMap, which is created on the first add. blockContext sets
 * a thread-local flag that makes getURL return the bare URL. Both thread-locals are inheritable,
 * so a thread started later begins with the parent's map object and flag as they were at that
 * moment.
 */
package com.ixrotia.portalbeans.viewutils;

import com.ixrotia.common.website.CharacterEncodingUtils;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GenericPageIDToURLMapping extends GenericMappingService
    implements PageIDToURLMapping
{

    public GenericPageIDToURLMapping()
    {
    }

    public String getURL(String pageID)
    {
        Map map = getContextContainer();
        String url = props.getProperty(pageID);
        // The stored URL is returned untouched unless this thread has unblocked, non-empty context
        // and the URL mentions index.jsp.
        if (url == null || map == null || BLOCK.get() != null || map.isEmpty() || url.indexOf("index.jsp") <= -1)
            return url;
        // With url a/index.jsp?x=1 and context {lang=en} the result is a/index.jsp?x=1&lang=en;
        // for a/index.jsp it is a/index.jsp?lang=en.
        if (url.indexOf('?') > -1)
            return (new StringBuffer()).append(url).append("&").append(buildQuery(map)).toString();
        else
            return (new StringBuffer()).append(url).append("?").append(buildQuery(map)).toString();
    }

    public void addContext(String name, String value)
    {
        Map map = getContextContainer();
        if (map == null)
        {
            map = new HashMap();
            setContextContainer(map);
        }
        // Values are percent-encoded once here, so buildQuery appends them as stored; a repeated
        // name replaces the earlier value.
        map.put(name, encodeValue(value));
    }

    public void removeContext(String name)
    {
        Map map = getContextContainer();
        if (map != null)
            map.remove(name);
    }

    public void blockContext(boolean block)
    {
        if (block)
            BLOCK.set(new Object());
        else
            BLOCK.set(null);
    }

    public Enumeration getAllPageIDs()
    {
        return props.keys();
    }

    private static Map getContextContainer()
    {
        return (Map)HANDLE.get();
    }

    private static void setContextContainer(Map map)
    {
        HANDLE.set(map);
    }

    /**
     * Pairs come out in HashMap iteration order, not insertion order, joined by '&' with no
     * trailing separator; names are written as given.
     */
    private static String buildQuery(Map map)
    {
        StringBuffer buf = new StringBuffer(20 * map.size());
        Iterator entries = map.entrySet().iterator();
        do
        {
            if (!entries.hasNext())
                break;
            java.util.Map.Entry entry = (java.util.Map.Entry)entries.next();
            buf.append(entry.getKey()).append('=').append(entry.getValue());
            if (entries.hasNext())
                buf.append('&');
        } while (true);
        return buf.toString();
    }

    private static String encodeValue(String value)
    {
        // value must not be null, since its length is read first.
        StringBuffer buf = new StringBuffer(value.length() * 4);
        byte data[] = new byte[0];
        try
        {
            data = value.getBytes(ENCODING);
        }
        catch (UnsupportedEncodingException e)
        {
            // If the configured encoding is unsupported, the platform default charset is used
            // instead.
            data = value.getBytes();
        }
        for (int i = 0; i < data.length; i++)
        {
            int c = data[i];
            // Only ASCII letters and digits stay literal. A space (32) becomes %20, and a byte of
            // -61 is masked to 195 and written as %c3 in lower case.
            if (c >= 97 && c <= 122)
                buf.append((char)c);
            else
            if (c >= 65 && c <= 90)
                buf.append((char)c);
            else
            if (c >= 48 && c <= 57)
                buf.append((char)c);
            else
                // two hex digits of the unsigned byte value
                buf.append('%').append(Integer.toHexString((c & 0xFF) | 0x100).substring(1));
        }

        return buf.toString();
    }

    private static final ThreadLocal BLOCK = new InheritableThreadLocal();
    private static final ThreadLocal HANDLE = new InheritableThreadLocal();
    private static final String ENCODING = CharacterEncodingUtils.getCharacterEncoding();

}
