/*
 * Ordered list of permission definitions that keeps each ID at most once: add skips nulls and
 * entries already present, and the list constructor checks every element for type and repeats. The
 * bulk operations report a change by comparing the size before and after. unmodifiableView and
 * iterator expose the backing list without copying it.
 */
package com.ixrotia.authorization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PermissionDefinitionList
{
    private List definitions = null;

    /** constructors */
    public PermissionDefinitionList()
    {
        definitions = new ArrayList();
    }

    /**
     * Keeps the given list itself after validation. The result of the duplicate assertion is
     * ignored, while an element that is not a PermissionDefinition throws
     * IllegalArgumentException. Example: [A, B, A] reports A as a duplicate twice, once at each
     * position.
     */
    public PermissionDefinitionList(List definitions)
    {
        Object d;

        if (definitions == null)
            throw new IllegalArgumentException("cannot create a PermissionDefinitionList with a null argument.");

        for (Iterator iterator = definitions.iterator(); iterator.hasNext();)
        {
            d = iterator.next();
            assertion(definitions.indexOf(d) == definitions.lastIndexOf(d),
                    new StringBuffer().append("a permission definition list cannot contain duplicates. the following duplicate found: ").append(d).toString());
            if (!(d instanceof PermissionDefinition))
            {
                throw new IllegalArgumentException(new StringBuffer().append("a PermissionDefinitionList must only contain definitions. found a ").append(d.getClass()).toString());
            }
        }
        this.definitions = definitions;
    }
    /* public methods */
    public void add(PermissionDefinition definition)
    {
        // Duplicates are found by equals, which compares definition IDs only; adding a second
        // definition with an existing ID leaves the first one in place.
        if (definitions == null || definition == null)
            return;

        if ( !definitions.contains( definition ) )
            definitions.add(definition);
    }

    /**
     * Returns true when at least one new definition was added; add skips entries that are already
     * present.
     */
    public boolean addAll(PermissionDefinitionList definitions)
    {
        if (definitions == null)
            throw new IllegalArgumentException("no  null arguments allowed in addAll(PermissionDefinitionList)");

        int previousSize = size();
        for (Iterator iterator = definitions.iterator(); iterator.hasNext();)
            add((PermissionDefinition) iterator.next());
        int currentSize = size();
        return (previousSize < currentSize);

    }

    public void remove(PermissionDefinition definition)
    {
        if (definitions == null || definition == null)
            return;

        definitions.remove(definition);
    }

    /**
     * Returns true when at least one definition was removed; remove deletes only the first equal
     * entry.
     */
    public boolean removeAll(PermissionDefinitionList definitions)
    {
        if (definitions == null)
            throw new IllegalArgumentException("no  null arguments allowed in removeAll(PermissionDefinitionList)");
        int previousSize = size();
        for (Iterator iterator = definitions.iterator(); iterator.hasNext();)
            remove((PermissionDefinition) iterator.next());
        int currentSize = size();
        return (previousSize > currentSize);
    }

    public boolean contains(PermissionDefinition definition)
    {
        if (definitions == null || definition == null)
            return false;

        return definitions.contains(definition);		
    }

    /**
     * A null argument gives false instead of an exception, unlike addAll and removeAll.
     */
    public boolean containsAll(PermissionDefinitionList definitions)
    {
        if (definitions == null || definitions.definitions == null || this.definitions == null)
            return false;

        return this.definitions.containsAll(definitions.definitions);
    }

    public Iterator iterator()
    {
        return (definitions != null) ? definitions.iterator() : null;
    }

    /**
     * Later changes to this list stay visible through the returned view.
     */
    public List unmodifiableView()
    {
        return Collections.unmodifiableList(definitions);
    }

    public int size()
    {
        return (definitions == null) ? 0 : definitions.size();
    }

    private static boolean assertion(boolean condition, String failmessage)
    {
        return AuthorizationManager.assertion(condition, failmessage);
    }

    private static final String CRLF = System.getProperty( "line.separator" );
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        int i = 0;
        for ( Iterator iterator = iterator(); iterator.hasNext(); i++ ) 
        {
            buf.append( "PermissionDefinition[" + i + "] = " + iterator.next() + CRLF );
        }
        return buf.toString();
    }
}
