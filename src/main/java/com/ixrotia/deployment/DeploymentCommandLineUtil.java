/*
 * Runs an interactive console tool that boots the system and then loops over a numbered menu,
 * sending each choice to a maintenance action on the deployment tables: purge, erase, dequeue
 * archives, export the system admin site, or delete deployment ids. Each submenu rebuilds its
 * numbered entries from DeploymentDBAgent every time it is displayed. It stores them in the
 * instance maps and lastIndex, which the matching parser and action code then read, so a submenu
 * must be displayed before its input is interpreted. Read failures and invalid input are printed
 * and the menu is shown again. End of input is treated as the exit choice.
 */
package com.ixrotia.deployment;

import com.ixrotia.system.SystemManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.NamingException;

public class DeploymentCommandLineUtil {
	BufferedReader in = null;
	PrintWriter out = null;
	/**
	 * Maps built by displayQueues from 1-based ordinals to archives. allQueue merges the
	 * deployment and undeployment maps, and their keys never overlap.
	 */
	Map deployQueue = null;
	Map undeployQueue =null;
	/**
	 * Ordinal-to-id map rebuilt on every display of the deployment id menu.
	 */
	Map deploymentIds = null;
	Map allQueue = null;
	/**
	 * Ordinal of the Exit entry in whichever submenu was displayed last, one more than its entry
	 * count. interpretQueueLine uses it as the upper bound.
	 */
	int lastIndex = 0;
	  /**
	   * Waits for system initialization before any DeploymentDBAgent call is made, and shuts the
	   * system down once the menu loop returns.
	   */
	  public static void main(String[] args) throws InterruptedException, NamingException {
		  // boot the system
			SystemManager.startSystemInitialization();
			SystemManager.getSystemManager().waitForInitialization();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			PrintWriter out = new PrintWriter(System.out);
			DeploymentCommandLineUtil util = new DeploymentCommandLineUtil(in,out);
			util.runInteractive();
			SystemManager.getSystemManager().shutdownSystem();
			
	  }
	  
	  
	 /**
	  * The reader supplies every menu choice and answer, and all prompts and messages go to the
	  * writer.
	  */
	 public DeploymentCommandLineUtil(BufferedReader in, PrintWriter out){
		 this.in = in;
		 this.out = out;
	 }
	  
	 /**
	  * Repeats the main menu until choice 6 or end of input; a bad or failed line only redisplays
	  * the menu.
	  */
	 public void runInteractive(){
	 	boolean go = true;
        while (go) {
        	displayChoices(out);
        	try {
				String line = in.readLine();
				// A null line means the input stream has ended, so it is mapped to the exit
				// choice; otherwise the loop would redisplay the menu forever.
				int choice = (line == null) ? 6 : interpretLine(line);
				switch(choice) {
					case 6:
						go = false;
						break;
					default :
						takeAction(choice);
				}
				
			} catch (IOException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			} catch (IllegalArgumentException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			}
        }
	}
	
	/**
	 * Text that is not a number leaves result at 0, which falls below 1 and is rejected. For
	 * example, "abc" becomes 0 and throws, while " 3 " trims to 3 and is returned.
	 */
	private int interpretLine(String line) throws IllegalArgumentException {
		int result = 0;
		try {
			result = Integer.parseInt((line.trim()));
		} catch (NumberFormatException ex) {
			//ignore
		}
		if (result > 6 || result < 1) {
			throw new IllegalArgumentException(line + " is not a valid choice. Try again!");
		} else {
			return result;
		}
	}
	
	/**
	 * Choice 6 is handled by the caller, so only 1 to 5 arrive here.
	 */
	private void takeAction(int choice) { 
		switch(choice) {
			case 1 :
				confirmPurge();
				break;
			case 2 : 
				runInteractiveQueue();
				break;
			case 3 : 
				confirmErase();
				break;
			case 4 : 
				runInteractiveSystemComponent();
				break;
			case 5 : 
				runInteractiveDeploymentID();
				break;	
		}
	}

