package com.ixrotia.metastore.tools;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.extended.ExtendedMetaStore;
import com.ixrotia.metastore.sql.SQLMetaStore;
import com.garderen.portal.log.LogWrapper;

import java.util.Arrays;

/**
 * This tool provides methods to navigate through the nested metastores and get the SQLMetaStore for a path 
 * (i.e. an instance of SQLMetaStore to be used to persist the folder/document that exists on the specified path)
 */
public class MetaStoreDBFinder 
{
	private static final LogWrapper LOG = new LogWrapper(MetaStoreDBFinder.class, "com.ixrotia.metastore.tools");
	
	private static CommandLineArgsParser argsParser = null;
	private static final String PATH_PARAM_UNIQUE_NAME = "-path";
    private static final String PATH_PARAM_DESC = "A path in the metastore whose physical storage location (SQLMetaStore Service ID) " +
                                                   " will be resolved by this tool.";
	private static final String STORE_PARAM_UNIQUE_NAME = "-store";
	private static final String STORE_PARAM_DESC = "The service ID of the base metastore that will be used as a starting point for the search." +
	                                               " If none is specified, the top of the portal default metastore service will be used.";
	
	private static final String CMD_ARG_HELP = "-help";
	private static final String CMD_ARG_HELP_DESC = "Display usage message";
	
	private static final String STORE_ERROR = "Metastore service could not be retrieved, please check it is enabled. Service ID = ";
	private static final String UNKNOWN_EXCEPTION = "Error - An error occured, please check log files.";
	
	/**
	 * Passes a null service ID, so the search starts at the top of the default metastore.
	 */
	public SQLMetaStore getSQLMetaStoreForPath(String path)
	{
		return getSQLMetaStoreForPath(path, null);
	}
	
	/**
	 * Finds the SQLMetaStore for the path provided.  All the creates, updates and deletes for objects 
	 * at the path provided will be recorded by the SQLMetaStore that is returned
	 * @param metaStoreServiceID service ID of the metastore from which the SQLMetaStore will be found.
	 * If null, the top of the Portal default metastore will be used
	 * @return the SQLMetaStore for the path, or null if none is found
	 */
	public static SQLMetaStore getSQLMetaStoreForPath(String path, String metaStoreServiceID)
	{
		SQLMetaStore result = null;
		
		if(path != null)
		{
			ExtendedMetaStore baseStore = null;
			// Every metastore returned here is cast to ExtendedMetaStore. A store of any other
			// type fails with ClassCastException.
			baseStore = (ExtendedMetaStore)((metaStoreServiceID == null)?MetaStore.getDefaultMetaStore():MetaStore.getMetaStore(metaStoreServiceID));
			
			if(baseStore != null)
			{
				// The path is normalized by the base store and then made absolute before the
				// lookup. For example, "a/b" becomes "/a/b".
				path = baseStore.normalizePath(path);
				
				if (!baseStore.absolutePath(path))
					path = "/" + path;
				
				ExtendedMetaStore nextStore = baseStore.getMetaStoreForPath(path);
				
	            if (nextStore != null) 
	            {
	            	//until an SQLMetaStore instance is returned,
	            	//recursively go deeper
	                if(!(nextStore instanceof SQLMetaStore))
                    {
                        // Each level restarts the search from the nested store's service ID with
                        // the same path. The recursion ends when an SQLMetaStore is returned or a
                        // level returns null.
                        nextStore = getSQLMetaStoreForPath(path, nextStore.getServiceController().getServiceConfiguration().getID());
                    }
	                
	                // The recursive call returns only an SQLMetaStore or null, so this cast cannot
	                // fail.
	                result = (SQLMetaStore)nextStore;
	            }
			}
		}
		
		return result;
	}

	/**
	 * Command line program to find the SQLMetaStore for a folder. 
	 * 
	 * @param args command line options passed on to the program
	 */
    public static void main(String[] args)
    {
    	//add all the command line options
    	argsParser = new CommandLineArgsParser("MetaStoreDBFinder");
    	argsParser.addNamedParam(PATH_PARAM_UNIQUE_NAME, PATH_PARAM_DESC, false);
    	argsParser.addNamedParam(STORE_PARAM_UNIQUE_NAME, STORE_PARAM_DESC, true);
    	argsParser.addNamedParam(CMD_ARG_HELP, CMD_ARG_HELP_DESC, true);
    	
    	String path = null;
    	String baseMetaStoreID = null;
    	SQLMetaStore sqlMetaStore = null;
    	
    	MetaStoreDBFinder finder = new MetaStoreDBFinder();
    	
    	//>=1 arguments expected
    	if(args.length < 1 || Arrays.asList(args).contains(CMD_ARG_HELP))
    	{
    		argsParser.printHelp();
    	}
    	else
    	{
	    	try
	        {
	    		argsParser.parseArgs(args);
	    		
	    		//get path and starting metastore service ID (if any)
	            path = argsParser.getNamedParam(PATH_PARAM_UNIQUE_NAME);
	            baseMetaStoreID = argsParser.getNamedParam(STORE_PARAM_UNIQUE_NAME);
	            
	            //check that the service with the specified ID can be retrieved
	            if(baseMetaStoreID != null)
	            {
	                // The store ID is checked up front so an unknown or disabled ID gets its own
	                // message instead of the generic error.
	                if(MetaStore.getMetaStore(baseMetaStoreID) == null)
	                {
	                	System.out.println(STORE_ERROR + baseMetaStoreID);
	                	return;
	                }
	            }
	            else
	            	//default to top of Portal's default metastore service
	            	baseMetaStoreID = MetaStore.getDefaultMetaStore().getServiceController().getServiceConfiguration().getID();
	            
	            try
	            {
	            	//find the store
	            	sqlMetaStore = getSQLMetaStoreForPath(path, baseMetaStoreID);
		            
		            // When no SQLMetaStore is found for the path, sqlMetaStore is null, this call
		            // throws, and the user sees the generic error below.
		            String sqlMetaStoreID = sqlMetaStore.getServiceController().getServiceConfiguration().getID();
		            
		            System.out.println("\nSQLMetaStore Service ID for path '" + path +"' from " + baseMetaStoreID + " store is: "+ sqlMetaStoreID);
	            }
	            catch(Exception e)
	            {
	            	LOG.error(e);
	            	// The inner failure is logged and then rethrown as a generic exception, so the
	            	// outer handler prints a single message.
	            	throw new Exception(UNKNOWN_EXCEPTION);
	            }
	        }
	        catch (Exception ex)
	        { 
	        	LOG.error(ex);
	        	System.out.println("\nAn error occured, please check system logs for details.  Type MetaStoreDBFinder " + CMD_ARG_HELP + " for usage help");
	        }
    	}
    }
}
