package com.ixrotia.segment.internal.deployment;

import com.ixrotia.deployment.ImportException;
import com.ixrotia.segment.internal.Condition;
import com.ixrotia.segment.internal.Criteria;
import com.ixrotia.segment.internal.PropertyDescriptor;
import com.ixrotia.segment.internal.Segment;
import com.ixrotia.segment.internal.SegmentException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * XMLSegmentImporter is responsible for importing a Segment from an XML document using the following
 * format:
 * <code>
 * &lt;segment&gt;
 *   &lt;uid&gt;&lt;/uid&gt;
 *   &lt;friendly-id&gt;&lt;/friendly-id&gt;
 *   &lt;criteria&gt;
 *     &lt;evaluation-mode&gt;&lt;/evaluation-mode&gt;
 *     &lt;condition-list&gt;
 *       &lt;condition&gt;
 *         &lt;expression-uid&gt;&lt;/expression-uid&gt;
 *         &lt;property-descriptor&gt;
 *         &lt;/property-descriptor&gt;
 *         &lt;configuration&gt;
 *           &lt;key-value-pair&gt;
 *             &lt;key&gt;&lt;/key&gt;
 *             &lt;value&gt;&lt;/value&gt;
 *           &lt;/key-value-pair&gt;
 *         &lt;/configuration&gt;
 *       &lt;/condition&gt;
 *     &lt;/condition-list&gt;
 *   &lt;/criteria&gt;
 * &lt;/segment&gt;
 * </code>
 */
public class XMLSegmentImporter {


//Begin: Logging
private static final com.garderen.portal.log.LogWrapper LOG = new com.garderen.portal.log.LogWrapper(((XMLSegmentImporter.xmlSegmentImporterClass == null) ? (XMLSegmentImporter.xmlSegmentImporterClass = loadClass("com.ixrotia.segment.internal.deployment.XMLSegmentImporter")) : XMLSegmentImporter.xmlSegmentImporterClass), "com.ixrotia.segment.internal.deployment");
//End: Logging


	private Collection importedObject = new HashSet();

	/**
	 * Default constructor.
	 */
	public XMLSegmentImporter() {
	}

	/**
	 * Gets a <code>Collection</code> of all objects imported after this
	 * importer was created.
	 *
	 * @return Collection
	 */
	public Collection getImportedObjects() {
		return importedObject;
	}

	/**
	 * Imports objects into Segment from the document specified by the
	 * passed in DOM Node. The node must be the "segment" element of the
	 * XML document.
	 *
	 * @param node node for "segment" element of XML document
	 * @exception ImportException thrown when the XML file cannot be properly
	 *  deserialized.
	 */
	public void importObject(Node node) throws ImportException {
		Segment importedSegment = importSegment(node);
		getImportedObjects().add(importedSegment);
	}

