package com.ixrotia.contentmanagement;

import com.ixrotia.common.WebUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;

public class ContentUtils
{
    /**
     * The class object is looked up by name once and cached in contentUtilsClass. If the lookup
     * fails, loadClass throws NoClassDefFoundError and class initialization fails.
     */
    private final static LogWrapper LOG = new LogWrapper(ContentUtils.contentUtilsClass == null ? (ContentUtils.contentUtilsClass = loadClass("com.ixrotia.contentmanagement.ContentUtils")) : ContentUtils.contentUtilsClass, "com.ixrotia.contentmanagement");

    static Class contentUtilsClass;

    /**
     * Get the 'parent path' of an 'item path'.
     * 
     * For example:
     * 
     * <pre>
     *   getParentPath("/products/oranges/large/") => "/products/oranges/"
     *   getParentPath("/products/oranges")        => "/products/"
     *   getParentPath("/products/")               => "/"
     *   getParentPath("/products")                => "/"
     *   getParentPath("/")                        => "/"
     * </pre>
     * 
     * @param relativePath A path to a content item, but not a document.
     * @return the path to the content item that contains 'relativePath'.
     */
    public static String getParentPath( String relativePath ) 
    {
        // Strip one trailing slash first, so a folder's own last segment is cut off:
        // "/products/oranges/" is searched as "/products/oranges". An empty argument throws in
        // removeLastSeparator.
        relativePath = removeLastSeparator( relativePath );

        // Keep everything up to and including the last slash. In "/products/oranges" that slash is
        // at 9, so end is 10 and the result is "/products/". With no slash, -1 + 1 gives 0.
        int end = relativePath.lastIndexOf( "/" ) + 1;
        end = end >= 0 ? end : 0;
        
        String parentPath = relativePath.substring( 0, end );
        // An empty prefix, as for "/" or a name without a slash, maps to the root.
        return parentPath.length() == 0 ? "/" : parentPath;
    }

    /**
     * Get the name of the content item at the end of a path.
     * 
     * <pre>
     *   getNameFromPath("/my/path.gif") => "path.gif"
     *   getNameFromPath("/my/path")     => "path"
     *   getNameFromPath("/my/folder/")  => "folder"
     *   getNameFromPath("/my/folder")   => "folder"
     *   getNameFromPath("/folder/")     => "folder"
     *   getNameFromPath("/folder")      => "folder"
     *   getNameFromPath("/")            => ""
     * </pre>
     * 
     * @param relativePath A path to a content item.
     * @return the content item's name.
     */
    public static String getNameFromPath( String relativePath )
    {
        relativePath = removeLastSeparator(relativePath);

        // Start just after the last slash. With no slash, -1 + 1 gives 0 and the whole string is
        // returned.
        int start = relativePath.lastIndexOf( "/" ) + 1;
        start = start >= 0 ? start : 0;

        return relativePath.substring(start);
    }

    /**
     * Create a single path, based on two paths. 
     * The returned path is of the form "<code>(abs)+(rel)</code>".
     * <p>If the 'checkNormalization' flag is <i>true</i> then both paths are normalized first
     * and the leading separator of the relative path is dropped.
     * <p>Otherwise the two paths are joined as they are.
     * 
     * @param baseAbsolutePath the leading path.
     * @param relativePath A path which may or may not be normalized, depending on 'checkNormalization'.
     * @param checkNormalization whether both paths are normalized before joining.
     * @return the path of the form "(<code>abs</code>)+(<code>rel</code>)".
     */
    public static String concatenatePaths( String baseAbsolutePath, String relativePath, boolean checkNormalization )
    {
        if ( checkNormalization )
        {
            baseAbsolutePath = normalizePath( baseAbsolutePath, checkNormalization );
            relativePath = normalizePath( relativePath, checkNormalization );
            // Both paths now start and end with "/", so the relative path's leading slash is
            // dropped to avoid "//". For example, "/a" and "b" become "/a/" + "b/" = "/a/b/".
            return new StringBuffer().append(baseAbsolutePath).append(relativePath.substring(1)).toString();
        }

        // Joined as given, so the caller must supply exactly one separator, or the result has "//"
        // or none.
        return new StringBuffer().append(baseAbsolutePath).append(relativePath).toString();
    }

