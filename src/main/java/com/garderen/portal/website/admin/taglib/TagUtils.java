package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.internal.WebUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This class contains a collection of utility methods used in the implementation of the tags.
 */
public class TagUtils {

  /**
   * The logger is built during class initialization through the same lazy Class cache that the
   * methods use.
   */
  private static final LogWrapper log = new LogWrapper(
    (TagUtils.tagUtilsClass == null) ? (TagUtils.tagUtilsClass = classForName("com.garderen.portal.website.admin.taglib.TagUtils"))
        : TagUtils.tagUtilsClass, "com.garderen.portal.website.admin.taglib");

  /**
   * Appends attributes to a buffer. Only attributes with non-empty values are appended.
   */
  static void appendAttributes(StringBuffer buffer, String[] attribNames, String[] attribValues) {
    // attribNames and attribValues are parallel arrays, so attribValues must be at least as long
    // as attribNames. Example: {"align"}, {"left"} appends ` align="left"`; a null or empty value
    // appends nothing.
    for (int i = 0; i < attribNames.length; i++) {
      if (!StringUtils.isEmpty(attribValues[i])) {
        buffer.append(" ").append(attribNames[i]);
        buffer.append("=\"").append(attribValues[i]).append("\"");
      }
    }
  }

  /**
   * Appends attributes to a buffer. Used only for attributes that take integer values.
   */
  static void appendAttributes(StringBuffer buffer, String[] attribNames, int[] attribValues) {
    // Unlike the String form, every attribute is written, including zero values. Example:
    // {"size"}, {0} appends ` size="0"`.
    for (int i = 0; i < attribNames.length; i++) {
      buffer.append(" ").append(attribNames[i]);
      buffer.append("=\"").append(attribValues[i]).append("\"");
    }
  }

  /**
   * Appends attributes to the JSP's Writer
   */
  static void appendAttributes(JspWriter out, String[] attribNames, String[] attribValues)
      throws IOException {
    // Same rules as the StringBuffer form, but written straight to the page, so an IOException can
    // occur partway through an attribute.
    for (int i = 0; i < attribNames.length; i++) {
      if (!StringUtils.isEmpty(attribValues[i])) {
        out.print(" ");
        out.print(attribNames[i]);
        out.print("=\"");
        out.print(attribValues[i]);
        out.print("\"");
      }
    }
  }

  /**
   * Used to append attributes to JSP.
   */
  static void appendAttributes(JspWriter out, String[] attribNames, int[] attribValues)
      throws IOException {
    // Every attribute is printed; there is no empty-value check for ints.
    for (int i = 0; i < attribNames.length; i++) {
      out.print(" ");
      out.print(attribNames[i]);
      out.print("=\"");
      out.print(attribValues[i]);
      out.print("\"");
    }
  }

  /**
   * Map.remove ignores absent keys, so this can be called on a map that holds none of these
   * parameters.
   */
  static void clearListNavigationParams(Map parameterMap) {
    parameterMap.remove("_epi_ds_clear");
    parameterMap.remove("_epi_ds_prev");
    parameterMap.remove("_epi_ds_next");
    parameterMap.remove("_epi_ds_size");
    parameterMap.remove("_epi_ds_srchprop");
    parameterMap.remove("_epi_ds_srchterm");
    parameterMap.remove("_epi_ds_sortasc");
    parameterMap.remove("_epi_ds_sortfld");
  }

  /*
   * The following method simplifies the retrieval of the object to be used when retrieving
   * property values.
   */

