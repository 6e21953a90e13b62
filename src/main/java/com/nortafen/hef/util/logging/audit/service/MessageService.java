package com.nortafen.hef.util.logging.audit.service;

import com.ice.syslog.Syslog;
import com.ice.syslog.SyslogDefs;
import com.ice.syslog.SyslogException;
import com.nortafen.hef.util.logging.audit.message.RFC3881AuditMessage;
import com.nortafen.shared.audit.AuditException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

/**
 * 
 * Service for sending audit message payload to UAR via Syslog. There are two methods for
 * sending message:
 * - Send message (HL7 XML payload) real-time;
 * - Save message to XML file and let service thread scan output directory, then send message
 * payload.
 * 
 * 
 */

public class MessageService implements Runnable {

	/**
	 * init() reads this file from a fixed config directory; the keys it reads are the constants
	 * below.
	 */
	public static final String PROPERTY_FILE_NAME = "rhio_audit.properties";

	public static final String OUTPUT_PATH_PROPERTY = "Output_Path";
	public static final String IP_ADDRESS_PROPERTY = "Server_IP_Address";
	public static final String PORT_NUMBER_PROPERTY = "Port_Number";
	public static final String FACILITY_PROPERTY = "Facility";
	public static final String PRIORITY_PROPERTY = "Priority";

	private String outputPath;
	private String msgtype;
	private String hostname;
	private int port;
	/**
	 * Priority 1 and facility 16 stay in effect only if init() fails before reaching them or the
	 * five-argument constructor is not used.
	 */
	private int priority = 1;
	private int facility = 16;
	/**
	 * Milliseconds per second, so 180 * SECONDS is 180000 ms, the three-minute scan interval.
	 */
	private final int SECONDS = 1000;
	/**
	 * stop() clears this, and run() loops only while it still refers to the running thread.
	 */
	volatile Thread runner;

	public MessageService() {

		init();
	}

	/**
	 * Fields are set directly and no properties file is read here, but run() calls init() and
	 * reloads them.
	 */
	public MessageService(String host, int port_number, String path, int l, int fac) {
		outputPath = path;
		hostname = host;
		port = port_number;
		priority = l;
		facility = fac;

	}

	/**
	 * initializing message service, load properties from property file
	 */
	public void init() {
		// Any failure is only printed. Fields read before it keep the loaded values and later ones
		// keep their defaults. For example, a missing or non-numeric port leaves outputPath and
		// hostname loaded, port 0, priority 1 and facility 16.
		try {
			String configDirName = "c://hpp10//eps//config//nortafen";

			String filename = configDirName + "//" + PROPERTY_FILE_NAME;

			Properties confProp = new Properties();
			FileInputStream oInputStream = new FileInputStream(filename);
			try {
				confProp.load(oInputStream);
			} finally {
				oInputStream.close();
			}
			outputPath = confProp.getProperty(OUTPUT_PATH_PROPERTY);
			hostname = confProp.getProperty(IP_ADDRESS_PROPERTY);
			port = Integer.parseInt(confProp.getProperty(PORT_NUMBER_PROPERTY));
			priority = SyslogDefs.getPriority(confProp.getProperty(PRIORITY_PROPERTY));
			facility = SyslogDefs.getFacility(confProp.getProperty(FACILITY_PROPERTY));

		} catch (Exception ex) {
			System.out.println("Exception has been caught in init() method of AuditLogRecord1_3: " + ex.getLocalizedMessage());
		}

	}

	/**
	 * start message service, when the service is not interrupted it will 
	 * keep scanning the audit message output directory and publish audit 
	 * message via Syslog:
	 */
	public void start() {
		// A second call does nothing while a thread is recorded, so only one scan thread is
		// started.
		if (runner == null) {
			runner = new Thread(this);
			runner.start();
		}

	}

	/**
	 * stop current message Service, this method is used for
	 * release resources. 
	 */
	public void stop() {
		// The thread is not interrupted, so it leaves its loop only after the current sleep of up
		// to three minutes ends.
		if (runner != null) {
			runner = null;
		}

	}

	/**
	 * executing the operations for getting messages from output direcotry 
	 * and sending them via Syslog. 
	 */
	public void run() {
		Thread thisThread = Thread.currentThread();
		// This reloads the properties, replacing any values given to the five-argument
		// constructor.
		init();
		while (runner == thisThread) {
			sendMessagesFromFiles();

			try {
				// wait three minutes before scanning again
				thisThread.sleep(180 * SECONDS);
			} catch (InterruptedException ex) {
				// An interrupt only prints; the loop keeps going while runner is this thread, so
				// stop() is the only way out.
				System.err.println("Interrupted");

			}
		}

	}