	/*
	 * Imports and returns the Segment from the specified XML node.  
	 * The node must be the "segment" element of the XML document.
	 */
	Segment importSegment(Node segmentNode) throws ImportException {
		Segment host = null;
		NodeList children = segmentNode.getChildNodes();
		String uid = null;
		String friendlyID = null;
		Criteria criteria = null;
		Date createdDate = null;
		String title = null;
		String description = null;
		for (int c = 0; c < children.getLength(); c++) {
			Node child = children.item(c);
			if ("uid".equals(child.getNodeName())) {
				uid = importUID(child);
			}
			else if ("friendly-id".equals(child.getNodeName())) {
				friendlyID = importFriendlyID(child);
			}
			else if ("criteria".equals(child.getNodeName())) {
				criteria = importCriteria(child);
			}
			else if ("created-date".equals(child.getNodeName())) {
				createdDate = importCreatedDate(child);
			}
			else if ("title".equals(child.getNodeName())) {
				title = importTitle(child);
			}
			else if ("description".equals(child.getNodeName())) {
				description = importDescription(child);
			}
			else if ((child instanceof Text) && com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(((Text) child).getData())) {
				/* ignore pretty print text nodes... */
			}
			else {
				LOG.info(new StringBuffer().append("Skipping unknown node \"").append(child.getNodeName()).append("\" in ").append("segment").toString());
			}
		}
		try {
			host = Segment.importSegment(uid, friendlyID, criteria, createdDate, title, description);
		}
		catch (SegmentException sex) {
			throw new ImportException("Could not import Segment from XML document", sex);
		}
		catch (IllegalArgumentException arex) {
			throw new ImportException("Could not import Segment from XML document", arex);
		}
		return host;
	}
	/**
	 * Imports and returns the UID from the specified XML node.
	 */
	String importUID(Node uidNode) {
		return uidNode.getFirstChild().getNodeValue();
	}
	/**
	 * Imports and returns the friendly-id from the specified XML node.
	 */
	String importFriendlyID(Node friendlyIDNode) {
		return friendlyIDNode.getFirstChild().getNodeValue();
	}
	/**
	 * Imports and returns the created-date from the specified XML node.
	 */
	Date importCreatedDate(Node createdDateNode) {
		return new Date(Long.valueOf(createdDateNode.getFirstChild().getNodeValue()).longValue());
	}
	/**
	 * Imports and returns the title from the specified XML node.
	 */
	String importTitle(Node titleNode) {
		return titleNode.getFirstChild().getNodeValue();
	}
	/**
	 * Imports and returns the description from the specified XML node.
	 */
	String importDescription(Node descriptionNode) {
		return descriptionNode.getFirstChild().getNodeValue();
	}

	/*
	 * Imports and returns a Criteria from the specified XML node.
	 */
	Criteria importCriteria(Node criteriaNode) throws ImportException {
		Criteria criteria = null;
		NodeList children = criteriaNode.getChildNodes();
		int evaluationMode = -1;
		List conditionList = null;
		for (int c = 0; c < children.getLength(); c++) {
			Node child = children.item(c);
			if ("evaluation-mode".equals(child.getNodeName())) {
				evaluationMode = importEvaluationMode(child);
			}
			else if ("condition-list".equals(child.getNodeName())) {
				conditionList = importConditionList(child);
			}
			else if ((child instanceof Text) && com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(((Text) child).getData())) {
				/* ignore pretty print text nodes... */
			}
			else {
				LOG.info(new StringBuffer().append("Skipping unknown node \"").append(child.getNodeName()).append("\" in ").append("criteria").toString());
			}
		}
		criteria = new Criteria(evaluationMode, conditionList);
		return criteria;
	}
	/**
	 * Imports and returns the evaluation mode from the specified XML node.
	 */
	int importEvaluationMode(Node evaluationModeNode) throws ImportException {
		try {
			return Criteria.evaluationMode(evaluationModeNode.getFirstChild().getNodeValue());
		}
		catch (SegmentException sex) {
			throw new ImportException("Illegal evaluation mode", sex);
		}
	}
	/**
	 * Imports and returns a List of Conditions from the specified XML node.
	 */
	List importConditionList(Node conditionListNode) throws ImportException {
		List conditionList = new ArrayList();
		NodeList children = conditionListNode.getChildNodes();
		for (int c = 0; c < children.getLength(); c++) {
			Node child = children.item(c);
			if ("condition".equals(child.getNodeName())) {
				conditionList.add(importCondition(child));
			}
			else if ((child instanceof Text) && com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(((Text) child).getData())) {
				/* ignore pretty print text nodes... */
			}
			else {
				LOG.info(new StringBuffer().append("Skipping unknown node \"").append(child.getNodeName()).append("\" in ").append("condition-list").toString());
			}
		}
		return conditionList;
	}

