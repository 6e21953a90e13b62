/*
 * Builds a tree of report nodes and renders it as indented XML. Each node holds a namespace, an
 * ordered list of key attributes, a map of further attributes and a list of children. Keys and
 * attributes are kept apart, so getAttributes and toXML list keys first, and getAttribute and
 * getChildren search in fixed orders. toXML asks MetricsDataUtil which namespaces and attribute
 * names may appear and which tag and attribute names to use, then recurses into the children. main
 * assembles a small sample tree and prints its XML.
 */
package com.ixrotia.metrics.data;

import com.ixrotia.metrics.MetricsConstants;
import com.ixrotia.metrics.agent.MetricsDataUtil;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.WebUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;

public class MetricsReportElement implements XMLRenderable
{
    private String nameSpace;
    private int reportId;
    private AttributeList keys;
    /**
     * Non-key attributes by name; because this is a HashMap, their order in getAttributes and
     * toXML is unspecified.
     */
    private Map attributes;
    private List children;

    /**
     * With null keys the node gets a single ReportId key holding reportId; otherwise the caller's
     * list is kept as given, replacing the empty list made first, and reportId appears in no key.
     */
    public MetricsReportElement(String nameSpace, int reportId, AttributeList keys)
    {
        this.keys = new AttributeList();
        attributes = new HashMap();
        children = new ArrayList();
        this.nameSpace = nameSpace;
        this.reportId = reportId;
        if (keys == null)
        {
            this.keys.add(new Attribute("ReportId", new Integer(reportId)));
        }
        else
        {
            this.keys = keys;
        }
    }

    public AttributeList getKeys()
    {
        return keys;
    }

    /**
     * Returns a new list with every key first, then each map attribute; the loop's update clause
     * adds the pair only after the body has read it.
     */
    public AttributeList getAttributes()
    {
        AttributeList attribList = new AttributeList();
        attribList.addAll(keys);
        String name;
        Object value;
        for (Iterator it = attributes.keySet().iterator(); it.hasNext(); attribList.add(new Attribute(name, value)))
        {
            name = (String) it.next();
            value = attributes.get(name);
        }

        return attribList;
    }

    /**
     * Map attributes win over keys of the same name; an attribute stored with a null value falls
     * through to the key search, and a name found in neither gives null.
     */
    public Object getAttribute(String attribute)
    {
        if (attribute == null)
        {
            return null;
        }
        Object obj = attributes.get(attribute);
        if (obj != null)
        {
            return obj;
        }
        Iterator it = keys.iterator();
        while (it.hasNext())
        {
            Attribute attrib = (Attribute) it.next();
            String name = attrib.getName();
            if (attribute.equals(name))
            {
                return attrib.getValue();
            }
        }
        return null;
    }

    public void setAttribute(Attribute attribute)
    {
        attributes.put(attribute.getName(), attribute.getValue());
    }

    /**
     * The parameter shadows the field, hence this.attributes; a later entry overwrites an earlier
     * one with the same name.
     */
    public void setAttributes(AttributeList attributes)
    {
        for (Iterator it = attributes.iterator(); it.hasNext();)
        {
            Attribute attrib = (Attribute) it.next();
            this.attributes.put(attrib.getName(), attrib.getValue());
        }

    }

    public String getNameSpace()
    {
        return nameSpace;
    }

    /**
     * Depth-first, case-insensitive search: a matching child is returned without looking inside
     * it, and a non-matching child is searched recursively; in main's tree, asking the root for
     * the style namespace finds the node under the template child.
     */
    public List getChildren(String nameSpace)
    {
        List childrenByName = new ArrayList();
        if (StringUtils.isEmptyIgnoreWhitespace(nameSpace))
        {
            return childrenByName;
        }
        Iterator it = children.iterator();
        while (it.hasNext())
        {
            MetricsReportElement element = (MetricsReportElement) it.next();
            if (nameSpace.equalsIgnoreCase(element.getNameSpace()))
            {
                childrenByName.add(element);
                continue;
            }
            childrenByName.addAll(element.getChildren(nameSpace));
        }

        return childrenByName;
    }

    /**
     * Returns the live list of direct children only, so changing it changes this node.
     */
    public List getAllChildren()
    {
        return children;
    }

    public void addChild(MetricsReportElement child)
    {
        children.add(child);
    }

    /**
     * A null array adds nothing.
     */
    public void addChildren(MetricsReportElement children[])
    {
        if (children == null)
        {
            return;
        }
        else
        {
            this.children.addAll(Arrays.asList(children));
            return;
        }
    }

