package com.ixrotia.common.internal;

import com.ixrotia.common.FileData;
import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is used to facilitate the reading and editing of properties files.
 * The file is loaded into a text buffer, from which entries such as foo.property = bar
 * can be read.  A property name may have mulitple entries in the file; getProp returns
 * the first value, getProps returns all of them.
 * In addition, edit methods are supplied to hot-change a property if the property
 * already exists, and the buffer can be saved back to the file.
 *
 * <P><b><u>IMPORTANT NOTES:</u></b><br>
 * An occurence of a property name is thrown out if it is only a part of a longer
 * property name, or if it is on a comment line (after a "#" on the same line).
 * Put another way, note the following:<br>
 *
 * <pre>
 * For sample property file:
 *           foo.property_two = sample
 * and line.  Calling getProp("foo.property") will return NULL.
 * </pre>
 *
 * <hr>
 *
 * <pre>
 * &nbsp;&nbsp;&nbsp;&nbsp; File configuration = new File("configuration.properties");
 * &nbsp;&nbsp;&nbsp;&nbsp; PropertiesFileUtils pfu = new PropertiesFileUtils(configuration);
 * &nbsp;&nbsp;&nbsp;&nbsp; pfu.changePropValue("Iron.maxconnections" , "45");
 * &nbsp;&nbsp;&nbsp;&nbsp; pfu.saveFile();
 * </pre>
 *
 * <hr>
 */
public class PropertiesFileUtils
{
  private static final LogWrapper LOG = new LogWrapper(PropertiesFileUtils.cachedPropertiesFileUtilsClass == null ? (cachedPropertiesFileUtilsClass = loadClass("com.ixrotia.common.internal.PropertiesFileUtils")) : PropertiesFileUtils.cachedPropertiesFileUtilsClass, "com.ixrotia.common.internal");
  private File propsFile = null;
  private String propsFilename = "";
  private String absolutePath = "";
  private String buffer = "";
  private String newLine = System.getProperty("line.separator");
  private boolean loaded = false;
  private boolean writeable = false;

  /**
   * Codes for setProp when the property already exists. Any other value behaves like IGNORE.
   */
  public static final int IGNORE = 1;
  public static final int APPEND = 2;
  public static final int REPLACE = 3;

  /**
   * Pass a properties file of the caller's choice to construct
   * a <code>PropertiesFileUtils</code> object.
   *
   * @param filename The name of the propertiesFileUtils.
   */
  public PropertiesFileUtils(String filename)
  {
    File temp = null;
    try
    {
      temp = new File(filename);
      // A name that does not exist as given is looked up again inside the installation's
      // properties directory.
      if (!temp.exists())
      {
          String defaultPath = Installation.properties_dir.getAbsolutePath();
          temp = new File(defaultPath, filename);
      }
    }
    catch (Exception e)
    {
      LOG.error("PropertiesFileEditor: could not load the specified file.", e);
    }
    init(temp);
  }

  /**
   * Pass a properties file of the caller's choice to construct
   * a <code>PropertiesFileUtils</code> object.
   *
   * @param   path          The path to the directory containing the file
   *                        that is to be edited.
   * @param   filename      The name of the file that is to be edited.
   *
   */
  public PropertiesFileUtils(String path, String filename)
  {
    File temp = null;
    try
    {
      temp = new File(path,filename);
    }
    catch (Exception e)
    {
      LOG.error("PropertiesFileEditor: could not load the specified file.", e);
    }
    init(temp);
  }

  /**
   * Pass a properties file of the caller's choice to construct
   * a <code>PropertiesFileUtils</code> object.
   *
   * @param file      The file to be examined.
   *
   */
  public PropertiesFileUtils(File file)
  {
    init(file);
  }

  /**
   * The initialization for the different constructors.
   *
   * @param file The file being read.
   */
  private void init(File file)
  {
    propsFile = file;
    // A missing file leaves loaded false. Every reader then returns null or false, and every edit
    // does nothing.
    if (propsFile!=null && propsFile.exists())
    {
      propsFilename = propsFile.getName();
      absolutePath = propsFile.getAbsolutePath();
      buffer = FileData.getString(propsFile);
      // Write access is checked once, here. saveFile relies on this value, not on the file's state
      // at save time.
      writeable = propsFile.canWrite();
      loaded = true;
    }
  }

