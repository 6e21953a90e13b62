package com.ixrotia.deployment;

import java.util.Date;

/** The class for managing event cues.  These cues can specify things like time to execute,
 *  execute at startup, or execute immediately.
 *
 */
public class ActivityCue
{

    //specifies the type of cue
    /** Constant used to represent a time cue.
     */
    public static final int     TYPE_TIME      = 0x00000001;  //time cues

    /** Constant used to represent a startup cue.
     */
    public static final int     TYPE_STARTUP   = 0x00000002; //startup cues

    /** Constant used to represent an immediate cue.
     */
    public static final int     TYPE_IMMEDIATE = 0x00000003;    //immediate cues

    //variables representing the type and date of the cue
    private int type;
    private java.util.Date date;

    /** 
     * Constructor for ActivityCue
     * 
     * @param type the type of cue
     * @param date the date of when the cue should occur
     */
    public ActivityCue(final int type, final java.util.Date date)
    {
        // Goes through setType so an unsupported type is rejected here too. setType is final, so a
        // subclass cannot override a method the constructor calls.
        setType(type);
        // The caller's Date is stored by reference, not copied, and null is accepted.
        this.date = date;
    }

    /**
     * Constructor for ActivityCue
     * 
     * @param type the type of cue
     */
    public ActivityCue(final int type)
    {
        // A cue built without a date takes the time of construction.
        this(type, new java.util.Date());
    }

    /**
     * Gets the type of ActivityCue
     * 
     * @return the type of cue
     */
    public int getType()
    {
        return this.type;
    }

    /**
     * Gets the date of when the ActivityCue should occur
     * 
     * @return the date of when the cue should occur
     */
    public java.util.Date getDate()
    {
        return this.date;
    }

    /**
     * Sets the type of cue
     * 
     * @param type the type of cue
     * @throws IllegalArgumentException if the type is not supported
     */
    public final void setType(final int type) throws IllegalArgumentException
    {
        // Matched by equality, so types cannot be combined as flags: TYPE_IMMEDIATE (3) has the
        // same bits as TYPE_TIME | TYPE_STARTUP.
        if(type == TYPE_TIME || type == TYPE_STARTUP || type == TYPE_IMMEDIATE)
        {
            this.type = type;
        }
        else
        {
            throw new IllegalArgumentException(" type " + type + " not supported");
        }
    }

    /**
     * Sets the date of when the AcitivityCue is scheduled to occur
     * 
     * @param inDate the date of when the AcitivityCue is scheduled to occur
     */
    public void setDate(final Date inDate)
    {
        this.date = inDate;
    }
}
