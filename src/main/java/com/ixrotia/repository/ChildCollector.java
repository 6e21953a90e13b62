/*
 * Gathers the repository elements reachable from a starting element through shareable child links,
 * optionally including the start itself. The whole walk happens in the constructor, and
 * getChildren then offers a read-only, unordered view of the result.
 */
package com.ixrotia.repository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class ChildCollector
{
    private Collection children = new HashSet();

    public ChildCollector(RepositoryElement item)
    {
        this(item, false);
    }

    public ChildCollector(RepositoryElement item, boolean includeItem)
    {
        collect(item, true);
        if (!includeItem)
            children.remove(item);
    }

    private void collect(RepositoryElement item, boolean recurse)
    {
        // The visited check stops cycles and duplicates, and membership relies on the elements'
        // equals and hashCode. Because the check comes first, an element keeps the recursion
        // setting of its first visit.
        if (item == null || children.contains(item))
            return;
        children.add(item);
        if (!recurse || !(item instanceof RecursivelyShareableRepositoryElement))
            return;
        // The start element is always expanded. Children of a deeply shareable element are
        // expanded in turn, while children of a merely recursively shareable one are added but not
        // expanded.
        boolean moreThanOneLevel = item instanceof DeeplyRecursivelyShareableRepositoryElement;
        Collection rses = ((RecursivelyShareableRepositoryElement)item).getChildShareableRepositoryElements();
        for (Iterator i = rses.iterator(); i.hasNext();)
            collect((RepositoryElement)i.next(), moreThanOneLevel);

    }

    public Collection getChildren()
    {
        return Collections.unmodifiableCollection(children);
    }
}
