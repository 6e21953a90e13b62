/*
 * A Lookup holding a code and description, with nothing added.
 */
package com.nortafen.hef.portal;

import com.nortafen.hef.shared.Lookup;

public class Owner extends Lookup {
    public Owner() {}

    public Owner(String code, String description) {
        super(code, description);
    }
}
