package com.nortafen.wso.profservices.reports.summary.data;

import java.io.Serializable;

public class SummaryModulePerfBean extends SummaryBaseBean implements Serializable {
    private static final String PROP_AVGTIME = "AvgTime";
    private static final String PROP_MODULE = "Module";
    private String module;
    private double avgTime;
    /**
     * Getter for property avgTime.
     * @return Value of property avgTime.
     */
    public double getAvgTime() {
        return this.avgTime;
    }
    /**
     * Setter for property avgTime.
     * @param avgTime New value of property avgTime.
     */
    public void setAvgTime(double avgTime) {
        // The argument is divided by 1000 before it is stored and announced, so 2500 becomes 2.5.
        // Passing getAvgTime back into this setter divides it again.
        avgTime = avgTime/1000;
        double oldAvgTime = this.avgTime;
        this.avgTime = avgTime;
        propertySupport.firePropertyChange(PROP_AVGTIME, new Double(oldAvgTime), new Double(this.avgTime));
    }
    /**
     * Getter for property module.
     * @return Value of property module.
     */
    public java.lang.String getModule() {
        return this.module;
    }
    /**
     * Setter for property module.
     * @param module New value of property module.
     */
    public void setModule(java.lang.String module) {
        String oldModule = this.module;
        this.module = module;
        propertySupport.firePropertyChange(PROP_MODULE, oldModule, module);
    }

    /**
     * Orders by module name first, using case-sensitive String order. Slot time decides only
     * between beans of the same module.
     */
    public int compareTo(Object o) {
        if (o instanceof SummaryModulePerfBean) {
            SummaryModulePerfBean s = (SummaryModulePerfBean) o;
            if (getModule().equals(s.getModule()))
                return super.compareTo(s);
            else
                return getModule().compareTo(s.getModule());
        } else {
            throw new ClassCastException("Object " + o.getClass().getName() + " is not comparable with " + getClass().getName());
        }
    }
}
