package com.ixrotia.sql.schema;

import java.util.Date;

/**
 * The version of a schema, and when the database was last brought to it (the latest row of the
 * schema's version table).
 */
public class SchemaConfig {

    private String version;

    private Date date;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
