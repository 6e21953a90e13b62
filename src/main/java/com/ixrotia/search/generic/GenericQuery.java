/*
 * Base query whose setters all ignore their arguments and whose no-argument execute and
 * getQueryString return null, so a subclass overrides only what its backend supports. The
 * one-argument execute stores the text through setQueryText and then calls the no-argument
 * execute.
 */
package com.ixrotia.search.generic;

import com.ixrotia.search.Catalog;
import com.ixrotia.search.Query;
import com.ixrotia.search.ResultSet;

import java.util.Date;

public class GenericQuery implements Query {

    public void setQueryText(String query_text) {
    }

    public void setResultsPerPage(int max) {
    }

    public void setPage(int page) {
    }

    public void sortByDate() {
    }

    public void sortByRelevancy() {
    }

    public void setSortDirection(boolean ascending) {
    }

    public void setStartDate(Date date) {
    }

    public void setEndDate(Date date) {
    }
    
    public void setCatalogs(Catalog[] catalogs) {
    }

    public void setTitleContains(String value, boolean case_sensitive) {
    }

    public void setURLContains(String value, boolean case_sensitive) {
    }

    public void setSummaryContains(String value, boolean case_sensitive) {
    }

    public void setDocumentContains(String value, boolean case_sensitive) {
    }

    public void setFieldEquals(String field, String value, boolean case_sensitive) {
    }
    
    public void setFieldContains(String field, String value, boolean case_sensitive) {
    }

    public void clearConditions() {
    }

    public void setQueryString(String query_string) {
    }

    public String getQueryString() {
        return null;
    }

    /**
     * Dispatch goes through the overridable methods, so a subclass that keeps query text in its
     * own field has it set before its own execute runs.
     */
    public ResultSet execute(String query_text) {
        setQueryText(query_text);
        return execute();
    }

    public ResultSet execute() {
        return null;
    }

}
