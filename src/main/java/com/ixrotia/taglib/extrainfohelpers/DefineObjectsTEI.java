/*
 * Declares two new scripting variables visible after the tag's end: a PortalContext named
 * "portalContext" and a LogWrapper named "LOG".
 */
package com.ixrotia.taglib.extrainfohelpers;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class DefineObjectsTEI extends TagExtraInfo {
    /**
     * Method getVariableInfo returns VariableInfo[]
     *
     * @param data
     *            Data structure of type TagData.
     * @return VariableInfo[]
     */
    public VariableInfo[] getVariableInfo(TagData data) {
        // The declared class names must be fully qualified, because the generated JSP code uses
        // them as the variables' types.
        VariableInfo vi[] = new VariableInfo[2];
        vi[0] = new VariableInfo("portalContext",
                "com.garderen.portal.website.enduser.PortalContext", true,
                VariableInfo.AT_END);
        vi[1] = new VariableInfo("LOG", "com.garderen.portal.log.LogWrapper",
                true, VariableInfo.AT_END);
        return vi;
    }
}
