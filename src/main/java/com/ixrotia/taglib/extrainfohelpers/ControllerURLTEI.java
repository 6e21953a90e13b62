/*
 * Declares a single new String scripting variable, "controllerURL", which becomes visible after
 * the tag's end.
 */
package com.ixrotia.taglib.extrainfohelpers;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ControllerURLTEI extends TagExtraInfo {

    /**
     * Method getVariableInfo returns VariableInfo[]
     *
     * @param data
     *            Tag attribute data.
     */
    public VariableInfo[] getVariableInfo(TagData data) {
        VariableInfo vi[] = new VariableInfo[1];
        vi[0] = new VariableInfo("controllerURL", "String", true,
                VariableInfo.AT_END);
        return vi;
    }
}
