/*
 * Moves legacy discussion board data from the Boards and Messages tables into the dbrd tables of a
 * newly created discussion board module, then by default removes old board beans and drops Boards,
 * Messages and ReadMessages. main turns paired name/value arguments into the instance fields, and
 * upgrade(String, String) checks the install directory, starts system initialization, opens one
 * connection and walks each board in turn. For each board, top-level messages are grouped into
 * topics by stripped subject, topics and their earliest messages are written first, replies follow
 * with hierarchy rows, and topic then forum counts are recomputed last. LegacyTopic and
 * LegacyMessage carry the mapping from old integer ids to new UIDs, and one user snapshot map,
 * shared across all boards, keeps each user's snapshot row from being inserted twice.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.Props;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.system.SystemManager;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.LogWrapper;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.NamingException;

public class DiscussionBoardsConversion implements Upgradable
  {
    /**
     * The logger's class comes from the static conversionClass cache, which loadClass fills on
     * first use.
     */
    private static final LogWrapper LOG = new LogWrapper(DiscussionBoardsConversion.conversionClass==null?(DiscussionBoardsConversion.conversionClass=loadClass("com.ixrotia.conversion.DiscussionBoardsConversion")):DiscussionBoardsConversion.conversionClass);

    /**
     * Capability code UIDs: both are inserted by createCapabilitiesIfNotCreated when missing, and
     * createForum attaches this one to each new forum; neither field is final, so reassigning them
     * before upgrade changes what gets written.
     */
    public static String SqlForumCapabilityMapping_ACTIVE = "1c5759b8017ffb63243c7ef0f628efa0";
    public static String SqlForumCapabilityMapping_ANONYMOUS = "718c2a3148ea3d63243c7ef0f628efa0";
    /**
     * Parameter names matched exactly, case-sensitively, by setParameter; any other name is
     * ignored.
     */
    public static final String CONFIG = "config";
    public static final String SUBSYSTEM = "subsystem";
    public static final String VERSION =  "version";  // see java docs on Upgradable
    public static final String CONFIG_DEFAULT = "default"; // default subsystem name
    /**
     * Only reported by logParameters; no step of the migration reads it.
     */
    private String configFileName;
    /**
     * Chooses the database for getConnection; the value "default" skips the named pool lookup and
     * goes to the default pool.
     */
    private String subSystemName;
    /**
     * Passed as fromVersion by the no-argument upgrade() and then overwritten with that same
     * argument inside upgrade(String, String).
     */
    private String versionEFS;

    public static void main(String[] args)
      {
        // Exit code: stays 0 on success or after printing usage, and becomes -1 when upgrade
        // returns false or anything throws.
        int status = 0;
        DiscussionBoardsConversion conversion = null;
      
        try
        {
          //if no parms, run with defaults
          int len = args.length;
          if (len == 0)
          {
            conversion = new DiscussionBoardsConversion();
            if (!conversion.upgrade()) status = -1;
          }
          //evenly numbered arguments, no printUsage
          else if (!args[0].equals("-?") && ((len / 2) * 2 == len))
          {
            // With args config a.xml version 4.1 the length is 4 and (4/2)*2 is 4, so they reach
            // the pairing constructor; with three args (3/2)*2 is 2, so printUsage runs instead.
            conversion = new DiscussionBoardsConversion(args);
            if (!conversion.upgrade()) status = -1;
          }
          else
          {
            // Printing usage runs no migration and leaves status at 0.
            printUsage();            
          }
        } 
        catch (Exception e) 
        {
          e.printStackTrace();
          status = -1;
        }
        // A false result from upgrade() or an exception gives -1.
        System.exit(status);
      }

    public DiscussionBoardsConversion()
      {
        initializeDefaults();
      }

    public DiscussionBoardsConversion(String args[])
      {
        // Defaults are set first so that each pair only overrides the value it names.
        initializeDefaults();
        // all arguments come through in pairs name, value [, name, value]*
      
        for (int i = 0; i < args.length; i += 2)
        {
          // Reads args[i + 1] without a bounds check, so the array must hold an even count; main
          // verifies this before calling.
          setParameter(args[i], args[i + 1]);
        }
      }
    
    // Upgradable definitions
    
    public void setParameter(String name, String value)
      {
        // A null name or value leaves every field unchanged.
        if ((name != null) && (value != null))
        {
          if (name.equals(CONFIG)) 
          {
            configFileName = value;
          } 
          else if (name.equals(VERSION)) 
          {
            versionEFS = value;
          } 
          else if (name.equals(SUBSYSTEM)) 
          {
            subSystemName = value;
          }
        }
      }
    
    public boolean upgrade() throws UpgradeException
      {
        // The empty toVersion is never read by the two-argument upgrade.
        return upgrade("", versionEFS);
      }
    
    /**
     * Synchronized so two calls on the same instance cannot run migrations over one another; the
     * returned boolean is false only when system startup fails, and every other problem surfaces
     * as UpgradeException.
     */
    public synchronized boolean upgrade(String toVersion, String fromVersion) throws UpgradeException
      {
        // ensure that the system properties are valid
      	String installPath = System.getProperty("com.garderen.portal.installdir.path");
      	// The install directory must be set, exist and be a directory before anything touches the
      	// database; each failure throws with the offending path in the message.
      	if (installPath==null)
      		throw new UpgradeException("The 'com.garderen.portal.installdir.path' system property is not available.");
      	File installDir = new File(installPath);
      	if (!installDir.exists())
      		throw new UpgradeException(
      			new StringBuffer()
      				.append("The path provided by 'com.garderen.portal.installdir.path' ")
      				.append("which was '")
      				.append(installPath)
      				.append("' does not exist.")
      				.toString()
      		);
      	if (!installDir.isDirectory())
      		throw new UpgradeException(
      			new StringBuffer()
      				.append("The path provided by 'com.garderen.portal.installdir.path' ")
      				.append("which was '")
      				.append(installPath)
      				.append("' is not a directory.")
      				.toString()
      		);
      		
      	// get SystemManager up and running in case we need connection pooling
      	SystemManager.startSystemInitialization("properties.txt");
      	try
      	{
      		// Startup must finish before getConnection can fall back to connection pools; a naming
      		// failure or interrupt here returns false rather than throwing, which main turns into
      		// exit status -1.
      		SystemManager.getSystemManager().waitForInitialization();
      	}
      	catch (NamingException ne)
      	{
      		LOG.error("DiscussionBoardsConversion failed to start the system", ne);
      		return false;
      	}
      	catch (InterruptedException ie)
      	{
      		LOG.error("DiscussionBoardsConversion was interrupted while starting the system", ie);
      		return false;
      	}
      	
        LOG.info("Starting discussion boards migration...");
        // Runs before the assignment below, so the logged version is the field's earlier value
        // when a caller passes a different fromVersion.
        logParameters();
        
        // first parm not used
        versionEFS = fromVersion;
        // May return null; the createStatement call below then throws and the generic Exception
        // handler reports it as an UpgradeException.
        Connection con = getConnection();
        
        try
        {
          // The count query doubles as an existence check: if Boards is missing, executeQuery
          // throws and the migration returns true without creating or dropping anything.
          Statement statement = con.createStatement();
          boolean boardsToMigrate = true;
          try
          {
            // A count of 0 skips module creation and the per-board loop, but capabilities are
            // still ensured and the legacy tables are still dropped further down.
            ResultSet oldBoardsRS = statement.executeQuery("select count(*) from Boards");
            try
            {
              if (oldBoardsRS.next())
              {
                int boardCount = oldBoardsRS.getInt(1);
                if(boardCount == 0)
                {
                    LOG.info("No legacy board contents to migrate.  Skipping module creation" +
                    " and data migration.");
                    boardsToMigrate = false;
                }
              }
            }
            catch (SQLException e)
            {
              //no major issue, the old table just does not contain any values
              try { oldBoardsRS.close(); }
              catch (SQLException e2) { }
            }
            
          }
          catch (SQLException sqle)
          {
            //the boards table doesn't exist -- there is no upgrading necessary
            //this could be because this is a new install or because the upgrade
            //has already been run once
            LOG.info("Old tables do not exist.  No upgrade necessary.");
            // The finally blocks still close the statement and the connection on this early
            // return.
            return true;
          }
          finally
          {
            closeStatement(statement);
          }          
          
          // Runs whether or not there are boards, so dbrdCapability always ends up holding both
          // capability codes.
          createCapabilitiesIfNotCreated(con);
          if(boardsToMigrate)
          {
            // create a new discussion board bean if we are nessesary
            String moduleUID = null;
            // The new module must be installed; without its descriptor no forum can be given a
            // ModuleUID, so the upgrade stops.
            PortalBeanDescriptor desc = PortalBeanDescriptor.getDescriptor("com.ixrotia.discussionboard");
            if (desc == null)
                throw new UpgradeException("The new discussion board module does not exist [com.ixrotia.discussionboard]. " +
                " Cannot migrate legacy discussion boards.");
            PortalBean newDiscBoard = PortalBeanManager.createFromDescriptorID("com.ixrotia.discussionboard");
            moduleUID = newDiscBoard.getUID();
            // One module receives every legacy board, each as its own forum; the suffix marks it
            // as created by this upgrade.
            newDiscBoard.setTitle(newDiscBoard.getTitle() + " [Upgrade]");
            newDiscBoard.save();
            
            // Loaded once and shared by every board, so a user who posted in several boards gets a
            // single snapshot row.
            Map userSnapshots = loadUserSnapshotRegistry(con);
            PreparedStatement forumStatement = con.prepareStatement(
                "select board_id, name, description from Boards");
            try
            {
              ResultSet forums = forumStatement.executeQuery();
              while(forums.next())
              {
                int board_id = forums.getInt(1);
                String name = forums.getString(2);
                String description = forums.getString(3);
                
                //if you change this, change the call to update the count for a forum
                String forumUID = createForum(con, moduleUID, name, description);
                // PRIMARY strength compares only base letters, so "Hello" and "héllo" fall under
                // one topic, and the topic keeps the spelling of whichever message was read first.
                Collator collator = Collator.getInstance();
                collator.setStrength(Collator.PRIMARY);
                Map subjectToTopicMapping = new TreeMap(collator);
                // Maps old message_id to LegacyMessage for this board only; replies below find
                // their parents here.
                Map messageIDMapping = new HashMap();
          
                PreparedStatement topicMessageStatement = con.prepareStatement(
                    "select message_id, subject, created, creator_id from Messages " +
                    "where parent_id=? and board_id=?");
                ResultSet topicMessages;
                try
                {
                  // parent_id -1 marks a top-level message; only these seed topics.
                  topicMessageStatement.setInt(1, -1);
                  topicMessageStatement.setInt(2, board_id);
                
                  topicMessages = topicMessageStatement.executeQuery();
                  while(topicMessages.next())
                  {
                    String subject = topicMessages.getString(2);
                    // if you change this, change the call to updateTopicCount
                    String trimmedSubject = powerTrim(subject);
                    LegacyTopic topic = (LegacyTopic)subjectToTopicMapping.get(trimmedSubject);
                  
                    // the topic UID is calculated in the constructor
                    if(topic == null)
                    {
                      topic = new LegacyTopic(trimmedSubject);
                      subjectToTopicMapping.put(trimmedSubject, topic);
                    }
                    LegacyMessage message = new LegacyMessage(topic, 
                        topicMessages.getInt(1),     //message_id
                        topicMessages.getTimestamp(3).getTime(),   // posted
                        topicMessages.getInt(4));    // author ID
                    messageIDMapping.put(new Integer(message.getMessageID()), message);
                    // Keeps the earliest-posted message as the topic's base; it becomes the
                    // topic's author and its first message.
                    topic.testMessageForBase(message);
                  }
                }
                finally
                {
                  closeStatement(topicMessageStatement);
                }
                PreparedStatement topicBaseMessageStatement = con.prepareStatement(
                    "update dbrdTopic set MessageUID=? where TopicUID=?");
                try
                {
                  Iterator messageIterator = subjectToTopicMapping.values().iterator();
                  while (messageIterator.hasNext())
                    {
                      LegacyTopic topic = (LegacyTopic)(messageIterator.next());
                      // The topic row is inserted before its base message, and MessageUID is
                      // filled in afterwards by the update below because the message UID only
                      // exists in the database once transferMessage has run.
                      createTopic(con, forumUID, topic, userSnapshots);
                      transferMessage(con, topic.getBaseMessage(), userSnapshots);
                      topicBaseMessageStatement.setString(1, topic.getBaseMessage().getUID());
                      topicBaseMessageStatement.setString(2, topic.getUID());
                      topicBaseMessageStatement.executeUpdate();
                    }
                }
                finally
                {
                  closeStatement(topicBaseMessageStatement);
                }
                PreparedStatement oldMessagesStatement = con.prepareStatement(
                    "select message_id, parent_id, created, creator_id, " +
                    "subject, body from Messages where board_id=? order by message_id");
                try
                {
                  
                  oldMessagesStatement.setInt(1, board_id);
                  ResultSet oldMessages = oldMessagesStatement.executeQuery();
                  while(oldMessages.next())
                    {
                      LegacyMessage message = (LegacyMessage)messageIDMapping.get(
                          new Integer(oldMessages.getInt(1)));
                      // Every top-level row of this board was mapped by the first query, so an
                      // unmapped row here is a reply.
                      if (message == null) //a reply
                      {
                        int parent_id = oldMessages.getInt(2);
                        // A top-level row unseen by the first query can only have been added since
                        // it ran, so the migration stops instead of guessing a topic.
                        if(parent_id == -1)
                        {
                          throw new UpgradeException(
                          "Messages table is being modified during upgrade.  Upgrade halted.");
                        }
                        LegacyMessage parentMessage = (LegacyMessage)messageIDMapping.get(
                          new Integer(parent_id));
                        // A reply joins its parent's topic and records the parent so its hierarchy
                        // row points at it.
                        message = new LegacyMessage(parentMessage.getTopic(), 
                                                    oldMessages.getInt(1),   // message id
                                                    oldMessages.getTimestamp(3).getTime(), //posted
                                                    oldMessages.getInt(4), //author
                                                    parentMessage);
                        messageIDMapping.put(new Integer(message.getMessageID()), message);
                      }
                      // Base messages were already written by transferMessage; other top-level
                      // messages of the same topic are written here.
                      if(message.getTopic().getBaseMessage() != message)
                        {
                          //don't transfer the base message, it is already transfered
                          String subject = oldMessages.getString(5);
                          // Body bytes are decoded as UTF-8 here, while transferMessage reads the
                          // base message body through getCharacterStream.
                          Reader in = new InputStreamReader(oldMessages.getBinaryStream(6),
                                                              "UTF-8");
                          CharArrayWriter out = new CharArrayWriter(400);
                          int c = in.read();
                          while(c != -1)
                          {
                            out.write(c);
                            c = in.read();
                          }
                          in.close();
                          createMessage(con, message, subject, 
                              out.toString(), userSnapshots);
                          // For a non-base top-level message getParent returns the topic's base
                          // message, so it is stored as a child of that base.
                          if (message.getParent() != null)
                            {
                                createMessageHierarchy(con, UniqueIDFactory.makeUID(),
                                                       message.getParent().getUID(),
                                                       message.getUID());
                            }
                        }
                    }
                }
              finally
              {
                closeStatement(oldMessagesStatement);
              }
              // Counts are computed only after every message of the board is inserted, since they
              // are aggregated from dbrdMessage.
              Iterator messageIterator = subjectToTopicMapping.values().iterator();
              while (messageIterator.hasNext())
              {
                LegacyTopic topic = (LegacyTopic) messageIterator.next();
                updateTopicCounts(con, topic.getUID());
              }
              // Must follow the topic updates because the forum totals sum each topic's
              // RecursiveReplyCount and MostRecentPostDate.
              updateForumCounts(con, forumUID);
            }
          }
          finally
          {
            closeStatement(forumStatement);
          }
        }
        
          // Unset or "true" in any letter case drops the legacy data; any other value, such as
          // "false" or "yes", keeps the old tables and beans.
          String val = System.getProperty("com.ixrotia.conversion.discussionboards.drop_legacy");  
          // we default to dropping table if there is no property set
          if (val == null || Boolean.valueOf(val).booleanValue())
          {
            // before we drop the old tables, we need to remove the old board beans
              Vector oldBeans = PortalBeanManager.getBeansByDescriptorID("boardbean");
              if (oldBeans != null && oldBeans.size() > 0) {
				  Enumeration oe = oldBeans.elements();
				  while (oe.hasMoreElements()) {
					  PortalBean oB = (PortalBean) oe.nextElement();
                      PortalBeanManager.removeBean(oB);
				  }
			  }
            SQLConnection sqlCon = SQLConnectionManager.getSQLConnection(con);
            // Drop order runs from ReadMessages through Messages to Boards.
            sqlCon.dropTable("ReadMessages");
            sqlCon.dropTable("Messages");
            sqlCon.dropTable("Boards");
            sqlCon.done();
          }
          LOG.info("Discussion boards migration completed successfully.");
          return true;
        }
        catch(SQLException sqle)
        {
          // Only the log keeps the SQL details; the thrown UpgradeException carries a generic
          // message.
          LOG.error(sqle);
          throw new UpgradeException("A SQL error occurred while running " +
                                     "DiscussionBoardsConversion. " +
                                     "Consult the log file for more information.");
        }
        catch (UpgradeException ue)
        {
          LOG.error(ue);
          // Rethrown unchanged so its own message, such as the concurrent modification notice,
          // reaches the caller.
          throw ue;
        }
        catch(Exception e)
        {
          LOG.error(e);
          throw new UpgradeException("An error occurred while running " +
                                     "DiscussionBoardsConversion. " +
                                     "Consult the log file for more information.");
        }
        finally
        {
          // Runs on every exit from the migration body, including the early return when Boards is
          // missing.
          if (con != null)
          {
            try 
            {
              con.close();
            }
            catch (SQLException e)
            {
              //we don't really care
            }
          }
        }
      }

    /**
     * Writes a topic's base message by reading its subject and body again from Messages by id; the
     * caller updates dbrdTopic.MessageUID afterwards.
     */
    private void transferMessage(Connection con, LegacyMessage topicMessage, Map userSnapshotRegistry)
        throws SQLException, UpgradeException, IOException
      {
        PreparedStatement topicBaseMessageStatement = con.prepareStatement(
                "select subject, body from Messages where message_id=?");
        try
          {
            topicBaseMessageStatement.setInt(1, topicMessage.getMessageID());
            ResultSet topicBaseMessages = topicBaseMessageStatement.executeQuery();
            // The id came from the earlier top-level query, so a missing row means Messages
            // changed during the upgrade.
            if(!topicBaseMessages.next())
            {
              throw new UpgradeException(
                      "Messages table is being modified during upgrade.  Upgrade halted.");
            }
            String baseMessageSubject = topicBaseMessages.getString(1);
            // The whole body is copied into memory one character at a time before createMessage
            // sends it on.
            Reader inReader = topicBaseMessages.getCharacterStream(2);
            CharArrayWriter out = new CharArrayWriter(400);
            int c = inReader.read();
            while(c != -1)
              {
                out.write(c);
                c = inReader.read();
              }
            inReader.close();
            createMessage(con, topicMessage, baseMessageSubject, 
                out.toString(), userSnapshotRegistry);
          }
        finally
          {
            closeStatement(topicBaseMessageStatement);
          }
      }

    /**
     * Repeatedly removes leading RE: and FW: in any case: "Re: FW: re:Hello" becomes "FW:
     * re:Hello", then "re:Hello" in the same pass, then "Hello" on the next pass, which finds
     * nothing and ends the loop.
     */
    private String powerTrim(String title)
      {
        // The upper-cased copy is only used for the prefix tests; each cut is applied to both
        // strings so the returned title keeps its original case.
        String otherTitle = title.toUpperCase();
        boolean changed = true;
        while (changed)
        {
          changed = false;
          if (otherTitle.startsWith("RE:"))
          {
            otherTitle = otherTitle.substring(3).trim();
            title = title.substring(3).trim();
            changed = true;
          }
          if (otherTitle.startsWith("FW:"))
          {
            otherTitle = otherTitle.substring(3).trim();
            title = title.substring(3).trim();
            changed = true;
          }
        }
        return title;
      }

    /**
     * Prints the names and default values; the values printed are the same ones initializeDefaults
     * assigns.
     */
    private static void printUsage()
      {
        System.out.println("usage: DiscussionBoardsConversion [[name value] ...]");
        System.out.println("where name is one of the following");
        System.out.println("\tconfig (xml file output from migration tool)");
        System.out.println("\tversion (see com.ixrotia.sql.schema.conversions.Upgradable JavaDoc)");
        System.out.println("\tsubSystemName (what database to use)");
        System.out.println("and the corresponding value is");
        System.out.println("\t${ixrotia.config.path}/discussionboards.xml");
        System.out.println("\t4.1");
        System.out.println("\t" + CONFIG_DEFAULT);
      }

    /**
     * configFileName stays null when ixrotia.config.path is unset. A trailing separator is not
     * doubled.
     */
    private void initializeDefaults()
      {
        // Props.load() runs before the config path is read.
        Props.load();
        
        String path = getConfigDirectory();
        if (path != null) 
        {
          if(path.endsWith(File.separator))
          {
            configFileName = path + "discussionboards.xml";
          }
          else
          {
            configFileName = path + File.separator + "discussionboards.xml";
          }
        }
        // Both values can be replaced afterwards by setParameter pairs.
        versionEFS = "4.1";
        subSystemName = "default";        
      }

    private String getConfigDirectory()
      {
        String retVal = null;
        try 
        {
          // A SecurityException is logged and leaves the result null, so configFileName stays
          // unset.
          retVal = System.getProperty("ixrotia.config.path");
        } 
        catch (SecurityException se) 
        {
          LOG.error(se);
        }
        return retVal;
      }

    private void logParameters()
      {
        // Written at debug level; subSystemName is not part of the report.
        StringBuffer report = new StringBuffer("begin com.ixrotia.conversion.DiscussionBoardsConversion(");
        report.append("configFileName=");
        report.append(configFileName);
        report.append(",versionEFS=");
        report.append(versionEFS);  
        report.append(")");
        LOG.debug(report.toString());  
      }
    /**
     * Starts from both wanted codes, removes every code already in dbrdCapability and inserts only
     * what remains, so repeated runs add nothing new.
     */
    private void createCapabilitiesIfNotCreated(Connection con) throws SQLException
    {
        Set ids = new HashSet();
        ids.add(SqlForumCapabilityMapping_ACTIVE);
        ids.add(SqlForumCapabilityMapping_ANONYMOUS);
        PreparedStatement detectCapability = con.prepareStatement("select CapabilityCodeUID from dbrdCapability");
        try
        {
            ResultSet rs = detectCapability.executeQuery();
            while(rs.next())
            {
                ids.remove(rs.getString(1));
            }
        }
        finally
        {
            closeStatement(detectCapability);
        }
        if(!ids.isEmpty())
        {
            PreparedStatement insertCapability = con.prepareStatement("insert into dbrdCapability " +
                    "(CapabilityCodeUID, CapabilityCodeDescription) values (?, ?)");
            try
            {
                if(ids.contains(SqlForumCapabilityMapping_ACTIVE))
                {
                    insertCapability.setString(1, SqlForumCapabilityMapping_ACTIVE);
                    insertCapability.setString(2, "can be seen by the end user");
                    insertCapability.executeUpdate();
                }
                if(ids.contains(SqlForumCapabilityMapping_ANONYMOUS))
                {
                    insertCapability.setString(1, SqlForumCapabilityMapping_ANONYMOUS);
                    insertCapability.setString(2, "allow anonymous posting");
                    insertCapability.executeUpdate();
                }
            }
            finally
            {
                closeStatement(insertCapability);
            }
        }
        
    }
    
    /**
     * Create a forum in the database.
     */
    private String createForum(Connection con, String moduleUID, String title, String description) 
        throws SQLException
    {
        // Insert the forum.
        PreparedStatement insertForum = con.prepareStatement("insert into dbrdForum (" +
                "ForumUID, ModuleUID, Title, Description, CreationDate, MostRecentPostDate, " +
                "TopicCount, MessageCount) values (?, ?, ?, ?, ?, ?, ?, ?)");
        // The UID is generated here and returned so that topics, the ACTIVE capability and
        // updateForumCounts can refer to the forum.
        String forumUID = UniqueIDFactory.makeUID();
        try
        {
            insertForum.setString(1, forumUID);
            insertForum.setString(2, moduleUID);
            insertForum.setString(3, title);
            insertForum.setString(4, description);
            // Both dates and both counts start at 0 and are replaced once all of the board's
            // messages are written.
            insertForum.setLong(5, 0);  // gets set properly by updateForumCounts()
            insertForum.setLong(6, 0);  // gets set properly by updateForumCounts()
            insertForum.setInt(7, 0);
            insertForum.setInt(8, 0);
            insertForum.executeUpdate();
        }
        finally
        {
            closeStatement(insertForum);
        }
        //update a forum to be active;
        addCapability(con,forumUID,SqlForumCapabilityMapping_ACTIVE);
        return forumUID;
    }

    /**
     * Add a capability to a forum.
     */
    private void addCapability(Connection con, String forumUID, String capability) throws SQLException
    {
        PreparedStatement insertForumCapability = con.prepareStatement("insert into " +
                "dbrdForumCapability (ForumCapabilityUID, ForumUID, CapabilityCodeUID) " +
                "values (?, ?, ?)");
        try 
        {
            // Every call writes a new row with a fresh UID.
            insertForumCapability.setString(1, UniqueIDFactory.makeUID());
            insertForumCapability.setString(2, forumUID);
            insertForumCapability.setString(3, capability);
            insertForumCapability.executeUpdate();
        }
        finally
        {
            closeStatement(insertForumCapability);
        }
    }

    /**
     * Create a user snapshot in the database if we have to.
     */
    private void createUserSnapshot(Connection con, String displayName, String email, String userID) throws SQLException
    {
        // Rows are keyed by UserID; callers use the user's UID there and as the map key in the
        // snapshot registry.
        PreparedStatement insertUserSnapshot = con.prepareStatement("insert into " +
                "dbrdUserSnapshot (DisplayName, EmailAddress, UserID) values (?, ?, ?)");
    
        try
        {
            insertUserSnapshot.setString(1, displayName);
            insertUserSnapshot.setString(2, email);
            insertUserSnapshot.setString(3, userID);
            insertUserSnapshot.executeUpdate();
        }
        finally
        {
            closeStatement(insertUserSnapshot);
        }
    }

    /**
     * Create a topic in the database.
     */
    private void createTopic(Connection con, String forumUID, LegacyTopic topic, Map userSnapshotRegistry)
        throws SQLException
    {
        // The topic's author is its base message's author; when the user lookup fails the topic
        // gets a null UserSnapshotUID.
        LiteSnaphot userSnapshot = getUserSnapshot(con, userSnapshotRegistry, topic.getBaseMessage().getAuthorID());
        
        PreparedStatement insertTopic = con.prepareStatement(
                "insert into dbrdTopic (TopicUID, ForumUID, Subject, UserSnapshotUID) " +
                "values (?, ?, ?, ?)");
        
        
        try
        {
            insertTopic.setString(1, topic.getUID());
            insertTopic.setString(2, forumUID);
            insertTopic.setString(3, topic.getSubject());
            insertTopic.setString(4, userSnapshot == null ? null : userSnapshot.getUserUID());
            insertTopic.executeUpdate();
        }
        finally
        {
            closeStatement(insertTopic);
        }
    }

    /**
     * Create a message, but not it's hierarchy, in the database.
     */
    private void createMessage(Connection con, LegacyMessage message, String subject, String body, Map userSnapshotRegistry)
        throws SQLException
    {
        // A null snapshot means the author could not be found.
        LiteSnaphot userSnapshot = getUserSnapshot(con, userSnapshotRegistry, message.getAuthorID());
        
        PreparedStatement insertMessage = con.prepareStatement(
                "insert into dbrdMessage (MessageUID, HideEmail, Subject, PostedDate," +
                " Anonymous, TopicUID, UserSnapshotUID, Body) values (?, ?, ?, ?, ?, ?, ?, ?)");
        
        try 
        {
            insertMessage.setString(1, message.getUID());
            // HideEmail is true exactly when no snapshot exists, that is when the author was not
            // found.
            insertMessage.setBoolean(2, userSnapshot == null);
            insertMessage.setString(3, subject);
            insertMessage.setLong(4, message.getPostDate());
            // Anonymous is always false for migrated messages.
            insertMessage.setBoolean(5, false);
            insertMessage.setString(6, message.getTopic().getUID());
            insertMessage.setString(7, userSnapshot == null ? null : userSnapshot.getUserUID());
            // Passes the body's char count, matching the StringReader's length.
            insertMessage.setCharacterStream(8, new StringReader(body), body.length());
            insertMessage.executeUpdate();
        }
        finally
        {
            closeStatement(insertMessage);
        }
    }

    /**
     * Create a message hierarchy in the database.
     */
    private void createMessageHierarchy(Connection con, String hierarchyUID, String parentUID, String childUID)
        throws SQLException
    {
        // Only replies and non-base top-level messages get a hierarchy row, each with a UID the
        // caller generates.
        PreparedStatement insertMessageHierarchy = con.prepareStatement("insert into " +
                "dbrdMessageHierarchy (MessageHierarchyUID, ParentMessageUID, ChildMessageUID) " +
                "values (?, ?, ?)");
        try
        {
            insertMessageHierarchy.setString(1, hierarchyUID);
            insertMessageHierarchy.setString(2, parentUID);
            insertMessageHierarchy.setString(3, childUID);
            insertMessageHierarchy.executeUpdate();
        }
        finally
        {
            closeStatement(insertMessageHierarchy);
        }
    }

    /**
     * Updates the message count and most recent post date for a topic.
     */
    private void updateTopicCounts(Connection con, String topicUID) throws SQLException, UpgradeException
    {
        // The count includes the base message: a base plus two replies stores RecursiveReplyCount
        // 3; MostRecentPostDate is the largest PostedDate.
        PreparedStatement statistics = con.prepareStatement("select count(MessageUID), max(PostedDate)" +
                " from dbrdMessage where TopicUID=?");
        int count;
        long mostRecentPost;
        try 
        {
            statistics.setString(1, topicUID);
            ResultSet rs = statistics.executeQuery();
            // An aggregate query returns one row even for an empty topic, so a missing row signals
            // a driver or database problem.
            if (!rs.next()) throw new UpgradeException("Message count query failed to return results.");
            count = rs.getInt(1);
            mostRecentPost = rs.getLong(2);
        }
        finally
        {
            closeStatement(statistics);
        }
        
        PreparedStatement update = con.prepareStatement("update dbrdTopic set RecursiveReplyCount=?, MostRecentPostDate=? where TopicUID=?");
        try
        {
            update.setInt(1, count);
            update.setLong(2, mostRecentPost);
            update.setString(3, topicUID);
            update.executeUpdate();
        }
        finally
        {
            closeStatement(update);
        }
    }

    /**
     * Updates the topic count, message count and most recent post date, and
     * creation date in the database for the specified forum.
     */
    private void updateForumCounts(Connection con, String forumUID) 
        throws SQLException, UpgradeException
    {
        // Builds forum totals from the topic rows: topics with counts 3 and 2 give TopicCount 2
        // and MessageCount 5.
        PreparedStatement statistics = con.prepareStatement("select count(TopicUID), max(MostRecentPostDate)," +
                " sum(RecursiveReplyCount) from dbrdTopic where ForumUID=?");
        int topicCount, messageCount;
        long mostRecentPost;
        try 
        {
            statistics.setString(1, forumUID);
            ResultSet rs = statistics.executeQuery();
            if (!rs.next()) throw new UpgradeException("Forum count query failed to return results.");
            topicCount = rs.getInt(1);
            mostRecentPost = rs.getLong(2);
            messageCount = rs.getInt(3);
        }
        finally
        {
            closeStatement(statistics);
        }
        
        // CreationDate becomes the earliest PostedDate of any message in the forum's topics.
        PreparedStatement creationStatistics = con.prepareStatement("select" +
                " min(m.PostedDate) from dbrdMessage m, dbrdTopic t where t.ForumUID=?" +
                " and m.TopicUID = t.TopicUID");
        long creationDate;
        try
        {
            creationStatistics.setString(1, forumUID);
            ResultSet rs = creationStatistics.executeQuery();
            if (!rs.next()) throw new UpgradeException("Forum creation statistics query failed to return results.");
            // For a board without messages the aggregates are SQL NULL, which getLong and getInt
            // read as 0, so the zeros set by createForum remain.
            creationDate = rs.getLong(1);
        }
        finally
        {
            closeStatement(creationStatistics);
        }
            
        
        PreparedStatement updateForum = con.prepareStatement("update dbrdForum set" +
                " CreationDate = ?, MostRecentPostDate = ?, TopicCount = ?, MessageCount = ? where" +
                " ForumUID = ?");
        try
        {
            updateForum.setLong(1, creationDate);
            updateForum.setLong(2, mostRecentPost);
            updateForum.setInt(3, topicCount);
            updateForum.setInt(4, messageCount);
            updateForum.setString(5, forumUID);
            updateForum.executeUpdate();
        }
        finally
        {
            closeStatement(updateForum);
        }
    }

    /**
     * Loads the user snapshot table into a map with the userUID as the key.
     */
    private Map loadUserSnapshotRegistry(Connection con) throws SQLException
    {
        // Snapshots already in dbrdUserSnapshot are reused rather than inserted again.
        PreparedStatement inspect = con.prepareStatement("select UserID from dbrdUserSnapshot");
        Map registry = new HashMap();
        try
        {
            ResultSet rs = inspect.executeQuery();
            while (rs.next())
            {
                // Both key and snapshot use the UserID column, which holds user UIDs.
                registry.put(rs.getString(1), new LiteSnaphot(rs.getString(1)));
            }
        }
        finally
        {
            closeStatement(inspect);
        }
        return registry;
    }

    /**
     * Either returns the mapped user snapshot or adds a new one to the 
     * registry, databases and returns a mapping to it.
     */
    private LiteSnaphot getUserSnapshot(Connection con, Map userSnapshotRegistry, int userID)
        throws SQLException
    {
        UserManager um = UserManager.getInstance();
        User user;
        try
        {
            // Legacy author ids are looked up by the "id" property; an EntityManagementException
            // returns null, so the message is stored without a snapshot.
            user = um.getUser("id", new Integer(userID));
        } catch (EntityManagementException eme)
        {
            return null;
        }
        LiteSnaphot userSnapshot = (LiteSnaphot)userSnapshotRegistry.get(user.getUID());
        if (userSnapshot == null)
        {
            userSnapshot = new LiteSnaphot(user.getUID());
            // The row is written once per user, and the registry entry added below makes later
            // calls for the same user return the cached snapshot.
            createUserSnapshot(con, user.getDisplayName(), (String)user.getProperty("email"), user.getUID());
            userSnapshotRegistry.put(user.getUID(), userSnapshot);
        }
        return userSnapshot;
    }

    private Connection getConnection()
      {
        Connection retVal = null;
        try 
        {
          // The subsystem-specific connection is tried first; any exception falls back to the
          // connection pools.
          retVal = UpgradeUtils.getSpecificConnection(subSystemName);
        } 
        catch (Exception e) 
        {
          try
          {
            // if no subsystems exist, get connection from ConnectionPool
            SystemManager.startSystemInitialization();
            SystemManager.getSystemManager().waitForInitialization();
            
            ConnectionPool cPool = null;
            // A named pool is tried only when the subsystem is not "default"; a null result falls
            // through to the default pool.
            if (!subSystemName.equals(CONFIG_DEFAULT))
            {
              cPool = ConnectionPoolManager.getPool(subSystemName);
            } 
            if (cPool == null)
            {
              cPool = ConnectionPoolManager.getDefaultPool();
            } 
            // Passes 60*10*1000 = 600000 to getConnection.
            retVal = cPool.getConnection(60*10*1000);
          } 
          catch (Exception ee) 
          {
            // Failure is only logged and null is returned; upgrade's generic handler reports the
            // null connection.
            LOG.error(ee);
          }
        }
        return retVal;
      }

    private void closeStatement(Statement stmt)
      {
        try 
        {
          // Closing a statement also closes its current ResultSet under JDBC, which is why result
          // sets in this class are not closed one by one.
          if (stmt != null) stmt.close();  
        } 
        catch (SQLException sqle) 
        {
          //exception on close, not a big deal.
        }
      }
    
    //used for the topic and message
    private static class LiteSnaphot
    {
        /**
         * The user's UID, written as UserSnapshotUID on topics and messages.
         */
        private String userUID;
        
        public LiteSnaphot(String userUID)
        {
            this.userUID = userUID;
        }
        
        public String getUserUID()
        {
            return userUID;
        }
    }
    
    //a message from the old Messages table, given a new UID for the new tables
    private static class LegacyMessage
    {
        /**
         * A new UID is generated on every construction, so each legacy message gets exactly one
         * new identity per run.
         */
        private String uid;
        private int message_id;
        private long postDate;
        private LegacyTopic topic;
        private int author_id;
        /**
         * Null for top-level messages; set for replies.
         */
        private LegacyMessage parent;
        
        public LegacyMessage(LegacyTopic topic, int message_id, long postDate, int author_id)
        {
            this(topic, message_id, postDate, author_id, null);
        }
        
        public LegacyMessage(LegacyTopic topic, int message_id, long postDate, int author_id, 
                LegacyMessage parent)
        {
            uid = UniqueIDFactory.makeUID();
            this.topic = topic;
            this.message_id = message_id;
            this.postDate = postDate;
            this.author_id = author_id;
            this.parent = parent;
        }
        
        public String getUID()
        {
            return uid;
        }
        
        public int getMessageID()
        {
            return message_id;
        }
        
        public LegacyTopic getTopic()
        {
            return topic;
        }
        
        public long getPostDate()
        {
            return postDate;
        }
        
        public LegacyMessage getParent()
        {
            // Resolves the hierarchy parent: the stored parent for a reply, null for the topic's
            // base message, and the base message for any other top-level message sharing the
            // subject.
            if (parent != null)
            {
                return parent;
            }
            else if (topic.getBaseMessage() == this)
            {
                return null;
            }
            else
            {
                return topic.getBaseMessage();
            }
        }
        
        public int getAuthorID()
        {
            return author_id;
        }
    }
    
    //top-level messages with the same stripped subject share a topic.
    //The earliest posted of them is the base message of the topic.
    private static class LegacyTopic
    {
        private String uid;
        private String subject;
        /**
         * Null until testMessageForBase is first called; upgrade calls it for every top-level
         * message before reading it.
         */
        private LegacyMessage baseMessage;
        
        public LegacyTopic(String subject)
        {
            this.subject = subject;
            // Created with the topic so messages can refer to it before the topic row is inserted.
            uid = UniqueIDFactory.makeUID();
        }
        
        public String getUID()
        {
            return uid;
        }
        
        public String getSubject()
        {
            return subject;
        }
        
        public LegacyMessage getBaseMessage()
        {
            return baseMessage;
        }
        
        public void testMessageForBase(LegacyMessage message)
        {
            // Strictly greater, so ties keep the first message seen: two posts at 1000 keep the
            // first, and a later post at 900 replaces it.
            if (baseMessage == null || baseMessage.getPostDate() > message.getPostDate())
            {
                baseMessage = message;
            }
        }
    }

    /**
     * Filled in the first time LOG is initialized, then reused.
     */
    static Class conversionClass;

    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError with the same message, so the
     * failure surfaces during class initialization.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
  }
