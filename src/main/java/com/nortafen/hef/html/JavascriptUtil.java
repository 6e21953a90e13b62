/*
 * Builds JavaScript source text from Java arrays, lists, iterators, enumerations and bean
 * properties. Every method is static and stateless. Each one appends to a fresh StringBuffer and
 * returns the text, and most return the literal text null for a null input. Quoted values pass
 * through escapeJavaScript first, while the unquoted variants append element text as-is, so
 * callers must pass valid JavaScript expressions. The Option-producing methods emit new Array(new
 * Option(...),...) expressions, and the bean-based ones read named properties through Java Beans
 * introspection.
 */
package com.nortafen.hef.html;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class JavascriptUtil
{

    public JavascriptUtil()
    {
    }

    /**
     * StringTokenizer treats delim as a set of characters, so source is split on any of them, and
     * runs of delimiters collapse because no empty tokens are produced. The pieces are rejoined
     * with a backslash plus the whole delim between them when keepit is true, or with nothing
     * between them when it is false. Example: delim "'" and source "a''b" give a\'b with keepit
     * true and ab with keepit false. A source with no tokens comes back unchanged.
     */
    public static String handleDelimeter(String delim, String source, boolean keepit)
    {
        StringBuffer temp = new StringBuffer();
        StringTokenizer st = new StringTokenizer(source, delim);
        if(st.countTokens() == 0)
            return source;
        // The body runs before the update appends the next token, so on the first pass temp is
        // still empty and no separator is put in front of the first token.
        for(; st.hasMoreTokens(); temp.append(st.nextToken()))
            if(temp.length() > 0 && keepit)
                temp.append((new StringBuffer()).append("\\").append(delim).toString());

        return temp.toString();
    }

    private static String escapeJavaScript(String source)
    {
        StringBuffer out = new StringBuffer(source.length() + 16);
        for(int i = 0; i < source.length(); i++)
        {
            char c = source.charAt(i);
            if(c == '\\')
                out.append("\\\\");
            else
            if(c == '\n')
                out.append("\\n");
            else
            if(c == '\r')
                out.append("\\r");
            else
            if(c == '\t')
                out.append("\\t");
            else
            if(c < 0x20 || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
                out.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
            else
                out.append(c);
        }

        return out.toString();
    }

    /**
     * Nothing is quoted or escaped: {"1","'a'"} gives [1,'a'] and an empty array gives [].
     */
    public static String toArray(String jsObjects[])
    {
        if(jsObjects == null)
            return "null";
        StringBuffer buff = new StringBuffer("[");
        for(int i = 0; i < jsObjects.length; i++)
        {
            buff.append(jsObjects[i]);
            if(i < jsObjects.length - 1)
                buff.append(",");
        }

        buff.append("]");
        return buff.toString();
    }

    /**
     * Each element is wrapped in delimiter without escaping, so {"a","b"} with "'" gives
     * ['a','b']. The outer delimiters are written even for an empty array, which gives [''].
     */
    public static String toArray(String jsObjects[], String delimiter)
    {
        if(jsObjects == null)
            return "null";
        StringBuffer buff = new StringBuffer((new StringBuffer()).append("[").append(delimiter).toString());
        for(int i = 0; i < jsObjects.length; i++)
        {
            buff.append(jsObjects[i]);
            if(i < jsObjects.length - 1)
                buff.append((new StringBuffer()).append(delimiter).append(",").append(delimiter).toString());
        }

        buff.append((new StringBuffer()).append(delimiter).append("]").toString());
        return buff.toString();
    }

    public static String toArray(int ints[])
    {
        if(ints == null)
            return "null";
        StringBuffer buff = new StringBuffer("[");
        for(int i = 0; i < ints.length; i++)
        {
            buff.append(ints[i]);
            if(i < ints.length - 1)
                buff.append(",");
        }

        buff.append("]");
        return buff.toString();
    }

    public static String toArray(Object objects[], boolean quoteElements)
    {
        if(objects == null)
            return "null";
        StringBuffer buff = new StringBuffer("[");
        for(int i = 0; i < objects.length; i++)
        {
            String temp = objects[i].toString();
            if(quoteElements)
            {
                buff.append("'");
                buff.append(escapeJavaScript(temp));
            } else
            {
                buff.append(objects[i].toString());
            }
            if(quoteElements)
                buff.append("'");
            if(i < objects.length - 1)
                buff.append(",");
        }

        buff.append("]");
        return buff.toString();
    }

    /**
     * Output goes between parentheses, and a null element becomes '' when quoted; unquoted,
     * StringBuffer.append writes it as null. Example: {"a", null} quoted gives ('a','').
     */
    public static String toJavaScriptArray(Object objects[], boolean quoteElements)
    {
        if(objects == null)
            return "null";
        StringBuffer buff = new StringBuffer("(");
        for(int i = 0; i < objects.length; i++)
        {
            String temp = "";
            if(objects[i] != null)
                temp = objects[i].toString();
            if(quoteElements)
            {
                buff.append("'");
                buff.append(escapeJavaScript(temp));
            } else
            {
                buff.append(objects[i]);
            }
            if(quoteElements)
                buff.append("'");
            if(i < objects.length - 1)
                buff.append(",");
        }

        buff.append(")");
        return buff.toString();
    }

    /**
     * Each element becomes both the text and the value of an Option: {"x"} quoted gives new
     * Array(new Option('x','x')). String.valueOf turns a null element into the text null before
     * escaping.
     */
    public static String toJavaScriptArray(Object objects[], boolean startWithBlank, boolean quoteElements)
    {
        if(objects == null)
            return "null";
        StringBuffer buff = new StringBuffer("new Array(");
        int num = 0;
        if(startWithBlank)
            buff.append("new Option(''),");
        for(int i = 0; i < objects.length; i++)
        {
            buff.append("new Option(");
            if(quoteElements)
            {
                buff.append("'").append(escapeJavaScript(String.valueOf(objects[i]))).append("',");
                buff.append("'").append(escapeJavaScript(String.valueOf(objects[i]))).append("')");
            } else
            {
                buff.append(objects[i]).append(",");
                buff.append(objects[i]).append(")");
            }
            if(i < objects.length - 1)
                buff.append(",");
        }

        buff.append(")");
        return buff.toString();
    }

    /**
     * quote is written around each text and value, so "\"" gives new Option("x","x"), and escaping
     * covers both quote kinds. A null or empty quote selects the raw branch, and the blank option
     * then falls back to ''.
     */
    public static String toJavaScriptArray(Object objects[], boolean startWithBlank, String quote)
    {
        if(objects == null)
            return "null";
        StringBuffer buff = new StringBuffer("new Array(");
        int num = 0;
        if(startWithBlank && quote != null && !quote.equals(""))
            buff.append((new StringBuffer()).append("new Option(").append(quote).append(quote).append("),").toString());
        else
        if(startWithBlank)
            buff.append("new Option(''),");
        for(int i = 0; i < objects.length; i++)
        {
            buff.append("new Option(");
            if(quote != null && !quote.equals(""))
            {
                buff.append(quote).append(escapeJavaScript(String.valueOf(objects[i]))).append((new StringBuffer()).append(quote).append(",").toString());
                buff.append(quote).append(escapeJavaScript(String.valueOf(objects[i]))).append((new StringBuffer()).append(quote).append(")").toString());
            } else
            {
                buff.append(objects[i]).append(",");
                buff.append(objects[i]).append(")");
            }
            if(i < objects.length - 1)
                buff.append(",");
        }

        buff.append(")");
        return buff.toString();
    }

    /**
     * The for-update appends a comma only while more elements remain, so no trailing comma is
     * written.
     */
    public static String toArray(List list, boolean quoteElements)
    {
        if(list == null)
            return "null";
        StringBuffer buff = new StringBuffer("[");
        String temp;
        for(Iterator iter = list.iterator(); iter.hasNext(); buff.append(iter.hasNext() ? "," : ""))
        {
            temp = iter.next().toString();
            if(quoteElements)
            {
                buff.append("'");
                buff.append(escapeJavaScript(temp));
            } else
            {
                buff.append(temp);
            }
            if(quoteElements)
                buff.append("'");
        }

        buff.append("]");
        return buff.toString();
    }

    /**
     * Returns a full statement ending in a semicolon, such as new Array('t1','t2');. The getter is
     * resolved once from the first element's class and reused, so each later element must be an
     * object that getter can be invoked on. A null or empty iterator gives new Array();.
     */
    public static String toJavaScriptArray(Iterator iterator, String textPropertyName)
        throws IntrospectionException, InvocationTargetException, IllegalAccessException
    {
        Class theClass = null;
        Method textReadMethod = null;
        if(iterator == null)
            return "new Array();";
        StringBuffer sbfArray = new StringBuffer(50);
        sbfArray.append("new Array(");
        if(iterator.hasNext())
        {
            Object objIterator = iterator.next();
            theClass = objIterator.getClass();
            textReadMethod = (new PropertyDescriptor(textPropertyName, theClass)).getReadMethod();
            sbfArray.append("'");
            // A null argument array invokes the no-argument getter, and a null property value is
            // written as the text null.
            sbfArray.append(escapeJavaScript(String.valueOf(textReadMethod.invoke(objIterator, null))));
            sbfArray.append("',");
        }
        while(iterator.hasNext())
        {
            sbfArray.append("'");
            sbfArray.append(escapeJavaScript(String.valueOf(textReadMethod.invoke(iterator.next(), null))));
            sbfArray.append("',");
        }

        // drop the trailing comma, if any element was written
        if(sbfArray.charAt(sbfArray.length() - 1) == ',')
            sbfArray.deleteCharAt(sbfArray.length() - 1);
        sbfArray.append(");");
        return sbfArray.toString();
    }

    public static String toOptionsArray(Object objects[], String textPropertyName, String valuePropertyName)
        throws IntrospectionException, InvocationTargetException, IllegalAccessException
    {
        return toOptionsArray(objects, textPropertyName, valuePropertyName, false);
    }

    public static String toOption(String text, String value)
    {
        return (new StringBuffer()).append("new Option('").append(escapeJavaScript(text)).append("',").append("'").append(escapeJavaScript(value)).append("')").toString();
    }

    /**
     * Text and value come from the two named bean properties, with both getters resolved from the
     * first element's class. A null or empty array gives null, even when startWithBlank is set.
     */
    public static String toOptionsArray(Object objects[], String textPropertyName, String valuePropertyName, boolean startWithBlank)
        throws IntrospectionException, InvocationTargetException, IllegalAccessException
    {
        if(objects == null || objects.length == 0)
            return "null";
        Class theClass = objects[0].getClass();
        Method textReadMethod = (new PropertyDescriptor(textPropertyName, theClass)).getReadMethod();
        Method valueReadMethod = (new PropertyDescriptor(valuePropertyName, theClass)).getReadMethod();
        StringBuffer buff = new StringBuffer("new Array(");
        if(startWithBlank)
        {
            buff.append("new Option(''");
            buff.append("),");
        }
        for(int i = 0; i < objects.length; i++)
        {
            buff.append("new Option(");
            buff.append("'").append(escapeJavaScript(String.valueOf(textReadMethod.invoke(objects[i], null)))).append("',");
            buff.append("'").append(escapeJavaScript(String.valueOf(valueReadMethod.invoke(objects[i], null)))).append("')");
            if(i < objects.length - 1)
                buff.append(",");
        }

        buff.append(")");
        return buff.toString();
    }

    public static String toOptionsArray(String names[], String values[])
    {
        return toOptionsArray(names, values, false);
    }

    /**
     * names[i] is paired with values[i], iterating over names only, so values needs at least
     * names.length entries.
     */
    public static String toOptionsArray(String names[], String values[], boolean startWithBlank)
    {
        if(names == null || values == null)
            return "null";
        StringBuffer buff = new StringBuffer("new Array(");
        if(startWithBlank)
        {
            buff.append("new Option(''");
            buff.append("),");
        }
        for(int i = 0; i < names.length; i++)
        {
            buff.append("new Option(");
            buff.append("'").append(escapeJavaScript(names[i])).append("',");
            buff.append("'").append(escapeJavaScript(values[i])).append("')");
            if(i < names.length - 1)
                buff.append(",");
        }

        buff.append(")");
        return buff.toString();
    }

    /**
     * Emits single-argument Options; an enumeration with no elements gives null rather than an
     * empty array.
     */
    public static String toStringArray(Enumeration enumeration)
    {
        if(enumeration == null || !enumeration.hasMoreElements())
        {
            return "null";
        } else
        {
            StringBuffer buff = new StringBuffer("new Array(");
            for(int num = 0; enumeration.hasMoreElements();)
            {
                Object obj = enumeration.nextElement();
                num++;
                buff.append("new Option(");
                buff.append("'").append(escapeJavaScript(obj.toString())).append("')");
                if(enumeration.hasMoreElements())
                    buff.append(",");
            }

            buff.append(")");
            return buff.toString();
        }
    }
}
