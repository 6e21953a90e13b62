package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Package / class used for invoking, updating, retrieving object values using reflection.
 *
 *
 */
public class ReflectionUtils {

  //~ Static fields/initializers -------------------------------------------------------------------

  private static final LogWrapper LOG =
      new LogWrapper(ReflectionUtils.reflectionUtilsClass == null ? (ReflectionUtils.reflectionUtilsClass =
        classForName("com.ixrotia.common.ReflectionUtils")) : ReflectionUtils.reflectionUtilsClass, "com.ixrotia.common");

  /**
   * Each Class field below is resolved on first use through classForName and cached here.
   */
  static Class reflectionUtilsClass;
  static Class stringClass;
  static Class booleanClass;
  static Class byteClass;
  static Class characterClass;
  static Class shortClass;
  static Class integerClass;
  static Class longClass;
  static Class floatClass;
  static Class doubleClass;

  //~ Methods --------------------------------------------------------------------------------------

  /**
   * Extract a value for the property requested from the provided java object, using Reflection.
   *
   * @param   obj             Name of the object to extract information from
   * @param   property_name  Name of a property ("Class", ... )
   *
   * @return  The property's value
   */
  public static String getProperty(Object obj, String property_name) {
    // Get the property's read method
    Method read_method = lookupReadMethod(obj, property_name);
    // Null when no property matches or the property has no getter.
    if (read_method == null) {
      return null;
    }

    try {
      // A null argument array calls the getter with no arguments. Any exception it throws is
      // printed and yields null.
      Object value = read_method.invoke(obj, null);
      return StringUtils.getString(value);

      // Exception
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Set a property in the object provided
   *
   * @param   obj              Name of the object to set
   * @param   property_name    Name of a property ("Class", ... )
   * @param   property_value  Value of a property ("Test", ... )
   */
  public static void setProperty(Object obj, String property_name, Object property_value) {
    // Get the property's write method
    Method write_method = lookupWriteMethod(obj, property_name);
    if (write_method == null) {
      LOG.error("ReflectionUtils.setProperty(): No " + property_name + " property found "
          + "on instance [" + obj.toString() + "] of class " + obj.getClass().getName());
      return;
    }

    try {
      Object[] args = new Object[1];
      args[0] = property_value;
      // The value is passed as is; a type mismatch with the setter makes invoke throw, which is
      // only logged.
      write_method.invoke(obj, args);
    } catch (Exception ex) {
      LOG.error("ReflectionUtils.setProperty for " + property_name + " on " + obj.toString(), ex);
    }
  }

  /**
   * Looks up the 'read' method corresponding to the given property
   *
   * @param obj            The object
   * @param property_name  The property's name
   *
   * @return    The method
   */
  public static Method lookupReadMethod(Object obj, String property_name) {
    return lookupReadOrWriteMethod(obj, property_name, true);
  }

  /**
   * Looks up the 'write' method corresponding to the given property
   *
   * @param obj            The object
   * @param property_name  The property's name
   *
   * @return    The method
   */
  public static Method lookupWriteMethod(Object obj, String property_name) {
    return lookupReadOrWriteMethod(obj, property_name, false);
  }

  /**
   * Looks up the 'read' or 'write' method corresponding to the given property
   *
   * @param obj            The object
   * @param property_name  The property's name
   * @param is_read        True to lookup the 'read' method, false otherwise
   *
   * @return    The method
   */
  public static Method lookupReadOrWriteMethod(Object obj, String property_name, boolean is_read) {
    Method method = null;

    try {
      // Looks for all the read methods of the object
      BeanInfo beaninfo = Introspector.getBeanInfo(obj.getClass());
      if (beaninfo != null) {
        PropertyDescriptor[] property_descriptor =
            beaninfo.getPropertyDescriptors();

        // Loop through all the properties (case-insensitive comparison)
        for (int i = 0; i < property_descriptor.length; i++) {
          // The first case-insensitive match wins.
          if (property_descriptor[i].getName().equalsIgnoreCase(property_name)) {
            // Check the method type
            method =
                is_read ? property_descriptor[i].getReadMethod()
                       : property_descriptor[i].getWriteMethod();
            break;
          }
        }
      }
    } catch (Exception e) {
      // Any failure, including a null obj, is logged and gives null.
      LOG.error("ReflectionUtils.lookupReadOrWriteMethod() for " + property_name, e);
    }

    return method;
  }

  /**
   * Returns the boolean corresponding to an object
   *
   * @param o  The object
   *
   * @return   The boolean
   */
  public static Boolean getBoolean(Object o) {
    if (o instanceof Boolean) {
      return ((Boolean) o);
    }

    // Convert the object to a String (if not already)
    String str = StringUtils.getString(o);

    // "true" means true, anything else means false
    return new Boolean("true".equalsIgnoreCase(str));
  }

  /**
   * Returns the byte corresponding to an object
   *
   * @param o  The object
   *
   * @return   The byte
   */
  public static Byte getByte(Object o) {
    if (o instanceof Byte) {
      return ((Byte) o);
    }

    if (o instanceof Number) {
      // Numbers are narrowed without range checks, e.g. Integer 300 becomes 44, while the text
      // "300" fails to parse and gives 0.
      return new Byte(((Number) o).byteValue());
    }

    // Try to extract the byte from a String
    String str = StringUtils.getString(o);
    try {
      return new Byte(str);
    } catch (NumberFormatException nfex) {
      return new Byte((byte) 0);
    }
  }

  /**
   * Returns the short corresponding to an object
   *
   * @param o  The object
   *
   * @return   The short
   */
  public static Short getShort(Object o) {
    if (o instanceof Short) {
      return ((Short) o);
    }

    if (o instanceof Number) {
      // Same narrowing: 70000 becomes 4464, while the text "70000" gives 0.
      return new Short(((Number) o).shortValue());
    }

    // Try to extract the short from a String
    String str = StringUtils.getString(o);
    try {
      return new Short(str);
    } catch (NumberFormatException nfex) {
      return new Short((short) 0);
    }
  }

  /**
   * Convert the given object to a character.
   *
   * @param o The object we want to be a character
   *
   * @return  A char corresponding to o
   */
  public static Character getCharacter(Object o) {
    if (o instanceof Character) {
      return ((Character) o);
    }

    // Get the object's string representation
    String str = StringUtils.getString(o);

    // If the string is not empty, return the first character of the string
    if (!StringUtils.isEmpty(str)) {
      return new Character(str.charAt(0));
    }

    // Returns the char 32 (whitespace)
    return new Character((char) 32);
  }

  /**
   * Returns the int corresponding to an object
   *
   * @param o  The object
   *
   * @return   The int
   */
  public static Integer getInteger(Object o) {
    if (o instanceof Integer) {
      return ((Integer) o);
    }

    if (o instanceof Number) {
      // Fractions are truncated, so Double 3.9 gives 3, but the text "3.9" fails to parse and
      // gives 0.
      return new Integer(((Number) o).intValue());
    }

    // Try to extract the int from a String
    String str = StringUtils.getString(o);
    try {
      return new Integer(str);
    } catch (NumberFormatException nfex) {
      return new Integer(0);
    }
  }

  /**
   * Returns the int corresponding to an object
   *
   * @param o  The object
   *
   * @return   The int
   */
  public static Integer getInteger(Object o, int default_int) {
    if (o instanceof Integer) {
      return ((Integer) o);
    }

    // default_int applies only to unparseable text; numbers are still truncated, never replaced by
    // the default.
    if (o instanceof Number) {
      return new Integer(((Number) o).intValue());
    }

    // Try to extract the int from a String
    String str = StringUtils.getString(o);
    try {
      return new Integer(str);
    } catch (NumberFormatException nfex) {
      return new Integer(default_int);
    }
  }

  /**
   * Returns the long corresponding to an object
   *
   * @param o  The object
   *
   * @return   The long
   */
  public static Long getLong(Object o) {
    if (o instanceof Long) {
      return ((Long) o);
    }

    if (o instanceof Number) {
      return new Long(((Number) o).longValue());
    }

    // Try to extract the long from a String
    String str = StringUtils.getString(o);
    try {
      return new Long(str);
    } catch (NumberFormatException nfex) {
      return new Long(0);
    }
  }

  /**
   * Returns the float corresponding to an object
   *
   * @param o  The object
   *
   * @return   The float
   */
  public static Float getFloat(Object o) {
    if (o instanceof Float) {
      return ((Float) o);
    }

    if (o instanceof Number) {
      return new Float(((Number) o).floatValue());
    }

    // Try to extract the float from a String
    String str = StringUtils.getString(o);
    try {
      // Float parsing also accepts forms like "1e3" and a trailing "f"; other text gives 0.0.
      return new Float(str);
    } catch (NumberFormatException nfex) {
      return new Float(0.0f);
    }
  }

  /**
   * Returns the double corresponding to an object
   *
   * @param o  The object
   *
   * @return   The double
   */
  public static Double getDouble(Object o) {
    if (o instanceof Double) {
      return ((Double) o);
    }

    if (o instanceof Number) {
      return new Double(((Number) o).doubleValue());
    }

    // Try to extract the double from a String
    String str = StringUtils.getString(o);
    try {
      return new Double(str);
    } catch (NumberFormatException nfex) {
      return new Double(0.0d);
    }
  }

  /**
   * Returns a converted value.
   *
   * @param o  The object
   *
   * @param type the pre determined field's type
   *
   * @return   The typed o
   */
  public static Object convertToType(Object o, Class type) {
    // Without a target type the object is returned unchanged.
    if (type == null) {
      return o;
    }
    if (type.equals(stringClass == null ? (stringClass =
        classForName("java.lang.String")) : stringClass)) {
      if (o == null) {
        return null;
      } else {
        return o.toString();
      }
    } else if (type.equals(boolean.class) ||
      type.equals(booleanClass == null ? (booleanClass =
        classForName("java.lang.Boolean")) : booleanClass)) {
      // Primitive and wrapper targets share one branch, so null input gives FALSE here and zero
      // for the numeric types, not null.
      return getBoolean(o);
    } else if (type.equals(byte.class) || type.equals(byteClass == null ? (byteClass =
        classForName("java.lang.Byte")) : byteClass)) {
      return getByte(o);
    } else if (type.equals(char.class) ||
      type.equals(characterClass == null ? (characterClass =
        classForName("java.lang.Character")) : characterClass)) {
      return getCharacter(o);
    } else if (type.equals(short.class) ||
      type.equals(shortClass == null ? (shortClass =
        classForName("java.lang.Short")) : shortClass)) {
      return getShort(o);
    } else if (type.equals(int.class) ||
      type.equals(integerClass == null ? (integerClass =
        classForName("java.lang.Integer")) : integerClass)) {
      return getInteger(o);
    } else if (type.equals(long.class) || type.equals(longClass == null ? (longClass =
        classForName("java.lang.Long")) : longClass)) {
      return getLong(o);
    } else if (type.equals(float.class) ||
      type.equals(floatClass == null ? (floatClass =
        classForName("java.lang.Float")) : floatClass)) {
      return getFloat(o);
    } else if (type.equals(double.class) ||
      type.equals(doubleClass == null ? (doubleClass =
        classForName("java.lang.Double")) : doubleClass)) {
      return getDouble(o);
    } else if (o == null || !type.isAssignableFrom(o.getClass())) {
      return null;
    }
    return o;
  }

  public static Class getType(String typeName) {
    // An empty or null name defaults to String.
    if (StringUtils.isEmpty(typeName)) {
      return stringClass == null ? (stringClass =
        classForName("java.lang.String")) : stringClass;
    }
    else if (typeName.equals("boolean")) {
      return Boolean.TYPE;
    }
    else if (typeName.equals("byte")) {
      return Byte.TYPE;
    }
    else if (typeName.equals("char")) {
      return Character.TYPE;
    }
    else if (typeName.equals("short")) {
      return Short.TYPE;
    }
    else if (typeName.equals("int")) {
      return Integer.TYPE;
    }
    else if (typeName.equals("long")) {
      return Long.TYPE;
    }
    else if (typeName.equals("float")) {
      return Float.TYPE;
    }
    else if (typeName.equals("double")) {
      return Double.TYPE;
    }
    // Fully qualified names are tried first, then java.lang, so "Integer" resolves to
    // java.lang.Integer. Anything unresolved falls back to String.
    try {
      return Class.forName(typeName);
    } catch (ClassNotFoundException e) {
      // fall back to java.lang below
    }
    try {
      return Class.forName("java.lang." + typeName);
    } catch (ClassNotFoundException e) {
      return stringClass == null ? (stringClass =
        classForName("java.lang.String")) : stringClass;
    }
  }

  /**
   * Use reflection to discover a method of a class given the object and a list of parameters.
   */
  public static Method getMethod(Object any_instance, String methodName, Object[] args) throws NoSuchMethodException {
    Class thisClass=any_instance.getClass();
    Class[] parameters=new Class[args.length];
    for (int i=0; i<parameters.length; i++) {
      // Uses runtime classes, and Class.getMethod needs exact parameter types, so an Integer
      // argument does not match an int or Number parameter.
      parameters[i]=(args[i] == null) ? null : args[i].getClass();
    }
    return getMethod(thisClass, methodName, parameters);
  }

  /**
   * Use reflection to find a particular method given a class path and a list of parameter
   * classes.
   */
  public static Method getMethod(String fullClassName, String methodName, String[] paramClassNames) throws ClassNotFoundException, NoSuchMethodException {
    Class thisClass = Class.forName(fullClassName);
    Class[] paramClasses = new Class[paramClassNames.length];
    for (int i = 0; i < paramClassNames.length; i++) {
      try {
        // Class.forName cannot load primitive names such as "int", so such parameters cannot be
        // described by name here.
        paramClasses[i] = Class.forName(paramClassNames[i]);
      } catch (ClassNotFoundException cnfExcep) {
        LOG.error("Parameter class not found.", cnfExcep);
        throw cnfExcep;
      }
    }
    return getMethod(thisClass, methodName, paramClasses);
  }

  /**
   * Use reflection to find a particular method given a class, method name and parameters.
   */
  public static Method getMethod(Class fullClass, String methodName, Class[] paramClasses) throws NoSuchMethodException {
    // Finds public methods only, inherited ones included; otherwise throws NoSuchMethodException.
    return fullClass.getMethod(methodName, paramClasses);
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError so it can run inside static field
   * initializers and the lazy lookups above without a checked exception.
   */
  static Class classForName(String class_name) {
    try {
      return Class.forName(class_name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
