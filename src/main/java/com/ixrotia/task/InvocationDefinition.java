package com.ixrotia.task;

import java.util.Date;

/**
 * When a clustered task may run: from its activation date until its deactivation date, and
 * whether it is broadcast to the nodes. TaskManager seals it once the task is added, after
 * which the setters throw IllegalStateException.
 */
public class InvocationDefinition {

    /** An activation date that stands for the time the task is added. */
    public static final Date DATE_IMMEDIATELY = new Date(0);
    /** A deactivation date that stands for no end. */
    public static final Date DATE_FOREVER = new Date(Long.MAX_VALUE);

    private Date activationDate = DATE_IMMEDIATELY;
    private Date deactivationDate = DATE_FOREVER;
    private boolean broadcasted = false;
    private boolean sealed = false;

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        checkNotSealed();
        this.activationDate = activationDate;
    }

    public Date getDeactivationDate() {
        return deactivationDate;
    }

    public void setDeactivationDate(Date deactivationDate) {
        checkNotSealed();
        this.deactivationDate = deactivationDate;
    }

    public boolean isBroadcasted() {
        return broadcasted;
    }

    public void setBroadcasted(boolean broadcasted) {
        checkNotSealed();
        this.broadcasted = broadcasted;
    }

    public void seal() {
        sealed = true;
    }

    void checkNotSealed() {
        if (sealed) {
            throw new IllegalStateException("The definition was sealed when its task was added.");
        }
    }
}
