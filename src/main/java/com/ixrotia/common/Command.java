/*
 * Runs an external program and collects what it writes, then uses that to read this machine's MAC
 * address from platform tools. The constructors copy the arguments and start the process at once.
 * Two daemon threads, made through startCopyThread and run, each drain one output stream into its
 * own buffer. A caller may feed standard input with println and must then call waitFor, which
 * closes that input and waits for both copy threads and the exit code. getOutput and
 * getErrorOutput work only after waitFor returns true. getMACAddress picks a tool, runs it with a
 * three-second wait and extracts the address with a regular expression or, for lanscan, by slicing
 * the first line.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * runs the passed in command and saves its output
 */
public class Command
  implements Runnable
{
	private final static LogWrapper LOG = new LogWrapper(Command.class, "com.ixrotia.common");

	/** default timeout value */
	public final static int TIMEOUT = 300000;

	private String[] processArgs;
	private Process process;
	private PrintWriter toProcess;
	/**
	 * Set only by waitFor once the exit code has been read; getOutput and getErrorOutput throw
	 * until then, and println throws afterward.
	 */
	boolean finished = false;
	/**
	 * Stays 0 until waitFor succeeds, and getExitValue does not check finished, so a 0 read
	 * earlier does not mean the process exited cleanly.
	 */
	int exitValue;
	/**
	 * Filled by a single append when the stdout copy thread reaches end of stream, so it stays
	 * empty while the process is still writing.
	 */
	StringBuffer processOutput = new StringBuffer();
	Thread processOutputThread;
	StringBuffer errorOutput = new StringBuffer();
	Thread errorOutputThread;

	/**
	 * Hand-off slots from startCopyThread to the new thread's run; each thread copies them into
	 * locals before notifying, so the next call may overwrite them.
	 */
	private InputStream inputForThread;
	private StringBuffer outputForThread;

	public Command( String[] argsArray ) throws IOException, InterruptedException
	{
		// Copied so later changes to the caller's array do not alter getArgs or dumpResult.
		processArgs = new String[argsArray.length];
		System.arraycopy( argsArray, 0, processArgs, 0, argsArray.length );
		startProcess();
	}

	public Command( Vector argsVector ) throws IOException , InterruptedException
	{
		processArgs = new String[argsVector.size()];
		for( int i=0; i<processArgs.length; i++ )
		{
			// Every element must be a String, or the cast throws ClassCastException before any
			// process starts.
			processArgs[i] = (String)argsVector.elementAt(i);
		}
		startProcess();
	}

	// The process's standard output and error streams are each copied on
	// their own thread so that neither of them blocks the process.
	private void startProcess() throws IOException, InterruptedException
	{
		// On Windows the arguments are joined into one command line; for example {"ipconfig",
		// "/all"} becomes ipconfig /all, and an argument a b is wrapped in double quotes.
		if ( isWindows() )
		{
			StringBuffer commandLine = new StringBuffer();
			for( int i=0; i<processArgs.length; i++ )
			{
				if ( i > 0 )
				{
					commandLine.append( " " );
				}
				
				// An argument that already holds a double quote cannot be wrapped this way, so it
				// is refused with an IOException before anything starts.
				if ( processArgs[i].indexOf( "\"" ) >= 0 )
				{
					String msg = "can't call Runtime.exec with argument with special characters: " + "'" + processArgs[i] + "'" ;
					throw new IOException( msg );
				}
				
				if ( processArgs[i].indexOf( " " ) >= 0 )
					commandLine.append( "\"" + processArgs[i] + "\"");
				else
					commandLine.append( processArgs[i] );
			}
			process = Runtime.getRuntime().exec( commandLine.toString() );
		}
		else
		{
			// Elsewhere the array goes to exec unchanged, so no quoting is needed.
			process = Runtime.getRuntime().exec( processArgs );
		}
		// Auto-flush makes each println reach the process at once.
		toProcess = new PrintWriter( process.getOutputStream(), true );
		// Each startCopyThread call returns only after its thread has picked up its stream, so
		// both are running before the constructor returns.
		processOutputThread = startCopyThread( process.getInputStream(), processOutput );
		errorOutputThread = startCopyThread( process.getErrorStream(), errorOutput );
	}

	/**
	 * Throws IllegalStateException once a waitFor call has succeeded.
	 */
	public synchronized void println( String line )
	{
		if ( finished )
		{
			String msg = "Command.println(): command has finished executing";
			throw new IllegalStateException( msg );
		}

		toProcess.println( line );
	}

	/**
	 * Returns true once both output streams reached end of stream and the exit code was read,
	 * false if timeoutInMillis ran out first; a false result leaves the process running. One
	 * deadline covers all steps, so with 3000 ms and stdout closing after 2000 ms about 1000 ms
	 * remain for the rest.
	 */
	public synchronized boolean waitFor( long timeoutInMillis )
		throws InterruptedException, IOException
	{
		if ( finished )
		{
			return true;
		}
		long abortTime = System.currentTimeMillis() + timeoutInMillis;
		// Closing standard input sends end of file, so a program that reads until then can finish;
		// the null check closes it only once.
		if ( toProcess != null )
		{
			toProcess.close();
			toProcess = null;
		}
		
		// Waits on stdout first; if it is still open when time runs out, the process is treated as
		// unfinished.
		processOutputThread.join( timeoutInMillis );

		if ( processOutputThread.isAlive() )
		{
			return false;
		}
		long timeLeft =
			abortTime -
			System.currentTimeMillis();
		// At least 1 ms is kept because Thread.join(0) would wait with no limit.
		if ( timeLeft <= 0 )
		{
			timeLeft = 1;
		}
		
		errorOutputThread.join( timeLeft );
		
		if ( errorOutputThread.isAlive() )
		{
			return false;
		}
		
		timeLeft =
			abortTime -
			System.currentTimeMillis();
		if ( timeLeft <= 0 )
		{
			timeLeft = 1;
		}
		// The exit code may not be ready even after both streams closed; exitValue throws
		// IllegalThreadStateException while the process runs, so it is polled about once a second
		// until the deadline.
		while ( true )
		{
			try
			{
				exitValue = process.exitValue();
				process = null;
				finished = true;
				return true;
			}
			catch( IllegalThreadStateException e )
			{
				timeLeft =
						abortTime -
						System.currentTimeMillis();
				if ( timeLeft > 0 )
				{
					long sleepTime = 1000;
					if ( sleepTime > timeLeft )
					{
						sleepTime = timeLeft;
					}
					Thread.sleep( sleepTime );
				}
				else
				{
					return false;
				}
			}
		}
	}

	/**
	 * @return the arguments that were passed into the CTOR
	 */
	public String[] getArgs()
	{
		return processArgs;
	}

	/**
	 * @return the output that resulted from executing the passed in command
	 */
	public String getOutput()
	{
		// Throws IllegalStateException unless a waitFor call has returned true.
		checkFinished();
		return processOutput.toString();
	}
	
	/**
	 * @return the error output that resulted from executing the passed in
	 * command
	 */
	public String getErrorOutput()
	{
		checkFinished();
		return errorOutput.toString();
	}

	/**
	 * the exit value of the process
	 */
	public int getExitValue()
	{
		return exitValue;
	}

	/**
	 * writes the args and the exit value to the stream as well as stdout
	 * and stderr if not zero length, then returns
	 */
	public void dumpResult( PrintWriter out )
	{
		// Prints each argument in single quotes, for example 'ipconfig' '/all'.
		out.print( "args: " );
		for( int i=0; i<processArgs.length; i++ )
		{
			if ( i > 0 )
			{
				out.print( " " );
			}
			out.print( "'" + processArgs[i] + "'" );
		}
		out.println();
		out.println( "exit value is: " + getExitValue() );
		// Both output getters throw IllegalStateException unless waitFor has succeeded, so
		// dumpResult needs that too.
		String output = getOutput();
		if ( output.length() > 0 )
		{
			out.println( "stdout is:" );
			out.println( output );
		}
		String err = getErrorOutput();
		if ( err.length() > 0 )
		{
			out.println( "stderr is:" );
			out.println( err );
		}
		out.flush();
	}

	private void checkFinished()
	{
		if ( !finished )
		{
			String msg = "command hasn't finished executing";
			throw new IllegalStateException( msg );
		}
	}


	// ----------------- private methods ------------------------

	private synchronized Thread startCopyThread( InputStream in, StringBuffer out )
		throws InterruptedException
	{
		// Synchronized so two hand-offs through the shared fields cannot interleave. The thread
		// starts while this thread holds out's monitor, so the notify in run cannot happen until
		// out.wait releases it, and the wait returns after run has read both fields.
		inputForThread = in;
		outputForThread = out;
		Thread thread = new Thread( this );
		// Daemon threads do not keep the JVM alive if a process never closes its streams.
		thread.setDaemon( true );

		synchronized( out )
		{
			thread.start();
			out.wait();
		}
		return thread;
	}
	
	public void run()
	{
		// Reads the hand-off fields before notifying, since startCopyThread may reuse them once it
		// wakes.
		InputStream in = inputForThread;
		StringBuffer out = outputForThread;
		// let startCopyThread know the stream fields have been picked up
		synchronized( out )
		{
			out.notify();
		}
		byte[] buffer = new byte[4096];
		int byteCount = 0;
		try
		{
			while ( true )
			{
				// The buffer doubles when full, 4096 to 8192 to 16384 bytes, so the whole stream
				// is kept in memory until end of stream.
				if ( byteCount == buffer.length )
				{
					byte[] newBuffer = new byte[buffer.length * 2];
					System.arraycopy( buffer, 0, newBuffer, 0, byteCount );
					buffer = newBuffer;
				}
				int bytesRead = in.read( buffer, byteCount, buffer.length - byteCount );
				if ( bytesRead < 0 )
				{
					in.close();
					// The bytes are decoded once, with the platform default charset, so a
					// multi-byte character is never split across reads.
					out.append( new String( buffer, 0, byteCount ) );
					return;
				}
				byteCount += bytesRead;
			}
		}
		catch ( Exception e )
		{
			// A read failure is printed and nothing is appended for this stream.
			e.printStackTrace();
		}
	}
	
	public static boolean isWindows()
	{
		// Tests the os.name prefix, as isMacintosh and isOS2 do.
		return System.getProperty( "os.name" ).startsWith( "Windows" );
	}

	public static boolean isMacintosh()
	{
		return System.getProperty( "os.name" ).startsWith( "Mac" );
	}

	public static boolean isOS2()
	{
		return System.getProperty( "os.name" ).startsWith( "OS/2" );
	}

	// ----------------- MAC address processing ------------------------

	/**
	 * Method to return the MAC address for the machine on which the this is
	 * running.<br>
	 *
	 * <p>This method will use any of the following to obtain the MAC address
	 * (tried in this order):<br>
	 * <ul>
	 * <li>Call <i>ipconfig /all</i> on a Windows system.</li>
	 * <li>or call <i>/usr/sbin/arp <ip address></i> on a Solaris system.</li>
	 * <li>or call <i>/usr/sbin/lanscan -a</i> on a HP-UX system.</li>
	 * <li>or call <i>/sbin/ifconfig</i> on a Linux system.</li>
	 * <li>or call <i>/bin/entstat en0</i> on an IBM AIX system.</li>
	 * </ul>
	 * </p>
	 *
	 * @return <code>String</code> with the MAC address
	 */
	public static String getMACAddress()
	{
		// Check for the MacOS and OS/2
		if ( isMacintosh() || isOS2() )
		{
			// No tool is tried on these systems, so the result is null.
			return null;
		}
		// Check for Windows
		if ( isWindows() )
		{
			// On Windows only ipconfig is tried, and its result is returned even if null.
			return getMACAddressFromWindows();
		}
		// Check for Solaris
		String test = getMACAddressFromSolaris();
		// Other systems try each tool in turn and keep the first non-null result; a tool absent on
		// this machine makes exec throw, which the helper turns into null.
		if ( test != null )
		{
			return test;
		}
		// Check for HP-UX
		test = getMACAddressFromHPUX();
		if ( test != null )
		{
			return test;
		}
		// Check for Linux
		test = getMACAddressFromLinux();
		if ( test != null )
		{
			return test;
		}
		// Check for AIX
		test = getMACAddressFromAIX();
		if ( test != null )
		{
			return test;
		}
		// We got here so nothing is working.
		return null;
	}

	private static String getMACAddressFromWindows ()
	{
		try
		{
            String[] command_args =
            {
                "ipconfig",
                "/all"
            };
            Command c = new Command( command_args );
			// A tool still running after 3 seconds is killed and gives no address.
			if ( !c.waitFor( 3000 ) )
			{
				c.process.destroy();
				return null;
			}
			// Any exception, including a failed start, yields null.
			return parseMACFromPattern( c.getOutput(), windows_mac_pattern );
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	private static String getMACAddressFromLinux ()
	{
		 try {
             String[] command_args =
			 {
                "/sbin/ifconfig"
            };
            Command c = new Command( command_args );
			if ( !c.waitFor( 3000 ) )
			{
				c.process.destroy();
				return null;
			}
			return parseMACFromPattern( c.getOutput(), unix_mac_pattern );
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	/**
	 * Get MAC address for Solaris platform.
	 */
	private static String getMACAddressFromSolaris ()
	{
		try 
		{
            // arp gets the local IP address from getIPAddress, which is an empty string if the
            // host name cannot be resolved.
            String[] command_args =
            {
                "/usr/sbin/arp",
                getIPAddress()
            };
            Command c = new Command( command_args );
			if ( !c.waitFor( 3000 ) )
			{
				c.process.destroy();
				return null;
			}
			return parseMACFromPattern( c.getOutput(), unix_mac_pattern );
		}
		catch ( Exception e ) 
		{
			return null;
		}
	}

	/**
	 * Get MAC address for HP-UX platform.
	 */
	private static String getMACAddressFromHPUX () 
	{
		try
		{
            String[] command_args =
            {
                "/usr/sbin/lanscan",
                "-a"
            };
            Command c = new Command( command_args );
			if ( !c.waitFor( 3000 ) )
			{
				c.process.destroy();
				return null;
			}
			String output = c.getOutput();
			if ( output == null )
			{
				return null;
			}
			int index = output.indexOf( System.getProperty( "line.separator" ) );
			if ( index <= 0 || !output.substring( 0, 2 ).equals( "0x" ))
			{
				return null;
			}
			return output.substring( 2, index ).trim();
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	/**
	 * Get MAC address for IBM AIX platform.
	 */
	private static String getMACAddressFromAIX () 
	{
		try
		{
          String[] command_args =
          {
              "/bin/entstat",
              "en0"
          };
          Command c = new Command( command_args );
			if ( !c.waitFor( 3000 ) )
			{
				c.process.destroy();
				return null;
			}
			return parseMACFromPattern( c.getOutput(), unix_mac_pattern );
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	/**
	 * Returns the first text in contents matching expression, ignoring case, minus its last
	 * character, which the patterns require to be whitespace. With the Windows pattern, Physical
	 * Address. . . . . . : 0-1-2A-CD-E-3F followed by a line break yields 0-1-2A-CD-E-3F.
	 */
	private static String parseMACFromPattern
		( String contents, String expression )
	{
		// Null input and any compile or match failure give null.
		if ( contents == null || expression == null )
		{
			return null;
		}
		PatternMatcher matcher = new Perl5Matcher();
		PatternCompiler compiler = new Perl5Compiler();
		Pattern pattern = null;
		try
		{
			pattern = compiler.compile( expression, Perl5Compiler.CASE_INSENSITIVE_MASK );
			PatternMatcherInput input = new PatternMatcherInput( contents );
			// Check for mac address pattern matching.
			if ( !matcher.contains( input, pattern ) )
			{
				return null;
			}
			String match = matcher.getMatch().toString();
			return match.substring( 0, match.length()-1 );
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	/**
	 * @return the IP address of the local computer
	 */
	public static String getIPAddress()
	{
		// Empty, not null, when the local host name cannot be resolved.
		String ip = "";
		try 
		{
			ip = InetAddress.getLocalHost().getHostAddress();
		}
		catch ( UnknownHostException uhe ){}
		return ip;
	}

	// ------------------- PRIVATE CUSTOM METHODS -------------------//

	private static void runCommandTest
		( String[] args )
	{
		// Runs args as a command, copies lines from standard input into it until end of file, then
		// waits 10 seconds and prints either the result or timed out.
		try
		{
			Command c = new Command( args );
			BufferedReader in = new BufferedReader(
					new InputStreamReader( System.in ));
			String line;
			while ( (line = in.readLine()) != null )
			{
				c.println( line );
			}
			boolean finished = c.waitFor( 10000 );
			if ( !finished )
			{
				System.out.println( "timed out" );
				return;
			}
			c.dumpResult( new PrintWriter( System.out ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Five groups of one or two word characters each followed by a dash, then a last group and one
	 * whitespace character; the unix form uses colons. The trailing whitespace makes the last
	 * group end at its end, and parseMACFromPattern removes it.
	 */
	private static final String windows_mac_pattern =
		"(\\w{1,2}?-){5}?\\w{1,2}?\\s";
	private static final String unix_mac_pattern =
		"(\\w{1,2}?:){5}?\\w{1,2}?\\s";

	private static void getMACAddressTest()
	{
		try
		{
			String mac = getMACAddress();
			System.out.println( "MAC Address: '" + mac + "'" );
		}
		catch ( Exception e )
		{
				e.printStackTrace();
		}
	}

	private static void relativeExpressionTest()
	{
		try
		{
			// Feeds a fixed ipconfig-style text to parseMACFromPattern to show what the Windows
			// pattern extracts.
			String sep = System.getProperty( "line.separator" );
			String contents =
				"Host Name . . . . . . . . . : testhost.example" + sep +
                "DNS Servers . . . . . . . . : 203.0.113.10" + sep +
                "Node Type . . . . . . . . . : Hybrid" + sep +
                "NetBIOS Scope ID. . . . . . :" + sep +
                "IP Routing Enabled. . . . . : No" + sep +
                "WINS Proxy Enabled. . . . . : No" + sep +
                "NetBIOS Resolution Uses DNS : No" + sep +
                "Ethernet adapter E100B1:" + sep +
                "Description . . . . . . . . : Intel(R) PRO PCI Adapter" + sep +
                "Physical Address. . . . . . : 0-1-2A-CD-E-3F" + sep +
				"DHCP Enabled. . . . . . . . : No" + sep +
				"IP Address. . . . . . . . . : 172.16.0.32" + sep +
				"Subnet Mask . . . . . . . . : 255.255.0.0" + sep +
				"Default Gateway . . . . . . : 172.16.0.1";
			System.out.println( "Input Stream: " + contents);
			String mac = parseMACFromPattern( contents, windows_mac_pattern );
			System.out.println( "MAC Address : " + mac );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * main method
	 */
	public static void main( String[] args )
	{
		// Prints the MAC address found on this machine, or null.
		getMACAddressTest();
	}
	
	static Class loadClass( String className )
	{
		try
		{
			// A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers
			// need no catch.
			return Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
