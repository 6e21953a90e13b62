/*
 * Registers one SQL MetaStore diagnostic with a service diaglet, titled "SQL MetaStore" unless
 * another title is given.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.services.AbstractServiceDiaglet;

public class SQLMetaStoreDiaglet extends AbstractServiceDiaglet {

    public SQLMetaStoreDiaglet() {
        this("SQL MetaStore");
    }

    public SQLMetaStoreDiaglet(String title) {
        super(title);
        addDiagnostic(new SQLMetaStoreDiagnostic(this));
    }
}
