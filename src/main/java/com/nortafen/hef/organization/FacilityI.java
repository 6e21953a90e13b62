/*
 * Marks facility types as LookupI types without declaring any members of its own.
 */
package com.nortafen.hef.organization;

import com.nortafen.hef.shared.LookupI;

public interface FacilityI extends LookupI
{
}
