package com.ixrotia.doctype;

import java.util.Comparator;

/**
 * Orders document types by ID, ignoring case, the same way DocumentTypeManager keys them, so no
 * two stored types compare as equal.
 */
class DocumentTypeComparator implements Comparator {

    public int compare(Object obj1, Object obj2) {
        return ((DocumentType) obj1).getID().compareToIgnoreCase(((DocumentType) obj2).getID());
    }
}
