package com.ixrotia.deployment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The ComponentArchiveCarrier contains a grouping of various ComponentArchives.  This enables the use of the archives
 * in a wide spread mechanism (across multiple VMs).
 *
 */
public interface ComponentArchiveCarrier extends List
{
    /** The external extension used to represent the type of file.
     */
    public static final String CAREXT = ".car";

    /**
     * Gets the name of the ComponentArchive.  This is equivalent to the name of the archive location.
     * 
     * @return the name of archive
     */
    public String getName();

    /**
     * Returns an unmodifiable list of all managed ComponentArchives that make up the Archive Carrier.
     * 
     * @return the unmodifiable list contain the various ComponentArchive instances 
     */
    public List getAllArchives();

    /**
     * Export ComponentArchive to an OutputStream
     * 
     * @param out the OutputStream where the AbstractComponentArchive should be placed
     * @throws ArchiveException an error occurred in trying to export the ComponentArchive
     * @throws IOException an error occured in trying to export the ComponentArachive
     */
    public void export(OutputStream out) throws ArchiveException, IOException;

    /**
     * Export ComponentArchive to the location 
     * 
     * @throws ArchiveException an error occurred in trying to export the ComponentArchive
     * @throws IOException an error occured in trying to export the ComponentArachive
     */
    public void export() throws ArchiveException, IOException;

    /**
     * Export the ComponentArchive to a specific File
     * 
     * @param out the File where to place the ComponentArchive
     * @throws ArchiveException an error occurred in trying to export the ComponentArchive
     * @throws IOException an error occured in trying to export the ComponentArachive
     */
    public void export(final File out) throws ArchiveException, IOException;

    /**
     * Get all the AbstractComponentArchives of a certain type whether it is an admin or portal component type.
     *
     * @param type the type of archive to be returned
     * @return the archives of the given type
     */
    public List getArchivesByType(String type);
}
