package com.ixrotia.authorization;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A collection of AuthorizationContexts.
 */
public class AuthorizationContextSet 
{
    /**
     * Never null once constructed, because both constructors assign a set. size() and contains()
     * rely on this.
     */
    private Set contexts = null;

    /**
     * Line separator used by toString().
     */
    private static final String CRLF = System.getProperty("line.separator");

    /**
     * Constructs an empty AuthorizationContextSet.
     */
    public AuthorizationContextSet() 
    {
        contexts = new HashSet();
    }

    /**
     * Constructs an AuthorizationContextSet initialized with the contexts in
     * the passed Set.
     * @param contexts a Set of AuthorizationContexts.
     */
    public AuthorizationContextSet(Set contexts) 
    {
        if (contexts == null) 
        {
            throw new IllegalArgumentException("cannot create a AuthorizationContextSet with a null argument.");
        }

        // Every element must be an AuthorizationContext; the first other type rejects the whole
        // set.
        Iterator iterator = contexts.iterator();
        
        while (iterator.hasNext()) 
        {
            Object ac = iterator.next();
            if (!(ac instanceof AuthorizationContext)) 
            {
                throw new IllegalArgumentException("a AuthorizationContextSet "
                    + "must only contain contexts." + "found a "
                    + ac.getClass());
            }
        }
        // The caller's set is kept, not copied. Later changes to it show through here, and it must
        // accept add and remove.
        this.contexts = contexts;
    }

    /**
     * Adds a context to this set. If the context is null, then it is not
     * added.
     * @param context the AuthorizationContext to add.
     * @return true if added, false otherwise.
     */
    public boolean add(AuthorizationContext context) 
    {
        if (contexts != null && context != null) 
        {
            // Follows Set.add, so adding a context already present returns false and changes
            // nothing.
            return contexts.add(context);
        }
        return false;
    }

    /**
     * Adds all of the AuthorizationContexts in set this to this collection.
     * @param contexts the AuthorizationContextSet to add to this collection.
     * @return true if any contexts were added, false otherwise.
     */
    public boolean addAll(AuthorizationContextSet contexts) 
    {
        if (contexts == null) 
        {
            throw new IllegalArgumentException("no null parameters allowed in "
                + "addAll(AuthorizationContextSet).");
        }

        // The result comes from the size change. For example, size 2 before and 3 after returns
        // true; adding only existing members returns false.
        int previousSize = size();
        Iterator iterator = contexts.iterator();
        while (iterator.hasNext()) 
        {
            // The cast holds because the argument's set was checked in its constructor and add
            // accepts only AuthorizationContexts.
            add((AuthorizationContext) iterator.next());
        }
        int currentSize = size();

        return (previousSize < currentSize) ? true : false;
    }

    /**
     * Removes a context from this set. If the context is null, then nothing
     * happens.
     * @param context the AuthorizationContext to remove.
     * @return true if removed, false otherwise.
     */
    public boolean remove(AuthorizationContext context) 
    {
        if (contexts != null && context != null) 
        {
            return contexts.remove(context);
        }
        return false;
    }

    /**
     * Removes all of the AuthorizationContexts in set this from this
     * collection.
     * @param contexts the AuthorizationContextSet to remove from this 
     * collection.
     * @return true if any contexts were removed, false otherwise.
     */
    public boolean removeAll(AuthorizationContextSet contexts) 
    {
        if (contexts == null) 
        {
            throw new IllegalArgumentException("no null parameters allowed in "
                + "removeAll(AuthorizationContextSet).");
        }

        // The result comes from the size change. Removing only contexts that are absent returns
        // false.
        int previousSize = size();
        Iterator iterator = contexts.iterator();
        while (iterator.hasNext()) 
        {
            remove((AuthorizationContext) iterator.next());
        }
        int currentSize = size();

        return (previousSize > currentSize) ? true : false;
    }

    /**
     * @param context the AuthorizationContext to check for
     * @return true if context is contained in this set, false otherwise.
     */
    public boolean contains(AuthorizationContext context) 
    {
        if (context == null) 
        {
            return false;
        }
        return contexts.contains(context);
    }

    /**
     * @param contexts an AuthorizationContextSet to check against.
     * @return true if ALL contexts of set this are contained in this set, 
     * false otherwise. If set contexts is null or is empty, then false is
     * returned.
     */
    public boolean containsAll(AuthorizationContextSet contexts) 
    {
        // An empty argument returns false, unlike Set.containsAll, which returns true for an empty
        // collection.
        if (contexts == null || contexts.size() == 0 || this.contexts == null)
        {
            return false;
        }
        // Reads the other set's field directly instead of going through its iterator.
        return this.contexts.containsAll(contexts.contexts);
    }

    public Iterator iterator()
    {
        if(contexts != null)
            return contexts.iterator();
        return null;
    }

    /**
     * @return the number of contexts in this set.
     */
    public int size() 
    {
        return contexts.size();
    }

    /**
     * @return true if there are no AuthorizationContexts in this set, 
     * otherwise false.
     */
    public boolean isEmpty() 
    {
        return (contexts == null ? true : contexts.isEmpty());
    }

    /**
     * Gathers the toString() method of the set members and returns this String.
     * @return the toString() method of all contained AuthorizationContexts.
     */
    public String toString() 
    {
        StringBuffer buf = new StringBuffer();
        int i = 0;
        // Indexes count from zero in iteration order, which depends on the underlying set.
        Iterator iterator = this.iterator();
        while(iterator.hasNext())
        {
            buf.append("AuthorizationContext[" + i++ + "] = " + 
                iterator.next().toString() + CRLF);
        }

        return buf.toString();
    }
}
