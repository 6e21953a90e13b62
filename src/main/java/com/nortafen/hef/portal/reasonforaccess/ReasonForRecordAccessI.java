/*
 * Describes read access to reason texts and consult flags, as whole arrays or by index.
 */
package com.nortafen.hef.portal.reasonforaccess;

public interface ReasonForRecordAccessI
{
    public String[] getReasonTexts();
    public boolean[] getConsultReasons();
    public boolean isConsultReason (int reasonIndex);
    public String getReasonText (int reasonIndex);
}
