/*
 * A marker interface typing Lookup values as transcription query types, with no methods.
 */
package com.nortafen.hef.clinical;

import com.nortafen.hef.shared.LookupI;

public interface TranscrQueryTypeI extends LookupI {

}
