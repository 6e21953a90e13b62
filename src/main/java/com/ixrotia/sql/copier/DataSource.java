package com.ixrotia.sql.copier;

/**
 * A DataSource represents a place to retrieve data from a
 * relational database (typically an XML document), which can then
 * be copied into a DataSink.
 */
public interface DataSource {


    /** Get the data from the source and copy it into the sink.
     *
     *  @param sink the destination for the data
     *  @exception DataSourceException for problems with the source
     *  @exception DataSinkException for problems with the destination
     */
    public void copyDatabase (DataSink sink) throws DataSourceException, DataSinkException;
}