  /**
   * Returns true if the file loaded properly, false otherwise.
   * @return true if the file loaded properly, false otherwise
   */
  public boolean isLoaded()
  {
    return loaded;
  }

  /**
   * Returns true if the file is writeable
   * @return true if the file is writeable
   */
  public boolean isWriteable()
  {
    return writeable;
  }

  /**
   * Return the filename for this file.
   *
   * @return the filename
   */
  public String getFileName()
  {
    return propsFilename;
  }

  /**
   * Return the first value for the property that is loaded.
   *
   * @param propName The name of the property to return the value of.
   * @return the first value for the property that is loaded
   */
  public String getProp(String propName)
  {
    return getProp(propName,0);
  }

  /**
   * Return the first value for the property that is loaded.  You
   * can specify the starting index (into the raw text string) for
   * looking, to help handle multiple occurences.
   *
   * @param propName The name of the property to return the value of.
   * @param startIndex The index to start looking for it.
   * @return the first value for the property that is loaded
   */
  public String getProp(String propName, int startIndex)
  {
    if (!loaded)
    {
      return null;
    }
    String propValue = null;
    int propIndex = getIndexOfProp(propName,startIndex);
    if (propIndex  > -1)
    {
      // The value is the raw text from just after the first '=' to the end of the logical line,
      // untrimmed. For "a = b" it is " b", and a continued line keeps its continuation marker.
      int equalIndex  = StringUtils.indexOf(buffer, "=", propIndex, true);
      int endIndex = getNextNewLineIndex(equalIndex);
      propValue = buffer.substring(equalIndex + 1, endIndex);
    }
    return propValue;
  }

  /**
   * Return all values for a specific property name.
   *
   * @param propName The name of the property to return the value of.
   * @return all values for a specific property name
   */
  public Vector getProps(String propName)
  {
    if (!loaded)
    {
      return null;
    }
    Vector propValues = new Vector();
    String propValue = null;
    int propIndex = getIndexOfProp(propName,0);
    while (propIndex > -1)
    {
      int equalIndex  = StringUtils.indexOf(buffer, "=", propIndex, true);
      int endIndex = getNextNewLineIndex(equalIndex);
      propValue = buffer.substring(equalIndex + 1, endIndex);
      if (propValue != null)
      {
        propValues.addElement(propValue);
      }
      // The next search starts at the end of this entry, so the same occurrence is not found
      // twice.
      propIndex = getIndexOfProp(propName,endIndex);
    }
    return propValues;
  }

  /**
   * Returns a hashtable of props and values for all properties which
   * begin with a specific String
   *
   * @param propPrefix The prefix to look for.
   * @return a hashtable of props and values for all properties which begin with a specific String.
   */
  public Hashtable getPropsStartingWith(String propPrefix)
  {
    if (!loaded)
    {
      return null;
    }
      // use a Hashtable so getProp and setProp can be used and
      // the properties in the file can remain Strings.
    Hashtable hash = new Hashtable();
    int prefixIndex = StringUtils.indexOf(buffer, propPrefix, true);
    int equalIndex  = -1;
    int endIndex = -1;

    while (prefixIndex > -1)
    {
      equalIndex  = StringUtils.indexOf(buffer, "=", prefixIndex, true);
      if (equalIndex == -1)
      {
        break;
      }
      endIndex = getNextNewLineIndex(equalIndex);
      // The name runs from the prefix to the '=', trimmed. It is then checked as a whole name, so
      // an occurrence on a comment line or inside a longer word is skipped.
      String curPropName = buffer.substring(prefixIndex, equalIndex).trim();
      if (isProp(curPropName,prefixIndex) == true)
      {
        String curPropValue = buffer.substring(equalIndex + 1, endIndex);
        if (curPropValue != null)
        {
          // Hashtable.put replaces an earlier entry, so for a repeated name the last value in the
          // file wins. getProp returns the first.
          hash.put(curPropName,curPropValue);
        }
      }
      else
      {
        endIndex = prefixIndex + 1;
      }
      prefixIndex = StringUtils.indexOf(buffer, propPrefix, endIndex, true);
    }
    return hash;

  }

