package com.ixrotia.diagnostics;

import com.ixrotia.diagnostics.diaglets.PageContextDiaglet;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogWrapper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.jsp.PageContext;

/**
 * Manages all back-end Diagnostic functions and routines.  This in-memory Singleton class can be used
 * to run all the available Diagnostic classes (Diaglets) required for a given environment.
 * <P>
 * Results are kept in memory but not persisted, so another run of the diagnostics
 * will write over the previously generated report.
 * <P>
 * The following declaration will register a diaglet into the DiagnosticsManager.
 * <Pre>
 * DiagnosticsManager.addDiaglet(new DatabaseDiaglet());
 * </Pre>
 * Exceptions encountered while processing the Diaglets are logged and their stack traces printed.
 * <Pre>
 * String diagnosticsResults = "";
 * try {
 *   diagnosticsResults = DiagnosticsManager.getDiagnosticsResults();
 * } catch (DiagnosticsInUseException disex) {
 *   diagnosticsResults = "The Diagnostics are in use currently.  Please try again later.";
 * }
 * </Pre>
 * A single Diaglet can also be run on its own, returning an XML report:
 * <Pre>
 * String results = DiagnosticsManager.runDiagnostics(diagletClassname, systemID, level);
 * </Pre>
 */
public final class DiagnosticsManager extends GenericDiaglet implements Serializable, Runnable {
	/**
	 * The logger's class is resolved through the cached diagnosticsManagerClass field, filled on
	 * first use by classForName; a missing class surfaces as NoClassDefFoundError while this class
	 * initializes.
	 */
	private static final LogWrapper LOG = new LogWrapper((DiagnosticsManager.diagnosticsManagerClass == null) ? DiagnosticsManager.diagnosticsManagerClass = classForName("com.ixrotia.diagnostics.DiagnosticsManager") : DiagnosticsManager.diagnosticsManagerClass, "com.ixrotia.diagnostics");
	private static final long serialVersionUID = 7042855960047801424L;
	private static volatile DiagnosticsManager instance = null;
	/**
	 * Lock object held only while getInstance creates the single instance.
	 */
	private static Object initMutex = new Object();
	// BEGIN Diagnostics Settings
    private ArrayList registeredThreadedDiaglets = new ArrayList();
    private ArrayList diagletList = new ArrayList();
    private Diagnostic selfDiag;
    /**
     * Set by run before the background thread starts and cleared at the end of run(); while true,
     * getDiagnosticsResults and runAllDiagnostics throw DiagnosticsInUseException.
     */
    private volatile boolean isDiagnosticsBusy = false;
    private Thread diagnosticsThread;
    /**
     * Holds 100 until run stores the level passed by the caller.
     */
    private int diagLevel = 100;
    private ServletContext servletContext = null;
    private PageContextDiaglet pageContextDiaglet = null;
    private InputStream xslInputStream;
    private Properties diagProps = null;
    /**
     * Null until the first background run finishes; each later run replaces it with the new
     * report.
     */
    private String diagnosticsResults = null;

    static Class diagnosticsManagerClass;
	static Class diagletInterfaceClass;

	private DiagnosticsManager() {
        super("Diagnostic Manager");
        // The self diagnostic is the manager's only Diagnostic, so running the manager as a
        // Diaglet is what loads the Diaglets named in the properties.
        this.selfDiag = new DiagnosticManagerSelfDiagnostic();
        addDiagnostic(this.selfDiag);
    }
    
