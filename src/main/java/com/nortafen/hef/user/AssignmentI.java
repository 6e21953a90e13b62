/*
 * Marker type for assignment lookups; it adds nothing to the LookupI contract.
 */
package com.nortafen.hef.user;

import com.nortafen.hef.shared.LookupI;

public interface AssignmentI extends LookupI {
}
