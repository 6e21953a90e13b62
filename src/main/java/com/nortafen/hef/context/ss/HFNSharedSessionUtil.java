/*
 * Helper routines for a shared-session setup, all of them static and sharing no state. They build
 * server URLs and the HTML and JavaScript that drive a browser-side control named
 * objSharedSessionServiceID. They split a "clientIP|sessionID" join string into a context manager
 * and query a SOAP "urn:SharedSession" admin endpoint for context and port listings. They also
 * send framed messages over TCP to a McKBridge client found in those listings. The script from
 * genATLPropertiesFile redirects to a setSessionId URL whose value is the control's IP address and
 * identifier joined by "|", which is the shape joinServer splits.
 */
package com.nortafen.hef.context.ss;

import com.nortafen.hef.context.ContextDataI;
import com.nortafen.hef.context.ContextManagerI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

public class HFNSharedSessionUtil
{



    /**
    * Returns the complete HTTP server URL where the application is running.
    * If the port number specified is 80 then the port number is not listed in the
    * URL.  If the port number specified is 443 or 444 then the address is returned as https.
    */
    public static String getServerURL( String hostName, String port )
    {
        StringBuffer strB = new StringBuffer();

        if( ( hostName != null ) &&
            ( port != null ) )
        {
            if( ( port.equals( "443" ) ) ||
                ( port.equals( "444" ) ) )
            {
                strB.append( "https://" );
            }
            else
            {
                strB.append( "http://" );
            }
            strB.append( hostName );

            if( ! port.equals( "80" ) )
            {
                strB.append( ":" );
                strB.append( port );
            }
            strB.append( "/" );
            return strB.toString();
        }
        else
        {
            return null;
        }
    }

    public static void joinServer( String ID,
                                    ContextManagerI sharedContextManager )
                                    throws Exception
    {
        //
        // Obtain the session ID and client IP address from the join string.  Initiate a join with the shared session server.
        //
        String sessionID;
        String clientIP;


        int indexPipe = ID.indexOf( "|" );

        if( indexPipe == -1 )
        {
            throw new Exception("bad sss pipe:" + ID );
        }

        sessionID = ID.substring( indexPipe + 1 );

        if ((sessionID != null) && (! sessionID.trim().equals("")))
        {
            // The session ID is stored before the client IP is checked, so when the IP part is
            // blank the manager already holds the new session ID when the exception is thrown.
            sharedContextManager.setSessionID( sessionID );
        }
        else
        {
            throw new Exception("bad sss id:" + ID );
        }

        clientIP = ID.substring( 0, indexPipe );

        if ((clientIP != null) && (! clientIP.trim().equals("")))
        {
            sharedContextManager.setClientIP( clientIP );

            sharedContextManager.setSessionID( sessionID );

            // The join is started only after both the client IP and the session ID are set on the
            // manager.
            sharedContextManager.joinSharedContext( "" );
        }
        else
        {
            throw new Exception("bad client ip:" + ID );
        }
    }


    public static String getUser(ContextManagerI sharedContextManager)
    {
    	ContextDataI currentContext = sharedContextManager.getCurrentContext();
    	
		// A context with no items at all returns null without trying either key.
		String [] names = currentContext.getItemNames();

		if( names.length == 0 )
		{
			return null;
		}

		// The capitalised key is tried first and the lower-case spelling only as a fallback, and
		// the method returns null when both are missing.
		String value = currentContext.getItemValue("user.id.logon.Portal");
		if( value == null )
		{
			value = currentContext.getItemValue("user.id.logon.portal");
			if( value == null )
			{
				return null;
			}
		}
		
		return value;
    }
    

    public static String getRedirectURL( String hostURLWithPort )
    {
        StringBuffer    sb  = new StringBuffer();
        // hostURLWithPort is expected to end with "/", as getServerURL's result does, and the
        // result ends with "RedirectURL=" so a target can be appended to it.
        sb.append( hostURLWithPort );
        sb.append( "portal/nortafen/util/process_context_change.jsp?RedirectURL=" );
        return sb.toString();
    }


