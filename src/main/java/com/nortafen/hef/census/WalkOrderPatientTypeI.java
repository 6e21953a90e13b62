package com.nortafen.hef.census;

import com.nortafen.hef.shared.LookupI;

/**
 * Walk order patient types.
 * 
 * <p>
 * Walk order patient types define subset of patients that are
 * applicable for a specific walk order report type.
 * 
 */
public interface WalkOrderPatientTypeI extends LookupI
{
}