    /**
     * Returns null for a blank namespace and an empty string when the namespace is not renderable,
     * so such a node adds no markup; keys and attributes the util rejects are skipped.
     */
    public String toXML(String whiteSpace)
    {
        if (StringUtils.isEmptyIgnoreWhitespace(nameSpace))
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        MetricsDataUtil util = MetricsDataUtil.getInstance();
        if (!util.isNameSpaceXMLRenderable(nameSpace))
        {
            return sb.toString();
        }
        String tagname = util.getXMLTagFromNameSpace(nameSpace);
        sb.append(whiteSpace + "<" + tagname);
        Iterator it = keys.iterator();
        while (it.hasNext())
        {
            Attribute key = (Attribute) it.next();
            String keyName = key.getName();
            if (!util.isAttributeXMLRenderable(nameSpace, keyName))
            {
                continue;
            }
            String xmlAttrib = util.getXMLAttributeFromAttribute(nameSpace, keyName);
            Object keyObj = key.getValue();
            String keyValue;
            // Null values render as empty attributes, and every value is escaped with
            // charsToXMLEntities before it is quoted.
            if (keyObj == null)
            {
                keyValue = "";
            }
            else
            {
                keyValue = keyObj.toString();
            }
            sb.append(" " + xmlAttrib + "=\"" + WebUtils.charsToXMLEntities(keyValue) + "\"");
        }
        for (Iterator it1 = attributes.keySet().iterator(); it1.hasNext();)
        {
            String attribName = (String) it1.next();
            if (!util.isAttributeXMLRenderable(nameSpace, attribName))
            {
                continue;
            }
            String xmlAttrib = util.getXMLAttributeFromAttribute(nameSpace, attribName);
            Object obj = attributes.get(attribName);
            String attribValue;
            if (obj == null)
            {
                attribValue = "";
            }
            else
            if (obj instanceof Date)
            {
                // Dates go through the shared formatter; every other value uses toString.
                attribValue = MetricsConstants.DATE_FORMATTER.format(obj);
            }
            else
            {
                attribValue = obj.toString();
            }
            sb.append(" " + xmlAttrib + "=\"" + WebUtils.charsToXMLEntities(attribValue) + "\"");
        }

        // A childless node becomes a self-closing element ending in '/>' and a newline.
        if (children.size() <= 0)
        {
            sb.append("/>\n");
            return sb.toString();
        }
        sb.append(">\n");
        MetricsReportElement element;
        // Each child gets the indent doubled rather than extended by one step: with two spaces at
        // the root, children use four and grandchildren eight.
        for (Iterator it2 = children.iterator(); it2.hasNext(); sb.append(element.toXML(whiteSpace + whiteSpace)))
        {
            element = (MetricsReportElement) it2.next();
        }

        sb.append(whiteSpace + "</" + tagname + ">\n");
        return sb.toString();
    }

    /**
     * What is printed depends on MetricsDataUtil's rules for these namespaces, so any element it
     * does not render is absent.
     */
    public static void main(String args[])
    {
        MetricsReportElement root = new MetricsReportElement("com.ixrotia.metrics.cluster", 100001, null);
        AttributeList attribList = new AttributeList();
        Attribute attrib = new Attribute("ClusterTag", "ABCD1234");
        attribList.add(attrib);
        attrib = new Attribute("ReportDate", "12/12/01 12:00:00 PST");
        attribList.add(attrib);
        attrib = new Attribute("ParentGroups", "2359");
        attribList.add(attrib);
        attrib = new Attribute("Pages", "2000");
        attribList.add(attrib);
        attrib = new Attribute("Authenticator", "SQL|JNDI");
        attribList.add(attrib);
        root.setAttributes(attribList);
        AttributeList keyList = new AttributeList();
        Attribute key = new Attribute("TemplateId", "Template1001");
        keyList.add(key);
        MetricsReportElement child1 = new MetricsReportElement("com.ixrotia.metrics.template", 100001, keyList);
        root.addChild(child1);
        keyList = new AttributeList();
        key = new Attribute("TemplateId", "Template1001");
        keyList.add(key);
        key = new Attribute("StyleId", "Style1001");
        keyList.add(key);
        child1.addChild(new MetricsReportElement("com.ixrotia.metrics.style", 100001, keyList));
        keyList = new AttributeList();
        key = new Attribute("GroupId", "MyGroup");
        keyList.add(key);
        MetricsReportElement child3 = new MetricsReportElement("com.ixrotia.metrics.usergroup", 100001, keyList);
        attribList = new AttributeList();
        attrib = new Attribute("GroupName", "SampleOwner");
        attribList.add(attrib);
        attrib = new Attribute("Users", "101");
        attribList.add(attrib);
        child3.setAttributes(attribList);
        root.addChild(child3);
        System.out.println(root.toXML("  "));
    }
}
