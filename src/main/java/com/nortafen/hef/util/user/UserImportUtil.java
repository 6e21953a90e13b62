/*
 * Reads a tab-separated import file and, for each row, creates or updates a portal user, replaces
 * its group memberships and adds user mappings; in validate mode it only logs what it finds. main
 * sets up console and file logging, builds an instance, turns on debug and optional validation,
 * then calls importUsers. importUsers reads rows with readImportFile, whose "#@" header can set
 * the column layout, and falls back to the default layout otherwise. It hands groups to
 * VAPGroupController, users to VAPUserController and mappings to PortalServices. Failures exit
 * with status 1 when startedFromMain is set, otherwise importUsers returns. The static logger is
 * shared by all instances.
 */
package com.nortafen.hef.util.user;

import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.nortafen.hef.context.users.PortalServices;
import com.nortafen.hef.util.logging.RawFormatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * <p>UserImportUtil imports users into Vignette based on the information
 * passed in a tab delimted file.</p>
 *
 * <p>For full usage see public static void main(String[] args)</p>
 *
 * <pre>
 * Usage: UserImportUtil IMPORTFILE [--validate]
 *
 *  IMPORTFILE  File to use for the import.
 *  --validate  Only validate the file and show useful info.
 * </pre>
 */

public class UserImportUtil {

    /**
     * Path handed to PortalServices. It is set from the horizonwp.domain.config.xml system
     * property only when started from main, so a caller from another class passes null.
     */
    private String configXML = null;
    /**
     * Column names in file order. It is null until a "#@" header or getImportFields sets it, and
     * setImportFields keeps "mappings", when present, as the last entry.
     */
    private Vector importFields = null;
    /**
     * Chooses between System.exit and a plain return on failure, and decides whether importUsers
     * ends the JVM with status 0 when done.
     */
    private boolean startedFromMain = false;
    /**
     * importUsers reads args[0] as the import file path, so it must hold at least one element;
     * main also checks args[1] for the validate flag.
     */
    private String[] args = null;
    private OutputStream out = null;
    private boolean debug = false;
    private boolean validate = false;
    /**
     * Static, so main, the constructors and setDebug all configure the same logger; the
     * constructor creates it only when main has not already done so.
     */
    private static Logger logger = null;

    /**
     * With no arguments it prints usage and exits with status 0 before any logging or portal setup
     * happens.
     */
    public static void main(String[] args) {

        if (args.length==0) {
            System.out.println("Usage: UserImportUtil IMPORTFILE [--validate]");
            System.out.println();
            System.out.println(" IMPORTFILE\tFile to use for the import.");
            System.out.println(" --validate\tOnly validate the file and show useful info about the contents.");
            System.out.println();
            System.out.println("Note: This program will import in users and groups. New users and groups will");
            System.out.println("be created when they don't exist; and users will be updated with properties");
            System.out.println("and mappings when they do exist.");
            System.out.println();
            System.exit(0);
        }

        logger = Logger.getLogger(UserImportUtil.class.getName());

        // A raw console handler is added only if none is attached yet, and parent handlers are
        // turned off, so console lines are not printed twice.
        boolean hasConsoleHandler=false;
        Handler[] handlers = logger.getHandlers();
        for(int i=0;i<handlers.length;i++){
            if(handlers[i] instanceof ConsoleHandler){
                hasConsoleHandler = true;
            }
        }
        if(!hasConsoleHandler){
            ConsoleHandler handler = new ConsoleHandler();
            handler.setFormatter(new RawFormatter());
            logger.addHandler(handler);
        }
        logger.setUseParentHandlers(false);

        try {
            System.out.println("Adding a file logger of import_uma0.#.log");
            // In the java.util.logging file pattern, %g is the generation number and %u a number
            // that keeps concurrent runs from sharing one file; if the file cannot be opened,
            // output goes to the console only.
            FileHandler handler = new FileHandler("import_uma%g.%u.log");
            handler.setFormatter(new RawFormatter());
            logger.addHandler(handler);
        } catch(IOException ioe) {
            System.out.println("Problem create file logger import_uma.log: ");
            System.out.println("Error: " + ioe.toString());
            System.out.println("Information about the import will only be output to console.");
        }
        
        UserImportUtil userImportUtil = new UserImportUtil(args);
        userImportUtil.startedFromMain=true;
        userImportUtil.setDebug(true);
        // --validate is recognised only as the second argument and only as an exact match; any
        // other second argument is ignored.
        if(args.length>1){
            if(args[1].equals("--validate")){
                userImportUtil.setValidate(true);
            }
        }
        userImportUtil.importUsers();

        System.exit(0);
    }

