package com.ixrotia.site.teamspace;

/**
 * The team space manager as the portal's naming context hands it out, under CONTEXT_URI.
 */
public interface TeamSpaceManager {

    public static final String CONTEXT_URI = TeamSpaceManager.class.getName();
}
