package com.nortafen.hef.organization;

import com.nortafen.hef.shared.LookupI;

/**
 * An object of this type is used to represent group.
 * 
 * @see LookupI
 */
 
public interface GroupI extends LookupI
{
}
