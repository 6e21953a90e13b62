package com.ixrotia.metrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MetricsLogSignature is a utility class for Proxy to have control
 * over the signature of the MetricsLogElement, e.g., the attributes that will be logged
 */
public class MetricsLogSignature {
    private String nameSpace;
    /**
     * Holds at most three keys, which setKeys enforces.
     */
    private List keys;
    private List attributes;

    public MetricsLogSignature(String namespace) {
        this.keys = new ArrayList();
        this.attributes = new ArrayList();
        this.nameSpace = namespace;
    }

    /**
     * Set the metrics keys to MetricsLogSignature
     *
     * @param keys metrics keys set in the log object
     */
    public void setKeys(String[] keys) throws MetricsLogSignatureException {
        // A null array leaves the existing keys unchanged and throws nothing.
        if (keys == null) {
            return;
        } else {
            // Counts keys from earlier calls too. For example, 2 existing plus 2 new gives 4,
            // which throws, and none of the new keys are added.
            int size = this.keys.size() + keys.length;
            if (size > 3) {
                throw new MetricsLogSignatureException("More than three keys for the MetricsLogElement");
            }
            this.keys.addAll(Arrays.asList(keys));
        }
    }

    /**
     * Add metrics attributes to MetricsLogSignature
     *
     * @param attributes metrics attributes set in the log object
     */
    public void addAttributes(String[] attributes) {
        // Unlike addAttribute, this does not skip duplicates.
        this.attributes.addAll(Arrays.asList(attributes));
    }

    /**
     * Add metrics attribute to MetricsLogSignature
     *
     * @param attribute metrics attribute set in the log object
     */
    public void addAttribute(String attribute) {
        // Duplicates are ignored, so each attribute is logged once.
        if (attributes.contains(attribute)) {
            return;
        }
        attributes.add(attribute);
    }

    /**
     * Get the metrics name space of the log object
     */
    public String getNameSpace() {
        return nameSpace;
    }

    /**
     * Get the metrics keys set in the log object
     */
    public List getKeys() {
        // Returns the internal list itself, so changes made by a caller change this signature.
        return keys;
    }

    /**
     * Get the metrics attributes set in the log object
     */
    public List getAttributes() {
        return attributes;
    }
}
