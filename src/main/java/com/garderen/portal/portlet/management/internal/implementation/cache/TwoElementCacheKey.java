package com.garderen.portal.portlet.management.internal.implementation.cache;

import java.io.Serializable;

/**
 *    This is a generic cache key class that can be used both for concrete and wildcard
 * key lookups. A wildcard is specifed by inserting a null value in either of two key
 * paramaters. This is probably easiest to see with an example. Suppose we have three
 * objects - a,b and c. Now suppose we have keys that are made up of two objects. Using
 * these three objects we could make up nine(9) keys: aa,ab,ac,ba,bb,bc,ca,cb,cc. If we
 * want to look at these two elements as two separate keys, then we know that "a" shows
 * up twice in the first key field, "b" twice and "c" twice. Using our combined space of
 * nine keys it never makes sense to search using both key's - if we know both keys then
 * we can simple say "get(key1,key2)" and build an instance of this cache key class to
 * do so.
 *    What we really want to be able to do is to partially look up keys so that if we
 * need to we can look up all keys that bare the "a" in the first spot: aa,ab,ac. Or all
 * keys that bare the "b" in the second spot: ab,bb,cb. We do this my inserting null
 * values - "*" is an easier way to look at it. Using the example (*,a) and (a,*) will
 * inject the wildcard. If you want to see all ten combination in addition to the nine
 * described above (*,*), (*,a),(a,*),(*,b),(b,*),(*,c),(c,*),(*,*) you can use a
 * TwoElementWildcardCache.
 *
 */
public final
    class TwoElementCacheKey
    implements
        Serializable
{
    private static final long serialVersionUID = 1L;
    private Object key1;
    private Object key2;
    public
    TwoElementCacheKey(
        Object key1,
        Object key2 )
    {
        super();
        this.key1 = key1;
        this.key2 = key2;
        // Both elements null is rejected, but a single null is allowed and acts as the wildcard
        // for that position. The throw happens before the constructor returns, so no (*,*)
        // instance ever exists.
        if ((key1 == null) && (key2 == null))
        {
            throw new NullPointerException("TwoElementCacheKey::TwoElementCacheKey(key1=NULL,key2=NULL)");
        }
    }
    public Object getKey1()
    {
        return key1;
    }
    public Object getKey2()
    {
        return key2;
    }
    
    public boolean equals(
        Object objectToTest )
    {
        boolean equal = false;
        // The exact class is compared rather than using instanceof, so only TwoElementCacheKey
        // instances can be equal.
        if (objectToTest == null ||
            objectToTest.getClass() != this.getClass())
        {
            equal = false;
        }
        else if (objectToTest == this)
        {
            equal = true;
        }
        else
        {
            // The other key's elements are passed as arguments, so a wildcard is honoured only on
            // the argument's side, as checkEqual describes.
            equal = checkEqual(((TwoElementCacheKey)objectToTest).key1,
                               ((TwoElementCacheKey)objectToTest).key2);
        }
        return equal;
    }
    
    /**
     *   A simple hashcode calculation. We just add the hashes of each of the two
     * values. The values may be null(see constructor).The hashcodes should be the
     * same for two cache elements that have the same keys. Do we really want to have
     * wildcards that are partially based on "hash" - this is what we are doing here.
     *
     * @return int
     */
    public int hashCode()
    {
        // A null element adds 0, so (a,*) hashes to hash(a). With element hashes 3 and 5, the
        // result is 8. (a,b) and (b,a) get the same hash but are not equal.
        int hashCode = 0;
        if (key1 != null)
        {
            hashCode += key1.hashCode();
        }
        if (key2 != null)
        {
            hashCode += key2.hashCode();
        }
        return hashCode;
    }
    private boolean
    checkEqual(
        Object key1,
        Object key2 )
    {
        boolean equal = false;
        // A null in the argument matches only a null in the same position of this key. So (*,b)
        // equals (*,b) but not (a,b). An argument with both elements null leaves equal false.
        if ((key1 == null) & (key2 != null))
        { // check if key1 has to wildcard
            equal = this.key1 == null && key2.equals(this.key2);
        }
        if ((key2 == null) & (key1 != null))
        { // check second has wildcard
            equal = this.key2 == null && key1.equals(this.key1);
        }
        if ((key1 != null) && (key2 != null))
        { // check for equality
            equal = key1.equals(this.key1) && key2.equals(this.key2);
        }
        return equal;
    }
}
