package com.nortafen.wso.profservices.utils;

public class CalculationHelper {

  /** 
   * This class is a helper class and should not be instantiated in any way
   */
  private CalculationHelper() { }

  /** 
   * 
   * @param decimal number of decimal places to keep
   * @param value value to round and format
   * @return the value rounded to the given number of decimal places, or "Error"
   * if decimal is not positive
   * 
   */
  public static String getAvgAsString(int decimal, double value) {
    // The multiplier is 10 to the power of decimal. Past 18 places the long overflows.
    long multiplier = 1;
    for (int i = 0; i < decimal; i++) {
      multiplier = multiplier * 10;
    }

    // Adding 0.5 before truncating rounds half up for non-negative values, e.g. decimal 2 and
    // value 3.14159 gives 314.659, then 314, then "3.14".
    long result = (long) (value * multiplier + 0.5);
    String ret = "Error";

    StringBuffer retBuf = new StringBuffer(Long.toString(result));

    //pad with leading zeros so there is at least one digit before the decimal point
    if (decimal > 0) {
      // The <= condition leaves at least one digit before the point, e.g. result 5 with decimal 2
      // becomes "005", which gives "0.05".
      while(retBuf.length() <= decimal) {
        retBuf = retBuf.insert(0, '0');
      }
      //insert the decimal point in return, so we format correctly
      ret = retBuf.toString();
      ret = new StringBuffer(ret.substring(0, ret.length() - decimal))
      .append(".").append(ret.substring(ret.length() - decimal)).toString();
    }
    return ret;
  }    
}
