package com.ixrotia.serialnumber;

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

/**A Command object represents an operating system program
   that is running.  It allows sending input to the program, and
   examining its output streams.*/
public class Command implements Runnable   {

	public static final int TIMEOUT = 300000;	// 5 minutes.

    private String [] processArgs;
    // processArgs[0] is the name of the program to run.

    private Process process;
    private PrintWriter toProcess;   // To process input stream.

    boolean finished = false;  // Set to true when process is finished.
    int exitValue;   // Set to exit code when process is finished.

    StringBuffer processOutput = new StringBuffer();  // For collecting all output from stdout
    Thread processOutputThread;  // The thread that is collecting stdout from the process.

    StringBuffer errorOutput = new StringBuffer();  // For collecting all output from stderr
    Thread errorOutputThread;  // The thread that is collecting stderr from the process.

    private InputStream inputForThread;
    // private variable used to essentially pass a parameter to startCopyThread()
    // when it is used for the process output and error streams.

    private StringBuffer outputForThread;
    // private variable used to essentially pass a parameter to startCopyThread()
    // when it is used for the process output and error streams.

	private static final String windows_mac_pattern = "(\\w{1,2}?-){5}?\\w{1,2}?\\s";
	/**
	 * This is the same shape as the Windows pattern, but with ':' between groups.
	 */
	private static final String unix_mac_pattern = "(\\w{1,2}?:){5}?\\w{1,2}?\\s";

    /**Constructs a Command to run a command asynchronously.
       Takes arguments from an array of Strings, rather than a
       single String containg the command to be run.
     *@param argsArray An array containing the command line arguments for
                 executing the process.  argsArray[0] is the program to run.
     *@throws IOException if an I/O error occurs while executing the process.
     *@throws InterruptedException if the current thread is interrupted
                 while waiting for the output copying threads to start.
     */
    public  Command(String [] argsArray) throws IOException, InterruptedException   {
        // Copy the array so later changes by the caller do not affect the command.
        processArgs = new String[argsArray.length];
        System.arraycopy(argsArray, 0, processArgs, 0, argsArray.length);
        startProcess();
    }

    public Command(Vector argsVector) throws IOException, InterruptedException   {
        processArgs = new String[argsVector.size()];
        for (int i = 0; i < processArgs.length; i++)   {
            // Every element must be a String, or a ClassCastException is thrown here.
            processArgs[i] = (String)argsVector.elementAt(i);
        }
        startProcess();
    }

    private void startProcess() throws IOException, InterruptedException   {
        // On Windows, the arguments are joined into one command line, for example
        // {"ipconfig","/all"} becomes "ipconfig /all". An argument containing a space is wrapped
        // in double quotes. An argument that already contains a double quote is rejected, because
        // it cannot be quoted this way.
        if (isWindows())  {
          // Windows gets a single command line; arguments containing spaces are quoted.
          StringBuffer commandLine = new StringBuffer();
          for (int i=0; i<processArgs.length; i++) {
            if (i > 0)
              commandLine.append(" ");

            if (processArgs[i].indexOf("\"") >= 0) {
              String msg = "can't call Runtime.exec with argument "
                         + "with special characters: '" + processArgs[i] + "'";
              throw new IOException(msg);
            }
            if (processArgs[i].indexOf(" ") >= 0) {
              commandLine.append("\"" + processArgs[i] + "\"");
            }
            else {
              commandLine.append(processArgs[i]);
            }
          }

          process = Runtime.getRuntime().exec(commandLine.toString() );
        }
        else  {
          // Elsewhere the array is passed as is, so each element stays one argument and no quoting
          // is needed.
          process = Runtime.getRuntime().exec(processArgs);
        }

        // Autoflush is on, so each println reaches the process at once.
        toProcess = new PrintWriter(process.getOutputStream(), true);
        processOutputThread = startCopyThread(process.getInputStream(), processOutput);
        errorOutputThread = startCopyThread(process.getErrorStream(), errorOutput);
    }