    public static String defineATLControl()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "<!-- Define the ATL object -->\n" );
        // The scripts from initATLControl and genATLPropertiesFile call the control through this
        // element ID, objSharedSessionServiceID.
        sb.append( "<OBJECT ID=\"objSharedSessionServiceID\" CLASSID=\"clsid:04B6290C-97B8-49A1-B0A3-1312254F7C54\" CODEBASE=\"/portal/applets/SharedSession.dll#Version=-1,-1,-1,-1\" HEIGHT=\"0\" WIDTH=\"0\">\n" );
        sb.append( "</OBJECT>\n" );

        return sb.toString();
    }


    public static String initATLControl( String app, String port )
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "<script language=\"javascript\">\n" );
        // The control's join name is set to the IP address the control itself reports.
        sb.append( "objSharedSessionServiceID.SetJoinNameOrNumber(objSharedSessionServiceID.GetIPAddress(''));\n" );

        sb.append( "objSharedSessionServiceID.SetListenPort( '" );
        // Both the port and the app name go inside single-quoted JavaScript literals, so they are
        // escaped first.
        sb.append( escapeJavaScriptString( port ) );
        sb.append( "' );\n" );

        sb.append( "objSharedSessionServiceID.SetAppName('" );
        sb.append( escapeJavaScriptString( app ) );
        sb.append( "' );\n" );

        sb.append( "</script>\n" );

        return sb.toString();
    }





    public static String genATLPropertiesFile( String serverName, String serverPort, boolean overwrite )
    {
        // The site path segment defaults to "hpp".
        return genATLPropertiesFile( serverName, serverPort, overwrite, "hpp" );
    }



    public static String genATLPropertiesFile( String serverName, String serverPort, boolean overwrite, String site )
    {
        StringBuffer    sb          = new StringBuffer();
        StringBuffer    propsText   = new StringBuffer();
        StringBuffer    newURL      = new StringBuffer();

        // The Java text "\\r\\n" emits a literal backslash-r-backslash-n, which only becomes CR LF
        // when the browser parses the double-quoted JavaScript literal that propsText is placed
        // into.
        propsText.append( "# Shared Session Properties\\r\\n" );
        propsText.append( "# Generated by HorizonWP Portal via sss.jsp\\r\\n" );
        propsText.append( "# " );
        propsText.append( new Date() );
        propsText.append( "\\r\\n" );

        propsText.append( "SessionIdentifier=" );

        // The identifier is a UID followed by the local machine's address.
        propsText.append( new UID().toString() );
        propsText.append( "." );

        // If the local address lookup fails, the stack trace is printed and the identifier ends
        // with the bare "." separator.
        try
        {
            propsText.append( InetAddress.getLocalHost().getHostAddress() );
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }

        propsText.append( "\\r\\n" );


        propsText.append( "url=" );
        propsText.append( escapeJavaScriptString( getServerURL( serverName, serverPort ) ) );

        propsText.append( "sharedSession/servlet/rpcrouter" );
        propsText.append( "\\r\\n" );


        //
        //  Build the URL the client is redirected to with its IP and session identifier
        //
        newURL.append( escapeJavaScriptString( getServerURL( serverName, serverPort ) ) );
        newURL.append( "portal/site/" + escapeJavaScriptString( site ) + "/index.jsp?" );
        newURL.append( "setSessionId=" );

        sb.append( "<script language=\"javascript\">\n" );

        // When overwrite is false, SeedIdentifier runs only if Locate() returns an empty string;
        // when it is true the identifier is always seeded.
        if( !overwrite )
        {
            sb.append( "var x = objSharedSessionServiceID.Locate()\n" );
            sb.append( "if (x == \"\")\n" );

            sb.append( "{\n" );
        }



        sb.append( "objSharedSessionServiceID.SeedIdentifier(\"" );
        sb.append( propsText.toString() );
        sb.append( "\")\n" );


        if( !overwrite )
        {
            sb.append( "}\n" );
        }



        sb.append( "var y = \"" );
        sb.append( newURL.toString() );

        // The appended value is the control's IP address, then "|", then Locate()'s identifier,
        // which is the "clientIP|sessionID" form joinServer parses.
        sb.append( "\" +  objSharedSessionServiceID.GetIPAddress('') + \"|\" + objSharedSessionServiceID.Locate();\n" );



        // location.replace navigates without adding the generated page to the browser history.
        sb.append( "location.replace(y);\n" );

        sb.append( "</script>\n" );

        return sb.toString();

    }

    private static String escapeJavaScriptString( String s )
    {
        if( s == null )
        {
            return null;
        }
        StringBuffer out = new StringBuffer( s.length() );
        for( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch( c )
            {
                case '\\': out.append( "\\\\" ); break;
                case '\'': out.append( "\\'" ); break;
                case '"':  out.append( "\\\"" ); break;
                case '\r': out.append( "\\r" ); break;
                case '\n': out.append( "\\n" ); break;
                case '<':  out.append( "\\u003c" ); break;
                case '>':  out.append( "\\u003e" ); break;
                case '&':  out.append( "\\u0026" ); break;
                case '\u2028': out.append( "\\u2028" ); break;
                case '\u2029': out.append( "\\u2029" ); break;
                default:   out.append( c );
            }
        }
        return out.toString();
    }




	/**
	 * Returns true only when the connection, the write and any SURVEY reply read all finish
	 * without an IOException.
	 */
	public static boolean notifyMcKBridge( String  host, int port, String    mesg )
	{
		 Socket  socket  			= null;
		 boolean rc					= false;
		 try
		 {
			 socket	= new Socket(host, port);
			 socket.setTcpNoDelay(true);
			 // Reads wait at most 15000 ms, and a timeout arrives as a SocketTimeoutException,
			 // which the IOException handler catches, so the method returns false.
			 socket.setSoTimeout(15000);
			 DataInputStream in		= new DataInputStream(socket.getInputStream());
			 DataOutputStream out	= new DataOutputStream(socket.getOutputStream());
			 // The message is framed by a 0x0b byte before it and a 0x1c byte after it, and
			 // writeBytes sends only the low byte of each char.
			 out.writeBytes(((char)0x0b) + mesg + ((char)0x1c));
			 out.flush();
			 // Only messages starting with "SURVEY" wait for a reply, and all other messages
			 // return right after the flush.
			 if (mesg.startsWith("SURVEY"))
			 {
				 byte[] rps	= new byte[100]; 
				 int i = 0;
				 byte bt=(byte)0x01;
				 // At most 100 bytes are read, stopping once the 0x1c terminator arrives. The
				 // terminator is stored and counted, so the reply "OK" followed by 0x1c gives i =
				 // 3 and prints the terminator too.
				 while (bt != 0x1c && i < 100 )
				 {
					 bt=in.readByte();
					 rps[i++] = bt;
				 }
				 if (i < rps.length)
					 rps[i] = bt;
				 System.out.println("Received: "+new String(rps, 0, i));
			 }
			rc = true; 
		 }catch (UnknownHostException e){
			 System.out.println("Socket:"+e.getMessage());
		 }catch(EOFException e){
				 System.out.println("EOF:"+e.getMessage());
		 }catch(IOException e){
				 System.out.println("IO:"+e.getMessage());
		 }finally
		 {
			 // The socket is closed on every path once it has been created, and a failure to close
			 // is only logged.
			 if(socket!=null)
			 
				 try{
					 socket.close();
				 }catch (IOException  e)
				 {
						 System.out.println("close:"+e.getMessage());
				 }
		 }
		 return rc;
	}

	public static boolean notifyMcKBridge( String    SSSId, String     SSSUrl, String    mesg )
	{
		String		portStr		= null;	
		boolean 	notifyResult = false;
		// getPorts returns an empty string when the SOAP call fails, so the loop finds no entry
		// and ClientAndIp stays null.
		portStr = getPorts(SSSId, SSSUrl);

		// Find the McKBridge entry ("host:port") among the session's ports
		final StringTokenizer 	st     		= new StringTokenizer( portStr,"\n" );
		String 					ClientAndIp = null;
		while ( st.hasMoreTokens() )
		{
			// Each line is read as name=value, and only the first two "="-separated tokens are
			// used, so a value that itself contains "=" is cut at that point.
			StringTokenizer st2 = new StringTokenizer(st.nextToken(),"=");
			String name="";
			String value="";
			if (st2.hasMoreTokens())
				name=st2.nextToken();
			if (st2.hasMoreTokens())
				value=st2.nextToken();
			name = name.trim();
			value = value.trim();
			// The first name starting with "McKBridge" wins, and any later entries are ignored.
			if (name.startsWith("McKBridge"))
			{
				// A quoted value such as "host:1234" (with its quote marks) becomes host:1234 once
				// its first and last characters are dropped.
				ClientAndIp = value.substring(1,value.length() -1); //remove first and last character (")
				break;
			}
		}
		if (ClientAndIp == null)
		{
			System.out.println("UNABLE TO CONNECT TO McKBridge client:"+ClientAndIp+", for sss id:"+SSSId);
		}
		else
		{
			// The value is split at the first colon, so host:1234 connects to "host" on port 1234,
			// and parseInt throws if the part after the colon is not a number.
			int indexColon = ClientAndIp.indexOf(":");
			String port 	= ClientAndIp.substring(indexColon+1);
			notifyResult 	= notifyMcKBridge(ClientAndIp.substring(0,indexColon),Integer.parseInt(port), mesg );
			if (!notifyResult)
			{
				System.out.println("UNABLE TO CONNECT TO McKBridge client:"+ClientAndIp+", for sss id:"+SSSId);
			}
		}
		return notifyResult;
	}
	public static String getPortalLogin(String SSSId, String SSSUrl) 
	{
		String user = null;
		String result = null;
		
		// getContext returns an empty string after a SOAP exception or fault, and in that case the
		// method returns null.
		result=getContext(SSSId, SSSUrl);
		final StringTokenizer 	st     	= new StringTokenizer( result,"\n" );
		
		while ( st.hasMoreTokens() )
		{
			StringTokenizer st2 = new StringTokenizer(st.nextToken(),"=");
			String name="";
			String value="";
			if (st2.hasMoreTokens())
				name=st2.nextToken();
			if (st2.hasMoreTokens())
				value=st2.nextToken();
			name = name.trim();
			value = value.trim();
			// The prefix match ignores case, so it covers both key spellings that getUser checks,
			// and the first matching line wins.
			if (name.toLowerCase().startsWith("user.id.logon.portal"))
			{
				user = value;
				break;
			}
		}
		return user;
	}
	public static String getContext(String id, String url)
	{
		SOAPMappingRegistry     smr             = null;
		BeanSerializer          beanSer         = null;
		URL                     urlSOAP                = null;
		String                  encodingStyleURI= "http://schemas.xmlsoap.org/soap/encoding/";
		String 					result			= new String();
		// The arguments are laid out like a command line, and the loop below keeps everything
		// after "-admin", which here is ["-listContext", id].
		String[] args1 = { "-admin","-listContext",id };
	 
		smr = new SOAPMappingRegistry();
		beanSer = new BeanSerializer();
		try
		{
			// A malformed URL leaves urlSOAP null after the stack trace is printed.
			urlSOAP = new URL(url);
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		
		// Build the objects to make the remote procedure call.
		Call    call    = new Call();
		call.setSOAPMappingRegistry(smr);
		call.setTargetObjectURI("urn:SharedSession");
		call.setMethodName("admin");
		call.setEncodingStyleURI(encodingStyleURI);

		// collect the arguments following -admin
		Vector adminArgs = new Vector();
		boolean found = false;
		for (int i = 0; i < args1.length; i++)
		{  
			if ( found ) 
				adminArgs.add( args1[i] );
			if ( args1[i].equals( "-admin" ) ) 
				found = true;
			
		}
		
		// Pass them as the parameter of the admin call
		Vector params = new Vector();
		// The server receives a single Vector parameter named "args".
		params.addElement(new Parameter("args", Vector.class, adminArgs, null));
		call.setParams(params);

		Response    resp            = null;
		
		try
		{
			// The call is invoked with an empty SOAPAction.
			resp = call.invoke(urlSOAP, "");
		}
		catch (SOAPException e)
		{
			System.err.println("Caught SOAPException (" +
					e.getFaultCode() + "): " +
					e.getMessage());
			
			return result;
		}
		

		List msgV = null;
		// Check the response.
		if ( !resp.generatedFault() )
		{
			Parameter ret = resp.getReturnValue();
			Object value = ret.getValue();

			// An array result is joined one element per line with a trailing newline, so
			// ["a=1","b=2"] gives "a=1\nb=2\n", and any other value uses its toString.
			if ( value.getClass().isArray() )
			{
				msgV = Arrays.asList( (Object[])value );

				Iterator e = msgV.iterator();
				while( e.hasNext() )
				{
					result += (String)e.next() + "\n";
				}
			}
			else
			{
				result = value.toString();
			}
		}
		else
		{
			// A SOAP fault is only logged, and the method returns the empty string.
			Fault fault = resp.getFault();
			System.err.println("Generated fault: ");
			System.err.println("  Fault Code   = " + fault.getFaultCode());
			System.err.println("  Fault String = " + fault.getFaultString());
		}
		return result;
	}
	
    /**
     * Performs the same SOAP admin round trip as getContext but with "-listPorts". The
     * newline-joined listing it returns is what notifyMcKBridge scans for the McKBridge
     * "host:port" entry.
     */
    public static String getPorts (String id, String url)
    {
        SOAPMappingRegistry     smr             = null;
        BeanSerializer          beanSer         = null;
        URL                     urlSOAP                = null;
        String                  encodingStyleURI= "http://schemas.xmlsoap.org/soap/encoding/";
        String 					result			= new String();
        String[] args1 = { "-admin","-listPorts",id };
     
        smr = new SOAPMappingRegistry();
        beanSer = new BeanSerializer();
        try
        {
            urlSOAP = new URL(url);
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        
        // Build the objects to make the remote procedure call.
        Call    call    = new Call();
        call.setSOAPMappingRegistry(smr);
        call.setTargetObjectURI("urn:SharedSession");
        call.setMethodName("admin");
        call.setEncodingStyleURI(encodingStyleURI);

        // collect the arguments following -admin
        Vector adminArgs = new Vector();
        boolean found = false;
        for (int i = 0; i < args1.length; i++)
        {  
            if ( found ) 
                adminArgs.add( args1[i] );
            if ( args1[i].equals( "-admin" ) ) 
                found = true;
            
        }
        
        // Pass them as the parameter of the admin call
        Vector params = new Vector();
        params.addElement(new Parameter("args", Vector.class, adminArgs, null));
        call.setParams(params);

        Response    resp            = null;
        
        try
        {
            resp = call.invoke(urlSOAP, "");
        }
        catch (SOAPException e)
        {
            System.err.println("Caught SOAPException (" +
                    e.getFaultCode() + "): " +
                    e.getMessage());
            
            return result;
        }
        

        List msgV = null;
        // Check the response.
        if ( !resp.generatedFault() )
        {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();

            if ( value.getClass().isArray() )
            {
                msgV = Arrays.asList( (Object[])value );

                Iterator e = msgV.iterator();
                while( e.hasNext() )
                {
                    result += (String)e.next() + "\n";
                }
            }
            else
            {
                result = value.toString();
            }
        }
        else
        {
            Fault fault = resp.getFault();
            System.err.println("Generated fault: ");
            System.err.println("  Fault Code   = " + fault.getFaultCode());
            System.err.println("  Fault String = " + fault.getFaultString());
        }
        return result;
    }
	public static String resolveName(HttpServletRequest request)
	{
		String ssProps      = null;
		String serverName   = null;
		// When ss.dnsroundrobin is unset or starts with "false" in any case, the request's server
		// name is used. Any other value, such as "true", uses this machine's host name and falls
		// back to the request's server name if the lookup fails.
		ssProps = System.getProperty( "ss.dnsroundrobin" );
		if ( ssProps == null || ssProps.toLowerCase().startsWith( "false") )
		{

		    serverName  = request.getServerName();
		}
		else
		{
		    try
		    {
		        InetAddress address;
		        address   = InetAddress.getLocalHost();
		        serverName   = address.getHostName();
		    }
		    catch (UnknownHostException e)
		    {
		        serverName   = request.getServerName();
		    }

		}
		return serverName;
	}
	/**
	 * Applies the same ss.dnsroundrobin rule as the HttpServletRequest overload, for portlet
	 * requests.
	 */
	public static String resolveName(PortletRequest request)
	{
		String ssProps      = null;
		String serverName   = null;
		ssProps = System.getProperty( "ss.dnsroundrobin" );
		if ( ssProps == null || ssProps.toLowerCase().startsWith( "false") )
		{

		    serverName  = request.getServerName();
		}
		else
		{
		    try
		    {
		        InetAddress address;
		        address   = InetAddress.getLocalHost();
		        serverName   = address.getHostName();
		    }
		    catch (UnknownHostException e)
		    {
		        serverName   = request.getServerName();
		    }

		}
		
		return serverName;
	}
}