  /**
   * Retrieve the object on which an operation specified by a tag's attributes is to be performed.
   * The bean could be specified by on InitDisplayTag, a MultiTableContentTag, an IterateRowTag, or
   * it could be an element of the JSP bean scope.
   * 
   * @param tag TagSupport
   *          The tag whose attributes are at issue.
   * @param pageContext PageContext
   *          The pageContext of the JSP containing the tag.
   * @param beanStr String
   *          The value of the tag's "bean" attribute.
   * @return Object
   *           The object that will be used when the tag invokes reflection.
   */
  public static Object getBean(TagSupport tag, PageContext pageContext, String beanStr) {
    // Without an enclosing InitDisplayTag the result is always null, even when beanStr names a
    // page attribute.
    InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(tag,
      (initDisplayTagClass == null) ? (initDisplayTagClass = classForName("com.garderen.portal.website.admin.taglib.InitDisplayTag"))
          : initDisplayTagClass);
    if (init == null) {
      return null;
    }
    Object bean = null;
    // pageContext.getAttribute(String) looks only in page scope, so beans in request or session
    // scope are not found here.
    if (beanStr != null) { // Lookup bean in scope
      bean = pageContext.getAttribute(beanStr);
    } else { // Check MTCT or IRT
      MultiTableContentTag mtcTag = (MultiTableContentTag) TagSupport.findAncestorWithClass(tag,
        (multiTableContentTagClass == null) ? (multiTableContentTagClass = classForName("com.garderen.portal.website.admin.taglib.MultiTableContentTag"))
            : multiTableContentTagClass);
      IterateRowTag irTag = null;
      // Precedence order: the tag itself or an ancestor IterateRowTag, then an enclosing
      // MultiTableContentTag, and last the display state. An IterateRowTag wins even when it sits
      // outside the MultiTableContentTag.
      if (tag instanceof IterateRowTag) {
        irTag = (IterateRowTag) tag;
      } else {
        irTag = (IterateRowTag) TagSupport.findAncestorWithClass(tag,
          (iterateRowTagClass == null) ? (iterateRowTagClass = classForName("com.garderen.portal.website.admin.taglib.IterateRowTag"))
              : iterateRowTagClass);
      }
      if (irTag != null) { // There's an IRT
        bean = irTag.getCurrentItem();
      } else if (mtcTag != null) { // There's an MTCT
        bean = mtcTag.getCurrentTable();
      } else { // Use the DisplayState
        bean = init.getDisplayState();
      }
    }
    return bean;
  }

