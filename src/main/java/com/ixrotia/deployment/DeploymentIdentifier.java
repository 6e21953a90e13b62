package com.ixrotia.deployment;

import com.ixrotia.common.FileData;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;

import javax.naming.NamingException;

/**
 * DeploymentIdentifier allows mapping the id of the working machine to a place on disk.
 * <br> The place on disk could be a directory or a database.
 * <br> The initialization sequence is such that the orb initializes before the awb.
 * <br> This is bad for the awbserver which contains the Rules component (Policy Broker)
 * <br> which might operate on the run time database in certain cases.
 * <br> In order for it to determine if the run though the database or not, it checks for 
 * <br> DeploymentIdentifier.isAdmin. This class had to determine this information before the orb initialized.  
 */
public class DeploymentIdentifier {

	/** The filename written to disk to map to the deployment id. */
	public static final String DEPLOYMENT_IDENTIFIER_FILENAME = "deployment.dat";

	/** used in the params for the cli.bat/.sh and for port finder to figure out it's a admin or managed server.. */
	public static final String DEPLOYMENT_IDENTIFIER = "vignette.deployment.id";
	
	/** used in the params for the cli.bat/.sh and for port finder to figure out it's a admin or managed server.. */
	public static final String WEBAPP_TYPE			 = "weblogic.management.server";
	
	/** if the portal.deployment is legacy, then it means you don't log in to a nameing server for lookups */
	public static final String WLS61_IDENTIFIER = "com.garderen.portal.deployment";
	
	/** The Deployment key that maps the cluster id to a place on disk to store it in (the data directory) */
	private String id 	= null;
	
	
	/** Keep looking at this id to determine if the orb should connect to the db (admin) or via a remote conncetion (managed) */
	private boolean isAdmin = true;
	
	/**
	 * isAdmin can only be false when com.garderen.portal.deployment equals "LEGACY", ignoring
	 * case. In that case the server type must be exactly "admin", which is also the default when
	 * the property is missing. Otherwise isAdmin is always true.
	 */
	DeploymentIdentifier() {
		
		String appservertype = System.getProperty(WLS61_IDENTIFIER, "CONTEMPORARY");
		if (appservertype.equalsIgnoreCase("LEGACY")){
			String type = System.getProperty(WEBAPP_TYPE,"admin");
			isAdmin = type.equals("admin"); 
		}else{
			isAdmin = true;	
		}

		// first check to see if the id is given in the configuration (jvm params)
		id = System.getProperty(DEPLOYMENT_IDENTIFIER);
		
		// the id not given.. so get it from the root dir.. if it doesn't exist generate one and write it to file.
		if (id == null){
			// The id is read from disk only when no JVM property gives it. A naming lookup failure
			// stops construction with IllegalStateException.
			File webappfolder = null;
			try {
				PortalInitialContext ctx = new PortalInitialContext();
				ExternalWebAppEnvironment env = (ExternalWebAppEnvironment) ctx.lookup("com.garderen.portal.config.WebAppEnvironment");
				webappfolder = env.getRootDirectory(); 
			}catch (NamingException e){
				throw new IllegalStateException("WebApp Environment is not available: " + e.toString());
			}					
					
			// ensure if we have the web app folder that we can use it.
			if (webappfolder != null){
				// get the system folder inside the WEB-INF
				webappfolder = new File(webappfolder,"WEB-INF/system");
				// The id file lives under <web-app root>/WEB-INF/system.
				initialize(webappfolder);				
			}
		}
		
		// if we still dont have an id, we are in the old VAP clustering mode
		if ( id == null ){
			// Reached when the root directory is null or the system folder could not be created.
			id = "VAP CLUSTER";
		}
	}
	
	/**
	 * A new id is generated only if deployment.dat is missing. It is synced with the bootstrapper
	 * before the file is saved.
	 */
	private void initialize(File webappfolder){
		
		// if the system folder does not exist then create it.
		if (!webappfolder.exists()){
			webappfolder.mkdirs();
		}
		
		// folder exists.. so write the file
		if (webappfolder.exists()){

			File webappfile = new File(webappfolder,DEPLOYMENT_IDENTIFIER_FILENAME);
				
			if (!webappfile.exists()) {
				// This local id is separate from the field. The field is always set by rereading
				// the file, so new and existing ids follow the same path.
				String id = UniqueIDFactory.makeUID();
				FileData filedata = new FileData(id);
				DeploymentDBAgent.syncWithBootstrapper(id);
				filedata.save(webappfile);
			}

			// get the id from the system folder <WEB-INF>/system/deployment.dat
			this.id = FileData.getString(webappfile);
		}
	}
		
	/** get the deployment id for the system */
	public String getID(){
		return id;
	}
	
	/** returns if the current working database should be switched to the admin database 
	 *  <br> returns true, if admin==true or runtime is on legacy mode */
	public boolean isAdmin(){
		return isAdmin;	
	}
	
	/**
	 * @see java.lang.Object#toString
	 */
	public String toString(){
		return id;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// A null id hashes to -1.
		return id==null ? -1 : id.hashCode();
	}

	/**
	 * @see java.lang.Object#equals()
	 */
	public boolean equals(Object object) {
		boolean result = false;
		if (this == object) {
			result = true;
		} else if ((object == null) || (getClass() != object.getClass())) {
			result = false;
		} else {
			// Two instances are equal when their ids are equal. Two null-id instances are equal.
			String otherId = ((DeploymentIdentifier) object).id;
			result = (id == null) ? (otherId == null) : id.equals(otherId);
		}
		return result;
	}
	
}