  /**
   * Retrieves an enumeration of the properties in this file.
   * The order of the properties is not maintained.
   *
   * @return an enumeration of the property names
   */
  public Enumeration getPropNames()
  {
      Enumeration e = null;
      try
      {
          // write the buffer to a temporary file so it can be parsed as properties
          FileData fileData = new FileData( buffer );
          fileData.save( absolutePath + ".temp" );
          File tempFile = new File( absolutePath + ".temp" );
          Properties props = Props.getPropertiesFromFile( tempFile );
          tempFile.delete();
          e = props.propertyNames();
      }
      catch (Exception exp)
      {
          LOG.error("PropertiesFileEditor.getPropNames() FAILED.  Property names not returned", exp);
          return null;
      }
      return e;
  }

  /**
   * Sets a property to a specific value.  Used in combination with a
   * property "exists code" this method will add a property value
   * or replace one if the property already exists.
   *
   * @param   prop              The property name to set.
   * @param   value             The value of the property.
   * @param   ifPropExistsCode  The action that should be taken if the property
   *                            already exists.  The valid codes are:
   *                            IGNORE Ignore and do nothing so that the value
   *                            remains unchanged.
   *                            APPEND Append the text to the already existing value.
   *                            REPLACE Replace the existing value with the specified
   *                            value.
   *
   */
  public void setProp(String prop, String value, int ifPropExistsCode)
  {
    String curValue = getProp(prop);
    if (curValue == null)
    {
      addProp(prop,value);
    }
    else
    {
      switch (ifPropExistsCode)
      {
        case IGNORE:
            return;
        case APPEND:
            // The two values are joined with no separator.
            curValue = curValue + value;
            changePropValue(prop,curValue);
            break;
        case REPLACE:
            changePropValue(prop,value);
            break;
        default:
            return;
      }
    }
  }

  /**
   * Add a property to the file.
   *
   * @param   propName          The property name to set.
   * @param   propVal           The value of the property.
   */
  public void addProp(String propName, String propVal)
  {
    if (!loaded)
    {
      return;
    }
    // The entry is wrapped in line separators on both sides, so repeated adds leave blank lines
    // between entries. Only the buffer changes until saveFile.
    String entry = newLine+propName+"="+propVal+newLine;
    buffer = buffer + entry;
  }

  /**
   * Add a property to the file following the location
   * in the file of the specified property.
   *
   * @param     newPropName    The new property name to set.
   * @param     newPropVal     The value of the new property.
   * @param     existingProp   The name of the existing property to add the
   *                           new property after.
   */
  public void addPropAfterProp(String newPropName, String newPropVal, String existingProp)
  {
    if (!loaded)
    {
      return;
    }
    String entry = newLine+newPropName+"="+newPropVal+newLine;
    int propIndex = getIndexOfProp(existingProp);
    if (propIndex >-1)
    {
      // Finds the end of the existing entry's logical line, which skips continued lines. The cut
      // is made after that line separator, and because the entry starts with its own separator, a
      // blank line follows the existing entry.
      int endIndex = getNextNewLineIndex(propIndex);
      if (endIndex != buffer.length())
      {
        String firstHalf = buffer.substring(0, endIndex+newLine.length());
        String secondHalf = buffer.substring(endIndex+newLine.length());
        buffer = firstHalf+entry+secondHalf;
      }
      else
      {
        buffer = buffer+entry;
      }
    }
    else
    {
      buffer = buffer + entry;
    }
  }

  /**
   * Delete the occurences of a property.  Note that this method removes the entire line
   * that the property was found on.
   *
   * @param   propName  The property name to delete.
   */
  public void deleteProp(String propName)
  {
    if (!loaded)
    {
      return;
    }
    int propIndex = getIndexOfProp(propName);
    String firstHalf = null;
    String secondHalf = null;
    while (propIndex > -1)
    {
      // Removes the text from the property name through the line's separator. Whitespace before
      // the name stays. On the last line a separator is put in place of the removed text.
      int endIndex = getNextNewLineIndex(propIndex);
      firstHalf = buffer.substring(0, propIndex);
      if (endIndex != buffer.length())
      {
        secondHalf = buffer.substring(endIndex+newLine.length());
      }
      else
      {
        secondHalf = newLine;
      }
      buffer = firstHalf+secondHalf;
      // Text after the cut has shifted down to propIndex, so the search resumes there rather than
      // after it.
      propIndex = getIndexOfProp(propName,propIndex);
    }
  }