    /**Sends a line of text to the input stream of the process that is
                   being run with this Command object, as if it was typed by
                   a user.  The process must not yet have finished execution,
                   and must still me expecting input.  The line is terminated
                   by the platform's line separator.
     *@param line A line of text to be sent to the input stream of the process.
     * @throws IllegalStateException if this command has already finished
                   executing.
     */
    public synchronized void  println(String line)   {
        if (finished)   {
            String msg = "Command.println(): command has finished executing";
            throw new IllegalStateException(msg);
        }
        toProcess.println(line);
    }


    /**Waits up to timeoutInMillis milliseconds for the command to finish executing.
                   If this method does finish waiting then one can check the
                   Command object for more information.
     *@param timeoutInMillis Amount of time to wait in milliseconds.
     *@return true if the command has finished running.
                   Return value false means only that time went out.
     *@throws InterruptedException if the thread that calls this code is
                   interrupted while waiting.
     *@throws IOException if there is a problem closing the input stream of the
                   process that is being run.
     *@see getErrorOutput()
     */
    public synchronized boolean waitFor(long timeoutInMillis) throws InterruptedException, IOException   {
        if (finished)  {
            return true;
        }

        long abortTime = System.currentTimeMillis() + timeoutInMillis;

        // Close stdin first so that a program which reads until end of input can finish.
        if (toProcess != null)    {
            toProcess.close();
            toProcess = null;
        }

        processOutputThread.join(timeoutInMillis);
        if (processOutputThread.isAlive())  { // Time out expired!
            return false;
        }

        // The stderr join gets only what is left of the budget. For example, with 3000 ms and
        // stdout taking 2500 ms, it waits 500 ms.
        long timeLeft = abortTime - System.currentTimeMillis();
        // join(0) would wait forever, so an exhausted budget is clamped to 1 ms.
        if (timeLeft <= 0)
            timeLeft = 1;  // 1 millisecond, so that time-out occurs, not wait forever.
        errorOutputThread.join(timeLeft);
        if (errorOutputThread.isAlive())     // Time out expired!
            return false;

        timeLeft = abortTime - System.currentTimeMillis();
        if (timeLeft <= 0)
            timeLeft = 1; // 1 millisecond, so that time-out occurs, not wait forever.
        // exitValue() throws IllegalThreadStateException while the process is still running, so
        // poll it at most once a second until the deadline.
        while (true)  {
            try  {
                exitValue = process.exitValue();
                process = null;
                // This is the only place finished becomes true. Output getters and println depend
                // on it.
                finished = true;
                return true;
            }
            catch (IllegalThreadStateException e)   {
                timeLeft = abortTime - System.currentTimeMillis();
                if (timeLeft <= 0)    // time out expired
                    return false;
                long sleepTime = 1000; // One second
                if (sleepTime > timeLeft)
                    sleepTime = timeLeft;
                Thread.sleep(sleepTime);
            }
        }
    }

    /**Returns the command array containing the command line arguments
                   used to run the process handled by this Command.
     *@return The entire command line argument array (not a copy).  This
                   command line includes the name of the program that is run.
     */
    public String [] getArgs()  {
        return processArgs;
    }


    /**Returns all output that has been accumulated
                   on the standard output stream of the process.
     *@return All characters accumulated on the
                   standard output stream of the process, returned as a
                   single string.
     *@throws IllegalStateException if this command is not yet
                   finished executing.
     */
    public String getOutput() {
        // Valid only after waitFor has returned true. Until then the copy thread may not have
        // appended anything.
        checkFinished();
        return processOutput.toString();
    }

    /**Returns all output that has been accumulated
                  on the standard error stream of the process. The error
                  output is returned as a single string.
     *@throws IllegalStateException if this command is not yet
                  finished executing.
     */
    public String getErrorOutput() {
        checkFinished();
        return errorOutput.toString();
    }


