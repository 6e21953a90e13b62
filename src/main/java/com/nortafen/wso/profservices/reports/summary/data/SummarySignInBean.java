package com.nortafen.wso.profservices.reports.summary.data;

import java.io.Serializable;

/**
 * Sign-in count for one time slot. It keeps the base ordering by slot time alone, so two beans
 * with the same slot compare as equal.
 */
public class SummarySignInBean extends SummaryBaseBean implements Serializable {
    private static final String PROP_HITS = "Hits";
    private int hits;
    /**
     * Getter for property hits.
     * @return Value of property hits.
     */
    public int getHits() {
        return this.hits;
    }
    /**
     * Setter for property hits.
     * @param hits New value of property hits.
     */
    public void setHits(int hits) {
        int oldHits = this.hits;
        this.hits = hits;
        propertySupport.firePropertyChange(PROP_HITS, oldHits, this.hits);
    }
    
}
