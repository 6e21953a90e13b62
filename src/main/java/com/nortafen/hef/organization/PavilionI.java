package com.nortafen.hef.organization;

import com.nortafen.hef.shared.LookupI;

/**
 * Lookup interface for pavilion objects
 */
public interface PavilionI extends LookupI {
}