    /**Returns the exit value of the process.  This value may be
                   meaningful, depending on how the process handles
                   errors.  By convention, a return value of 0 usually means
                   that no errors occurred, although this might not be true,
                   depending on how the program is written.
     *@return The exit value of the process that was run.  If there was an
                   error running the command, the exit value might be an appropriate
                   non-zero value.  This is OS dependent.  The value is 0 if the
                   command has not finished.
     */
    public int getExitValue()   {
        return exitValue;
    }

    /**Prints the arguments, exit value and output of this command
                   to the given stream.  This method is meant mainly for debugging.
     *@param out The PrintWriter to which the information is to be written.
     */
    public void dumpResult(PrintWriter out)  {
        out.print("args: ");
        for (int i = 0; i < processArgs.length; i++) {
            if (i > 0)
                out.print(" ");
            out.print("'" + processArgs[i] + "'");
        }
        out.println();
        out.println("exit value is: " + getExitValue() );

        // Throws IllegalStateException if the command has not finished, because getOutput checks
        // this.
        String output = getOutput();
        if (output.length() > 0)  {
            out.println("stdout is:");
            out.println(output);
        }

        String err = getErrorOutput();
        if (err.length() > 0)  {
            out.println("stderr is:");
            out.println(err);
        }

        out.flush();
    }

