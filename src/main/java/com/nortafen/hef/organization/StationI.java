package com.nortafen.hef.organization;

import com.nortafen.hef.shared.LookupI;

/**
 * Lookup interface for station objects
 */
public interface StationI extends LookupI {
}
