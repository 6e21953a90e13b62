package com.nortafen.hef.census;

import com.nortafen.hef.shared.LookupI;

/**
 * Walk order report types.
 * 
 * <p>
 * Each walk order type represents pre-defined ordering of patient
 * census.
 * 
 */
public interface WalkOrderReportTypeI extends LookupI
{
}
