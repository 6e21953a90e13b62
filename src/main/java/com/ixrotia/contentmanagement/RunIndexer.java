/*
 * Command-line entry that turns flags into options for CMMRunIndexer and every other argument into
 * a folder path to index. After main parses all arguments it builds one CMMRunIndexer, indexes the
 * collected paths, then shuts the system down through SystemManager.
 */
package com.ixrotia.contentmanagement;

import com.ixrotia.contentmanagement.middleware.CMMRunIndexer;
import com.ixrotia.system.SystemManager;

import java.util.ArrayList;
import java.util.List;

public class RunIndexer
{
    private static final String TOOL_NAME = "RunIndexer";

    private static final String HELP_MODE = "-help";
    private static final String DEBUG_MODE = "-debug";
    private static final String VERBOSE_MODE = "-verbose";
    private static final String ASYNCH_MODE = "-asynch";
    private static final String DELETE_MODE = "-delete";

    private static final String NONE_MODE = "-none";
    private static final String LOCAL_MODE = "-local";

    public static void main(String[] args)
    {
        boolean debug = false;
        boolean asynch = false;
        boolean verbose = false;
        boolean delete = false;
        // Defaults to 2; -none sets 0 and -local sets 1, and when both appear the later one wins.
        int parseBehavior = 2;
        List pathList = new ArrayList();

        System.out.println("");
        System.out.println("RunIndexer");

        for (int i=0; i<args.length; i++)
        {
            if (args[i].equals(HELP_MODE))
            {
                // Returns at once, so no indexing and no shutdown happen, even if other arguments
                // were also given.
                System.out.println("Usage: RunIndexer -help -asynch -verbose -local [folder 1] [folder 2] ...");
                return;
            }
            else if (args[i].equals(DEBUG_MODE))
            {
                debug = true;
            }
            else if (args[i].equals(ASYNCH_MODE))
            {
                asynch = true;
            }
            else if (args[i].equals(VERBOSE_MODE))
            {
                verbose = true;
            }
            else if (args[i].equals(DELETE_MODE))
            {
                delete = true;
            }
            else if (args[i].equals(NONE_MODE))
            {
                parseBehavior = 0;
            }
            else if (args[i].equals(LOCAL_MODE))
            {
                parseBehavior = 1;
            }
            else
            {
                // Any argument that matches none of the flags exactly, including a misspelt flag,
                // is taken as a path.
                pathList.add(args[i]);
            }
        }

        if (pathList.size() == 0)
        {
            // With no paths given, indexing starts from the root "/".
            pathList.add("/");
        }

        CMMRunIndexer cmmRunIndexer = new CMMRunIndexer(debug, asynch, verbose, delete, parseBehavior);
        cmmRunIndexer.index(pathList);
        // Shutdown runs only after index returns; a failure here is printed, but an exception
        // thrown by index is not caught in this method.
        try {
            SystemManager.getSystemManager().shutdownSystem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
