/*
 * Extends MetaStoreDocument with rename, move and delete operations that each return a Collection
 * and throw their own exception type, plus canRename and canMoveInto checks to call first.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;

import java.util.Collection;

public interface ExtendedMetaStoreDocument extends MetaStoreDocument
{
    public Collection rename(String name)
        throws CannotRenameDocumentException;

    public Collection moveInto(MetaStoreFolder parentFolder)
        throws CannotMoveDocumentException;

    public Collection deleteWithChangeSet()
        throws CannotDeleteDocumentException;

    public boolean canRename();

    public boolean canMoveInto(MetaStoreFolder parentFolder);
}
