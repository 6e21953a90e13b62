/*
 * Static string helpers for URL encoding and decoding in UTF-8, mapping null to an empty string,
 * removing duplicate strings from a list and escaping XML special characters. Each method works on
 * its argument alone and keeps no state.
 */
package com.nortafen.hef.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HEFStringUtils {

   private static Logger mLogger = Logger.getLogger(HEFStringUtils.class.getName());

  public static void main(String args[]) {

  }

   public static String encode(String str) {
    if  (str == null) {
      return str;
    }
    String temp = null;
    try {
      // Form encoding, so "a b&c" becomes "a+b%26c"; null is returned if the charset is refused.
      temp = URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      mLogger.log(Level.WARNING, "HPPModuleUtils encode()" + ex.getLocalizedMessage());
    }
    return temp;
  }

   public static String decode(String str)   {
    if (str==null) {
      return str;
    }
    String temp = null;
    try    {
      // Reverses encode, so "a+b%26c" becomes "a b&c"; a malformed percent sequence throws
      // IllegalArgumentException, which is not caught here.
      temp = URLDecoder.decode(str, "UTF-8");
    } catch (UnsupportedEncodingException ex)    {
      mLogger.log(Level.WARNING, "HPPModuleUtils decode()" + ex.getLocalizedMessage());
    }
    return temp;
  }



  public static String convertNullValue(Object nullValue) {
    if(null == nullValue) {
        return "";
    }
    return nullValue.toString();
  }

  /**
   * Keeps the first occurrence of each string in its original order, so [a, b, a, c, b] gives [a,
   * b, c]. A null element makes Hashtable throw NullPointerException, and a non-String element
   * throws ClassCastException.
   */
  public static ArrayList removeExtraString(ArrayList list){
        ArrayList newList = new ArrayList();
        Hashtable _HT = new Hashtable();

        for (int i = 0; i < list.size(); i++){
                String str = (String)list.get(i);
                if ( !_HT.containsKey(str) ){
                        newList.add(str);
                        _HT.put(str,"");
                }
        }
        _HT.clear();
        return newList;
  }
  /**
   * Each character is replaced on its own, so an ampersand is never escaped twice: a<b & "c"
   * becomes a&lt;b &amp; &quot;c&quot;. Null input returns null.
   */
  public static String escapeForXML(String str){
          String newString = null;
          if(str != null){
                  StringBuffer newstr = new StringBuffer();
                  int len = str.length();
                  char ch;
                  for ( int i = 0; i < len; i++){
                          ch = str.charAt(i);
                          switch (ch)
                          {
                          case '<':
                            newstr.append("&lt;");
                            break;
                          case '>':
                            newstr.append("&gt;");
                            break;
                          case '&':
                            newstr.append("&amp;");
                            break;
                          case '"':
                            newstr.append("&quot;");
                            break;
                          case '\'':
                            newstr.append("&apos;");
                            break;
                          default:
                            newstr.append(ch);
                            break;
                          }
                  }
                  newString = newstr.toString();
          }
          return newString;
  }

}
