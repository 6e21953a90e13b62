package com.nortafen.wso.profservices.reports.summary.data;

import java.io.Serializable;

public class SummarySignOutBean extends SummaryBaseBean implements Serializable {
    private static final String PROP_AVGTIME = "AvgTime";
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
        // As in the module bean, the stored and announced value is the argument divided by 1000,
        // so 1500 is kept as 1.5.
        avgTime = avgTime/1000;
        double oldAvgTime = this.avgTime;
        this.avgTime = avgTime;
        propertySupport.firePropertyChange(PROP_AVGTIME, new Double(oldAvgTime), new Double(this.avgTime));
    }
    
}
