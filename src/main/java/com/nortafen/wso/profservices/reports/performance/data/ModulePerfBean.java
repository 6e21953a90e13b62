/*
 * Holds one row of module performance data: a module name, a hit count and an average duration in
 * seconds. Each setter saves the old value, stores the new one, then fires a change event under a
 * fixed property name, so listeners registered through addPropertyChangeListener receive both
 * values. Formatting of the average is handed to CalculationHelper.
 */
package com.nortafen.wso.profservices.reports.performance.data;

import com.nortafen.wso.profservices.utils.CalculationHelper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class ModulePerfBean implements Serializable {
    private static final String PROP_MODULE = "Module";
    private static final String PROP_AVG_SECONDS = "AvgSeconds";
    private static final String PROP_HITS = "Hits";
    private String module;
    private long hits;
    private double avgSeconds;
    /**
     * Created in the constructor so that every setter can fire events without a null check; events
     * are not fired when the old and new values are equal and non-null.
     */
    private PropertyChangeSupport propertySupport;

    public ModulePerfBean() {
        super();
        propertySupport = new PropertyChangeSupport(this);
    }

    public String getModule() {
        return module;
    }

    public void setModule(String value) {
        String oldValue = module;
        module = value;
        propertySupport.firePropertyChange(PROP_MODULE, oldValue, module);
    }

    public long getHits() {
        return hits;
    }

    public void setHits(long value) {
        // Boxed because PropertyChangeSupport has overloads only for int, boolean and Object, not
        // long.
        Long oldValue = new Long(hits);
        hits = value;
        propertySupport.firePropertyChange(PROP_HITS, oldValue, new Long(hits));
    }

    public double getAvgSeconds() {
        return avgSeconds;
    }

    /**
     * Passes the caller's precision and the stored average to CalculationHelper, which does the
     * digit handling.
     */
    public String getAvgSecondsAsString(int precision) {
        return (CalculationHelper.getAvgAsString(precision, avgSeconds));
    }

    public void setAvgSeconds(double value) {
        Double oldValue = new Double(avgSeconds);
        avgSeconds = value;
        propertySupport.firePropertyChange(PROP_AVG_SECONDS, oldValue, new Double(avgSeconds));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }

    /**
     * Sets 12.3456789 and prints it with precision 10, a manual check of the helper's output.
     */
    public static void main(String[] args) {
        ModulePerfBean m = new ModulePerfBean();
        m.setAvgSeconds(12.3456789);
        System.out.println(m.getAvgSecondsAsString(10));
    }
}
