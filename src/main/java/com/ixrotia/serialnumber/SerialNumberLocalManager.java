package com.ixrotia.serialnumber;

import com.ixrotia.common.FileData;
import com.ixrotia.common.Installation;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.Base64Utils;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Random;

/**
 *  Manages the serial number for the local VAP implementation.
 *  Uses a file for storage of serial number information.
 */
public class SerialNumberLocalManager extends com.ixrotia.serialnumber.SerialNumberManager {
  /*-------------------------- Constants -------------------------*/

  private static final LogWrapper LOG = new LogWrapper(SerialNumberLocalManager.class, "com.ixrotia.serialnumber");

  private static final String sep = File.separator;
  /**
   * Legacy location of the serial number file. Reads fall back to it, and the first save deletes
   * it. It must be initialized before the static fields below, because their initializers read it.
   */
  private static final String old_path_to_sn_file = new StringBuffer().append(Installation.install_dir.getAbsolutePath()).append(sep).append("config").append(sep).append("sn.dat").toString();

  private static final String CONTENT_SEP = ";";
  private static final String UNKNOWN = "unknown";


  /*-------------------------- Static Fields -------------------------*/

  // Static variables stored so they don't have to be
  // retrieved every time from different systems
  private static final String staticSerialNumber = getSerialNumber();
  /**
   * Java runs these initializers in declaration order. While the serial number is computed, this
   * field and the IP field are still null, so any generation at class load looks up the MAC and IP
   * directly. Once loading finishes, both getters always return these cached values.
   */
  private static final String staticMACAddress = getMACAddress();
  private static final String staticIPAddress = getIPAddress();


  /*-------------------------- Public Methods -------------------------*/

  /**
   * Retrieve the serial number using stored information.
   * @param withCode Not used.
   * @return The serial number.
   */
  public static synchronized String getSerialNumber(boolean withCode) {
    // The flag is ignored. This overload only adds synchronization.
    return getSerialNumber();
  }

  /**
   * Retrieve the serial number using stored information.
   * @return The serial number.
   */
  public static String getSerialNumber() {
    // Non-null only after class initialization. The initializer's own call to this method always
    // takes the path below.
    if (staticSerialNumber != null) {
      LOG.debug(new StringBuffer().append("Returning static serial number: ").append(staticSerialNumber).toString());
      return staticSerialNumber;
    }

    String serial_num = parseSerialFromContents();

    // A missing or malformed stored value causes a new serial to be generated and written. A null
    // result means even that failed.
    if ((serial_num == null) || (!isValidNumber(serial_num))) {
      if (serial_num == null)
        LOG.info("Serial number is null - resetting.");
      else if (!isValidNumber(serial_num))
        LOG.error(new StringBuffer().append("Serial number is not valid (").append(serial_num).append(") - resetting").toString());

      serial_num = resetSerialNumber();

      if ((serial_num == null) || (!isValidNumber(serial_num))) {
        return null;
      }
    }
    LOG.debug(new StringBuffer().append("Returning dynamic serial number: ").append(serial_num).toString());
    return serial_num;
  }