  /**
   * Change the name of a property.
   * @param  propName         The property name to change.
   * @param  newName          The new name for the property.
   */
  public void changePropName(String propName, String newName)
  {
    if (!loaded)
    {
      return;
    }
    int propIndex = getIndexOfProp(propName);
    while (propIndex > -1)
    {
      buffer = StringUtils.replaceNext(buffer, propName, newName, propIndex);
      // The search resumes one character after the replaced occurrence. A new name that contains
      // the old one fails the fragment test, so it is not matched again.
      propIndex = getIndexOfProp(propName,propIndex+1);
    }
  }

  /**
   * Changes the value of a property to the value passed in.  If more than one
   * occurence of the property name appears in the property file, only the first occurence
   * will be changed.
   *
   * @param   propName  The property name to change that value of
   * @param   newValue  The new value to set.
   */
  public void changePropValue(String propName, String newValue)
  {
       if (!loaded)
       {
           return;
       }
       String curValue = getProp(propName);
       if (curValue != null)
       {
           int propIndex = getIndexOfProp(propName);
           int equalIndex  = StringUtils.indexOf(buffer, "=", propIndex, true);
           // The current value starts right at equalIndex + 1, so its first match from there is
           // this entry's own value. Only the first entry of the property changes.
           buffer = StringUtils.replaceNext(buffer, curValue, newValue, equalIndex+1);
       }
   }


  /**
   * Get the properties represented by this file.
   *
   * @return the properties represented by this file
   */
  public Properties getProperties()
  {
      Properties properties = new Properties();
      Enumeration names = getPropNames();
      String name;
      while ( names.hasMoreElements() )
      {
          name = (String)names.nextElement();
          // Values come from getProp, not from the standard parse, so they keep surrounding
          // whitespace and escapes exactly as written in the file.
          String value = getProp(name);
          if (value != null)
          {
              properties.setProperty(name,value);
          }
      }
      return properties;
  }

  /**
   * Replace some text by other text.  This method searches for the next
   * occurence from the start of the file.
   *
   * @param oldText The old text to get rid of.
   * @param newText The new text to put back.
   */
  public void replaceText(String oldText, String newText)
  {
    replaceText(oldText,newText,0);
  }

  /**
   * Replace some text by other text.  This method searches for the next
   * occurence starting at the specified index.
   *
   * @param oldText The old text to get rid of.
   * @param newText The new text to put back.
   * @param startIndex The position to start searching from.
   */
  public void replaceText(String oldText, String newText, int startIndex)
  {
    if (!loaded)
    {
      return;
    }
    buffer = StringUtils.replaceFrom(buffer, oldText, newText, startIndex);
  }

  /**
   * Add a piece of text to the document as a new line.
   * This new line is added to the END of the current buffer.
   *
   * @param text The text to add.
   */
  public void addText(String text)
  {
    if (!loaded)
    {
      return;
    }
    String entry = newLine+text+newLine;
    buffer = buffer + entry;
  }

  /**
   * Returns true if the passed string exists as live
   * text.  Return false if this is to be a new
   * addition, or is contained in a comment line or
   * text block.
   * @param  text The text to look for.
   * @return true or false.
   */
  public boolean isTextLive(String text)
  {
    if (!loaded)
    {
      return false;
    }
    // This matches only occurrences in property-name position: whitespace alone before the text on
    // its line, and whitespace alone between the text and the next '='.
    int pos = getIndexOfProp(text);
    if (pos>-1 && !isComment(pos))
      return true;
    else
      return false;
  }

  /**
   * Add a piece of text to a line whose text begins with the given
   * prefix.  The text is appended to the end of the line, before the
   * new line characters.  If there is no such line, this method
   * will do nothing.  Example: adding a JSP page to a search list:
   * 'addTextToLine(.ssx,"page.searchlist")' will add the '.ssx' after
   * the last entry on the search list, even if that already has other
   * entries.
   *
   * @param text The text to add.
   * @param line_start The start of the line to add it to.
   */
  public void addTextToLine(String text, String line_start)
  {
    if (!loaded)
    {
      return;
    }
    // line_start may match anywhere in a line, not only at its start. Matches on comment lines are
    // skipped.
    int lineIndex = StringUtils.indexOf(buffer, line_start, 0, true);
        // do not add this text to any lines that are commented out.
        // if we find the string in a comment, keep searching to see if
        // the string comes up again in a non-commented line.
        while (lineIndex>-1 && isComment(lineIndex))
        {
            lineIndex = StringUtils.indexOf(buffer, line_start, lineIndex+1, true);
        }

        if (lineIndex>-1)
        {
            // add before the next newline char.
            int endIndex = getNextNewLineIndex(lineIndex);
            if (endIndex != buffer.length())
            {
                String firstHalf = buffer.substring(0, endIndex);
                String secondHalf = buffer.substring(endIndex);
                buffer = firstHalf+text+secondHalf;
            }
            else
            {
                buffer = buffer + text + newLine;
            }
        }
    }