    public UserImportUtil(String[] args) {
        this(args,System.out);
    }
    
    /**
     * Keeps a logger made by main and gives it INFO when it has no level. A raw console handler is
     * added only when the logger has no handlers at all, which is not the case after main has
     * added its own.
     */
    public UserImportUtil(String[] args,OutputStream out) {
                
        if (logger == null) {
            logger = Logger.getLogger(getClass().getName());
        }
        
        if(logger.getLevel()==null){
            logger.setLevel(Level.INFO);
        }
        
        if(logger.getHandlers().length==0){
            ConsoleHandler handler = new ConsoleHandler();
            handler.setFormatter(new RawFormatter());
            logger.addHandler(handler);
        }

        this.args=args;
        this.out=out;
    }
    
    /**
     * Runs the import in a fixed order: controllers, config path, PortalServices, import file,
     * column layout, then per row the groups, user, memberships and mappings. The user must exist
     * before memberships or mappings refer to it.
     */
    public void importUsers() {

        VAPUserController userController = null;
        VAPGroupController groupController = null;

        // A runtime failure while building the controllers stops the run before anything is read
        // or written.
        try {
            userController = new VAPUserController();
            groupController = new VAPGroupController();
        } catch (RuntimeException e) {
            logger.severe("Error initializing Vignette Portal! Check VAP log files for details.");
            e.printStackTrace();
            if(!startedFromMain) return;
            System.exit(1);
        }

        if(startedFromMain){
            configXML = System.getProperty("horizonwp.domain.config.xml");
            if (configXML == null) {
                logger.severe("horizonwp.domain.config.xml system property unknown. Please set this property using: \n    -Dhorizonwp.domain.config.xml=<config.xml>");
                System.exit(1);
            }

            logger.info("The following config.xml will be used: " + configXML);
        }
        
        PortalServices uma = null;

        try{
            // Built even in validate mode, so validation still needs a working portal
            // configuration.
            uma = new PortalServices(configXML);
            logger.info("Portal Services Driver: " + uma.getDriver());
            logger.info("Portal Services JDBC URL: " + uma.getURL());
            logger.info("Portal Services Username: " + uma.getUserName());
            logger.info("Portal Services Password: ********");
        } catch(Exception e){
            logger.severe(e.toString());
            System.out.println(e.toString());
            e.printStackTrace();
            if(!startedFromMain) return;
            System.exit(1);
        }

        // readImportFile runs before getImportFields so that a "#@" header sets importFields
        // first; in the other order iFields would hold the default layout while importFields held
        // the header's.
        Vector entries = readImportFile(args[0]);
        if(entries==null){
            if(!startedFromMain) return;
            System.exit(1);
        }
        Vector iFields = getImportFields();
        if(iFields==null){
            if(!startedFromMain) return;
            System.exit(1);
        }
        // mappings, when present, is the last field.
        int dataFields = importFields.contains("mappings") ? importFields.size()-1 : importFields.size();
        // With a "group" column each row names one group. Without it, a "groups" column holds
        // several names split at '/', so "sales/admin" gives two groups. With neither, groupPos
        // stays -1 and existing memberships are left alone.
        boolean multigroups=false;
        int groupPos = importFields.indexOf("group");
        if(groupPos==-1){
            groupPos = importFields.indexOf("groups");
            if(groupPos!=-1){
                multigroups=true;
                logger.info("Users can belong to multiple groups.");
            }
        }

        if(getDebug()){
            logger.info("Using the following import fields and order:");
            for(int i=0;i<iFields.size();i++){
                logger.info(" " + (i+1) + ". " + (String)iFields.elementAt(i));
            }
            logger.info("********************************************");
        }

        if (entries!=null) {
            for (int count=0;count<entries.size();count++) {

                logger.info("Entry count: " + (count+1));
                
                // Tabs are split with StringTokenizer, so an empty column vanishes and later
                // values shift one position left, landing under the wrong field name.
                Vector ufields = parseFields((String)entries.elementAt(count));
                // With the default layout dataFields is 5, so a row of 4 columns is skipped, while
                // a row of 7 columns carries 2 mappings.
                if(ufields.size()<dataFields){
                    logger.warning("Entry " + (count+1) + " has too few columns and is skipped.");
                    continue;
                }
                // In validate mode it holds one null per group name, which keeps the group count
                // in the summary right.
                Vector userGroups = new Vector();
                if(groupPos!=-1){
                    String gname = null;
                    try{
                        if(!multigroups){
                            gname = (String)ufields.elementAt(groupPos);
                            UserGroup userGroup = null;
                            if(!getValidate()){
                                userGroup = groupController.getOrCreateUserGroup(gname);
                            } else {
                                logger.info("Group: " + gname);
                            }
                            userGroups.add(userGroup);
                        } else {
                            Vector gnames = parseFields((String)ufields.elementAt(groupPos),"/");
                            Enumeration g=gnames.elements();
                            while(g.hasMoreElements()){
                                gname = (String)g.nextElement();
                                UserGroup userGroup = null;
                                if(!getValidate()){
                                    userGroup = groupController.getOrCreateUserGroup(gname);
                                } else {
                                    logger.info("Group: " + gname);
                                }
                                userGroups.add(userGroup);
                            }
                        }
                    } catch(Exception e){
                        String msg = "Error creating or getting group: " + gname + "!";
                        logger.severe(msg);
                        System.out.println(msg);
                        e.printStackTrace();
                        if(!startedFromMain) return;
                        System.exit(1);
                    }
                }
                HashMap attributes = new HashMap();
                String logon = null;
                // Stays null when the logon column has no '/': a new user then gets a random
                // password and an existing user keeps his.
                String password = null;
                // Every field before mappings is read here; columns from the mappings position
                // onward are treated as mappings. With the six defaults, columns 1 to 4
                // become user data and column 0 is the group.
                for(int j=0;j<dataFields;j++){
                    if(j!=groupPos){
                        String key = (String)importFields.elementAt(j);
                        String value = (String)ufields.elementAt(j);
                        // For example "jdoe/secret" gives logon "jdoe" and password "secret"; only
                        // the first '/' splits, so later slashes stay in the password.
                        if(key.equals("logon")){
                            logon=value;
                            int delim = value.indexOf("/");
                            if(delim!=-1){
                                logon=value.substring(0,delim);
                                password=value.substring(delim+1);
                            }
                            logger.info("Logon: " + logon + " Password: ********");
                        } else {
                            attributes.put(key, value);
                            logger.info(key + "=" + value);
                        }
                    }
                }
                User user = null;
                try{
                    if(!getValidate()){
                        user = userController.updateOrCreateUser(logon,password,attributes);
                    }
                } catch(Exception e){
                    String msg = "Error creating or updating user: " + logon + "!";
                    logger.severe(msg);
                    System.out.println(msg);
                    e.printStackTrace();
                    if(!startedFromMain) return;
                    System.exit(1);
                }
                UserGroup group = null;
                // Memberships are replaced, not merged: all current groups are removed first, then
                // each group from the row is added, so a group missing from the row is dropped for
                // this user.
                if((!getValidate())&&(groupPos!=-1)){
                    try{
                        groupController.removeAllUserGroups(user);
                        Enumeration ug=userGroups.elements();
                        while(ug.hasMoreElements()){
                            group=(UserGroup)ug.nextElement();
                            groupController.addGroupToUser(group,user);
                        }
                    } catch(Exception e){
                        String msg = "Error adding user: " + logon + " to " +
                                        "group: " + (group != null ? group.getProperty("title") : null) + "!";
                        logger.severe(msg);
                        System.out.println(msg);
                        e.printStackTrace();
                        if(!startedFromMain) return;
                        System.exit(1);
                    }
                }

                //Now lets look for mappings.
                String mapping=null;
                String suffix=null;
                String usermapping=null;
                int delim=-1;
                int mappings=0;
                // Each column from index dataFields onward is one mapping
                // "suffix/value", split at the first '/'. For example "abc/jdoe" gives suffix
                // "abc" and user mapping "jdoe". The counter includes columns that are rejected.
                for(int j=dataFields;j<ufields.size();j++){
                    mappings++;
                    mapping = (String)ufields.elementAt(j);
                    if(mapping!=null){
                        delim = mapping.indexOf("/");
                        if(delim!=-1){
                            suffix = mapping.substring(0,delim);
                            usermapping = mapping.substring(delim+1);
                            logger.info("Mapping " + mappings + ": " + suffix + " = " + usermapping);
                            if(!getValidate()){
                                // Added by logon through PortalServices, after the user has been
                                // created or updated, with an empty string as the last argument.
                                uma.addUserMapping(logon,suffix,usermapping,"");
                            }
                        } else {
                            logger.warning("Error parsing mapping, no \"/\" found!");
                            logger.warning("No mapping will be added!");
                        }
                    } else {
                        logger.warning("Error no mappings found for user: " + logon);
                    }
                }

                if(!getValidate()){
                    logger.info("Added user: " + logon +
                                " with " + userGroups.size() + " groups" +
                                " and " + mappings + " mappings.");
                    logger.info("********************************************");
                } else {
                    logger.info("Found user: " + logon +
                                " with " + userGroups.size() + " groups" +
                                " and " + mappings + " mappings.");
                    logger.info("********************************************");
                }

            }//End loop for each entry
        }//End if entries!=null
        
        // Reached even when rows were skipped for too few columns; only group, user or membership
        // errors stop the run earlier.
        logger.info("Successfully completed import!");

        if(startedFromMain){
            System.exit(0);
        }
     }

