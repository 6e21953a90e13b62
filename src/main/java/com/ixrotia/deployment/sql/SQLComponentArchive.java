package com.ixrotia.deployment.sql;

import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentDBAgent;
import com.ixrotia.deployment.DeploymentDBManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchive;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.uid.UniqueIDFactory;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Archive whose descriptor and file list come from the deployment tables; its resources are built
 * as shell objects from ComponentFiles rows.
 */
public class SQLComponentArchive extends GenericComponentArchive{

	/**
	 * Loads an archive already stored under archiveID; throws ArchiveException when no descriptor
	 * row exists for it.
	 */
	public SQLComponentArchive(String archiveID) throws ArchiveException{
		setArchiveID(archiveID);
		
		ComponentDescriptor descriptor = DeploymentDBAgent.getComponentDescriptor(archiveID);

		if(descriptor == null){
			throw new ArchiveException("Archive with ID: "+ archiveID +" not in the database");
		}
		setDescriptor(descriptor);

		setupArchive(descriptor);
	}
	
	/**
	 * Wraps a descriptor that may not be stored yet; it reuses an archive ID already recorded for
	 * it, or gets a fresh UID.
	 */
	public SQLComponentArchive(ComponentDescriptor descriptor) throws ArchiveException{
		if(descriptor == null){
			throw new ArchiveException("Null ComponentDescriptor");
		}
		
		//we need to check the table for an existing UID for the descriptor, and assign it.
		//if we have not descriptor with this componentType/componentID/version in the table 
		//yet we make a new ID for it
		String archiveID = getArchiveID(descriptor);
		setArchiveID(archiveID);

		setDescriptor(descriptor);
		setupArchive(descriptor);
		
	}
	
	//check for an ID assigned to the archive, or create a new one
	private String getArchiveID(ComponentDescriptor descriptor) {
		// A null result means no ID is recorded for this descriptor, so a new UID is made; nothing
		// is written to the database here.
		String archiveID = DeploymentDBAgent.getArchiveID(descriptor);
		if(archiveID == null){
			archiveID = UniqueIDFactory.makeUID();
		}
		return archiveID;
	}
	
	// creates the Resources collection
	private void setupArchive(ComponentDescriptor descriptor) throws ArchiveException{
		// Type and archive ID are set on this object before it is handed to the DB agent, so the
		// agent sees them populated.
		String type = descriptor.getDescriptorID().getComponentType();
		setType(type);
	
		DeploymentDBAgent.initSQLComponentArchive(this);
		
		setupResources();
	}
	
	/**
	 * Adds one SQLComponentResource per ComponentFiles row for this archive ID; file content is
	 * not read here. Rows come in descending action order, so resources with higher action codes
	 * are added first.
	 */
	private void setupResources() throws ArchiveException{
		//get db connection
		Connection con=null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		boolean				bSQLError = false;

		try {
			con = DeploymentDBManager.getDBConnection();

			//loop through table and create objects
			String sql = "select name, type, lastModified, fileSize, fileDate, action  from ComponentFiles where archiveID = ? order by action desc";
			statement = con.prepareStatement(sql);
			statement.setString(1, getArchiveID());
			rs = statement.executeQuery();

			while(rs!=null && rs.next()){
				String name = rs.getString(1);
				int type = rs.getInt(2);
				Timestamp date = rs.getTimestamp(3);
				int size = rs.getInt(4);
				Timestamp fileDate = rs.getTimestamp(5);
				int action = rs.getInt(6);
				AbstractComponentResource res = new SQLComponentResource(this, name, type, date, size);
				res.setFileDate(fileDate);
				res.setAction(action);
				add(res);
			}


		}  catch(SQLException e) {
			// Marks the connection as bad, so the finally block returns it through
			// returnBadDBConnection rather than as a good pooled connection.
			bSQLError = true;
			throw new ArchiveException(e);
		} finally {
			// Resources are released in reverse order of acquisition: result set, statement, then
			// connection.
			if(rs != null){
				DeploymentDBManager.closeResultSet(rs);
			}
			if(statement!=null){
				DeploymentDBManager.closeStatement(statement);
			}
			if(con!=null) {
				if(!bSQLError){
					DeploymentDBManager.returnDBConnection(con);
				}else{
					DeploymentDBManager.returnBadDBConnection(con);
				}
			}
		}
	}

