package com.ixrotia.sql.schema.changes;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class that represents a set of changes between an older and a
 * newer set of items.
 */
abstract class ChangeList implements Change
{

    private volatile List changeCache = null;

    /**
     * Writes each change in getChanges() order with the same prefix and no enclosing element, so
     * an empty change list writes nothing.
     */
    public void writeXMLFragment(PrintWriter out, String indentPrefix)
        throws IOException
    {
        for (Iterator i = getChanges().iterator(); i.hasNext(); )
        {
            Change c = (Change)i.next();
            c.writeXMLFragment(out, indentPrefix);
        }
    }

// Public utility methods

    /**
     * Returns a list of all the individual changes found
     */
    public List getChanges()
    {
        // The diff runs at most once per instance. Every later call returns the same list, even if
        // the old or new items change afterwards.
        if (changeCache != null) return changeCache;
        synchronized (this)
        {
            if (changeCache != null) return changeCache;
            changeCache = diff();
            return changeCache;
        }
    }

    /**
     * Returns a List of the objects that are new in the newer schema
     * compared to an older one.
     */
    public List getAddedItems()
    {
        List result = new ArrayList();
        for (Iterator i = getChanges().iterator(); i.hasNext(); )
        {
            Change c = (Change)i.next();
            if (c instanceof AddedChange)
            {
                AddedChange ac = (AddedChange)c;
                result.add(ac.getNewItem());
            }
        }
        return result;
    }

    /**
     * Returns a List of the objects that are no longer present in the newer
     * schema compared to an older one.
     */
    public List getDroppedItems()
    {
        List result = new ArrayList();
        for (Iterator i = getChanges().iterator(); i.hasNext(); )
        {
            Change c = (Change)i.next();
            if (c instanceof DroppedChange)
            {
                DroppedChange dc = (DroppedChange)c;
                result.add(dc.getOldItem());
            }
        }
        return result;
    }

    /**
     * Returns a List of the changes for objects that have changed in the newer
     * schema compared to an older one.
     * <p>
     * Each object in the returned list is a Change that is neither an
     * AddedChange nor a DroppedChange. It is up to the calling code to
     * examine these objects to see what has changed.
     */
    public List getAlteredChanges()
    {
        List result = new ArrayList();
        for (Iterator i = getChanges().iterator(); i.hasNext(); )
        {
            Change c = (Change)i.next();
            if (!(c instanceof AddedChange) && !(c instanceof DroppedChange))
                result.add(c);
        }
        return result;
    }

// Private methods

    private List diff()
    {
        List changes = new ArrayList();
        
        // find out what's changed in the NEW schema, that's *added* and *altered* objects
        for (Iterator newI = getNewItems(); newI.hasNext(); )
        {
            Object newItem = newI.next();
            Object oldItem = findSameOldItem(newItem);
            if (oldItem == null)
            {
                changes.add(makeAddedChange(newItem));
            }
            else
            {
                // This is the abstract two-argument equals, not Object.equals. It decides whether
                // a matched pair counts as altered.
                if (!equals(oldItem, newItem))
                {
                    changes.add(makeAlteredChange(oldItem, newItem));
                }
            }
        }

        // find out what's changed from the OLD schema, that's *dropped* objects
        for (Iterator oldI = getOldItems(); oldI.hasNext(); )
        {
            Object oldItem = oldI.next();
            Object newItem = findSameNewItem(oldItem);
            if (newItem == null)
                changes.add(makeDroppedChange(oldItem));
        }

        return changes;
    }

// Abstract methods

    protected abstract boolean equals(Object oldItem, Object newItem);
    protected abstract Iterator getOldItems();
    protected abstract Iterator getNewItems();
    protected abstract Object findSameOldItem(Object newItem);
    protected abstract Object findSameNewItem(Object oldItem);
    protected abstract AddedChange makeAddedChange(Object newItem);
    protected abstract DroppedChange makeDroppedChange(Object oldItem);
    protected abstract Change makeAlteredChange(Object oldItem, Object newItem);

}