    /**
     * Returns every line that does not start with '#', blank lines included, in file order; a
     * blank line later parses to no columns and is skipped as too short. Returns null on any read
     * failure, including a missing file.
     */
    public Vector readImportFile(String file){
        logger.info("Reading Import File into memory...");
        Vector v = new Vector();
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            String line="";
            while((line=in.readLine())!=null){
                if(line.startsWith("#@")){
                    // The header after "#@" is tab-separated like the rows. A later header
                    // replaces an earlier one, and one with "mappings" not last is rejected,
                    // keeping the previous layout.
                    setImportFields(line.substring(2));
                    logger.info("Got the following import field format: ");
                    logger.info("\t" + line.substring(2));
                    continue;
                }
                if(line.startsWith("#")){
                    continue;
                }
                v.add(line);
            }
            in.close();
               logger.info("Finished Reading " + v.size() + " users into memory.");
            return v;
        } catch (IOException io){
            String msg = "Error reading file!" + io;
            logger.severe(msg);
            System.out.println(msg);
            return null;
        }
        
    }

    /**
     * Returns the live vector, so changes made by the caller change the layout importUsers uses.
     * The defaults put the group at column 0 and mappings last.
     */
    public Vector getImportFields(){
        //Default import fields when the import file defines none
        if(importFields==null){
            importFields = new Vector();
            importFields.add("group");
            importFields.add("logon");
            importFields.add("lastname");
            importFields.add("firstname");
            importFields.add("role");
            importFields.add("mappings");
        }
        return importFields;
    }
    public void setImportFields(String fields){
        setImportFields(fields,"\t");
    }
    public void setImportFields(String fields,String delim){
        setImportFields(parseFields(fields,delim));
    }
    /**
     * A layout whose "mappings" entry is not last is logged and ignored, leaving importFields
     * unchanged; if that is still null, getImportFields later supplies the defaults.
     */
    public void setImportFields(Vector fields){
        if(fields.contains("mappings")){
            if(!((String)fields.lastElement()).equals("mappings")){
                logger.severe("The mappings field must be the last field!");
                return;
            }
        }
        importFields=fields;
    }

    public Vector parseFields(String fields){
        return parseFields(fields,"\t");
    }
    /**
     * Each character of delim is a separator and runs of separators count as one, so "a\t\tb"
     * yields [a, b] and an empty string yields an empty vector.
     */
    public Vector parseFields(String fields,String delim){
        Vector v = new Vector();
        StringTokenizer tokens = new StringTokenizer(fields,delim);
        while(tokens.hasMoreTokens()){
            v.add(tokens.nextToken());
        }
        return v;
    }

    /**
     * true lowers the level to FINE (500) only when it is null or coarser, such as INFO (800); a
     * finer level such as FINEST stays. false always sets INFO, even over a finer level.
     */
    public void setDebug(boolean debug){
        if(debug){
            if(logger.getLevel()==null){
                logger.setLevel(Level.FINE);
            } else if(Level.FINE.intValue()<logger.getLevel().intValue()){
                logger.setLevel(Level.FINE);
            }
        } else {
            logger.setLevel(Level.INFO);
        }
        this.debug=debug;
    }

    public boolean getDebug(){
        return debug;
    }

    /**
     * Turning validation on also turns debug on; turning it off leaves debug as it was.
     */
    public void setValidate(boolean validate){
        this.validate=validate;
        if(validate){
            setDebug(true);
            logger.info("Validate turned on. Nothing will be written to databases.");
        }
    }

    public boolean getValidate(){
        return validate;
    }
    
}
