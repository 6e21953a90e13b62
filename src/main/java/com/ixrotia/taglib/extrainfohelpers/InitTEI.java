/*
 * Declares eleven new scripting variables, all visible from the tag's end onward. They cover the
 * current font and page colour settings, a PortalServicesComponent named "portal_services", an
 * image root, and an error type and message. PublicInitTEI returns the same list by delegating to
 * this class.
 */
package com.ixrotia.taglib.extrainfohelpers;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class InitTEI extends TagExtraInfo {

    /**
     * Method getVariableInfo returns VariableInfo[]
     *
     * @param data
     *            Tag attribute data.
     * @return VariableInfo[]
     */
    public VariableInfo[] getVariableInfo(TagData data) {
        // The array size must match the number of entries filled in below; any slot left unset
        // would stay null.
        VariableInfo vi[] = new VariableInfo[11];
        vi[0] = new VariableInfo("cur_mainSystemFont", "String", true,
                VariableInfo.AT_END);
        vi[1] = new VariableInfo("cur_primaryFontSize", "String", true,
                VariableInfo.AT_END);

        vi[2] = new VariableInfo("cur_pageBackgroundColor", "String", true,
                VariableInfo.AT_END);
        vi[3] = new VariableInfo("cur_pageTextColor", "String", true,
                VariableInfo.AT_END);
        vi[4] = new VariableInfo("cur_pageLinkColor", "String", true,
                VariableInfo.AT_END);
        vi[5] = new VariableInfo("cur_pageActiveLinkColor", "String", true,
                VariableInfo.AT_END);
        vi[6] = new VariableInfo("cur_pageVisitedLinkColor", "String", true,
                VariableInfo.AT_END);

        // The only entry not of type String; it is declared with the fully qualified component
        // class name.
        vi[7] = new VariableInfo("portal_services",
                "com.ixrotia.components.PortalServicesComponent", true,
                VariableInfo.AT_END);
        
        vi[8] = new VariableInfo("imageRoot", "String", true, VariableInfo.AT_END);

        vi[9] = new VariableInfo("errorType", "String", true,
                VariableInfo.AT_END);
        vi[10] = new VariableInfo("errorMessage", "String", true,
                VariableInfo.AT_END);

        return vi;
    }

}