  /**
   * Check that MAC address and IP address in the stored sn.dat file
   * are the same as MAC address and IP address of the local machine.  If true then return true.
   * Otherwise update
   * the values in the file to be the local MAC address and IP address and return true.
   * @return "True" if MAC addres and IP address in file match the ones retrieved from the local
   * machine or have been updated to the correct values.  False only if the stored MAC addres does not
   * match the one retrieved from the local machine and the stored IP address does not match the one
   * retrieved from the local machine, in which case a new serial number is generated.
   */
  public static boolean validateMachineInfo() {
    // Stays true when an exception is thrown before the serial is regenerated. False is returned
    // only when both MAC and IP differ.
    boolean valid = true;
    try {
      // get the serial number if called before anything else to make sure that it has been set
      getSerialNumber();

      // Stored format is "serial;mac;ip". A legacy file holding only the serial gives null MAC and
      // IP here.
      String file_contents = retrieveFileContents();

      String stored_mac = parseMACFromContents(file_contents),
        stored_ip = parseIPFromContents(file_contents),
        live_mac = getMACAddress(),
        live_ip = getIPAddress();

      boolean exit = false;

      // A missing or unknown stored value is filled from the live one. The serial is then kept
      // without any comparison.
      if ((stored_mac == null) || (stored_mac.equals(UNKNOWN))) {
        exit = true;
        if (stored_mac == null)
          LOG.info("Stored MAC address is null - loading.");

        if (live_mac != null) {
          LOG.warning(new StringBuffer().append("MAC address reset in serial number file to ").append(live_mac).toString());
          resetMACInFile(live_mac);
        }
      }

      if ((stored_ip == null) || (stored_ip.equals(UNKNOWN))) {
        exit = true;
        if (stored_ip == null)
          LOG.info("Stored IP address is null - loading.");

        if (live_ip != null) {
          LOG.warning(new StringBuffer().append("IP address reset in serial number file to ").append(live_ip).toString());
          resetIPInFile(live_ip);
        }
      }

      // if completely new then leave it at that and don't generate a new serial number
      if (exit || (live_mac == null) || (live_ip == null))
        return true;

      // Both stored values are non-null here, because either null sets exit above.
      boolean mac_match = stored_mac.equals(live_mac),
        ip_match = stored_ip.equals(live_ip);

      // A single changed value is treated as the same machine, so only that field is rewritten. A
      // mismatch on both means another machine and a new serial.
      if (mac_match && !ip_match) {
        LOG.warning(new StringBuffer().append("Stored IP address  ").append(stored_ip).append(" does not match live ip address").append(live_ip).toString());
        resetIPInFile(live_ip);
      } else if (!mac_match && ip_match) {
        LOG.warning(new StringBuffer().append("Stored MAC address  ").append(stored_mac).append(" does not match live MAC address").append(live_mac).toString());
        // not much we can do to ensure that the stored MAC address is actually valid
        // so we'll just accept the live one
        resetMACInFile(live_mac);
      } else if (!mac_match && !ip_match) {
        LOG.warning(new StringBuffer().append("Stored MAC address  ").append(stored_mac).append(" does not match live MAC address").append(live_mac).append(" new serial number will be generated.").toString());
        LOG.warning(new StringBuffer().append("Stored IP address  ").append(stored_ip).append(" does not match live ip address").append(live_ip).append(" new serial number will be generated.").toString());

        valid = false;
        // neither matches, so recreate the serial number
        resetSerialNumber();
      }

    } catch (Exception e) {
      LOG.error("SerialNumberLocalManager.validateMachineInfo()", e);
    }
    return valid;
  }


  /*-------------------------- Protected Methods -------------------------*/

  /**
   * Set the serial number for the current system.
   * @return The generated serial number.
   */
  protected static String resetSerialNumber() {
    String serial = null;

    try {
      // create new serial number
      serial = generateSerialNumber();

      // write the serial number to a blank file
      setFileContents(serial, getMACAddress(), getIPAddress());
      // Returns null if generation or the write fails, and the failure is only logged.
      LOG.debug(new StringBuffer().append("New serial number generated ").append(serial).append(" with MAC ").append(getMACAddress()).append(" and IP ").append(getIPAddress()).toString());
    } catch (Exception e) {
      LOG.fatal("Error Setting Portal Server Serial Number", e);
    }
    return serial;
  }

