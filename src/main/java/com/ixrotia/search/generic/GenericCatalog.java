package com.ixrotia.search.generic;

import com.ixrotia.search.Catalog;

/**
 * A catalog as a plain holder of the values that the engines read from their servers.
 */
public class GenericCatalog implements Catalog {

    private String id;

    private String name;

    private String description;

    private String language;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