	/**
	 * Send audit message (HL7 XML paylod) via Syslog
	 * 
	 * @param msg  message instance which includes message payload 
	 * @throws IOException 
	 */
	public void sendMessage(RFC3881AuditMessage msg) throws IOException {
		String xml = null;
		try {
			// Kept in a field so saveMessage can name the file; it holds the type from the most
			// recent call.
			msgtype = msg.getMessageType();

			xml = msg.toXml();
			// strip the schema location attribute from the payload
			String remove = "xsi:noNamespaceSchemaLocation=\"http://schemas.example/audit/HL7auditmessagepayload_1_3.xsd\"";

			int ind = xml.indexOf(remove);

			// Only the first occurrence is cut out.
			if (ind > 0) {
				xml = xml.substring(0, ind) + xml.substring(ind + remove.length());

			}

			byte[] xbyte = xml.getBytes();
		} catch (com.nortafen.shared.audit.AuditException aex) {
			System.out.println("AuditException has been caught: " + aex.getLocalizedMessage());

		}
		// xml stays null when the message throws AuditException, so nothing is sent or saved.
		if (xml != null) {
			sendUDPwithSyslog(xml);
		}
	}

	/**
	 * send message via UDP, or save it to the output directory if the UAR is not reachable
	 * @param message - audit message payload 
	 */
	private void sendUDPwithSyslog(String message) {

		try {
			Syslog syslog = new Syslog("SyslogTest", 8);
			// If the check fails, the payload is written to outputPath for the scan loop to send
			// later.
			if (isUARAvailale(hostname, port)) {
				syslog.syslog(hostname, port, facility, priority, message);
			} else {
				System.out.println("No connection has been established for " + hostname + " on port: " + port);
				saveMessage(message);
			}

			System.out.println("message '" + message + "' has been sent to host '" + hostname + "'.");
		} catch (SyslogException ex) {
			System.err.println("fatal error occurs '" + ex.getMessage() + "'");
		}

	}

	/**
	 * A method to check the availability of particular UAR for certain IP address &
	 * port. 
	 * @param hostname - IP address for UAR 
	 * @param port - port number for UAR
	 * @return true if valid connection has been establish, otherwise return false.  
	 */
	private boolean isUARAvailale(String hostname, int port) {
		boolean connected = false;
		DatagramSocket socket = null;
		try {
			// With UDP, connect only fixes the remote address and sends nothing, so this is false
			// mainly when the host cannot be resolved or no socket can be opened.
			socket = new DatagramSocket();
			InetAddress address = InetAddress.getByName(hostname);

			socket.connect(address, port);

			if (socket.isConnected()) {
				connected = true;
			} else {
				connected = false;
			}

		} catch (Exception ex) {

			connected = false;
			System.out.println("Exception has been caught when trying to establish socket connection."
					+ ex.getLocalizedMessage());
		} finally {
			if (socket != null) {
				socket.close();
			}
		}

		return connected;
	}

	/**
	 * Save HL7 structure of audit message to a disk with '#[time stamp]#-[message type].xml' 
	 * @param xml -- xml string for binary data which represents HL7 structure of audit message
	 */
	private void saveMessage(String xml) {
		try {
			// With outputPath "out", type "X" and time 12345 ms, the file is "out/#12345#-X.xml".
			// Two saves of one type in the same millisecond write the same file, and the second
			// replaces the first.
			String ts = Long.toString(System.currentTimeMillis());
			StringBuffer fname = new StringBuffer(outputPath);
			fname.append("/#").append(ts);
			fname.append("#-").append(msgtype).append(".xml");
			PrintStream p = new PrintStream(new FileOutputStream(fname.toString()));
			p.println(xml);
			p.flush();
			p.close();

		} catch (Exception e) {
			System.err.println("Error writing to file");
		}

	}

	/**
	 * This method will parse message xml files under output directory and then send 
	 * that message via Syslog. 
	 */
	public void sendMessagesFromFiles() {
		// listFiles gives null when the path is not a readable directory, which falls into the "no
		// files" branch.
		File file = new File(outputPath + "//");

		File[] files = file.listFiles();
		if ((files != null) && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				// Subdirectories and unreadable entries are skipped.
				if (files[i].canRead() && files[i].isFile()) {
					StringBuffer bf = new StringBuffer();
					try {
						BufferedReader fileReader = new BufferedReader(new FileReader(files[i]));

						System.out.println("reading file " + files[i].getName() + " ......");
						String line = null;
						// readLine drops line terminators, so the lines are joined with no
						// separator.
						while ((line = fileReader.readLine()) != null) {
							bf.append(line);

						}
						fileReader.close();

						// Files are sent without the reachability check and are removed once
						// sent.
						Syslog syslog = new Syslog("SyslogTest", 8);
						syslog.syslog(hostname, port, facility, priority, bf.toString());
						files[i].delete();

						System.out.println("Finish sending message to " + outputPath);
					} catch (Exception ex) {
						System.out.println("Error, cannot read file " + files[i].getName());
					}
				}
			}
		}
		else {
			System.out.println("There is no files found under directory " + outputPath);
		}

	}

	/**
	 * The constructor runs init(), and the started thread runs it a second time.
	 */
	public static void main(String[] args) {

		MessageService service = new MessageService();
		service.start();

	}

}
