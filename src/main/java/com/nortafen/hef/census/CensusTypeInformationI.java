package com.nortafen.hef.census;

import com.nortafen.hef.shared.LookupI;

/**
 * Census type information lookup.
 * 
 */
public interface CensusTypeInformationI extends LookupI
{

}
