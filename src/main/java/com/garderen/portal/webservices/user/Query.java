/*
 * Carries a user or user group query to the remote managers as a plain serializable bean.
 * Criteria, filters and returned properties are arrays, and sorting and paging are simple values.
 * Every field is set and read through its own getter and setter, with no checks and no defaults
 * beyond Java's, so arrays and strings are null and numbers are 0 until set.
 */
package com.garderen.portal.webservices.user;

/**
 * A user or user group query: criteria, relationship and site filters, properties to return, sort and paging. SOAP bean.
 */
public class Query implements java.io.Serializable {

    private QueryCriteria[] queryCriteria;
    private Filter[] parentFilters;
    private Filter[] childFilters;
    private Filter[] siteFilters;
    private String[] propertiesToReturn;
    private String sortProperty;
    /**
     * Starts false, so a query that never calls setSortAscending sends false to the service.
     */
    private boolean sortAscending;
    /**
     * The paging values are independent ints with no range check; for example, a page size of 0 or
     * a negative start page is sent exactly as set.
     */
    private int pageSize;
    private int startPage;
    private int numPages;

    public QueryCriteria[] getQueryCriteria() {
        return queryCriteria;
    }

    /**
     * Each array setter keeps the caller's array itself, so changing that array later changes this
     * query too.
     */
    public void setQueryCriteria(QueryCriteria[] queryCriteria) {
        this.queryCriteria = queryCriteria;
    }

    public Filter[] getParentFilters() {
        return parentFilters;
    }

    public void setParentFilters(Filter[] parentFilters) {
        this.parentFilters = parentFilters;
    }

    public Filter[] getChildFilters() {
        return childFilters;
    }

    public void setChildFilters(Filter[] childFilters) {
        this.childFilters = childFilters;
    }

    public Filter[] getSiteFilters() {
        return siteFilters;
    }

    public void setSiteFilters(Filter[] siteFilters) {
        this.siteFilters = siteFilters;
    }

    public String[] getPropertiesToReturn() {
        return propertiesToReturn;
    }

    public void setPropertiesToReturn(String[] propertiesToReturn) {
        this.propertiesToReturn = propertiesToReturn;
    }

    public String getSortProperty() {
        return sortProperty;
    }

    public void setSortProperty(String sortProperty) {
        this.sortProperty = sortProperty;
    }

    public boolean getSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getNumPages() {
        return numPages;
    }

    public void setNumPages(int numPages) {
        this.numPages = numPages;
    }
}