	/**
	 * The prompt is printed without a newline, so the flush is needed for it to show before
	 * readLine blocks.
	 */
	private void displayChoices(PrintWriter out) {
		out.println();
    	out.println("\t********************************************************************");
		out.println("\t**                                                                **");
		out.println("\t**   Please select one of the following operations                **");
		out.println("\t**   (1) Purge deployment tables                                  **");
		out.println("\t**   (2) Remove archives from the (un)deployment queue            **");
		out.println("\t**   (3) Erase all records in deployment tables (not recommended) **");
		out.println("\t**   (4) Export system components                                 **");
		out.println("\t**   (5) Manage deployment ids                                    **");
		out.println("\t**   (6) Exit                                                     **");
		out.println("\t**                                                                **");
		out.println("\t********************************************************************");
		out.println();
		out.print("Please make your selection: ");
        out.flush();	  
	}
	
	/**
	 * Only "y" or "Y", ignoring surrounding spaces, confirms. "yes", an empty line, end of input
	 * or a read error all count as no.
	 */
	private boolean isConfirmed() {
		boolean confirmed = false;
		try {
			String line = in.readLine();
			if (line != null && "y".equalsIgnoreCase(line.trim())) {
				confirmed = true;
			}
		} catch (IOException e) {
			out.println();
			out.println(e.getMessage());
			out.flush();			
		}
		return confirmed;
	}
	
	/**
	 * purgeDeployment runs only after an explicit confirmation.
	 */
	private void confirmPurge() {
				out.println();
				out.println("This will erase all the archives and their resources if they are ");
				out.println("marked for undeployment/deletion. It will also clean up all bogus");
				out.println("deployment records in the tables.");
               	out.print("Do you still want to proceed (Y/N)");
               	out.flush();
               	if (isConfirmed()) {
               		DeploymentDBAgent.purgeDeployment();
               	}
	}
	
	/**
	 * eraseDeployment runs only after an explicit confirmation.
	 */
	private void confirmErase() {
			out.println();
			out.println("This will erase all the records in deployment tables. ");
           	out.print("Do you still want to proceed (Y/N)");
           	out.flush();
           	if (isConfirmed()) {
           		DeploymentDBAgent.eraseDeployment();
           	}
	}
	
	/**
	 * Choice 1 prompts for major version, minor version and build, in that order, then exports the
	 * admin site through the carrier that the exporter returns by name. Every error type is
	 * printed and the submenu is shown again.
	 */
	public void runInteractiveSystemComponent() {
	 	boolean go = true;
        while (go) {
        	displaySystemComponents(out);
        	try {
				String line = in.readLine();
				// End of input maps to 2, which leaves this submenu.
				int choice = (line == null) ? 2 : interpretSystemComponentLine(line);
				SystemComponentExporter exporter = null;
				switch(choice) {
					case 1:	
						exporter = new SystemComponentExporter(getMajorVersion(),getMinorVersion(),getBuild());
						exporter.exportSystemAdminSite();
						exporter.getComponentArchiveCarrier("systemAdminSiteTruck").export();
						break;
					case 2 : 
						go = false;
						break;
                }
			} catch (IOException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			} catch (IllegalArgumentException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			} catch (ExportException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			} catch (ArchiveException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			}
        }
	}
	
	/**
	 * Repeats the prompt until a positive integer is entered. For example, "0" is reported as not
	 * a valid major version, and "x" prints the NumberFormatException message.
	 */
	private int getMajorVersion() {
		int result = 0;
		boolean go = true;
		while (go) {
			out.print("Please enter the major version:");
			out.flush();
			try {
				result = Integer.parseInt(in.readLine().trim());
				if (result > 0) {
					go = false;
				} else {
					out.println();
					out.println(result + " is not a valid major version");
					out.flush();
				}  
			} catch (NumberFormatException ex) {
				out.println();
				out.println(ex.getMessage());
				out.flush();				
			} catch (IOException ex) {
				out.println();
				out.println(ex.getMessage());
				out.flush();				
			} 
		}
		return result;
	}
			