	/*
	 * Imports and returns the Condition from the specified XML node.
	 */
	Condition importCondition(Node conditionNode) throws ImportException {
		Condition host = null;
		NodeList children = conditionNode.getChildNodes();
		String expressionUID = null;
		PropertyDescriptor propertyDescriptor = null;
		HashMap configuration = null;
		for (int c = 0; c < children.getLength(); c++) {
			Node child = children.item(c);
			if ("expression-uid".equals(child.getNodeName())) {
				expressionUID = importExpressionUID(child);
			}
			else if ("property-descriptor".equals(child.getNodeName())) {
				propertyDescriptor = importPropertyDescriptor(child);
			}
			else if ("configuration".equals(child.getNodeName())) {
				configuration = importConfiguration(child);
			}
			else if ((child instanceof Text) && com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(((Text) child).getData())) {
				/* ignore pretty print text nodes... */
			}
			else {
				LOG.info(new StringBuffer().append("Skipping unknown node \"").append(child.getNodeName()).append("\" in ").append("condition").toString());
			}
		}
		try {
			host = new Condition(expressionUID, propertyDescriptor, configuration);
		}
		catch (SegmentException sex) {
			throw new ImportException(new StringBuffer().append("Unable to create condition with expression UID \"").append(expressionUID).append("\"").toString(), sex);
		}
		catch (IllegalArgumentException arex) {
			throw new ImportException(new StringBuffer().append("Unable to create condition with expression UID \"").append(expressionUID).append("\"").toString(), arex);
		}
		return host;
	}
	/**
	 * Imports and returns the expression UID from the specified XML node.
	 */
	String importExpressionUID(Node expressionNode) {
		return expressionNode.getFirstChild().getNodeValue();
	}

	/*
	 * Imports and returns the PropertyDescriptor from the specified XML node.
	 */
	PropertyDescriptor importPropertyDescriptor(Node propertyDescriptorNode) throws ImportException {
		PropertyDescriptor host = null;
		NodeList children = propertyDescriptorNode.getChildNodes();
		Class type = null;
		String propertyID = null;
		for (int c = 0; c < children.getLength(); c++) {
			Node child = children.item(c);
			if ("type".equals(child.getNodeName())) {
				type = importType(child);
			}
			else if ("property-id".equals(child.getNodeName())) {
				propertyID = importPropertyID(child);
			}
			else if ((child instanceof Text) && com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(((Text) child).getData())) {
				/* ignore pretty print text nodes... */
			}
			else {
				LOG.info(new StringBuffer().append("Skipping unknown node \"").append(child.getNodeName()).append("\" in ").append("property-descriptor").toString());
			}
		}
		host = new PropertyDescriptor(type, propertyID);
		return host;
	}
	/**
	 * Imports and returns the property descriptor type from the specified XML node.
	 */
	Class importType(Node typeNode) throws ImportException {
		Class type = null;
		String typeName = typeNode.getFirstChild().getNodeValue();
		try {
			type = Class.forName(typeName);
		}
		catch (ClassNotFoundException cnfex) {
			throw new ImportException(new StringBuffer().append("Value of unknown type \"").append(typeName).append("\"").toString(), cnfex);
		}
		return type;
	}
	/**
	 * Imports and returns the property descriptor property ID from the specified XML node.
	 */
	String importPropertyID(Node propertyIDNode) {
		return propertyIDNode.getFirstChild().getNodeValue();
	}

	/*
	 * Imports and returns the configuration HashMap from the specified XML node.
	 */
	HashMap importConfiguration(Node configurationNode) throws ImportException {
		HashMap configuration = new HashMap();
		NodeList children = configurationNode.getChildNodes();
		for (int c = 0; c < children.getLength(); c++) {
			Node child = children.item(c);
			if ("key-value-pair".equals(child.getNodeName())) {
				Object[] keyValuePair = importKeyValuePair(child);
				configuration.put(keyValuePair[0], keyValuePair[1]);
			}
			else if ((child instanceof Text) && com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(((Text) child).getData())) {
				/* ignore pretty print text nodes... */
			}
			else {
				LOG.info(new StringBuffer().append("Skipping unknown node \"").append(child.getNodeName()).append("\" in ").append("configuration").toString());
			}
		}
		return configuration;
	}

