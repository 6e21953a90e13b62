/*
 * Serializable document type exposing its ID, title, MIME type and markup source.
 */
package com.ixrotia.doctype;

import java.io.Serializable;

public interface DocumentType extends Serializable {

    public String getID();

    public String getTitle();

    public String getMime();

    public MarkupSource getMarkupSource();

}