  /**
   * Create a new serial number for the current system.
   * @return The generated serial number.
   */
  private static String generateSerialNumber() {
    // Note: To ensure that we have a VERY unique number, we will seed the Random class with unique-ish values.
    // This includes the current time and the amount of free memory being used by the system.
    Date unique_ish_date = new Date();
    long unique_ish_time = unique_ish_date.getTime();

    long free_memory = java.lang.Runtime.getRuntime().freeMemory();

    // Seeded with time plus free memory. For example, time 1000 and free memory 500 give seed
    // 1500.
    Random rand = new Random(unique_ish_time + free_memory);
    int i = rand.nextInt();
    i = Math.abs(i);

    String inum = new Integer(i).toString();

    // Pads on the right up to 10 digits, e.g. 1234567 becomes "1234567000".
    while (inum.length() < 10)
      inum = new StringBuffer().append(inum).append("0").toString();

    // the last three digits come from the last octet of the local IP address
    String ip = getIPAddress();
    // Used when no IP is available, giving a 13-character serial with the fallback suffix.
    String lastOct = "001";

    if (ip != null) {
      int last_decimal = ip.lastIndexOf(".");
      if (last_decimal > -1)
        lastOct = ip.substring(last_decimal + 1);
    }

    while (lastOct.length() < 3)
      lastOct = new StringBuffer().append("0").append(lastOct).toString();

    return new StringBuffer().append(inum).append(lastOct).toString();
  }

  /**
   * Retrieve the serial number information from a file.  If the new
   * file does not exist then attempt to retrieve from
   * {@link com.ixrotia.common.Installation#install_dir}/config/sn.dat.
   * @return The serial number, MAC address, and IP address separated
   * by {@link #CONTENT_SEP} or null if information could not be retrieved.
   */
  protected static synchronized String retrieveFileContents() {
    String contents = null;
    try {
      // The system_dir location takes precedence. The legacy path is read only when that file is
      // absent.
      File sn_file = new File(Installation.system_dir, "sn.dat");
      if (!sn_file.exists()) {
        sn_file = new File(old_path_to_sn_file);
      }

      if (sn_file.exists()) {
        contents = FileData.getString(sn_file);
        // File content is Base64 of "serial;mac;ip". Any exception yields null, the same as a
        // missing file.
        if (!StringUtils.isEmpty(contents)) {
          contents = Base64Utils.decode(contents);
        }
      }
    } catch (Exception e) { }
    return contents;
  }

  protected static String parseSerialFromContents() {
    return parseSerialFromContents(retrieveFileContents());
  }
  protected static String parseSerialFromContents(String contents) {
    if (contents == null)
      return null;

    String serial_num = null;
    try {
      int index = contents.indexOf(CONTENT_SEP);

      // Without a separator the whole content is taken as the serial, as in the legacy
      // single-value format.
      if (index > -1)
        serial_num = contents.substring(0, index);
      else
        serial_num = contents; // old way, nothing but the serial_number
    } catch (Exception e) {}
    return serial_num;
  }

  protected static String parseMACFromContents() {
    return parseMACFromContents(retrieveFileContents());
  }
  protected static String parseMACFromContents(String contents) {
    if (contents == null)
      return null;

    String mac = null;
    try {
      int first_index = contents.indexOf(CONTENT_SEP);

      int second_index;
      if (first_index > -1) {
        second_index = contents.indexOf(CONTENT_SEP, first_index + 1);

        // The MAC is the text between the first and second separators. It is null when fewer than
        // two separators exist.
        if (second_index > first_index)
          mac = contents.substring(first_index + 1, second_index);
      }
    } catch (Exception e) {}
    return mac;
  }

  protected static String parseIPFromContents() {
    return parseIPFromContents(retrieveFileContents());
  }
  protected static String parseIPFromContents(String contents) {
    if (contents == null)
      return null;

    String ip = null;
    try {
      int first_index = contents.indexOf(CONTENT_SEP);

      int second_index;
      if (first_index > -1) {
        second_index = contents.indexOf(CONTENT_SEP, first_index + 1);

        // The IP is everything after the second separator.
        if (second_index > first_index)
          ip = contents.substring(second_index + 1);
      }
    } catch (Exception e) {}
    return ip;
  }

