package com.ixrotia.template;

import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.servlets.ServletHost;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.sqltemplatemanager.SQLTemplate;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.FileUtils;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.internal.requestprocessing.system.LegacyRequestProcessor;

import java.io.File;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateUtils
{
    private static final LogWrapper LOG = new LogWrapper(TemplateUtils.class, "com.ixrotia.template");

    private static final String REQUEST_ATT_TEMPLATE = "REQUEST_TEMPLATE";
    public static final String DEFAULT_GRID_TEMPLATE_FRIENDLY_ID = "epi:template:default_grid_friendly_id";
    public static final String DEFAULT_CHROME_TEMPLATE_FRIENDLY_ID = "chrome";
    public static final String DEFAULT_JSP_INCLUDE_TEMPLATE_FRIENDLY_ID = "epi:template:default_jsp_include_template_friendly_id";

    protected static final String TD_DEFAULT_RELATIVE_DIR_PROPERTY = "template.default.relative.dir";
    protected static String TEMPLATE_DEFAULT_RELATIVE_DIR = null;
    private static String TEMPLATES_DEFAULT_RELATIVE_DIR = null;

    private static final String TEMPLATES_DEFAULT_DIR = "templates";

    public static final String DEFAULT_SYSTEM_GRID_TEMPLATE_FRIENDLY_ID = "epi:template:default_system_grid_friendly_id";

    public static final int END_USER_VIEW = 1;
    public static final int CONSOLE_VIEW = 2;

    /**
     * Protected so the class can be extended while staying free of instances, since all members
     * are static.
     */
    protected TemplateUtils() {}

    public static Template getDefaultGridTemplate() throws TemplateStoreException
    {
        TemplateManager mgr = TemplateManager.getInstance();
        Template gridTemplate = mgr.getTemplateByFriendlyID(DEFAULT_GRID_TEMPLATE_FRIENDLY_ID);
        // A missing template is only created when the manager is SQL-backed. Any other manager
        // returns null.
        if (gridTemplate == null && mgr instanceof SQLTemplateManager)
        {
            SQLTemplateManager sqlMgr = (SQLTemplateManager)mgr;
            try {
                // need to create it
                return sqlMgr.createSQLTemplate(DEFAULT_GRID_TEMPLATE_FRIENDLY_ID, "Default Grid Template", "The default grid template for the system", "templatetype_ui_grid_element");
            } catch (TemplateStoreException e) {
                LOG.error("TemplateUtils.getDefaultGridTemplate: unable to create default grid template: " + e);
                throw e;
            } catch (SQLException sqle) {
                LOG.error("TemplateUtils.getDefaultGridTemplate: unable to create default grid template: " + sqle);
                // The SQLException is reduced to its message inside a TemplateStoreException, so
                // callers only need to handle one exception type.
                throw new TemplateStoreException("TemplateUtils.getDefaultGridTemplate: unable to create default grid template:" + sqle.getMessage());
            }
        }
        else
            return gridTemplate;
    }



    public static Template getDefaultSystemGridTemplate() throws TemplateStoreException
    {
        String TEMPLATETYPE_SYSTEM_GRID_ELEMENT = "templatetype_system_grid_element";
        TemplateManager mgr = TemplateManager.getInstance();
        Template gridTemplate = mgr.getTemplateByFriendlyID(DEFAULT_SYSTEM_GRID_TEMPLATE_FRIENDLY_ID);
        // Same create-on-miss rule as the default grid template, using the system grid element
        // type.
        if (gridTemplate == null && mgr instanceof SQLTemplateManager)
        {
            SQLTemplateManager sqlMgr = (SQLTemplateManager)mgr;
            try {
                // need to create it
                return sqlMgr.createSQLTemplate(DEFAULT_SYSTEM_GRID_TEMPLATE_FRIENDLY_ID, "Default System Grid Template", "The default system (admin) grid template for the system", TEMPLATETYPE_SYSTEM_GRID_ELEMENT);
            } catch (TemplateStoreException e) {
                LOG.error("TemplateUtils.getDefaultSystemGridTemplate: unable to create default system grid template: " + e);
                throw e;
            } catch (SQLException sqle) {
                LOG.error("TemplateUtils.getDefaultSystemGridTemplate: unable to create default system grid template: " + sqle);
                throw new TemplateStoreException("TemplateUtils.getDefaultSystemGridTemplate: unable to create default system grid template:" + sqle.getMessage());
            }
        }
        else
            return gridTemplate;
    }

    public static Template getDefaultJspIncludeTemplate() throws TemplateStoreException
    {
        TemplateManager mgr = TemplateManager.getInstance();
        Template jspIncludeTemplate = mgr.getTemplateByFriendlyID(DEFAULT_JSP_INCLUDE_TEMPLATE_FRIENDLY_ID);
        // Creation also hides the template and adds it to the system admin site. A UIDException,
        // SiteException or SQLException from those steps is rethrown as a TemplateStoreException.
        if (jspIncludeTemplate == null && mgr instanceof SQLTemplateManager)
        {
            SQLTemplateManager sqlMgr = (SQLTemplateManager)mgr;
            try {
                // need to create it
                SQLTemplate sqlJspIncludeTemplate = sqlMgr.createSQLTemplate(
                    DEFAULT_JSP_INCLUDE_TEMPLATE_FRIENDLY_ID,
                    "Standard JSP Include Template",
                    "The default standard jsp include template for the system",
                    "templatetype_standard_jsp_include");

                // we don't want to show this
                UIDRegistry.getInstance().setVisible(sqlJspIncludeTemplate, false);
                SiteManager.getInstance().getSystemAdminSite().add(sqlJspIncludeTemplate, false);

                return sqlJspIncludeTemplate;
            } catch (TemplateStoreException e) {
                LOG.error("TemplateUtils.getDefaultJspIncludeTemplate: unable to create standard jsp include template: " + e);
                throw e;
            } catch (SiteException se) {
                LOG.error("TemplateUtils.getDefaultJspIncludeTemplate: unable to add jsp include template to system site: " + se);
                // Only the message of the SiteException is kept.
                throw new TemplateStoreException(se.getMessage());
            } catch (SQLException sqle) {
                LOG.error("TemplateUtils.getDefaultJspIncludeTemplate: unable to add jsp include template to system site: " + sqle);
                throw new TemplateStoreException("TemplateUtils.getDefaultJspIncludeTemplate: unable to add jsp include template to system site:" + sqle.getMessage());
            } catch (UIDException uide) {
                LOG.error("TemplateUtils.getDefaultJspIncludeTemplate: unable to hide jsp include template: " + uide);
                throw new TemplateStoreException("TemplateUtils.getDefaultJspIncludeTemplate: unable to hide jsp include template:" + uide.getMessage());
            }
        }
        // Null when the manager is not an SQLTemplateManager.
        return jspIncludeTemplate;
    }

    public static Template getDefaultChromeTemplate() throws TemplateStoreException
    {
        TemplateManager mgr = TemplateManager.getInstance();
        Template chromeTemplate = mgr.getTemplateByFriendlyID(DEFAULT_CHROME_TEMPLATE_FRIENDLY_ID);
        // As with the grid templates, a null result means the template is missing and the manager
        // is not SQL-backed.
        if (chromeTemplate == null && mgr instanceof SQLTemplateManager)
        {
            SQLTemplateManager sqlMgr = (SQLTemplateManager)mgr;
            try {
                // need to create it
                return sqlMgr.createSQLTemplate(DEFAULT_CHROME_TEMPLATE_FRIENDLY_ID, "Default Chrome Template", "The default chrome template for the system", "templatetype_ui_element");
            } catch (TemplateStoreException e) {
                LOG.error("TemplateUtils.getDefaultChromeTemplate: unable to create default chrome template: " + e);
                throw e;
            } catch (SQLException sqle) {
                LOG.error("TemplateUtils.getDefaultChromeTemplate: unable to create default chrome template: " + sqle);
                throw new TemplateStoreException("TemplateUtils.getDefaultChromeTemplate: unable to create default chrome template:" + sqle.getMessage());
            }
        }
        else
            return chromeTemplate;
    }

    /**
     *  Gets the portal path (the servlet root, ending with a slash).
     *
     *@param  context  Not used
     *@return    The portal path
     */
    public static String getPortalPath(PortalPageContext context)
    {
        String absoluteDirectory;
        ServletHost servlet_host;

        servlet_host = ServletHost.getInstance();
        // The context argument is ignored. The result depends only on the ServletHost root.
        absoluteDirectory = servlet_host.getServletRoot();

        // A "/" is always appended before fixSlashes, so the result ends with a separator.
        absoluteDirectory = FileUtils.fixSlashes(absoluteDirectory + "/");

        return absoluteDirectory;
    }


    /**
     *  Gets the portal path (the servlet root, ending with a slash).
     *
     *@return    The portal path
     */
    public static String getPortalPath()
    {
        return getPortalPath(null);
    }

    public static String getDefaultRelativePath(Template template, Style style)
    {
        // This is filled on first use and never reset. Because the field is protected and static,
        // a value set beforehand takes precedence over the property.
        if (TEMPLATE_DEFAULT_RELATIVE_DIR == null)
        {
          TEMPLATE_DEFAULT_RELATIVE_DIR = getTemplatesDefaultRelativePath() + File.separator;
        }
        // Example: base "templates", template UID T and style UID S give "templates/T/S/" with the
        // platform separator.
        return TEMPLATE_DEFAULT_RELATIVE_DIR  + template.getUID() + File.separator + style.getUID() + File.separator;
    }


    public static String getTemplatesDefaultRelativePath()
    {
      // The value is read from the system property once and cached for the life of the class.
      // Later changes to the property are ignored.
      if (TEMPLATES_DEFAULT_RELATIVE_DIR == null)
      {
        String relativeDir = System.getProperty(TD_DEFAULT_RELATIVE_DIR_PROPERTY) ;
        if (relativeDir != null) {
          // Only one leading and one trailing separator are removed: "/tpl/" gives "tpl", but
          // "//tpl//" gives "/tpl/".
          if (relativeDir.startsWith("/") || relativeDir.startsWith("\\"))
            relativeDir = relativeDir.substring(1);

          if (relativeDir.endsWith("/") || relativeDir.endsWith("\\"))
            relativeDir = relativeDir.substring(0, relativeDir.length()-1);
        }
        else
          relativeDir = TEMPLATES_DEFAULT_DIR;
        TEMPLATES_DEFAULT_RELATIVE_DIR = relativeDir;
      }

      return TEMPLATES_DEFAULT_RELATIVE_DIR;
    }


    public static boolean containsCode(String fileContents)
    {
        // Simple substring check; markers inside comments are matched too.

        // Lowercase the fileContents string for easier comparisons
        String searchString = fileContents.toLowerCase();

        // return true if we find code
        return (searchString.indexOf("<%") != -1) || (searchString.indexOf("%>") != -1) || (searchString.indexOf("<jsp:") != -1);
    }

    private static Hashtable parseSyntaxTable(String syntaxTableText) throws TemplateStoreException
    {
        // Constants for parsing the syntax table
        final String SYNTAX_DOC_NAME = "SYNTAX";
        final String SYNTAX_ELEMENT_TAG = SYNTAX_DOC_NAME;
        final String TAG_ELEMENT_TAG = "TAG";
        final String NAME_TAG = "NAME";
        final String CODE_TAG = "CODE";

        Hashtable hash_syntaxTable = new Hashtable();

        // Check to make sure we got a syntax table to parse
        if ((syntaxTableText == null) || syntaxTableText.trim().equals(""))
        {
            String msg = "TemplateUtils.parseSyntaxTable() was given an invalid Syntax Table.";
            throw new TemplateStoreException(msg);
        }

        // Create a Document object to parse the XML
        Document document = DOMUtils.getXMLDocumentFromText(syntaxTableText);

        // Get the document element
        Element rootElement = document.getDocumentElement();
        String type = rootElement.getTagName();

        // Check to make sure we got a SYNTAX element
        if (!SYNTAX_ELEMENT_TAG.equalsIgnoreCase(type))
        {
            String msg = "TemplateUtils.parseSyntaxTable() got unrecognized root element from xml string. Element tag: [" + type + "].";
            throw new TemplateStoreException(msg);
        }

        // This matches TAG elements at any depth below the root, not only its direct children.
        NodeList tags = rootElement.getElementsByTagName(TAG_ELEMENT_TAG);

        // For each TAG
        for (int i = 0; i < tags.getLength(); i++)
        {
            // Get the current TAG
            Element tag = (Element) tags.item(i);

            // Get the TAGs Nodes
            NodeList list = tag.getChildNodes();
            String name = null;
            String code = null;

            // For each TAG Node
            for (int j = 0; j < list.getLength(); j++)
            {
                // Get the current TAG Node
                Node child = list.item(j);

                // Verify we have an element node
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    // Cast it to an element
                    Element element = (Element) child;

                    // Get the node name
                    String elementName = element.getNodeName();

                    // Get the textual contents
                    String contents = DOMUtils.getContents(element);

                    // Check the name of the node and handle it
                    if(NAME_TAG.equalsIgnoreCase(elementName))
                    {
                        // If a TAG holds several NAME or CODE elements, the last one wins.
                        name = contents;
                    }
                    else if(CODE_TAG.equalsIgnoreCase(elementName))
                    {
                        // Trim leading/trailing white space and use \r\n line endings
                        code = contents.trim();
                        // The code is trimmed before line endings are converted, so a trailing
                        // newline cannot become a trailing "\r\n".
                        code = StringUtils.replace(code, "\n", "\r\n");
                    }
                    else
                    {
                        // Ignore the unknown node but log the problem
                        LOG.error("Warning: unknown element in TemplateUtils.parseSyntaxTable() for TAG: [" + elementName + "].");
                    }
                } // end if ELEMENT_NODE
            } // end for each TAG Node

            // Check to make sure we got a name
            if (name == null)
            {
                String msg = "Missing tag " + "[" + NAME_TAG + "]" + " in TemplateUtils.parseSyntaxTable().";
                throw new TemplateStoreException(msg);
            }

            // Check to make sure we got a code block
            if (code == null)
            {
                String msg = "Missing tag " + "[" + CODE_TAG + "]" + " in TemplateUtils.parseSyntaxTable().";
                throw new TemplateStoreException(msg);
            }

            // Add the tag information to the hashtable
            hash_syntaxTable.put(name, code);

        } // end for each TAG

        return hash_syntaxTable;
    }


    /**
     *  Normalizes the epi tags in the contents: leading/trailing whitespace inside each tag is removed and
     *  every run of whitespace within it is collapsed to a single space. Other text is copied unchanged.
     *
     *@param  contents  Current contents
     *@return   The contents with normalized epi tags
     */
    private static String removeWhitespace(String contents)
    {
        StringBuffer new_string = new StringBuffer();

        // Copy the contents, normalizing whitespace inside epi tags
        int contentsLength = contents.length();
        for (int pos = 0; pos < contentsLength; pos++)
        {
            // Get the character at pos
            char charAtPos = contents.charAt(pos);

            if (charAtPos == '<')   // the start of a tag is found
            {
                // Look for the next tag start '<' or end '>' by looking starting where we left off (pos)
                int nextOpenTag = contents.indexOf('<', pos + 1);
                int nextCloseTag = contents.indexOf('>', pos);

                // Find the position of the next EPI tag
                int nextEpi = contents.indexOf("epi:", pos);

                // A tag is only normalized when "epi:" comes before the next '>' and no other '<'
                // comes first. If there is no '>' at all, nextCloseTag is -1, the test fails and
                // the '<' is copied unchanged.
                if ((nextEpi != -1) && (nextEpi < nextCloseTag) && ((nextOpenTag == -1) || (nextOpenTag > nextEpi)))
                {
                    // Epi tag is found
                    String curScriptTag = contents.substring(pos + 1, nextCloseTag);

                    // Remove the leading/trailing whitespace
                    curScriptTag = curScriptTag.trim();

                    // Prepare the tag for exact ordering of the code
                    new_string.append("<");

                    // Loop through each character of the tag
                    for (int idx = 0; idx < curScriptTag.length(); idx++)
                    {
                        // Get the current character
                        char curChar = curScriptTag.charAt(idx);

                        // Check to see if it is whitespace
                        if (Character.isWhitespace(curChar))
                        {
                            // only use one space to separate everything
                            new_string.append(' ');

                            // Eat the rest of the spaces
                            do
                            {
                                // The tag text was trimmed at line 372, so every whitespace run
                                // here is followed by a non-whitespace character and idx never
                                // runs past the end of the string.
                                idx++;
                                curChar = curScriptTag.charAt(idx);
                            }
                            while (Character.isWhitespace(curChar));

                            // idx has advanced too far back up
                            idx--;
                        }
                        else
                        {
                            // If not whitespace, add it to the new_string
                            new_string.append(curChar);
                        }
                    }

                    // Append the end of the tag
                    new_string.append(">");

                    // Move the reading point of the loop to the end of the tag
                    pos = nextCloseTag;
                }
                else
                {
                    // No epi tags found, add the char at pos to the new string
                    new_string.append(charAtPos);
                }
            }
            else
            {
                // Char is not a tag, add it to the new string
                new_string.append(charAtPos);
            }
        }

        // Return the translated string
        return new_string.toString();
    }


    /**
     *  Normalizes the epi tags in the contents and replaces every name from the syntax table with its code.
     *
     *@param  fileContents  Contents to translate
     *@param  syntaxTable   XML syntax table
     *@return   The translated contents, or an empty string if the syntax table is invalid
     */
    public static String translate(String fileContents, String syntaxTable)
    {
        Hashtable syntaxTableHash = null;

        try
        {
            syntaxTableHash = parseSyntaxTable(syntaxTable);
        }
        catch(TemplateStoreException e)
        {
            LOG.error("Error in TemplateUtils.translate():" + e.toString());
            // An unusable syntax table gives an empty string, not the untranslated contents.
            // Callers cannot tell this apart from empty input.
            return new String();
        }

        // Normalize the whitespace inside epi tags
        fileContents = removeWhitespace(fileContents);

        // Get the enumerated key values
        Enumeration e = syntaxTableHash.keys();

        // For each key/value pair
        while (e.hasMoreElements())
        {
            // Get the Key
            String curKey = (String)e.nextElement();

            // Get the value from the hashtable
            String curValue = (String)syntaxTableHash.get(curKey);

            // Replace all occurrences of the key with its value
            fileContents = StringUtils.replace(fileContents, curKey, curValue);
        }

        // Return the translated string
        return fileContents;
    }

    public static Template getURITemplate(PortalContext portalContext)
    {
        String templateFID = portalContext.getPortalRequest().getURIContextAttribute("template");

        //See if the parameter for the secondary type is named epi-content and use it if hasn't been set already
        if (LegacyRequestProcessor.isLegacySupportRequired && (templateFID == null)) {
            templateFID = portalContext.getPortalRequest().getParameter("epi-content");
        }

        if (templateFID == null)
        {
            return null;
        }
        return TemplateManager.getInstance().getTemplateByFriendlyID(templateFID);
    }

    public static void requestSecondaryPageTypeCleanUp(PortalContext portalContext)
    {
        portalContext.getPortalRequest().removeAttribute(REQUEST_ATT_TEMPLATE);
        // Both attributes must be removed. Otherwise the next lookup returns the cached template
        // or skips the epi-content defaulting.
        portalContext.getPortalRequest().getRequest().removeAttribute("epi-content");
    }

    public static Template getRequestSecondaryPageType(PortalContext portalContext)
    {
        //See if the template was set in the parameters
        Template secPageType = getURITemplate(portalContext);
        if (secPageType != null)
        {
            return secPageType;
        }

        //See if template has already been set
        secPageType = (Template) portalContext.getPortalRequest().getAttribute(REQUEST_ATT_TEMPLATE);
        if (secPageType != null)
        {
            return secPageType;
        }

        HttpServletRequest request = portalContext.getPortalRequest().getRequest();

        String pageContentType = (String) request.getAttribute("epi-content");
        if (pageContentType == null)
        {
            //See if epi-content parameter has been used
            pageContentType = request.getParameter("epi-content");

            //If epi-content is empty or set to FRONT_PAGE, default it to PAGE
            if (StringUtils.isEmptyIgnoreWhitespace(pageContentType) || "FRONT_PAGE".equals(pageContentType))
            {
                pageContentType = "PAGE";
                MenuItemNode itemNode = MenuItemUtils.getPreliminaryMenuItemNode(portalContext);
                if(itemNode != null)
                {
                    if (itemNode.isJSPPage())
                    {
                        pageContentType = "JSP_INCLUDE_PAGE";
                    }
                    else if (itemNode.isMyPage())
                    {
                        // A new Throwable is passed so the log records the stack that led to this
                        // case.
                        LOG.warning("TemplateUtils.getRequestSecondaryPageType: get an unexpecting MyPageNode as selected MenuItemNode.", new Throwable());
                        if (itemNode.getMyPage() != null)
                        {
                            pageContentType = "MY_PAGES_DISPLAY";
                        }
                        else if ("MY_PAGES_MANAGE".equals(itemNode.getID()))
                        {
                            pageContentType = "MY_PAGES_MANAGE";
                        }
                        else
                        {
                            pageContentType = "MY_PAGES_DISPLAY";
                        }
                    }
                }
            }
            //Set the type in the request so that it can be used for additional look-ups.
            request.setAttribute("epi-content", pageContentType);
        }

        if (pageContentType != null)
        {
            // The lookup can return null. The result is stored under REQUEST_ATT_TEMPLATE either
            // way.
            secPageType = TemplateManager.getInstance().getTemplateByFriendlyID(pageContentType);
            //Now store the types
            portalContext.getPortalRequest().setAttribute(REQUEST_ATT_TEMPLATE, secPageType);
        }

        return secPageType;
    }

    public static Style getCurrentGrid (PortalContext portalContext)
    {
        Branding branding = BrandingUtils.getRequestBranding(portalContext);
        Style grid = null;
        // Null when the request has no branding.
        if(branding != null)
        {
            grid = branding.getGridStyle();
        }

        return grid;
    }
}