	/**
	 * Same rule as the major version: only a value above zero ends the loop.
	 */
	private int getMinorVersion() {
		int result = 0;
		boolean go = true;
		while (go) {
			out.print("Please enter the minor version:");
			out.flush();
			try {
				result = Integer.parseInt(in.readLine().trim());
				if (result > 0) {
					go = false;
				} else {
					out.println();
					out.println(result + " is not a valid minor version");
					out.flush();					
				}  
			} catch (NumberFormatException ex) {
				out.println();
				out.println(ex.getMessage());
				out.flush();				
			} catch (IOException ex) {
				out.println();
				out.println(ex.getMessage());
				out.flush();				
			} 
		}
		return result;
	}
	
	/**
	 * Any trimmed text is accepted, including an empty line. If reading fails, the default value
	 * "build" is returned.
	 */
	public String getBuild() {
		String build = "build";
		out.print("Please enter the build:");
		out.flush();
		try {
			build = in.readLine().trim();
		}  catch (IOException ex) {
			out.println();
			out.println(ex.getMessage());
			out.flush();				
		} 
		return build;
	}
	
	
	
	/**
	 * Each pass redisplays the queues, which rebuilds them from the database, so the ordinals
	 * shown always match the current state.
	 */
	public void runInteractiveQueue() {
	 	boolean go = true;
        while (go) {
        	displayQueues(out);
        	try {
				String line = in.readLine();
				// End of input is treated as choosing Exit.
				int choice = (line == null) ? lastIndex : interpretQueueLine(line);
				if (choice == lastIndex) {
					go = false;
				} else {
					Integer sel = new Integer(choice);
					// The ordinal is within range but may have no archive after a concurrent
					// change, so null is checked before dequeuing.
					AbstractComponentArchive archive = (AbstractComponentArchive)allQueue.get(sel);
					if (null != archive) {
						dequeueArchive(archive.getArchiveID());
						// The ordinal is removed from all three maps; it is absent from one of
						// deployQueue or undeployQueue, and removing it there does nothing.
						allQueue.remove(sel);
						deployQueue.remove(sel);
						undeployQueue.remove(sel);
					}
				}
			} catch (IOException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			} catch (IllegalArgumentException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			}
        }
	}	
	
	/**
	 * Lists the deployment ids and deletes the one selected by ordinal, repeating until Exit or
	 * end of input.
	 */
	public void runInteractiveDeploymentID() {
	 	boolean go = true;
        while (go) {
        	displayDeploymentIDs(out);
        	try {
				String line = in.readLine();
				int choice = (line == null) ? lastIndex : interpretQueueLine(line);
				if (choice == lastIndex) {
					go = false;
				} else {
					Integer sel = new Integer(choice);
					// interpretQueueLine has already limited the choice to 1 through lastIndex -
					// 1, and those ordinals are exactly the keys of deploymentIds.
					String id = (String)deploymentIds.get(sel);
					DeploymentDBAgent.deleteDeploymentId(id);
					deploymentIds.remove(sel);
				}
			} catch (IOException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			} catch (IllegalArgumentException e) {
				out.println();
				out.println(e.getMessage());
				out.flush();
			}
        }
	}	
	
	/**
	 * Accepts 1 to 3; anything else, including non-numeric text read as 0, throws with the
	 * original line in the message.
	 */
	private int interpretSystemComponentLine(String line) throws IllegalArgumentException {
		int result = 0;
		try {
			result = Integer.parseInt((line.trim()));
		} catch (NumberFormatException ex) {
			//ignore
		}
		if (result > 3 || result < 1) {
			throw new IllegalArgumentException(line + " is not a valid choice. Try again!");
		} else {
			return result;
		}
	}	
	
	/**
	 * The valid range is 1 to lastIndex inclusive, with lastIndex meaning Exit. For example, with
	 * two deploy archives and one undeploy archive, lastIndex is 4: "1" to "4" are accepted, while
	 * "0", "5" and "x" are rejected.
	 */
	private int interpretQueueLine(String line) throws IllegalArgumentException {
		int result = 0;
		try {
			result = Integer.parseInt((line.trim()));
		} catch (NumberFormatException ex) {
			//ignore
		}
		if (result > lastIndex || result <= 0) {
			throw new IllegalArgumentException(line + " is not a valid choice. Try again!");
		} else {
			return result;
		}
	}		
	