    /**
     * Convert a relative path into its normalized form of "/path/to/content/item/".
     * <p>If 'doInternalChecks' is <i>true</i>, then repeated separators ("//") inside 
     * the path are collapsed into a single one.
     * 
     * @param relativePath a String representing a relative path.
     * @param doInternalChecks whether repeated separators inside the path are collapsed.
     * @return the normalized path.
     */
    public static String normalizePath( String relativePath, boolean doInternalChecks )
    {
        // newPath stays null while nothing needs changing, and then the argument itself is
        // returned.
        StringBuffer newPath = null;
        
        // Empty input means the root. Null throws.
        if ( relativePath.length() == 0 )
        {
            return "/";
        }

        if ( !relativePath.startsWith("/") )
        {
            // Room for the leading slash and a possible trailing one.
            newPath = new StringBuffer( relativePath.length() + 2 );
            newPath.append( "/" ).append( relativePath );
        }

        if ( !relativePath.endsWith("/") )
        {
            if ( newPath == null )
            {
                newPath = new StringBuffer( relativePath.length() + 1 );
                newPath.append( relativePath );
            }
            newPath.append("/");
        }
        
        if ( doInternalChecks )
        {
            String doubleSlash = "//";
            // Testing the original string is enough. A slash is only added where the text has
            // none, so adding it cannot create "//".
            if ( relativePath.indexOf( doubleSlash ) != -1 )
            {   // contains '//', so remove one

                if ( newPath == null )
                {
                    newPath = new StringBuffer( relativePath );
                }

                // Each pass compares the pair ending at i. After a deletion i stays put, so longer
                // runs collapse fully: "/a///b" becomes "/a/b/".
                int i = 1;
                while ( i < newPath.length() )
                {
                    if ( doubleSlash.equals( newPath.substring( i-1, i+1 ) ) )
                    {
                        newPath.deleteCharAt( i );
                    }
                    else
                    {
                        i++;
                    }
                }
            }
        }

        if ( newPath == null )
        {
            return relativePath;
        }
        
        return newPath.toString();
    }
    
    // '/path/to/item/' => '/path/to/item'
    public static String removeLastSeparator( String relativePath )
    {
        // Input must be non-empty, since "" leads to charAt(-1), which throws. Only one slash is
        // removed, so "/a//" becomes "/a/".
        int lastCharIndex = relativePath.length() - 1;
        if ( relativePath.charAt( lastCharIndex ) == '/' )
        {
            return relativePath.substring( 0, lastCharIndex );
        }

        return relativePath;
    }

    /**
     * Convert a middleware path of (template)MainDoc/some/path.gif into /CMC/some/path.gif
     * 
     * @param middleWareRootPath (may not be null)
     * @throws ContentNotFoundException if the middleware path does not start with the root path
     */
    public static String convertToConnectorPath( 
        String middlewarePath,
        String middleWareRootPath, // (may not be null)
        String connectorMountPath,
        boolean normalize )
        throws ContentException
    {
        // Normalizing also adds a trailing slash, so a document path ends up with one.
        if ( normalize )
        {
            middlewarePath = ContentUtils.normalizePath( middlewarePath, normalize );
        }

        if ( !startsWithPath( middlewarePath, middleWareRootPath ) )
        {
            Object[] messageParms = new Object[] {middleWareRootPath, middlewarePath};
            throw new ContentNotFoundException( "ERROR_CANT_FIND_PATH", messageParms );
        }

        // The root's length is cut from the front: "/root/a/b.gif" with root "/root" leaves
        // "/a/b.gif", and mount "/CMC" then gives "/CMC/a/b.gif". The join is not normalized, so
        // exactly one side must carry the separator.
        String restOfPath = middlewarePath.substring( middleWareRootPath.length() );
        return ContentUtils.concatenatePaths( connectorMountPath, restOfPath, false );
    }

    /**
     * Convert a connector path of /CMC/some/path.gif into (template)MainDoc/some/path.gif
     * 
     * @param connectorMountPath (may not be null)
     * @throws ContentNotFoundException if the connector path does not start with the mount path
     */
    public static String convertToMiddlewarePath( 
        String connectorPath,
        String middleWareRootPath,
        String connectorMountPath, // (may not be null)
        boolean normalize )
        throws ContentException
    {
        if ( normalize )
        {
            connectorPath = ContentUtils.normalizePath( connectorPath, normalize );
        }

        if ( !startsWithPath( connectorPath, connectorMountPath ) )
        {
            Object[] messageParms = new Object[] {connectorMountPath, connectorPath};
            throw new ContentNotFoundException( "ERROR_CANT_FIND_PATH", messageParms );
        }

        String restOfPath = connectorPath.substring( connectorMountPath.length() );
        return ContentUtils.concatenatePaths( middleWareRootPath, restOfPath, false );
    }

    private static boolean startsWithPath( String path, String prefix )
    {
        return path.startsWith( prefix )
            && ( prefix.length() == 0 || prefix.endsWith( "/" )
                || path.length() == prefix.length() || path.charAt( prefix.length() ) == '/' );
    }

    public static String getMimeType(String urlString)
    {
        return WebUtils.getMimeType(urlString);
    }