  /**
   * Get textual (String) content of the bean's property.
   * 
   * @param bean Object
   *          The object containing the property to be retrieved.
   * @param property String
   *          The name of the property to be retrieved.
   * @param context FormattingContext
   *          Determines the formatting and locale of the output string.
   * @return String
   *           The value of the given property from the bean.
   */
  public static String getTextPropertyFromBean(Object bean, String property,
      FormattingContext context) {
    // Formattable comes first, so the "is" prefix is never chosen for this lookup.
    Class[] targets = { (formattableClass == null) ? (formattableClass = classForName("com.ixrotia.i18n.format.Formattable"))
        : formattableClass,
        (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
    String value = null;
    Object temp = getPropertyFromBean(bean, property, targets);
    if (temp == null) {
      return null;
    }
    // Formattable values are formatted by the context. Only plain Strings pass through
    // charsToXMLEntities.
    if (temp instanceof Formattable) {
      Formattable formattable = (Formattable) temp;
      value = formattable.format(context);
    } else {
      value = WebUtils.charsToXMLEntities((String) temp);
    }
    return value;
  }

  /**
   * Get textual array content of the bean's property.
   * 
   * @param bean Object
   *          The object containing the property to be retrieved.
   * @param property String
   *          The name of the property to be retrieved.
   * @param context FormattingContext
   *          Determines the formatting and locale of the output strings.
   * @return String[]
   *           The value of the given property from the bean.
   */
  public static String[] getTextPropertiesFromBean(Object bean, String property,
      FormattingContext context) {
    // The target order matters only for matching the getter's return type. Both single values and
    // arrays are accepted.
    Class[] targets = { (formattableClass == null) ? (formattableClass = classForName("com.ixrotia.i18n.format.Formattable"))
        : formattableClass,
        (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass,
        (formattableArrayClass == null) ? (formattableArrayClass = classForName("[Lcom.ixrotia.i18n.format.Formattable;"))
            : formattableArrayClass,
        (stringArrayClass == null) ? (stringArrayClass = classForName("[Ljava.lang.String;"))
            : stringArrayClass };
    String[] value = null;
    Object temp = getPropertyFromBean(bean, property, targets);
    if (temp == null) {
      return null;
    }
    if (temp instanceof Formattable) { // Found one object
      Formattable formattable = (Formattable) temp;
      value = new String[] { formattable.format(context) };
    } else if (temp instanceof String) {
      value = new String[] { WebUtils.charsToXMLEntities((String) temp) };
    } else if (temp instanceof Formattable[]) { // Found Formattable array
      Formattable[] formattables = (Formattable[]) temp;
      value = new String[formattables.length];
      for (int i = 0; i < formattables.length; i++) {
        value[i] = formattables[i].format(context);
      }
    } else { // Found String array
      // Elements are replaced in a copy of the array the getter returned.
      value = ((String[]) temp).clone();
      for (int i = 0; i < value.length; i++) {
        value[i] = WebUtils.charsToXMLEntities(value[i]);
      }
    }
    return value;
  }

  /**
   * Retrieves a property from a bean using reflection. If an array is expected, its component type
   * is accepted as well; a single element of that type is returned as an array containing that one
   * element.
   * 
   * @param bean Object
   *          The object containing the property to be retrieved.
   * @param property String
   *          The property to be retrieved from this object.
   * @param targetClass Class
   *          The expected class of the return value.
   * @return Object
   */
  public static Object getPropertyFromBean(Object bean, String property, Class targetClass) {
    if (targetClass == null) {
      return null;
    }
    Class[] targets = null;
    // For an array target the element type is also accepted. Example: target String[] with a
    // getter returning String accepts the getter.
    if (targetClass.isArray()) {
      Class componentClass = targetClass.getComponentType();
      targets = new Class[] { targetClass, componentClass };
    } else {
      targets = new Class[] { targetClass };
    }

    Object value = getPropertyFromBean(bean, property, targets);
    if (value == null) {
      return null;
    }
    // Convert single return to array if needed
    if (targetClass.isArray()) {
      Class componentClass = targetClass.getComponentType();
      // An array value is returned unchanged. A single element is wrapped, so "a" becomes new
      // String[] {"a"}.
      if (componentClass.isInstance(value)) { // Object wasn't array, so must have been element
        Object temp = Array.newInstance(componentClass, 1);
        Array.set(temp, 0, value);
        value = temp;
      }
    }
    return value;
  }

  /*
   * Looks up the bean's getter for the property ("is" prefix when the first target class is
   * boolean, "get" otherwise) and invokes it if its return type can hold one of the target classes.
   */
  private static Object getPropertyFromBean(Object bean, String property, Class[] targetClass) {
    // Every failure in this method logs a warning and returns null. Callers therefore cannot tell
    // a failed lookup from a getter that returned null.
    if (bean == null) {
      log.warning("TagUtils.getPropertyFromBean: Specified bean is null");
      return null;
    }
    if ((targetClass == null) || (targetClass.length == 0) || (targetClass[0] == null)) {
      log.warning("TagUtils.getPropertyFromBean: Specified targetClass is null");
      return null;
    }
    if (StringUtils.isEmpty(property)) {
      log.warning("TagUtils.getPropertyFromBean: Specified property is blank");
      return null;
    }

    Class beanSubclass = bean.getClass();
    char firstChar = property.charAt(0);
    // Only lowercase first letters are shifted up by 32. Example: "name" with a String target
    // gives getName; "Name" stays as given.
    if (firstChar > 96) { // Lower case
      firstChar -= 32;
    }
    // The "is" prefix is used only when the first target is primitive boolean. A Boolean wrapper
    // target still looks for "get".
    String methodName = (boolean.class.equals(targetClass[0]) ? "is" : "get") + firstChar
        + property.substring(1);
    Method method = null;
    try {
      // getMethod finds only public methods, including inherited ones, that take no arguments.
      method = beanSubclass.getMethod(methodName, null);
    } catch (NoSuchMethodException nsme) {
      String msg = "TagUtils.getPropertyFromBean: The class ["
          + bean.getClass().getName()
          + "] does not contain a method called ["
          + methodName + "]";
      log.warning(msg, nsme);
      return null;
    }

    // Check for compatible return types
    boolean typeFound = false;
    Class returnType = method.getReturnType();
    String targets = null;
    for (int i = 0; !typeFound && (i < targetClass.length); i++) {
      // The declared return type must be the target, a supertype or a subtype of it. A getter
      // declared to return Object therefore matches any target.
      if (returnType.isAssignableFrom(targetClass[i]) || targetClass[i].isAssignableFrom(returnType)) {
        typeFound = true;
      } else {
        // Builds a comma-separated list of the rejected targets, used only in the warning below.
        targets = ((targets == null) ? "" : (targets + ", "));
        targets += targetClass[i].getName();
      }
    }

    if (!typeFound) {
      String msg = "TagUtils.getPropertyFromBean: The method ["
          + bean.getClass().getName()
          + "."
          + methodName
          + "()] does not return an object of the following types: {"
          + targets
          + "}";
      log.warning(msg);
      return null;
    }

    Object obj = null;
    try {
      // An exception thrown by the getter itself is logged through the InvocationTargetException
      // and not rethrown.
      obj = method.invoke(bean, null);
    } catch (IllegalAccessException iae) {
      String msg = "TagUtils.getPropertyFromBean: The method ["
          + methodName
          + "] of class ["
          + bean.getClass().getName()
          + "] does not have a public access modifier";
      log.warning(msg, iae);
      return null;
    } catch (InvocationTargetException ite) {
      Throwable thrown = ite.getTargetException();
      String msg = "TagUtils.getPropertyFromBean: The method ["
          + methodName
          + "] of class ["
          + bean.getClass().getName()
          + "] threw an InvocationTargetException when invoked reflectively -- here is the underlying exception";
      log.warning(msg, thrown);
      return null;
    }

    return obj;
  }

  /**
   * Retrieves the return type of a property using reflection.
   * 
   * @param bean Object
   *          The object containing the property to be retrieved.
   * @param property String
   *          The name of the property for which the type will be computed.
   * @return Class
   *           The expected class of the property's value. Note that primitive types are not
   *           converted to wrapper objects. Returns null if the property doesn't exist.
   */
  public static Class getTypeOfProperty(Object bean, String property) {
    // bean and property must be non-null, and property must be non-empty, or this throws before
    // any lookup.
    char firstChar = property.charAt(0);
    if (firstChar > 96) { // Lower case
      firstChar -= 32;
    }
    String methodName = "get" + firstChar + property.substring(1);
    Method method = null;
    Class beanSubclass = bean.getClass();
    try {
      // "get" is tried before "is" whatever the property type. When both exist, the get method's
      // type is returned.
      method = beanSubclass.getMethod(methodName, null);
    } catch (NoSuchMethodException nsme) {
      methodName = "is" + firstChar + property.substring(1);
      try {
        method = beanSubclass.getMethod(methodName, null);
      } catch (NoSuchMethodException nsme2) {
        String msg = "TagUtils.getTypeOfProperty: The class ["
            + bean.getClass().getName()
            + "] does not contain an accessor method for the property ["
            + property
            + "]";
        log.warning(msg);
        return null;
      }
    }

    // Primitive properties return the primitive class, for example boolean.class, not
    // Boolean.class.
    return method.getReturnType();
  }

  /**
   * Loads a class by name for the cached class references below.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class tagUtilsClass;
  static Class initDisplayTagClass;
  static Class multiTableContentTagClass;
  static Class iterateRowTagClass;
  static Class formattableClass;
  static Class stringClass;
  static Class formattableArrayClass;
  static Class stringArrayClass;
}
