/*
 * A concrete report-type lookup whose constructors only delegate to Lookup, adding no state.
 */
package com.nortafen.hef.clinical;

import com.nortafen.hef.shared.Lookup;

public class ReportType extends Lookup implements ReportTypeI {

    public ReportType() {
       super();
    }

    public ReportType(String code, String description) {
       super(code, description);
    }

}
