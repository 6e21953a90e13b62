/*
 * Produces reports from Diaglet objects that have already run, walking from each diaglet to its
 * diagnosed system IDs, their diagnostics, and each diagnostic's results. The XML report escapes
 * titles, system IDs and messages, and can be passed through an XSL stylesheet read from a
 * caller's stream. The HTML report is assembled directly, with a linked list of diaglets ahead of
 * the sections. The class is its own ErrorListener, so transformer problems are printed to
 * standard error.
 */
package com.ixrotia.diagnostics;

import com.garderen.portal.util.DigestUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class DiagnosticReportWriter implements ErrorListener
{
 

  /**
   * Returns the XML-formatted diagnostic report transformed with the
   * XSL stylesheet read from the given stream.
   */
  public String applyXSLstylesheet (int diagLevel,List diaglets, InputStream xslInputStream) throws Exception
  {
 
    // The whole report is built as a string first and then read back as the transformation's
    // source.
    String report = generateXMLFormattedReport(diagLevel, diaglets);
    StringWriter output = new StringWriter();
    
    StringReader xmlStringReader = new StringReader(report);
    
    
    Source xmlSource = new StreamSource(xmlStringReader);
    Source xslStylesheet = new StreamSource(xslInputStream);
    
    Result resultTree = new StreamResult(output);
    
    TransformerFactory factory = TransformerFactory.newInstance();
    // A new factory and transformer are created on each call, and the stylesheet is read from the
    // stream at this point.
    Transformer transformer = factory.newTransformer(xslStylesheet);
    
    // Registering this object routes transformer warnings and errors to handleException instead of
    // the transformer's own listener; exceptions thrown by transform still reach the caller.
    transformer.setErrorListener(this);
    transformer.transform(xmlSource, resultTree);
    xmlStringReader.close();
    return output.toString();
  }
  
  
  /**
   * Returns a String containing an XML-formated diagnostic report. The report
   * is intended as an intermediary file format that can be styled into HTML or
   * other formats using any CSS/XSL stack.
   */
  public String generateXMLFormattedReport(int diagLevel, List diaglets)
  {
    StringBuffer formatedReport = new StringBuffer();
        
    formatedReport.append(XML_HEADER);
    formatedReport.append("\n\n");
    formatedReport.append("<" + REPORT_TAG_NAME);
    formatedReport.append(" level=\"" + diagLevel + "\" ");
    // Date.toString formats the timestamp in the JVM's default time zone.
    formatedReport.append(TIMESTAMP_ATTRIB + "=\"" + new Date().toString() + "\" >");
    formatedReport.append("\n");
    
    
    // Every element must implement Diaglet, or the cast below throws ClassCastException.
    Iterator diagletIterator = diaglets.listIterator();
    
    while (diagletIterator.hasNext())
    {
      Diaglet diaglet = (Diaglet)diagletIterator.next();      
      // Only systems already diagnosed appear, so a diaglet with none adds no element at all to
      // the XML.
      Iterator systemIDIterator = diaglet.getDiagnosedSystemIDs();
      
      while (systemIDIterator.hasNext())
      {
        String systemID = (String)systemIDIterator.next();
        
        formatedReport.append("\t<" + DIAGLET_TAG_NAME + " ");        
        // The class name is written without escaping, since Java class names cannot contain the
        // characters that appendEncodedXMLText replaces.
        formatedReport.append(CLASS_ATTRIB + "=\"" + diaglet.getClass().getName() + "\" ");
        formatedReport.append(TITLE_ATTRIB + "=\"");
        appendEncodedXMLText(formatedReport, diaglet.getDiagletTitle());
        formatedReport.append("\" ");
        formatedReport.append(SYSTEMID_ATTRIB + "=\"");
        appendEncodedXMLText(formatedReport, systemID);
        formatedReport.append("\">");
        formatedReport.append("\n");
        
        Iterator diagIterator = diaglet.getDiagnostics(diagLevel);
        
        while (diagIterator.hasNext())
        {
          Diagnostic diag = (Diagnostic)diagIterator.next();
          
          // Diagnostics above the requested level are skipped even if getDiagnostics returns them.
          // Example: with level 1, LEVEL_CONFIG (0) and LEVEL_STATUS (1) appear, but
          // LEVEL_FUNCTION (2) does not.
          if (diag.getLevel() <= diagLevel)
          {
            // The bookmark comes from the diaglet class name, diagnostic title and system ID
            // joined without separators, so it varies with each of the three.
            String bookmark = DigestUtils.getMD5(diaglet.getClass().getName() + diag.getTitle() + systemID);
            formatedReport.append("\t\t<" + DIAGNOSTIC_TAG_NAME + " ");
            // The error level is written through its toString, which gives the level's title, such
            // as "warning".
            formatedReport.append(ERRORLEVEL_ATTRIB + "=\"" + diag.getMaxErrorLevel(systemID) + "\" ");
            formatedReport.append(TITLE_ATTRIB + "=\"");
            appendEncodedXMLText(formatedReport, diag.getTitle());
            formatedReport.append("\" ");
            formatedReport.append(BOOKMARK_ATTRIB + "=\"" + bookmark + "\" ");
            formatedReport.append(LEVEL_ATTRIB + "=\"" + diag.getLevel() + "\">");
            formatedReport.append("\n");
            
          
            // getResults must return a non-null list for a diagnosed system, or this line throws
            // NullPointerException.
            Iterator resultsIterator = diag.getResults(systemID).listIterator();
            while (resultsIterator.hasNext())
            {
              DiagnosticResult result = (DiagnosticResult)resultsIterator.next();
              
              formatedReport.append("\t\t\t<" + RESULT_TAG_NAME + " ");
              formatedReport.append(ERRORLEVEL_ATTRIB + "=\"" + result.getErrorLevel() + "\" ");
              formatedReport.append(TITLE_ATTRIB + "=\"");
              appendEncodedXMLText(formatedReport, result.getTitle());
              formatedReport.append("\">");
              appendEncodedXMLText(formatedReport, result.getMessage());
              formatedReport.append("</" + RESULT_TAG_NAME + ">");
              formatedReport.append("\n");
            }
            
            formatedReport.append("\t\t</" + DIAGNOSTIC_TAG_NAME + ">");
            formatedReport.append("\n");
          }  
        }
        
        formatedReport.append("\t</" + DIAGLET_TAG_NAME + ">");
        formatedReport.append("\n");
      }
    }

    formatedReport.append("</" + REPORT_TAG_NAME + ">");

    
    return formatedReport.toString();
    
  }
  
  /**
   * Escapes the four characters that matter inside double-quoted attributes and element text, and
   * drops NUL characters. Null text appends nothing. Example: a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;. Apostrophes are copied as they are, because every attribute here is delimited
   * with double quotes.
   */
  private static void appendEncodedXMLText(StringBuffer buf,String text) {
    
    if (text !=  null){
      char[] cs = text.toCharArray();
      for(int i=0;i<cs.length;i++) {
        switch (cs[i]) {
        case '<':
          buf.append("&lt;");
          break;
        case '>':
          buf.append("&gt;");
          break;
        case '&':
          buf.append("&amp;");
          break;
        case '"':
          buf.append("&quot;");
          break;
        case 0:
          break;
        default:
          
          buf.append(cs[i]);
          break;
        }
      }
    }
  }
  
  
  /**
   * Returns a String containing an HTML-formated diagnostic report of the
   * diagnostics that have been run by the given diaglets. Results are included
   * only for diagnostics at or below the given diagnostic level.
   */
  public String generateHTMLFormattedReport(int diagLevel, List diaglets)
  {
    // Two buffers let the linked list of diaglets grow in the header while the sections are
    // written in the body; they are joined at the end so the links come first.
    StringBuffer reportHeader = new StringBuffer();
    StringBuffer formatedReport = new StringBuffer();
    
    reportHeader.append("\n<!-- Diagnostic Report Generated by com.ixrotia.diagnostics.DiagnosticReportWriter -->\n");
    reportHeader.append("\n<html>\n\t<head>\n\t\t<title>" + DIAGNOSTIC_TITLE + "</title>\n\t</head>\n\n\t<body>");
    reportHeader.append("\n\t\t<H2>" + DIAGNOSTIC_TITLE);
    reportHeader.append("</H2>");
    reportHeader.append("\n\t\t<b>Time:</b> " + new Date().toString());
    reportHeader.append("\n\t\t<br/><b>Level:</b> " + diagLevel);
    reportHeader.append("\n\n\t\t<H3>Diaglets</H3>");


    Iterator diagletIterator = diaglets.listIterator();
    
    while (diagletIterator.hasNext())
    {
      Diaglet diaglet = (Diaglet)diagletIterator.next();
      
      formatedReport.append("\n\n\t\t<hr/>\n");
      formatedReport.append("\n\t\t<p>");
      formatedReport.append("\n\t\t<H3><A name=\"" + diaglet.getClass().getName() + "\">");
      formatedReport.append(diaglet.getDiagletTitle() + " [" + diaglet.getClass().getName() + "]</A></H3>");
      
      // The link target is the anchor written just above, which uses the diaglet's class name.
      reportHeader.append("\n\t\t<A HREF=\"#" + diaglet.getClass().getName() + "\">" + diaglet.getDiagletTitle() + "</A><BR/>");
      
      Iterator systemIDIterator = diaglet.getDiagnosedSystemIDs();
      
      while (systemIDIterator.hasNext())
      {
        formatedReport.append("\n\t\t<p>");
        String systemID = (String)systemIDIterator.next();

        formatedReport.append("\n\t\t<H4>System: " + systemID + "</H4>");

        // A table header is written for every diagnostic returned. Rows are added only for
        // diagnostics at or below diagLevel, so higher-level ones show as empty tables, unlike in
        // the XML report.
        Iterator diagIterator = diaglet.getDiagnostics(diagLevel);
        
        while (diagIterator.hasNext())
        {
          Diagnostic diag = (Diagnostic)diagIterator.next();
          
          formatedReport.append("\n\t\t<b>Diagnostic:</b> " + diag.getTitle());
          formatedReport.append("\n\t\t<br/><b>Level:</b> " + diag.getLevel());
          formatedReport.append("\n\t\t<p>\n\t\t<table border=\"1\" cellpading=\"1\">");
          formatedReport.append("\n\t\t\t<tr>");
          formatedReport.append("\n\t\t\t\t<th>ErrorLevel</th>");
          formatedReport.append("\n\t\t\t\t<th>Title</th>");
          formatedReport.append("\n\t\t\t\t<th>Message</th>");
          formatedReport.append("\n\t\t\t</tr>");
          
          if (diag.getLevel() <= diagLevel)
          {
            Iterator resultsIterator = diag.getResults(systemID).listIterator();
            while (resultsIterator.hasNext())
            {
              DiagnosticResult result = (DiagnosticResult)resultsIterator.next();
              
              formatedReport.append("\n\t\t\t<tr>");
              formatedReport.append("\n\t\t\t\t<td>");
              // Levels are compared by value, which the constants receive in creation order:
              // CONFIG 0, STATUS 1, WARNING 2, ERROR 3, CRITICAL 4. WARNING is shown in orange,
              // and ERROR and CRITICAL in red.
              if (result.getErrorLevel().value == DiagnosticErrorLevel.WARNING.value)
              {
                formatedReport.append("<font color=\"orange\">");
              }
              else if (result.getErrorLevel().value > DiagnosticErrorLevel.WARNING.value)
              {
                formatedReport.append("<font color=\"red\">");
              }

              formatedReport.append(result.getErrorLevel());

              // value > STATUS is true exactly for WARNING and above, matching the two branches
              // that opened a font tag. A STATUS result, with value 1, gets neither tag.
              if (result.getErrorLevel().value > DiagnosticErrorLevel.STATUS.value)
              {
                formatedReport.append("</font>");
              }

              formatedReport.append("</td>");
              formatedReport.append("\n\t\t\t\t<td>");
              appendEncodedXMLText(formatedReport, result.getTitle());
              formatedReport.append("</td>");
              formatedReport.append("\n\t\t\t\t<td>");
              appendEncodedXMLText(formatedReport, result.getMessage());
              formatedReport.append("</td>");
              formatedReport.append("\n\t\t\t</tr>");
            }
          
            
          }
          
          formatedReport.append("\n\t\t</table>\n\t\t</p>");
        }
        formatedReport.append("\n\t\t</p>");
      }
      formatedReport.append("\n\t\t</p>");
    }
    
    formatedReport.append("\n\t</body>\n</html>");
    
    return reportHeader.toString() + formatedReport.toString();
    
  }
  
  public void error(TransformerException exception){
    handleException(exception,"error");
  }
  
  public void fatalError(TransformerException exception){
    handleException(exception,"fatal error");
  }
  
  
  public void warning(TransformerException exception){
    handleException(exception,"warning");
  }
  
  /**
   * All three listener callbacks come here. They print the level, location, message and stack
   * trace without rethrowing, so whether transformation continues is left to the transformer.
   */
  private void handleException(TransformerException exception,String level) {
    System.err.println("A XSL Transformer "+level+" has been detected");
    System.err.println("Location: "+exception.getLocationAsString());
    System.err.println("Message: "+exception.getMessage());
    exception.printStackTrace();      
  }
  
  private static String DIAGNOSTIC_TITLE = "Vignette Portal Diagnostic Report";
  
  private static String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
  private static String REPORT_TAG_NAME = "diagnostic-report";
  private static String DIAGLET_TAG_NAME = "diaglet";
  private static String DIAGNOSTIC_TAG_NAME = "diagnostic";
  private static String RESULT_TAG_NAME = "diag-result";
  
  private static String TITLE_ATTRIB = "title";
  private static String LEVEL_ATTRIB = "level";
  private static String TIMESTAMP_ATTRIB = "timestamp";
  private static String ERRORLEVEL_ATTRIB = "errorlevel";
  private static String CLASS_ATTRIB = "class";
  private static String SYSTEMID_ATTRIB = "system-id";
  private static String BOOKMARK_ATTRIB = "bookmark";
  
}
