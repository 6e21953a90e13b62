package com.ixrotia.cache;

/**
 * Instances of this class are safe to hold for unbounded periods of time within
 * a hash set.  We can prove that their hashcode will not change (typically
 * because they never change their hashcode to something different than used by
 * their superclass).
 */
public interface HashcodeSafe
{
}