  protected static boolean setFileContents(String serial_num, String mac_address, String ip_address) {
    // An empty serial is never written, so the MAC and IP resets below do nothing when no serial
    // is stored.
    if (StringUtils.isEmpty(serial_num))
      return false;

    // "unknown" placeholders make validateMachineInfo refill these fields from live values on a
    // later call.
    if (StringUtils.isEmpty(mac_address))
      mac_address = UNKNOWN;

    if (StringUtils.isEmpty(ip_address))
      ip_address = UNKNOWN;

    boolean success = false;
    try {
      // need to synchronize so that retrieveFileContents does not retrieve before
      // save is completed
      synchronized (SerialNumberLocalManager.class) {
        // Same monitor as the synchronized retrieveFileContents, so a read cannot interleave with
        // the delete and save.
        File sn_file = new File(Installation.system_dir, "sn.dat");

        // if the file does not exist then we will check the old location
        if (!sn_file.exists()) {
          // write the file at the default location and delete the old sn.dat file if it exists
          File old_sn_file = new File(old_path_to_sn_file);
          // On the first write to the new location, the legacy file is removed so later reads
          // cannot fall back to stale data.
          if (old_sn_file.exists()) {
            old_sn_file.delete();
          }
        } else {
          // remove the existing file before rewriting it
          sn_file.delete();
        }
        String contents = new StringBuffer().append(serial_num).append(CONTENT_SEP).append(mac_address).append(CONTENT_SEP).append(ip_address).toString();
        FileData file_data = new FileData(Base64Utils.encode(contents));
        // Returns false when saving fails, because the exception is swallowed.
        success = file_data.save(sn_file);
      }
    } catch (Exception e) { }

    return success;
  }

  /**
   * Rewrites only the MAC and keeps the stored serial and IP. Returns false if no serial is
   * stored.
   */
  protected static boolean resetMACInFile(String mac_address) {
    String contents = retrieveFileContents();

    String cur_sn = parseSerialFromContents(contents),
      cur_ip = parseIPFromContents(contents);

    return setFileContents(cur_sn, mac_address, cur_ip);
  }

  /**
   * Rewrites only the IP and keeps the stored serial and MAC.
   */
  protected static boolean resetIPInFile(String ip_address) {
    String contents = retrieveFileContents();

    String cur_sn = parseSerialFromContents(contents),
      cur_mac = parseMACFromContents(contents);

    return setFileContents(cur_sn, cur_mac, ip_address);
  }

  protected static String getMACAddress() {
    if (staticMACAddress != null) {
      LOG.debug(new StringBuffer().append("Returning static MAC address ").append(staticMACAddress).toString());
      return staticMACAddress;
    }

    String tmp_mac = Command.getMACAddress();
    LOG.debug(new StringBuffer().append("Returning dynamic MAC address ").append(tmp_mac).toString());
    return tmp_mac;
  }

  protected static String getIPAddress() {
    String ip = null;

    if (staticIPAddress != null) {
      LOG.debug(new StringBuffer().append("Returning static IP address ").append(staticIPAddress).toString());
      return staticIPAddress;
    }

    try {
      // Null when the local host name cannot be resolved.
      ip = InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException uhe) {}

    LOG.debug(new StringBuffer().append("Returning dynamic IP address ").append(ip).toString());
    return ip;
  }

  /**
   * Retrieve a document from the system folder of the default metastore.
   */
  protected static MetaStoreDocument getMetaStoreDoc(String docName) {
    MetaStoreDocument doc = null;
    try {
      MetaStore metastore = MetaStore.getDefaultMetaStore();
      MetaStoreFolder systemFolder = metastore.getSystemFolder();
      // Returns null if the metastore lookup throws.
      doc = systemFolder.getDocument(docName, true);

    } catch (Exception e) {
      LOG.error("SerialNumberLocalManager.getMetaStoreDoc(): ERROR retrieving Metastore document.", e);
    }

    return doc;
  }

  public static void main(String[] args) {
    // Runs only with exactly one argument equal, after trimming, to the literal below. It then
    // forces class loading and serial creation.
    if (args.length != 1) return;

    if (!args[0].trim().equals("Horrray!!")) return;


    getSerialNumber();
  }

} // End class SerialNumberLocalManager
