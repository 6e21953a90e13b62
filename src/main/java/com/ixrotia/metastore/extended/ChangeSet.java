/*
 * Collection that admits only ChangeRecord elements, backed by a HashSet so duplicates by
 * ChangeRecord.equals are dropped. Each instance gets a fresh UID as session ID and an expiration
 * fixed at construction time.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.uid.UniqueIDFactory;

import java.util.AbstractCollection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ChangeSet extends AbstractCollection
{
    /**
     * Milliseconds: 1000 * 60 * 15 = 900000, fifteen minutes added to the creation time.
     */
    private static final int SESSION_LIFETIME = 1000 * 60 * 15;
    private Set changeRecords = new HashSet();
    private String sessionID = UniqueIDFactory.makeUID();
    private Date sessionExpiration = new Date(System.currentTimeMillis() + SESSION_LIFETIME);

    public String getSessionID()
    {
        return this.sessionID;
    }

    public Date getSessionExpiration()
    {
        return this.sessionExpiration;
    }

    public Iterator iterator()
    {
        return this.changeRecords.iterator();
    }

    public int size()
    {
        return this.changeRecords.size();
    }

    /**
     * Anything that is not a ChangeRecord is rejected by returning false rather than throwing.
     */
    public boolean add(Object object)
    {
        boolean result = false;

        if (object instanceof ChangeRecord)
        {
            result = this.changeRecords.add(object);
        }
        return result;
    }

    public void clear()
    {
        this.changeRecords.clear();
    }
}