    /**
     * Creates the singleton on first use; the second null check inside the lock stops two first
     * callers from each creating a manager.
     */
    private static DiagnosticsManager getInstance() {
        if (instance == null) {
            synchronized (initMutex) {
                if (instance == null) {
                    instance = new DiagnosticsManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns the last generated report.  Throws a "DiagnosticsInUseException" if the Diagnostics
     * are running when this is attempted.
     */
    public static String getDiagnosticsResults() throws DiagnosticsInUseException {
        DiagnosticsManager manager = DiagnosticsManager.getInstance();
        if (!manager.isDiagnosticsBusy) {
            return manager.diagnosticsResults;
        }
        else {
            throw new DiagnosticsInUseException();
        }
    }
    
    /**
     * Must have a context passed of the servlet to read files and properites
     */
    public void run(int level, ServletContext context, Properties props) {
        this.isDiagnosticsBusy = true;
        this.diagLevel = level;
        // The stylesheet is looked up at a fixed path in the web application; getResourceAsStream
        // returns null when nothing exists there.
        this.xslInputStream = context.getResourceAsStream("/diag/diagnostic.xsl");
        
        // A fresh list per run, so the thread fills in this run's Diaglets rather than appending
        // to the previous report's.
        this.diagletList = new ArrayList();
        this.servletContext = context;
        this.diagProps = props;
        // The page context diaglet runs at level 0 on the caller's thread, before the background
        // thread starts.
        this.pageContextDiaglet = (PageContextDiaglet)runPageContextDiaglet(this.servletContext);
    
        // An earlier diagnostics thread that is not yet interrupted is interrupted before a new
        // one replaces it; interrupt does not wait for that thread to end.
        if ((this.diagnosticsThread != null) && (!this.diagnosticsThread.isInterrupted())) {
            this.diagnosticsThread.interrupt();
        }
        this.diagnosticsThread = new Thread(this, "Diagnostics");
        this.diagnosticsThread.start();
    }
    
    public void run(int level, PageContext context, Properties props) {
        run(level, context.getServletContext(), props);
    }
    
    
    /**
     * Thread body started by run(int, ServletContext, Properties).
     * Fills in the value of diagnosticsResults and then clears the busy flag.
     */
    public void run() {
        // runAllThreadedDiagnostics catches every Throwable, so the flag is cleared even when a
        // run fails, and only after diagnosticsResults has been written.
        runAllThreadedDiagnostics(this.diagletList);
        this.isDiagnosticsBusy = false;
    }
    
    /**
     * Returns "singleton" as the only systemID, since there is only one DiagnosticsManager at work.
     */ 
    public Iterator getAvailableSystemIDs() {
        List availableIDs = new ArrayList();
        availableIDs.add("singleton");
        return availableIDs.iterator();
    }
    
    /**
     * Returns the internal self diagnostic, which loads the Diaglets named in the properties.
     */
    private Diagnostic getSelfDiagnostic() {
        return this.selfDiag;
    }
    
    /**
     * Runs the page context diaglet for the given servlet context under the "singleton" system ID.
     * Returns null when no context is given.
     */
    Diaglet runPageContextDiaglet(ServletContext context) {
        if (context != null) {
            Diaglet pageContextDiaglet = new PageContextDiaglet(context);
            System.out.println("Running diagnostics for " + pageContextDiaglet.getDiagletTitle());
            pageContextDiaglet.runDiagnostics(0, "singleton");
            return pageContextDiaglet;
        }
        else {
            return null;
        }
    }
    
    /**
     * Runs the properties Diaglets, then the registered ones, then adds this manager and the page
     * context diaglet and writes the report into diagnosticsResults. Null properties count as
     * empty, and any Throwable becomes a one-line error report.
     */
    private void runAllThreadedDiagnostics(List outputtedDiaglets) {
        Properties props = this.diagProps;
        int level = this.diagLevel;
        
        if (props == null) {
            props = new Properties();
        }
        List registeredThreadedDiaglets;
		// Works on a copy taken under the list's lock, so Diaglets registered during the run first
		// take part in the next run.
		synchronized (this.registeredThreadedDiaglets) {
            registeredThreadedDiaglets = (List)this.registeredThreadedDiaglets.clone();
        }
        
		try {
			Iterator i;
			Diaglet diaglet;
			
			// Reads in all the new Diaglet objects from the Properties
			DiagletRefReader reader = new DiagletRefReader();
			try {
				// Clears the manager's own diagnosed IDs, so each report lists "singleton" once.
				resetDiaglet();
				DiagnosticManagerSelfDiagnostic selfDiag = (DiagnosticManagerSelfDiagnostic)getSelfDiagnostic();
				List propertiesDiagletList = reader.loadDiagletList(props);
				System.out.println("Properties Diaglets: " + propertiesDiagletList.size());
				selfDiag.setClassnameList(propertiesDiagletList);
				// The self diagnostic has level 0, so running the manager at level 0 still runs it
				// and instantiates the Diaglets named in the properties.
				runDiagnostics(0, "singleton");
				// Returns a list of Diaglet objects to use
				outputtedDiaglets.addAll(selfDiag.getDiagletList());
			} catch (Exception e) {
				// Any loading failure is wrapped in this message, which the outer catch turns
				// into the report text.
				throw new Exception("Diagnostics initialization Exception.  Check that the format of the properties is diaglet.<index>.<title>=<classname>", e);
			} 
			
			// Loop through the diaglet objects to use to run with the specified diagnostics
			i = outputtedDiaglets.iterator();
			while (i.hasNext()) {
				diaglet = (Diaglet)i.next();
				// Properties Diaglets take the title the reader found for their class name,
				// replacing their own.
				diaglet.setDiagletTitle(reader.getTitle(diaglet.getClass().getName()));
				Iterator strIt = diaglet.getAvailableSystemIDs();
				while (strIt.hasNext()) {
					String str = (String)strIt.next();
					System.out.println("Running diagnostics for " + diaglet.getDiagletTitle() + "/" + str);
					diaglet.runDiagnostics(level, str);      		
				}
			}
			
			i = registeredThreadedDiaglets.iterator();
			while (i.hasNext()) {
				diaglet = (Diaglet)i.next();
				// Registered Diaglets are reused from run to run, so their diagnosed IDs are
				// cleared first.
				diaglet.resetDiaglet();
				Iterator strIt = diaglet.getAvailableSystemIDs();
				while (strIt.hasNext()) {
					String str = (String)strIt.next();
					System.out.println("Running diagnostics for " + diaglet.getDiagletTitle() + "/" + str);
					diaglet.runDiagnostics(level, str);      		
				}
				// add this diaglet to the output list
				outputtedDiaglets.add(diaglet);
			}
			
			// The manager is reported as a Diaglet so the load result of each properties Diaglet
			// appears in the report.
			outputtedDiaglets.add(this);
			DiagnosticReportWriter writer = new DiagnosticReportWriter();
			try {
				// Added before the stylesheet runs, so the HTML fallback report includes it too;
				// it is null when no page context diaglet was run.
				outputtedDiaglets.add(this.pageContextDiaglet);
				String report = writer.applyXSLstylesheet(level, outputtedDiaglets, this.xslInputStream);
				this.diagnosticsResults = report;
			} catch (Exception e1) {
				// Any stylesheet failure falls back to a plain HTML report built from the same
				// list.
				e1.printStackTrace();
				System.out.println("XSL processing failed.  Generating generic HTML report...");
				String report = writer.generateHTMLFormattedReport(level, outputtedDiaglets);
				this.diagnosticsResults = report;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			LOG.error(t);
			this.diagnosticsResults = "Unhandled Exception thrown: "+t.getMessage()+" - see error log for details";
		}
    }
    
    /**
     * Starts all diagnostics on a background thread.  Throws a "DiagnosticsInUseException" if they
     * are already running.
     */
    public static void runAllDiagnostics(int level, ServletContext context, Properties props) throws DiagnosticsInUseException {
        DiagnosticsManager manager = DiagnosticsManager.getInstance();
        synchronized (manager) {
            if (!(manager.isDiagnosticsBusy)) {
                manager.run(level, context, props);
                return;
            }
        }
        throw new DiagnosticsInUseException();
    }
    
    public static void runAllDiagnostics(int level, PageContext context, Properties props) throws DiagnosticsInUseException {
        runAllDiagnostics(level, context.getServletContext(), props);
    }
    
    /**
     * Registers a Diaglet into the Singleton DiagnosticsManager
     */
    public static boolean addDiaglet(Diaglet diaglet) {
        try {
            DiagnosticsManager manager = DiagnosticsManager.getInstance();
            // Registration lasts for the life of the singleton; the same Diaglet added twice runs
            // twice.
            synchronized (manager.registeredThreadedDiaglets) {
                manager.registeredThreadedDiaglets.add(diaglet);
            }
            return true;
        } 
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return false;
    }
    
    /**
     * Runs the single specified Diaglet and returns the results as an XML string.  Note that this method
     * does not cache the results.
     * <P>
     * The systemID is the same systemID as the one returned in "getAvailableSystemIDs".
     * <P>
     * Level is the diagnostic running level, which runs all diagnostics less than or equal to that level.
     */
    public static String runDiagnostics(String diagletClassname, String systemID, int level) {
        List diagletList = new ArrayList();
        Diaglet diaglet = null;
        Class diagClass;
        try {
            diagClass = Class.forName(diagletClassname);
			// Checks the class implements Diaglet before creating it, so a wrong name yields a
			// message and not a ClassCastException; the Diaglet Class object is cached in
			// diagletInterfaceClass.
			if (((diagletInterfaceClass != null) ? diagletInterfaceClass : (diagletInterfaceClass = classForName("com.ixrotia.diagnostics.Diaglet"))).isAssignableFrom(diagClass)) {
				// Requires an accessible no-argument constructor; any failure is returned as a
				// message string.
				diaglet = (Diaglet)diagClass.newInstance();
				diaglet.runDiagnostics(level, systemID);
				diagletList.add(diaglet);
			} else {
				return "not a diaglet: "+diagletClassname;
			}
        } catch (Exception e) {
            return "Exception while instantiating specified Diaglet: " + e.getMessage();
        } 
        DiagnosticReportWriter writer = new DiagnosticReportWriter();
        // The XML report goes straight to the caller and is not stored in diagnosticsResults.
        return writer.generateXMLFormattedReport(level, diagletList);
    }
    
    
    /**
     * Inner class, so runDiag0 can read the manager's servletContext.
     */
    class DiagnosticManagerSelfDiagnostic extends GenericDiagnostic {
        List classnames = new ArrayList();
        List diagletList = new ArrayList();
        
        DiagnosticManagerSelfDiagnostic() {
            // Level 0 so that it runs at every diagnostic level
            super("Diaglets", 0);
        }
            
        /**
         * Sets the list of classnames to load as Diaglets
         */
        synchronized void setClassnameList(List classnames) {
            System.out.println("Classnames size when set: " + classnames.size());
            this.classnames = classnames;
            // Discards Diaglets loaded by an earlier run, so each run builds fresh instances.
            this.diagletList = new ArrayList();
        }
        
        /**
         * After the diagnostic runs, DiagnosticsManager can get a reference to the diaglets from this class
         */
        List getDiagletList() {
            return this.diagletList;
        }
        
        
        protected List runDiag0(String systemID) {
            System.out.println("DiagnosticsManager: Running Self Diagnostic...");
            List resultMessages = new ArrayList();
            System.out.println("DiagnosticsManager: Initializing the System...");
            // Starts the system
            try {
               	SystemManager.startSystemInitialization(DiagnosticsManager.this.servletContext, "properties.txt");              
     			SystemManager sm = SystemManager.getSystemManager();
     			// Waits at most 120000 ms (2 minutes). Interrupts and failures are recorded as
     			// results, and Diaglet loading continues after both.
     			sm.waitForInitialization(120000L);
            } catch (InterruptedException e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "SystemManager", "System Initialization timed out after 2 minutes.  Continuing with Diagnostics."));
            } catch (Throwable t) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CRITICAL, "SystemManager", "System Initialization Failure: "+t.getMessage()+"  (Please see server logs for more detail)"));
                t.printStackTrace();
            }
            
            System.out.println("DiagnosticsManager: Loading Properties Diaglets...");
            
            
            // Loads each listed Diaglet class
            Diaglet diaglet;
            Iterator i = this.classnames.iterator();
            while (i.hasNext()) {
                String diagletClassname = "";
                try {
                    diagletClassname = (String)i.next();
                    Class diagClass;
					diagClass = Class.forName(diagletClassname);
					diaglet = (Diaglet)diagClass.newInstance();
					// Duplicates are detected through the Diaglet's equals.
					if (!(this.diagletList.contains(diaglet))) {
						this.diagletList.add(diaglet);
					} 
					// Each classname yields one result: STATUS when loaded, WARNING for load
					// failures, CRITICAL for an Error.
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, diagletClassname, "Loaded."));
				} catch (ClassNotFoundException cnfe) {
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, diagletClassname, "Class was not found."));
				} catch (IllegalAccessException iae) {
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, diagletClassname, "Illegal access."));
				} catch (InstantiationException ie) {
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, diagletClassname, "Instantiation Exception."));
				} catch (ClassCastException cce) {
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, diagletClassname, "Is not a Diaglet."));
				} catch (Exception e) {
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, diagletClassname, "Unexpected (Runtime) Exception during initialization."));
				} catch (Error e) {
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CRITICAL, diagletClassname, "Critical Error during initialization."));
				}
                
            }
            return resultMessages;
        }
    }
    
     
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so this can be called
	 * inside field initializers and expressions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
