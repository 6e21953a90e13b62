package com.ixrotia.segment.external.cps;

/**
 * Tells which segments a user belongs to, by the segments' friendly IDs.
 */
public interface SegmentManager {

    public void init();

    public String[] getFriendlyIDOfSegmentsForUser(String userUID) throws CannotFindResourceException;
}