	/**
	 * Deploy archives are numbered from 1, and undeploy archives continue after them. For example,
	 * with 2 to deploy and 2 to undeploy, the deploy keys are 1 and 2, the undeploy keys are 3 and
	 * 4, and lastIndex is 5.
	 */
	private void displayQueues(PrintWriter out) {
       	deployQueue = generateDeploymentQueue(0);
     	undeployQueue = generateUndeploymentQueue(deployQueue.size());
     	allQueue = new HashMap();
     	allQueue.putAll(deployQueue);
     	allQueue.putAll(undeployQueue);
     	// Sets the Exit ordinal that interpretQueueLine and runInteractiveQueue read on the next
     	// input.
     	lastIndex = allQueue.size() + 1;
    	out.println();
    	out.println("\t*****************************************************************");
		out.println("\t**                                                             **");
		out.println("\t**   Please select one of archives from the queue to delete    **");
 		out.println("\t**                                                             **");
 		out.println("\t**        archives for deployment:                             **");	
 		out.println("\t**                                                             **");			
		// Iterates over a HashMap, so the printed ordinals are not guaranteed to appear in numeric
		// order.
		Iterator i =deployQueue.keySet().iterator();
		while (i.hasNext()) {
			Integer ordinal = (Integer)i.next();
			AbstractComponentArchive archive = (AbstractComponentArchive)deployQueue.get(ordinal);
			DescriptorID did = archive.getDescriptor().getDescriptorID();
			out.println("\t**        (" + ordinal + ")  " + did.getComponentType() + "\t" + did.getTitle());		
		}
		out.println("\t**                                                             **");
		out.println("\t**        archives for undeployment:                           **");
		out.println("\t**                                                             **");
		i = undeployQueue.keySet().iterator();
		while (i.hasNext()) {
			Integer ordinal = (Integer)i.next();
			AbstractComponentArchive archive = (AbstractComponentArchive)undeployQueue.get(ordinal);
			DescriptorID did = archive.getDescriptor().getDescriptorID();
			out.println("\t**        (" + ordinal + ")  " + did.getComponentType() + "\t" + did.getTitle());
		}
		out.println("\t**                                                             **");
		out.println("\t**        (" + lastIndex + ")  Exit                                            **");
        out.println("\t**                                                             **");
		out.println("\t*****************************************************************");
		out.println();
		out.print("Please make your selection: ");
        out.flush();	  
	}
	
	/**
	 * Uses a TreeMap, so ids are listed in ascending ordinal order starting from 1. With no ids,
	 * only Exit is shown, as (1).
	 */
	private void displayDeploymentIDs(PrintWriter out) {
		deploymentIds = new TreeMap();
		int start = 0;
		Iterator i = DeploymentDBAgent.getAllDeploymentIds().iterator();
		while (i.hasNext()) {
			// The pre-increment makes the first key 1, not 0.
			deploymentIds.put(new Integer(++start),i.next());
		}
     	lastIndex = deploymentIds.size() + 1;
    	out.println();
    	out.println("\t*****************************************************************");
		out.println("\t**                                                             **");
		out.println("\t**   Please select one of deployment ids delete                **");
 		out.println("\t**                                                             **");
 		out.println("\t**                                                             **");	
		i = deploymentIds.keySet().iterator();
		while (i.hasNext()) {
			Integer ordinal = (Integer)i.next();
			String id = (String)deploymentIds.get(ordinal);
			out.println("\t**        (" + ordinal + ")  " + id);		
		}
		out.println("\t**                                                             **");
		out.println("\t**        (" + lastIndex + ")  Exit                                            **");
        out.println("\t**                                                             **");
		out.println("\t*****************************************************************");
		out.println();
		out.print("Please make your selection: ");
        out.flush();	  
	}	
		
