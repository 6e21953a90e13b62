/*
 * A concrete lookup for transcription query types; its constructors only delegate to Lookup and
 * add no state.
 */
package com.nortafen.hef.clinical;

import com.nortafen.hef.shared.Lookup;

public class TranscrQueryType extends Lookup implements TranscrQueryTypeI {

    public TranscrQueryType() {
       super();
    }

    public TranscrQueryType(String code, String description) {
       super(code, description);
    }

}
