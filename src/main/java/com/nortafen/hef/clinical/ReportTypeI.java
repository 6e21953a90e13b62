/*
 * A marker interface typing Lookup values as report types, with no methods.
 */
package com.nortafen.hef.clinical;

import com.nortafen.hef.shared.LookupI;

public interface ReportTypeI extends LookupI {

}