  /**
   * Save the file that this object was created for.
   *
   * @return true if it was successfully saved, false otherwise.
   */
  public boolean saveFile()
  {
    if (!loaded)
    {
      LOG.warning("[PropertiesFileUtils].[saveFile] PropertiesFileEditor.saveFile() FAILED.  File was never properly loaded.");
      return false;
    }

    // A file that was read-only when loaded is never saved, even if it has become writeable since.
    if (!writeable)
    {
      LOG.warning("[PropertiesFileUtils].[saveFile] PropertiesFileEditor.saveFile() FAILED.  File is not writeable.");
      return false;
    }

    try
    {
      FileData fileData = new FileData(buffer);
      // Overwrites the file with the whole buffer. Comments and layout are kept exactly as they
      // are in the buffer.
      if (!fileData.save(absolutePath))
      {
        LOG.warning("[PropertiesFileUtils].[saveFile] PropertiesFileEditor.saveFile() FAILED.  File could not be written.");
        return false;
      }
    }
    catch( Exception e )
    {
      LOG.error("PropertiesFileEditor.saveFile() FAILED.", e);
      return false;
    }
    return true;
  }

  //////////////////
  // Private-methods
  //////////////////

  // RETURN the index of the next occurence of a newline char
  private int getNextNewLineIndex(int startIndex)
  {
    return getNextNewLineIndex(buffer, startIndex);
  }

  /**
   * Return the index of the next occurence of a newline char.
   *
   * This method will return the index of the next occurence of a newline character that
   * is not preceded by a backslash (i.e, "\n\").  If one is preceeded by a backslash, then
   * this method will return the next index if one exists.
   *
   * <pre>
   * A sample text block:
   * foo\n\x = bar#
   * prop.one = foo\n\.bar\n\com#
   * prop.two =  foo#
   * </pre>
   *
   * @param source     The source String to search in.
   * @param startIndex The index to start searching at.
   * @return the index of the next occurence of a newline
   */
  private int getNextNewLineIndex(String source, int startIndex)
  {
    // The continuation marker is the three characters backslash, 'n', backslash, placed directly
    // before the line separator.
    String lineContinue = "\\n\\";
    // Lines split only on the platform line separator. A file that uses a different line ending is
    // seen as one line.
    int endIndex = StringUtils.indexOf(source, newLine, startIndex, false);

    // This guard keeps the start of the three-character look-back at or above zero.
    if (endIndex > lineContinue.length())
    {
      // The endIndex >= 0 test stops the loop once no further separator exists.
      while(endIndex >= 0 && ((source.substring(endIndex-3, endIndex)).equals(lineContinue)) )
      {
        endIndex = StringUtils.indexOf(source, newLine, endIndex+1, false);
      }
    }

    if (endIndex == -1)
    {
      // If no separator is found, the end of the text is returned. Callers compare the result with
      // the buffer length to detect the last line.
      endIndex = source.length();
    }
    return endIndex;
  }

  // get the index of the last occurence of a newline char.
  private int getLastNewLineIndex(String source, int startIndex)
  {
    // Stays -1 when the text holds no separator.
    int lastEndIndex = -1;
    int curEndIndex = getNextNewLineIndex(source,startIndex);
    while (curEndIndex != source.length())
    {
      lastEndIndex = curEndIndex;
      curEndIndex = getNextNewLineIndex(source, curEndIndex+1);
    }
    return lastEndIndex;
  }

  /**
   * Is this occurence of the property a viable property (in other words, it is a real and useable property).
   *
   *
   * @param propName     The name of the property to be checked for validity.
   * @param index        The index of the start of the property in the raw text.
   * @return true if the property is deemed a "real" property.
   */
  private boolean isProp(String propName, int index)
  {
    boolean isProp = true;
    if (isComment(index) || isFragment(propName,index))
            isProp = false;

    return isProp;
  }

