package com.nortafen.hef.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ComparableHolder {
  private String m_fieldName = null;
  private Object m_o = null;
  private int    m_originalidx = 0;

  public ComparableHolder(Object o, String fieldName, int origidx) {
    m_o = o;
    m_fieldName = fieldName;
    m_originalidx = origidx;
  }

  /**
   * returns the original object which this objec is a
   * comparator holder.
   *
   */
  public Object getObject() {
    return m_o;
  }

  /**
   * returns the object which helps us perform comparisions.  If no field
   * name was given this method returns null.  Otherwise the value of the
   * public field of that name is returned, or, if there is no such field,
   * the result of the public no-argument method of that name.
   *
   */
  public Object getComparableObject() {
    if (m_fieldName == null) { return null; }

    try {
      Object o = m_o;
      Field f = o.getClass().getField(m_fieldName);
      return f.get(o);
    } catch (IllegalAccessException ia) {
      System.out.println(ia);
      return null;
    } catch (NoSuchFieldException nsf) {
      try {
          Object o = m_o;
          Method m = o.getClass().getMethod(m_fieldName,null);
          return m.invoke(o,null);
      } catch (java.lang.reflect.InvocationTargetException ite) {
        System.out.println(ite);
          return null;
        } catch (IllegalAccessException ia) {
          System.out.println(ia);
          return null;
        } catch (NoSuchMethodException nsm) {
          System.out.println(nsm);
          return null;
        }
    }
  }

  public int getOrigIndex() {
    return m_originalidx;
  }
}