    private void checkFinished()  {  // Throws IllegalStateException if process is not finished
        if (! finished)  {
            String msg = "command hasn't finished executing";
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Blocks until the new thread has taken its stream and buffer.
     */
    private synchronized Thread startCopyThread (InputStream in, StringBuffer out)
                        throws InterruptedException  {
        // This method is called to start the thread that will execute this
        // object's run() method to copy output from the process.
        inputForThread = in;
        outputForThread = out;
        Thread thread = new Thread(this);
        // Daemon threads do not keep the JVM alive if the process never closes its streams.
        thread.setDaemon(true);
        // start() runs while this thread holds out's monitor, so run() cannot reach its notify()
        // until out.wait() has released it, and the wake-up cannot be lost. This method is
        // synchronized so that the second call cannot overwrite inputForThread and outputForThread
        // before the first thread has read them.
        synchronized (out) {  // We have to wait for the thread to get the values
                                 // from the instance variables before we exit this
                                 // routine.
            thread.start();
            out.wait();
        }
        return thread;
    }


    public void run() {
        // This method executed in a separate thread to read process output
        // from the process.

        InputStream in;  // The process output stream.
        StringBuffer out;  // For accumulating contents of the stream.
        in = inputForThread;
        out = outputForThread;
        synchronized(out) {
            out.notify();  // Tell startCopyThread() that it can continue executing.
        }
        byte [] buffer = new byte[4096];
        int byteCount = 0; // Number of bytes read by in.read().
        try {
            // Collect every byte before decoding, so a multi-byte character is never split across
            // reads. The buffer doubles when full: 4096, then 8192, then 16384.
            while (true)  {
                if (byteCount == buffer.length)    // buffer is full.
                {
                    byte [] newBuffer = new byte[buffer.length * 2];  // Allocate a bigger buffer.
                    System.arraycopy(buffer, 0, newBuffer, 0, byteCount); // Copy old data into new buffer.
                    buffer = newBuffer;
                }
                int bytesRead = in.read(buffer, byteCount, buffer.length - byteCount);
                if (bytesRead < 0)
                    break;
                byteCount += bytesRead;
            }
            in.close();
            // The text is decoded with the platform default charset and appended only at end of
            // stream. If an exception is thrown, the bytes read so far are never appended.
            out.append(new String(buffer,0,byteCount));
        }
        catch (Exception e)  {
				 e.printStackTrace();
		  }
    } // end run()

	// Helper functions.
	public static boolean isWindows() 
	{
		// These checks only compare the start of the os.name system property.
		return (System.getProperty("os.name").startsWith("Windows"));
	}
	
	public static boolean isMacintosh() 
	{
		return (System.getProperty("os.name").startsWith("Mac"));
	}
	
	public static boolean isAIX() 
	{
		return (System.getProperty("os.name").startsWith("AIX"));
	}
	
	public static boolean isOS2() 
	{
		return (System.getProperty("os.name").startsWith("OS/2"));
	}

	/**
	* Get the computer's Mac Address
	* @exception	None
	* @return		String
	*/	
	public static String getMACAddress() 
	{
		// For Mac, OS/2 and AIX os.name values, null is returned without running any tool.
		if(isMacintosh() || isOS2() || isAIX())
			return null;

		if(isWindows())
			return getMACAddressFromWindows();

		// On other systems, each tool is tried in turn and the first non-null result wins. A tool
		// that is absent makes its helper catch the exception and return null.
		String test = getMACAddressFromSolaris();
		if(test != null)
			return test;

		test = getMACAddressFromHPUX();
		if(test != null)
			return test;
		
		test = getMACAddressFromLinux();
		if(test != null)
			return test;

		test = getMACAddressFromAIX();
		if(test != null)
			return test;

		return null;
	}
	

	/**
	* Get the computer's Mac Address if they are on windows
	* @exception	None
	* @return		String
	*/
	private static String getMACAddressFromWindows() 
	{
		String[] command_args;
		try
		{
			command_args = new String[] { "ipconfig", "/all" };
			Command c = new Command(command_args);
			// If the process is still running after 3 seconds, null is returned and the process is
			// not stopped.
			if(c.waitFor(3000))
				return parseMACFromPattern(c.getOutput(), windows_mac_pattern);
		}
		catch(Exception e)
		{
			// The command could not be run.
		}
		return null;
	}

	/**
	* Get the computer's Mac Address if they are on linux
	* @exception	None
	* @return		String
	*/
	private static String getMACAddressFromLinux() 
	{
		String[] command_args;
		try
		{
			command_args = new String[] { "/sbin/ifconfig" };
			Command c = new Command(command_args);
			if(c.waitFor(3000))
				return parseMACFromPattern(c.getOutput(), unix_mac_pattern);
		}
		catch(Exception e)
		{
			// The command could not be run.
		}
		return null;
	}

	/**
	* Get the computer's Mac Address if they are on solaris
	* @exception	None
	* @return		String
	*/
	private static String getMACAddressFromSolaris() 
	{
		String[] command_args;
		try
		{
			// arp is asked about this host's own address. getIPAddress() yields "" if the local
			// host cannot be resolved.
			command_args = new String[] { "/usr/sbin/arp", getIPAddress() };
			Command c = new Command(command_args);
			if(c.waitFor(3000))
				return parseMACFromPattern(c.getOutput(), unix_mac_pattern);
		}
		catch(Exception e)
		{
			// The command could not be run.
		}
		return null;	
	}

	/**
	* Get the computer's Mac Address if they are on HPUX
	* @exception	None
	* @return		String
	*/
	private static String getMACAddressFromHPUX() 
	{
		String[] command_args;
		try
		{
			command_args = new String[] { "/usr/sbin/lanscan", "-a" };
			Command c = new Command(command_args);
			if(c.waitFor(3000))
			{
				String output = c.getOutput();
				if(output == null)
					return null;
				// The address is taken from the first line of output, and only if that line starts
				// with "0x". For example, "0x0A0B0C0D0E0F" followed by a line separator gives
				// "0A0B0C0D0E0F". Because index > 0, the output has at least two characters before
				// substring(0,2).
				int index = output.indexOf(System.getProperty("line.separator"));
				if(index > 0 && output.substring(0,2).equals("0x"))
				{
					return output.substring(2, index).trim();
				}
			}
		}
		catch(Exception e)
		{
			// The command could not be run.
		}
		return null;
	}


	/**
	* Get the computer's Mac Address if they are on AIX
	* @exception	None
	* @return		String
	*/
	private static String getMACAddressFromAIX() 
	{
		String[] command_args;
		try
		{
			command_args = new String[] { "/bin/entstat", "en0" };
			Command c = new Command(command_args);
			if(c.waitFor(3000))
				return parseMACFromPattern(c.getOutput(), unix_mac_pattern);
		}
		catch(Exception e)
		{
			// The command could not be run.
		}
		return null;		
	}
	
	/**
	* Generic function to extract the mac address from the text buffer.
	* @exception	None
	* @return		String
	*/
	private static String parseMACFromPattern(String contents, String expression)
	{
		if(contents != null && expression != null)
		{
			PatternMatcher matcher = new Perl5Matcher();
			PatternCompiler compiler = new Perl5Compiler();
			try
			{
				// The pattern is five groups of one or two word characters, each followed by a
				// separator, then one or two word characters and one whitespace character. Only
				// the first match in the output is used. For example, "0-9-27-BB-F-5B" followed by
				// a line break yields "0-9-27-BB-F-5B".
				Pattern pattern =  compiler.compile(expression, Perl5Compiler.CASE_INSENSITIVE_MASK);
				PatternMatcherInput input = new PatternMatcherInput(contents);
				if(matcher.contains(input, pattern))
				{
					// Drop the trailing whitespace character matched by the pattern.
					String match = matcher.getMatch().toString();
					return match.substring(0, match.length()-1);
				}
			}
			catch(Exception e)
			{
				// The pattern could not be compiled or matched.
			}
		}
		// Returns null for null input, no match, or a pattern that fails to compile.
		return null;
	}
	
	public static String getIPAddress() {
		String ip = "";
		try {
			InetAddress addr = InetAddress.getLocalHost();
			ip = addr.getHostAddress();
		} catch (UnknownHostException uhe) {}
		return ip;
	}

	private static void runCommandTest(String[]args)	{
		try	{
			Command c = new Command(args);
			BufferedReader in = new BufferedReader(new InputStreamReader( System.in));
			String line;
			// Every line of this program's stdin is forwarded before waiting. The wait starts only
			// after stdin reaches end of input.
			while((line=in.readLine())!=null)	  {
				c.println(line);
			}
			boolean finished = c.waitFor(10000);
			if(!finished)	{
				System.out.println("timed out");
				return;
			}    
			c.dumpResult(new PrintWriter(System.out));
		}
		catch(Exception e)	{
			e.printStackTrace();
		}
	}
	
	private static void getMACAddressTest()
	{
		try
		{
			String mac = Command.getMACAddress();
			System.out.println("MAC Address: '" + mac +"'");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void relativeExpressionTest() {
		try {
			String sep = System.getProperty("line.separator");
			String contents = 
				"Host Name . . . . . . . . . : host1.example" + sep + 
				"DNS Servers . . . . . . . . : 203.0.113.100" + sep + 
				"Node Type . . . . . . . . . : Hybrid" + sep + 
				"NetBIOS Scope ID. . . . . . :" + sep + 
				"IP Routing Enabled. . . . . : No" + sep + 
				"WINS Proxy Enabled. . . . . : No" + sep + 
				"NetBIOS Resolution Uses DNS : No" + sep + 
				"Ethernet adapter E100B1:" + sep + 
				"Description . . . . . . . . : Intel(R) PRO PCI Adapter" + sep + 
				"Physical Address. . . . . . : 0-9-27-BB-F-5B" + sep + 
				"DHCP Enabled. . . . . . . . : No" + sep + 
				"IP Address. . . . . . . . . : 172.16.0.32" + sep + 
				"Subnet Mask . . . . . . . . : 255.255.0.0" + sep + 
				"Default Gateway . . . . . . : 172.16.0.1";
			
			System.out.println("Input Stream: " + contents);
			// This uses the sample "Physical Address" line, so the expected result is
			// "0-9-27-BB-F-5B".
			String mac = parseMACFromPattern(contents, windows_mac_pattern);
			System.out.println("MAC Address : " + mac);
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}  
	public static void main(String[] args)  {
		// Only the MAC address lookup is run. The other test methods are not called.
		getMACAddressTest();
	}
}