	private void displaySystemComponents(PrintWriter out) {
    	out.println();
    	out.println("\t*****************************************************************");
		out.println("\t**                                                             **");
		out.println("\t**        Please select one of the following operations        **");
		out.println("\t**        (1) Export system admin site                         **");
		out.println("\t**        (2) Exit                                             **");
        out.println("\t**                                                             **");
		out.println("\t*****************************************************************");
		out.println();
		out.print("Please make your selection: ");
        out.flush();	  
	}
	
	  /**
	   * Numbers the archives needing deployment as start+1 through start+n, in the order the list
	   * returns them. An empty list gives an empty map.
	   */
	  private Map generateDeploymentQueue(int start) {
	  	List needDeploy =
	  		DeploymentDBAgent.getArchivesNeedingDeployment(null);
	  	Map tempQueue = new HashMap();
		Iterator it = needDeploy.iterator();	
		while (it.hasNext()) {
			AbstractComponentArchive archive =
				(AbstractComponentArchive) it.next();	
			tempQueue.put(new Integer(++start),archive);
		}
		return tempQueue;
	  }
	  
	  /**
	   * Same numbering as the deployment queue. The caller passes the deployment queue size so the
	   * two key ranges do not overlap.
	   */
	  private Map generateUndeploymentQueue(int start) {
		List needUndeploy =
			DeploymentDBAgent.getArchivesNeedingUndeployment(null);	
	  	Map tempQueue = new HashMap();
		Iterator it = needUndeploy.iterator();
		while (it.hasNext()) {	
			AbstractComponentArchive archive =
				(AbstractComponentArchive) it.next();
			tempQueue.put(new Integer(++start),archive);
		}
		return tempQueue;
	  }
  
	/**
	 * Deletes the archive's rows from DeploymentRecords, ComponentFiles and ComponentArchives, in
	 * that order and matched on archiveID, then reports how many file and archive rows were
	 * removed.
	 */
	private void dequeueArchive(String archiveID) {
		Connection con = null;
		PreparedStatement delResources = null;
		PreparedStatement delArchive = null;
		PreparedStatement delRecord = null;
		int archivesDeleted = 0;
		int resourcesDeleted = 0;		
		try {
			con = DeploymentDBManager.getDBConnection();
			String sqlRecord =	"DELETE From DeploymentRecords Where archiveID = ?";		
			String sqlResources = 
				"DELETE FROM ComponentFiles WHERE  archiveID = ?";
			String sqlArchive = 
				"DELETE FROM ComponentArchives WHERE  archiveID = ?";

			delRecord = con.prepareStatement(sqlRecord);
			delRecord.setString(1,archiveID);
			// The number of deleted record rows is not captured and is not reported.
			delRecord.executeUpdate();				
						
			delResources = con.prepareStatement(sqlResources);
			delResources.setString(1,archiveID);
			
			resourcesDeleted = delResources.executeUpdate();
											
			delArchive = con.prepareStatement(sqlArchive);
			delArchive.setString(1,archiveID);
			
			archivesDeleted = delArchive.executeUpdate();					
		} catch (SQLException e) {
			out.println();
			out.println(e.getMessage());
			out.flush();
			// A failed connection is handed back as bad and then nulled, so the finally block does
			// not also return it as a good connection.
			DeploymentDBManager.returnBadDBConnection(con);
			con = null;		
		} finally {
			// Each statement that was created is closed before the connection is released.
			if (delRecord != null)
				DeploymentDBManager.closeStatement(delRecord);
			if (delResources != null)
				DeploymentDBManager.closeStatement(delResources);
			if (delArchive != null)
				DeploymentDBManager.closeStatement(delArchive);		
			if (con != null)
				DeploymentDBManager.returnDBConnection(con);		
			// Printed in finally, so after a failure the counts reflect only the deletes that
			// completed, possibly 0.
			out.println();
			out.println(archivesDeleted + " archive(s) deleted");
			out.println(resourcesDeleted + " of resource(s) deleted");	
			out.flush();	
		}
	}	
}