  /**
   * @param index   The index of the occurance of the property.
   * @return true if the property is in a comment line.
   */
  private boolean isComment(int index)
  {
    boolean isComment = false;
    String before = buffer.substring(0, index);
    int lastEndIndex = getLastNewLineIndex(before,0);
    // A '#' anywhere earlier on the same line marks everything after it as comment, including a
    // '#' inside a value. With no separator before index, any earlier '#' counts.
    int lastPoundIndex = StringUtils.lastIndexOf(before, "#", true);
    if (lastPoundIndex != -1)
    {
      if (lastEndIndex == -1)
        isComment = true;
      else if (lastPoundIndex > lastEndIndex)
        isComment = true;
    }
    return isComment;
  }

  /**
   * @param propName    The name of the property, which is to be examined.
   * @param index       The index of the occurance of the property in the raw text.
   * @return true if this possible property is a fragment of a different property.
   */
  private boolean isFragment(String propName,int index)
  {
    boolean isFragment = false;
    String before = buffer.substring(0, index);
    int lastEndIndex = getLastNewLineIndex(before,0);
    // Any non-whitespace between the line start and the name means the name sits inside other
    // text.
    if (index > lastEndIndex+1)
    {
      String leadingText = before.substring(lastEndIndex+1,index);
      if (leadingText.trim().length()>0)
        isFragment = true;
    }

    int lastCharOfProp = index+propName.length()-1;
    int nextEqualIndex = StringUtils.indexOf(buffer, "=", index, true);
    // Non-whitespace between the end of the name and the next '=' means it is part of a longer
    // name. For example, in "foo.property_two = x", "foo.property" is followed by "_two ". With no
    // '=' after the name, this test is skipped.
    if (nextEqualIndex > lastCharOfProp+1)
    {
      String trailingText = buffer.substring(lastCharOfProp+1,nextEqualIndex);
      if (trailingText.trim().length()>0)
        isFragment = true;
    }
    return isFragment;
  }

  /**
   * Get the index of the first occurence of a property, if any, by the name specified.
   *
   * @param propName    The name of the property to return the index of.
   * @return The index of the first occurence of the property.
   */
  private int getIndexOfProp(String propName)
  {
    return getIndexOfProp(propName,0);
  }

  /**
   * Get the index of the first occurence of a property by the name specified, starting at a specified index.
   *
   *
   * @param propName    The name of the property to return the index of.
   * @param index       The index from which the search will be performed.
   *
   * @return            The index of the first occurence of the property.
   */
  private int getIndexOfProp(String propName,int index)
  {
    int propIndex = StringUtils.indexOf(buffer, propName, index, true);
    while (propIndex > -1 && !isProp(propName,propIndex))
    {
      // keep going if this is not a legitimate occurence
      propIndex = StringUtils.indexOf(buffer, propName,propIndex+1, true);
    }
    return propIndex;
  }

  /**
   * Create a backup file using the filename with a '.old' extension,
   * without overwriting an existing backup.
   *
   * @return The filename (absolute path) of the backup file that was created.
   */
  private String createBackupFile()
  {
    return createBackupFile(false);
  }

  /**
   *
   * Create a backup file using the filename with a '.old' extension.
   * If the boolean is set to false, a the '.old' file must not exist, and
   * this method will keep cycling until it finds one that does not exist,
   * but keeps the ".old" string in it.
   *
   * If it is set to true, a new file will be created, but this method
   * will overwrite any old ".old" file.
   *
   * @param overwrite true if the destination file can be overwritten, false otherwise.
   * @return The filename (absolute path) of the backup file that was created.
   */
  private String createBackupFile(boolean overwrite)
  {
    String backupFilename = null;
    if (!overwrite)
    {
      int backupIndex = 0;
      backupFilename = absolutePath + ".old";
      File temp = new File(backupFilename);
      // Without overwrite, tries ".old", then ".old.1", ".old.2" and so on, until a name is free.
      while (temp.exists())
      {
        backupIndex++;
        backupFilename = absolutePath + ".old." + backupIndex;
        temp = new File(backupFilename);
      }
    }
    else
    {
      backupFilename = absolutePath + ".old";
    }

    // The backup copies the file currently on disk, not the edited buffer. null is returned if the
    // save fails.
    String current = FileData.getString(propsFile);
    FileData fileData = new FileData(current);
    if (!fileData.save(backupFilename))
    {
      return null;
    }

    return backupFilename;
  }
  static Class cachedPropertiesFileUtilsClass;
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
}