	/*
	 * Imports and returns the key-value pair from the specified XML node as 
	 * a two element Object array.
	 */
	Object[] importKeyValuePair(Node keyValuePairNode) throws ImportException {
		Object[] keyValuePair = new Object[2];
		NodeList children = keyValuePairNode.getChildNodes();
		for (int c = 0; c < children.getLength(); c++) {
			Node child = children.item(c);
			if ("key".equals(child.getNodeName())) {
				keyValuePair[0] = importKey(child);
			}
			else if ("value".equals(child.getNodeName())) {
				keyValuePair[1] = importValue(child);
			}
			else if ((child instanceof Text) && com.garderen.portal.util.StringUtils.isEmptyIgnoreWhitespace(((Text) child).getData())) {
				/* ignore pretty print text nodes... */
			}
			else {
				LOG.info(new StringBuffer().append("Skipping unknown node \"").append(child.getNodeName()).append("\" in ").append("key-value-pair").toString());
			}
		}
		return keyValuePair;
	}
	/**
	 * Imports and returns the key from the specified XML node.
	 */
	Object importKey(Node keyNode) {
		return keyNode.getFirstChild().getNodeValue();
	}

	/*
	 * The types that a value is imported as: a String, a Date, a number or a boolean.
	 */
	private static final List VALUE_TYPES = Arrays.asList(new String[] {"java.lang.String", "java.util.Date", "java.lang.Boolean",
		"java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double",
		"java.math.BigInteger", "java.math.BigDecimal"});

	/*
	 * Imports and returns the value from the specified XML node.
	 */
	Object importValue(Node valueNode) throws ImportException {
		Object theValue = (Object) valueNode.getFirstChild().getNodeValue();
		String clazzName = valueNode.getAttributes().getNamedItem("type").getNodeValue();
		Constructor constructor = null;
		if (!VALUE_TYPES.contains(clazzName)) {
			throw new ImportException(new StringBuffer().append("Value of unknown type \"").append(clazzName).append("\"").toString());
		}
		try {
			Class clazz = Class.forName(clazzName);
			Class argTypes[] = null;
			Object args[] = null;
			Class stringClazz = ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);
			if (clazz != stringClazz) {
				Class dateClazz = ((dateClass == null) ? (dateClass = loadClass("java.util.Date")) : dateClass);
				if (clazz == dateClazz) {
					theValue = new Date(Long.valueOf((String) theValue).longValue());
				}
				else {
					try {
						argTypes = new Class[] {stringClazz};
						args = new Object[] {theValue};
						constructor = clazz.getConstructor(argTypes);
						theValue = constructor.newInstance(args);
					}
					catch (NoSuchMethodException nsmex) {
						LOG.error(new StringBuffer().append("No constructor for \"").append(clazzName).append("\" that takes a String").toString(), nsmex);
					}
					catch (IllegalAccessException iaex) {
						LOG.error(new StringBuffer().append("No reachable constructor for \"").append(clazzName).append("\" that takes a String").toString(), iaex);
					}
					catch (InstantiationException invex) {
						throw new ImportException(new StringBuffer().append("Cannot create a \"").append(clazzName).append("\" from String \"").append(theValue).append("\"").toString(), invex);
					}
					catch (InvocationTargetException itex) {
						throw new ImportException(new StringBuffer().append("Cannot create a \"").append(clazzName).append("\" from String \"").append(theValue).append("\"").toString(), itex);
					}
				}
			}
		}
		catch (ClassNotFoundException cnfex) {
			/*
			 * cannot find class with the specified name...
			 */
			throw new ImportException(new StringBuffer().append("Value of unknown type \"").append(clazzName).append("\"").toString(), cnfex);
		}
		return theValue;
	}


//Begin: ClassLoader code
static Class xmlSegmentImporterClass;
static Class stringClass;
static Class dateClass;

static Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}

}
//End: ClassLoader code

}
