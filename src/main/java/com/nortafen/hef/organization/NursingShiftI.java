/*
 * Describes a nursing shift as a settable description plus start and end times held as
 * java.util.Date values, each with a paired getter and setter.
 */
package com.nortafen.hef.organization;

public interface NursingShiftI
{
    public String getDescription();

    public java.util.Date getStartTime();

    public java.util.Date getEndTime();

    public void setDescription(String description);

    public void setStartTime(java.util.Date date);

    public void setEndTime(java.util.Date date);
}
