/*
 * Delivers a value parsed from an element to a target object by reflectively calling a method,
 * slotting the value between fixed leading and trailing arguments held by the handler. The string
 * and QName translators require this handler and call invoke once an element's text is read. The
 * static helpers use JavaBeans introspection to find a named property's setter whose parameter
 * type fits a value, to call it, and to list properties that have both a getter and a setter.
 * Runtime exceptions thrown by the called method pass through unchanged, and every other failure
 * becomes a SOAPException.
 */
package com.ixrotia.soap.translation;

import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.Translator;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodAssociationHandler extends AssociationHandler implements Invokable {

    public static final Object[] EMPTY_PARAM_SET = new Object[0];
    private Method method;
    private Object[] previousParams;
    private Object[] nextParams;

    public MethodAssociationHandler(AssociationHandler parent, Object target, Method method,
                                    Object[] previousParams, Object[] nextParams,
                                    Translator translator, TranslatorRegistry registry) {
        super(parent, target, translator, registry);
        this.method = method;
        this.previousParams = previousParams;
        this.nextParams = nextParams;
    }

    public MethodAssociationHandler(AssociationHandler parent, Object target, Method method,
                                    Translator translator, TranslatorRegistry registry) {
        super(parent, target, translator, registry);
        this.method = method;
        this.previousParams = EMPTY_PARAM_SET;
        this.nextParams = EMPTY_PARAM_SET;
    }

    // Implements Invokable.invoke
    public void invoke(Object param) throws SOAPException {
        try {
            // The argument array is sized by the method, not by the parts, and the value goes at
            // index previousParams.length. For example, previous {a} and next {b} with a
            // three-parameter method give {a, param, b}. If the parts total fewer than the
            // parameter count, the trailing slots stay null. If they total more, the copy fails
            // and is reported as a SOAPException.
            Object[] params = new Object[method.getParameterTypes().length];
            if (previousParams.length > 0) {
                System.arraycopy(previousParams, 0, params, 0, previousParams.length);
            }
            params[previousParams.length] = param;
            if (nextParams.length > 0) {
                System.arraycopy(nextParams, 0, params, previousParams.length + 1,
                                 nextParams.length);
            }
            method.invoke(getTarget(), params);
        }
        catch (InvocationTargetException ite) {
            // Unwraps the exception thrown inside the called method, so callers see the original
            // unchecked exception instead of the reflection wrapper.
            if (ite.getTargetException() instanceof RuntimeException) {
                throw (RuntimeException) ite.getTargetException(); // RuntimeExceptions should be rethrown
            }
            throw new SOAPException(ite.getTargetException().toString());
        }
        catch (Exception e) {
            throw new SOAPException(e.toString());
        }
    }

    /**
     * Matches a descriptor whose name equals the QName's local name and whose setter takes exactly
     * type. If it doesn't, the setter can still match when its parameter is primitive and equals
     * primitive, e.g. type Integer.class, primitive int.class and setCount(int). A setter that
     * doesn't fit is dropped and the scan continues. A matching name with no setter fails at once.
     */
    public static Method getPropertyWriteMethod(Object target, QName qname, Class type, Class primitive) throws SOAPException {
        Class targetClazz = target.getClass();
        Method method = null;
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(targetClazz);
            PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();
            if (props == null) {
                throw new SOAPException(
                    "Property \"" + qname.getName() + "\" is not available on class "
                    + targetClazz.getName()
                );
            }
            for (int i = 0; i < props.length; i++) {
                if (qname.getName().equals(props[i].getName())) {
                    method = props[i].getWriteMethod();
                    if (method == null) {
                        throw new SOAPException(
                            "Property \"" + qname.getName() + "\" is read-only on class "
                            + targetClazz.getName()
                        );
                    }
                    Class mType = method.getParameterTypes()[0];
                    if (!type.equals(mType)) {
                        if (mType.isPrimitive() && primitive != null) {
                            if (!mType.equals(primitive)) {
                                method = null;
                            }
                        }
                        else {
                            method = null;
                        }
                    }
                    if (method != null) {
                        break;
                    }
                }
            }
            if (method == null) {
                throw new SOAPException(
                    "Property \"" + qname.getName() + "\" is not available on class "
                    + targetClazz.getName()
                );
            }
            return method;
        }
        catch (IntrospectionException ie) {
            throw new SOAPException(
                "Class " + targetClazz.getName() + " cannot be introspected:" + ie.toString()
            );
        }
    }

    public static void setProperty(Object target, QName qname, Object newObject) throws SOAPException {
        try {
            // Passing the runtime class and a null primitive means only a setter declared with
            // exactly that class matches, so one taking a supertype or a primitive is reported as
            // unavailable. A null newObject fails here and becomes a SOAPException.
            Method method = getPropertyWriteMethod(target, qname, newObject.getClass(), null);
            method.invoke(target, new Object[] { newObject });
        }
        catch (InvocationTargetException ite) {
            if (ite.getTargetException() instanceof RuntimeException) {
                throw (RuntimeException) ite.getTargetException(); // RuntimeExceptions should be rethrown
            }
            throw new SOAPException(ite.getTargetException().toString());
        }
        catch (Exception e) {
            throw new SOAPException(e.toString());
        }
    }
    
    /**
     * Partitions in place by swapping each read-write descriptor to the front and counting them in
     * j, then copies the first j. For example, [readOnly, writeOnly, rw1, rw2] becomes [rw1, rw2,
     * readOnly, writeOnly] with j = 2, so [rw1, rw2] is returned in its original relative order.
     */
    public static PropertyDescriptor[] getReadWriteProperties(Class clazz) throws SOAPException {
        try {
            BeanInfo info = Introspector.getBeanInfo(clazz);
            PropertyDescriptor[] descs = info.getPropertyDescriptors();
            int j = 0;
            for (int i = 0; i < descs.length; i++) {
                if (descs[i].getReadMethod() != null && descs[i].getWriteMethod() != null) {
                    PropertyDescriptor temp = descs[j];
                    descs[j] = descs[i];
                    descs[i] = temp;
                    j++;
                }
            }
            PropertyDescriptor[] retVal = new PropertyDescriptor[j];
            System.arraycopy(descs, 0, retVal, 0, j);
            return retVal;
        }
        catch (Exception e) {
            throw new SOAPException(e.toString());
        }
    }

}
