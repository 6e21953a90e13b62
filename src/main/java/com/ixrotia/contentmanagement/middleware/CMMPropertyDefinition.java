/*
 * Holds one property definition for the middleware: ID, Java type, localizable name, short name
 * and description, searchable and writable flags, and an optional sort position. It is built
 * either from explicit values or from a connector definition, a raw definition, or both merged. In
 * a merge, connector values win where set. Ordering uses the position, while equality and hashing
 * use only the ID.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.PropertyDefinition;
import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.i18n.format.FormattingContext;

public class CMMPropertyDefinition implements PropertyDefinition, Comparable {

    protected String id;
    protected Class type;

    protected Formattable name;
    protected Formattable shortName;
    protected Formattable description;

    protected boolean searchable;
    protected boolean writable;

    /**
     * Sort position; null sorts after any set position.
     */
    protected Integer location;

    public CMMPropertyDefinition(Integer location, String propertyID, Class type, Formattable name, Formattable shortName, Formattable description, boolean searchable, boolean writable) {
        this.location = location;
        this.id = propertyID;
        this.type = type;
        this.name = name;
        this.shortName = shortName;
        this.description = description;
        this.searchable = searchable;
        this.writable = writable;
    }

    /**
     * Picks one of the three init variants depending on which source is present.
     */
    public CMMPropertyDefinition(Integer location, ConnectorPropertyDefinition conProp, RawPropertyDefinition rawProp) {
        if (conProp == null) {
            init(location, rawProp);
        } else if (rawProp == null) {
            init(location, conProp);
        } else {
            init(location, conProp, rawProp);
        }
    }

    public CMMPropertyDefinition(Integer location, ConnectorPropertyDefinition conProp) {
        this(location, conProp, null);
    }

    public CMMPropertyDefinition(Integer location, RawPropertyDefinition rawProp) {
        this(location, null, rawProp);
    }

    /**
     * ID and type come only from the connector definition and must both be set. Each null text or
     * Boolean flag from the connector falls back to the raw definition; e.g. connector searchable
     * null and raw searchable true give true.
     */
    private void init(Integer location, ConnectorPropertyDefinition conProp, RawPropertyDefinition rawProp) {
        this.id = conProp.getID();
        this.type = conProp.getType();

        if (this.id == null || this.type == null) {
            throw new IllegalArgumentException("CMMPropertyDefinition: ID and type are required fields");
        }

        this.name = conProp.getName();
        if (this.name == null) {
            this.name = rawProp.getName();
        }

        this.shortName = conProp.getShortName();
        if (this.shortName == null) {
            this.shortName = rawProp.getShortName();
        }

        this.description = conProp.getDescription();
        if (this.description == null) {
            this.description = rawProp.getDescription();
        }

        this.searchable = (conProp.isSearchable() != null ? conProp.isSearchable().booleanValue() : rawProp.isSearchable());
        this.writable = (conProp.isWritable() != null ? conProp.isWritable().booleanValue() : rawProp.isWritable());
        this.location = location;
    }

    /**
     * Without a raw definition, missing flags default to false and missing texts are derived: the
     * name from the ID, then the short name and description from the name. For example, ID author
     * with no texts gives all three texts as author.
     */
    private void init(Integer location, ConnectorPropertyDefinition conProp) {
        this.id = conProp.getID();
        this.type = conProp.getType();

        if (this.id == null || this.type == null) {
            throw new IllegalArgumentException("CMMPropertyDefinition: ID and type are required fields");
        }

        this.name = conProp.getName();
        this.shortName = conProp.getShortName();
        this.description = conProp.getDescription();

        this.searchable = (conProp.isSearchable() != null ? conProp.isSearchable().booleanValue() : false);
        this.writable = (conProp.isWritable() != null ? conProp.isWritable().booleanValue() : false);

        this.location = location;

        if (this.name == null) {
            this.name = new FormattableString(this.id);
        }

        if (this.shortName == null) {
            this.shortName = this.name;
        }

        if (this.description == null) {
            this.description = this.name;
        }
    }

    /**
     * The raw definition is copied as is, so its texts may stay null; no defaults are filled in.
     */
    private void init(Integer location, RawPropertyDefinition rawProp) {
        this.id = rawProp.getID();
        this.type = rawProp.getType();

        if (this.id == null || this.type == null) {
            throw new IllegalArgumentException("CMMPropertyDefinition: ID and type are required fields");
        }

        this.name = rawProp.getName();
        this.shortName = rawProp.getShortName();
        this.description = rawProp.getDescription();

        this.searchable = rawProp.isSearchable();
        this.writable = rawProp.isWritable();

        this.location = location;
    }

    @Override
    public String getID() {
        return this.id;
    }

    @Override
    public Class getType() {
        return this.type;
    }

    @Override
    public Formattable getName() {
        return this.name;
    }

    @Override
    public Formattable getShortName() {
        return this.shortName;
    }

    @Override
    public Formattable getDescription() {
        return this.description;
    }

    @Override
    public boolean isSearchable() {
        return this.searchable;
    }

    @Override
    public boolean isWritable() {
        return this.writable;
    }

    /**
     * Definitions with a position come first, in position order, and those without follow, ordered
     * by ID. Two definitions with equal positions compare as 0 even when their IDs differ.
     */
    @Override
    public int compareTo(Object obj) {
        CMMPropertyDefinition cmmProp = (CMMPropertyDefinition)obj;
        if (location == null) {
            if (cmmProp.location == null) {
                return getID().compareTo(cmmProp.getID());
            } else {
                return 1;
            }
        } else {
            if (cmmProp.location == null) {
                return -1;
            } else {
                return location.compareTo(((CMMPropertyDefinition)obj).location);
            }
        }
    }

    /**
     * Type, texts, flags and position are ignored, so any two definitions with the same ID are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ( !(o instanceof CMMPropertyDefinition)) {
            return false;
        }

        return id.equals(((CMMPropertyDefinition)o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Texts are rendered with the default formatting context; null texts print as null.
     */
    @Override
    public String toString() {
        return "CMMPropertyDefinition:\n" + "- ID: " + id + "\n" + "- Type: " + type + "\n" + "- Searchable: " + searchable + "\n" + "- Writable: " + writable + "\n" + "- Name: "
                + (name != null ? name.format(FormattingContext.getDefaultFormattingContext()) : null) + "\n" + "- Short Name: "
                + (shortName != null ? shortName.format(FormattingContext.getDefaultFormattingContext()) : null) + "\n" + "- Description: "
                + (description != null ? description.format(FormattingContext.getDefaultFormattingContext()) : null) + "\n";

    }
}
