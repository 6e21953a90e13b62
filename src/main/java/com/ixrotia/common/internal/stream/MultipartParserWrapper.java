/*
 * Reads every part of a multipart servlet request in one pass. Form fields are kept as strings,
 * and all other parts are kept as Content made by a ContentBuilder, both keyed by part name. The
 * constructor sets up the parser with the encoding from CharacterEncodingUtils. If no builder is
 * given, it uses one that writes into a new subdirectory of the JVM temp directory. parse must run
 * before getParameter or getContent, or they return null. A later part with a repeated name
 * replaces the earlier value in its map.
 */
package com.ixrotia.common.internal.stream;

import com.ixrotia.common.UIDFactory;
import com.ixrotia.common.internal.stream.impl.TempFileContentBuilder;
import com.ixrotia.common.website.CharacterEncodingUtils;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Parses a multipart request into string parameters and uploaded content.
 */

public class MultipartParserWrapper
{

    private static final LogWrapper LOG = new LogWrapper(MultipartParserWrapper.class, "com.ixrotia.common.internal.stream");
    /**
     * Shared by all instances and guarded by the class lock, so only the first default builder
     * deletes the old ixrotia temp directory.
     */
    private static boolean tempDirectoryCleaned = false;
    private Map parameterMap;
    private Map contentMap;
    private MultipartParser parser;
    private ContentBuilder builder;


    public MultipartParserWrapper(HttpServletRequest httpRequest)
      throws IOException
    {
        this(httpRequest, null);
    }

    public MultipartParserWrapper(HttpServletRequest httpRequest, ContentBuilder builder)
      throws IOException
    {
        parameterMap = new HashMap();
        contentMap = new HashMap();

        parser = null;
        this.builder = null;

        // Passing Integer.MAX_VALUE as the maximum size puts no practical limit on the request
        // size.
        parser = new MultipartParser(httpRequest, Integer.MAX_VALUE);
        parser.setEncoding(CharacterEncodingUtils.getCharacterEncoding());
        if (builder == null)
            this.builder = initDefaultBuilder(httpRequest);
        else
            this.builder = builder;
    }

    public void parse()
      throws IOException
    {

        boolean hasMoreParts = true;
        do
        {
            // readNextPart returns null once no parts remain, which ends the loop.
            Part part = parser.readNextPart();
            if(part == null)
            {
                hasMoreParts = false;
            } 
            else 
            {
                if(part.isParam())
                {
                    part.getName();
                    String value = ((ParamPart)part).getStringValue();
                    parameterMap.put(part.getName(), value);
                } 
                else 
                {
                    Content content = builder.buildContent(part);
                    contentMap.put(part.getName(), content);
                    // File parts also store their client file name as a parameter, so getParameter
                    // on a file field returns that name, and getContent returns the data.
                    if(part instanceof FilePart)
                    {
                        parameterMap.put(part.getName(), ((FilePart)part).getFileName());
                    }
                }
            }
        } while(hasMoreParts);
    }

    private ContentBuilder initDefaultBuilder(HttpServletRequest httpRequest)
    {
        File rootTempDirectory;
        String javaTempDirectoryPath = System.getProperty("java.io.tmpdir");
        File ixrotiaTempDirectory = new File(javaTempDirectoryPath, "ixrotia");
        // Holding the class lock keeps one thread's delete from running while another thread
        // creates the directory; mkdir follows because the delete may have removed it.
        synchronized (MultipartParserWrapper.class)
        {
            if (!tempDirectoryCleaned)
            {
                FileUtils.delete(ixrotiaTempDirectory);
                tempDirectoryCleaned = true;
            }
            ixrotiaTempDirectory.mkdir();
        }
        
        // Each wrapper gets its own uniquely named subdirectory, so concurrent uploads do not
        // share files.
        rootTempDirectory = new File(ixrotiaTempDirectory, UIDFactory.makeUID());
        rootTempDirectory.mkdir();
        return new TempFileContentBuilder(rootTempDirectory);
    }

    public Content getContent(String name)
    {
        return (Content)contentMap.get(name);
    }

    public String getParameter(String name)
    {
        return (String)parameterMap.get(name);
    }

}