    public static String getMimeDescription(String mimeType)
    {
        return WebUtils.getMimeDescription(mimeType);
    }

    public static String findBestMapping(
        SortedSet coll, 
        String path )
    {
        // Returns the longest entry of coll that is a slash-ended prefix of the normalized path,
        // or null if there is none. For example, with {"/", "/a/", "/a/b/x/"} and "/a/b/c", the
        // result is "/a/".
        return findBetterMatch(normalizePath(path, false), 0, coll);
    }

    private static String findBetterMatch(
        String wholePath, 
        int i, 
        SortedSet coll)
    {
        // All segments are used up, so no deeper match exists.
        if (wholePath.length() == i)
        {
            return null;
        }

        String nextMatch;
        // wholePath ends with "/", so a slash is always found before i reaches its length.
        int slashIndex = wholePath.indexOf('/', i);
        nextMatch = wholePath.substring(0, slashIndex); // next possible match

        String startMatch;
        startMatch = (new StringBuffer()).append(nextMatch).append('/').toString();

        // '0' follows '/', so the range holds every entry starting with startMatch
        String endMatch;
        endMatch = (new StringBuffer()).append(nextMatch).append('0').toString();

        coll = coll.subSet(startMatch, endMatch);
        if (coll.size() == 0)
        {
            return null;
        }

        // The prefix itself is a mapping, but a deeper mapping, if any, takes precedence.
        if (coll.first().equals(startMatch))
        {
            if (coll.size() == 1)
            {
                return startMatch;
            }

            String alternative = findBetterMatch(wholePath, ++slashIndex, coll);
            if (alternative == null)
            {
                return startMatch;
            }
            else
            {
                return alternative;
            }
        }
        else
        {
            // There is no mapping at this level, but deeper entries exist. The deeper result, null
            // included, is passed up.
            return findBetterMatch(wholePath, ++slashIndex, coll);
        }
    }

    public static Set findAdditionalSubFolderNames(
        SortedSet coll, 
        String path)
    {
        // Returns a view of the entries lying strictly below the normalized path, or null when
        // there are none.
        return findSubPaths(normalizePath(path, false), 0, coll);
    }

    private static Set findSubPaths(
        String wholePath, 
        int i, 
        SortedSet coll )
    {
        if (wholePath.length() == i)
        {
            return coll;
        }

        String nextMatch;
        int slashIndex = wholePath.indexOf('/', i);
        nextMatch = wholePath.substring(0, slashIndex); // next possible match

        String startMatch;
        // The NUL sorts just after nextMatch + "/", so that entry itself is left out and only the
        // entries below it remain.
        startMatch = (new StringBuffer()).append(nextMatch).append('/').append('\000').toString();

        // '0' follows '/', so the range holds every entry below nextMatch + '/'
        String endMatch;
        endMatch = (new StringBuffer()).append(nextMatch).append('0').toString();

        coll = coll.subSet(startMatch, endMatch);
        if ( coll.size() == 0 )
        {
            // Returns null, not an empty set, so callers must check for it.
            return null;
        }

        if ( coll.first().equals(startMatch) )
        {
            if ( coll.size() == 1 )
            {
                return coll;
            }

            Set alternative;
            alternative = findSubPaths(wholePath, ++slashIndex, coll);
            if ( alternative == null )
            {
                return coll;
            }
            return alternative;
        }
        else
        {
            return findSubPaths(wholePath, ++slashIndex, coll);
        }
    }

    /**
     * Convert a list of Keyword strings to a single string.
     * 
     * @param keywords collection of strings.
     * @return single string, will be a comma separated list of the input params.
     */
    public static String convertKeywordsListToString( List keywords )
    {
        // A null list gives "". Elements are joined with ", ", so [a, b] becomes "a, b".
        StringBuffer result = new StringBuffer();
        if ( keywords != null )
        {
            for (Iterator i = keywords.iterator(); i.hasNext();)
            {
                result.append(i.next());
                if (i.hasNext())
                {
                    result.append(", ");
                }
            }
        }
        return result.toString();
    }

    /**
     * Convert a single string of Keyword strings to a list.
     * 
     * @param keywordString single keyword string of comma separated keywords.
     * @return collection of strings, each Keyword as an item.
     */
    public static List convertKeywordsStringToList( String keywordString )
    {
        // Repeated commas yield no empty token, but a blank token trims to "": "a,,b" gives [a,
        // b], while "a, ,b" gives [a, "", b].
        StringTokenizer toker = new StringTokenizer( keywordString, "," );
        
        List result = new LinkedList();
        while ( toker.hasMoreTokens() )
        {
            result.add( toker.nextToken().trim() );
        }
        return result;
    }    
    
    /**
     * Turns the checked ClassNotFoundException into an Error, so this can be called from a static
     * field initializer.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }    
}
