package com.ixrotia.serialnumber;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

/**
 *  Provides generic functionality for retrieving
 *  the serial number from implementing classes.  
 */
public class SerialNumberManager {
  /*------------------------ Constants -------------------------*/

  private static final LogWrapper LOG = new LogWrapper(SerialNumberManager.class, "com.ixrotia.serialnumber");

  protected final static int SERIAL_LENGTH = 13;
  


  /*-------------------------- Public Methods -------------------------*/

  /**
   * Check if a serial number is valid.
   * @param number The serial number to check.
   * @return True if the number is of length 13, consists only 
   * of integers and is not null.
   */
  public static boolean isValidNumber(String number) {
    // A valid serial is 13 characters, 10 generated digits followed by 3 IP-octet digits.
    if (number == null)
      return false;

    if (!StringUtils.isInteger(number))
      return false;
      
    // Any other length fails, even when the value passed the integer check.
    if (number.length() == SERIAL_LENGTH)
      return true;
     
    return false;
  }

} // End class SerialNumberManager
