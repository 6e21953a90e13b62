/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.server;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Ultraseek XPA document given to the indexer: its fields, its texts and its
 * terms.
 */
public class IndexerDocument implements Serializable {

    private String title;
    private String description;
    private String publisher;
    private URL url;
    private int size;
    private Date date;
    private short flags;
    private Map extra;
    private Locale locale;
    private Collection text;
    private Collection terms;

    public IndexerDocument(String title, String description, String publisher, URL url, int size, Date date, short flags,
            Map extra, Locale locale, Collection text, Collection terms) {
        this.title = title;
        this.description = description;
        this.publisher = publisher;
        this.url = url;
        this.size = size;
        this.date = date;
        this.flags = flags;
        this.extra = new HashMap(extra);
        this.locale = locale;
        this.text = new ArrayList(text);
        this.terms = new ArrayList(terms);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public URL getURL() {
        return url;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    public int getSize() {
        return size;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public short getFlags() {
        return flags;
    }

    public Map getExtra() {
        return extra;
    }

    public void setExtra(Map extra) {
        this.extra = extra;
    }

    public Locale getLocale() {
        return locale;
    }

    public Collection getText() {
        return text;
    }

    public Collection getTerms() {
        return terms;
    }

    public void setTerms(Collection terms) {
        this.terms = terms;
    }
}