	/**
	 * annotate the archie for deploy/undeploy
	 * @param action
	 */
	public final void setAction(int action){
		// Besides the in-memory value, the action is written to the archive's database row; the
		// method is final so an override cannot skip that write.
		super.setAction(action);

		//also update the archive in the database
		DeploymentDBAgent.setActionOnArchive(getArchiveID(), action);
	}
	
	/**
	 * Action codes: 1 deploys, 2 undeploys, 3 undeploys and then deletes the archive's rows. Any
	 * other value deploys nothing but still runs the cleanup.
	 */
	public void deploy(DeploymentContext context) throws DeploymentException{
		
		if(getAction() == ACTION_DEPLOY){
			doDeploy(context);
		}
		if(getAction() == ACTION_UNDEPLOY || getAction() == ACTION_DELETE){
			doUndeploy(context);
		}
		
		//clean up memory
		DeploymentDBAgent.cleanupResource();

		// Deletion runs only after doUndeploy, so the rows are not removed while resources are
		// still deployed.
		if(getAction() == ACTION_DELETE){
			//all the resources for this archiveID have been undeployed 
			//so it is safe to delete the ComponentFiles/ComponentDescriptor rows
			DeploymentDBAgent.deleteArchive(getArchiveID());
		}
	}

	/**
	 * Does nothing if this archive ID is already deployed. Otherwise an older archive ID deployed
	 * for the same type and component is undeployed first.
	 */
	private void doDeploy(DeploymentContext context) throws DeploymentException{
		//has this archive with this ID been deployed?
		//if so, we don't need to do anything
		//otherwise...
		if(!DeploymentDBAgent.isArchiveDeployed(this)){
	
			// Ask the DBAgent if there was a different archiveID that was deployed in the past for 
			// this componentType and componentID (version wasn't important...)
			// If there was then we must undeploy that archive, so the cached .class files will get invalidated.
			String deployedID = DeploymentDBAgent.getDeployedArchiveIDForComponentTypeAndID(this);
			// An equal ID is the same archive, so there is nothing older to undeploy.
			if(deployedID != null && !getArchiveID().equals(deployedID)){
				
				//undeploy that old archiveID, if we fail to create the new archive, 
				//then it will stay undeployed, so it behaves the same.
				SQLComponentArchive deployedArchive = null;
				// A failure to load the old archive is only logged and the new deploy continues; a
				// DeploymentException from its undeploy propagates and stops it.
				try {
					deployedArchive = new SQLComponentArchive(deployedID);
					deployedArchive.setAction(ACTION_UNDEPLOY);
					deployedArchive.actualUndeploy(context);
				} catch (ArchiveException ae) {
					DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, ae, getType(), deployedID,
									new FormattableString(deployedID, Locale.US), new FormattableString("Cannot undeploy",Locale.US));
				}
			}
		
	 		//deploy new archive
			actualDeploy(context);
	
			//broadcast message to cluster
			broadcastServerDeploymentRequest(this);
		}
		
	}

	private void doUndeploy(DeploymentContext context) throws DeploymentException {
		//has this archive with this ID been deployed?
		//if so we should undeploy it and log that fact.
		//if not we have nothing left to do, the archive has already been undeployed in the past.
		if (DeploymentDBAgent.isArchiveDeployed(this)) {
			actualUndeploy(context);
		}
	}

	/**
	 * Streams each row's stored content into the matching resource. Success is logged only when no
	 * exception was thrown.
	 */
	private void actualDeploy(DeploymentContext context)throws DeploymentException{

		Connection				con = null;
		PreparedStatement   	pStatement = null;
		ResultSet rs =  null;
		boolean				bSQLError = false;
		InputStream in = null;
		
		try {

			//connect to db
			con = DeploymentDBManager.getDBConnection();

			//get a list of resources in ComponentFiles with this ID
			String sql = "select name, type, content from ComponentFiles where archiveID = ? order by action desc";
			pStatement = con.prepareStatement(sql);
			pStatement.setString(1, getArchiveID());
			rs = pStatement.executeQuery();

			while(rs!=null && rs.next()){

				String name = rs.getString(1);
				int type = rs.getInt(2);
				in = rs.getBinaryStream(3);
				//get the cooresponding Resource from the Resources collection
				//deploy it
				AbstractComponentResource res = getComponentResource(name, type);
				res.deploy(context, in);
				// Each stream is closed once its resource is deployed, so only one stays open at a
				// time; setting it to null keeps the finally block from closing it twice.
				try{
					if(in != null){
						in.close();
						in = null;
					}
				}catch (IOException ex){
					//probably fine if it was run through
				}
			}

			// Archive has been marked for deploy in the ComponentFiles table.
			// Now update the deployment record in the DeploymentDetail table.
			DeploymentDBAgent.updateDeploymentRecord(this);
		}catch(SQLException e) {
			// A connection that raised SQLException is returned as bad in the finally block.
			bSQLError = true;
			throw new DeploymentException(e);
		}finally {
			if(in != null){
				try{
					in.close();
				}catch (IOException ex){
					//probably fine if it was run through
				}
			}
			
			if(rs != null){
				DeploymentDBManager.closeResultSet(rs);
			}
			//clean up the connection
			if(pStatement!=null){
				DeploymentDBManager.closeStatement(pStatement);
			}
			if(con!=null) {
				if(!bSQLError){
					DeploymentDBManager.returnDBConnection(con);
				}else{
					DeploymentDBManager.returnBadDBConnection(con);
				}
			}
		}
		DeploymentLogger.getDefaultLogger().logSuccess(this);
	}

	/**
	 * Calls deploy on every resource, then removes the deployment record. Removing the record last
	 * keeps the archive reported as deployed until all resources are done.
	 */
	private void actualUndeploy(DeploymentContext context)throws DeploymentException{
		Collection resources = getAllComponentResources();
		
		Iterator i = resources.iterator();
		while(i.hasNext()){
			AbstractComponentResource res = (AbstractComponentResource) i.next();
			
			//call deploy on each resource, which will test internally to see if it
			//is deployed before actually doing an undeploy
			res.deploy(context);
		}
		
		DeploymentDBAgent.deleteDeploymentRecord(this);
		
		DeploymentLogger.getDefaultLogger().logSuccess(this);
					
	}
	
	/**
	 * This method is needed for hot deploy.
	 * It only returns the resources that appear to have been changed since the last deployment.
	 * If the archive is not currently deployed, then all resources will be returned. This archive will
	 * do its best to mock-up any data necessary.
	 * This mock-up data will never actually be flushed out to the database tables, however.
	 * Only when an actual deployment is made will changes can be made to the DeploymentDetail table.
	 */
	public Collection getNewlyModifiedResources(){
		
		// When deployed, returns only resources not yet deployed whose lastModified is strictly
		// after the deployment date. When not deployed, returns the collection from
		// getAllComponentResources rather than a new list.
		Collection resources = new LinkedList();

		if(isDeployed()){
			//only check resources that are dated later than when the last deployment
			//record was created.
			Date deployDate = getDeployedDate();

			Iterator i = getAllComponentResources().iterator();
			while(i.hasNext()){
				AbstractComponentResource res = (AbstractComponentResource) i.next();

				if(!res.isDeployed()){
					// after() is strict: a resource modified at exactly the deployment time is not
					// returned. lastModified must not be null.
					if(res.getLastModified().after(deployDate)){
						resources.add(res);
					}	
				}
			}
		}else{
			resources = getAllComponentResources();
		}
		//if it's not deployed at all, its easy, so long as our mock-ups model DB table rows correctly.
		//otherwise, each resource must be ruled on.
		
		return resources;
	}
	
	/**
	 * Same rule as getNewlyModifiedResources(), limited to resources of the given type.
	 */
	public Collection getNewlyModifiedResources(int type){
		//this one's the same as getNewlyModifiedResources(), but 
		//collect only those resources that match the type int.
		Collection resources = new LinkedList();

		if(isDeployed()){
			//only check resources that are dated later than when the last deployment
			//record was created.
			Date deployDate = getDeployedDate();
			
			Iterator i = getComponentResources(type).iterator();
			while(i.hasNext()){
				AbstractComponentResource res = (AbstractComponentResource) i.next();

				if(!res.isDeployed()){
					if(res.getLastModified().after(deployDate)){
						resources.add(res);
					}	
				}
			}
		}else{
			resources = getComponentResources(type);
		}
		//if it's not deployed at all, its easy, so long as our mock-ups model DB table rows correctly.
		//otherwise, each resource must be ruled on.
		
		return resources;
	}
}
