/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.search;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Verity K2 field list of a collection: the fields of the stand-in's one style
 * set.
 */
public class CollFields {

    private static final Set FIELDS = new LinkedHashSet(Arrays.asList(new String[] {
        "VdkVgwKey", "URL", "Title", "Snippet", "VDKSUMMARY", "Author", "Date", "Keywords", "Created",
        "Subject", "MIME-Type", "custom.indexed_date", "filter.indexID", "filter.path", "filter.system",
        "filter.subsystem", "filter.permissions" }));

    public boolean contains(Object field) {
        return FIELDS.contains(field);
    }

    public Iterator iterator() {
        return FIELDS.iterator();
    }
}
