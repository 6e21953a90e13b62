package com.ixrotia.deployment.sql;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.DeploymentDBAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * Resource stored as a ComponentFiles row; its content is fetched from the database on first use.
 */
public class SQLComponentResource extends AbstractComponentResource{

	/**
	 * Initializes the resource from its database row.
	 */
	public SQLComponentResource(AbstractComponentArchive archive, String name, int type) throws ArchiveException{
		// Archive, name and type are set before the DB agent is called, so the agent has them when
		// it fills in the rest.
		setArchive(archive);
		setName(name);
		setType(type);
		
		DeploymentDBAgent.initSQLComponentResource(this);
	}
	
	/**
	 * Use this constructor carefully...it does not set any values in the database.
	 * It is meant to provide a cheap shell object for SQLComponentArchive to build from the query
	 * results.
	 */
	public SQLComponentResource(AbstractComponentArchive archive, String name, int type, Date lastModified, int size) throws ArchiveException{
		setArchive(archive);
		setName(name);
		setType(type);
		setLastModified(lastModified);
		setSize(size);
	}
	
	/**
	 * The content is fetched once and kept in fileBytes; later calls reuse those bytes and each
	 * call returns a new stream over them.
	 */
	public InputStream getContentAsStream() throws ArchiveException {
		//get bytes from database
		
//if the fileBytes are null, that means we probably need to go to the database to pull out the BLOB
		if(fileBytes==null){
			fileBytes = DeploymentDBAgent.getResourceContent(this);
		}
		
		InputStream stream = new ByteArrayInputStream(fileBytes);
		if(stream == null){
			throw new ArchiveException("resource content is empty");
		}
		return stream;
	}

}
