package com.ixrotia.segment.internal.deployment;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.segment.internal.Condition;
import com.ixrotia.segment.internal.Criteria;
import com.ixrotia.segment.internal.PropertyDescriptor;
import com.ixrotia.segment.internal.Segment;
import com.ixrotia.segment.internal.SegmentException;
import com.ixrotia.segment.internal.deployment.expression.Expression;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A <code>DOMGenerator</code> class which recursively visits each object and creates corresponding DOM nodes for it.
 */
public class DOMGenerator extends com.ixrotia.deployment.DOMGenerator {
    /** Variable for the <code>LogWrapper</code> instance. */
    private static final LogWrapper LOG = new LogWrapper((DOMGenerator.domGeneratorClass == null) ? (DOMGenerator.domGeneratorClass = classForName("com.ixrotia.segment.internal.deployment.DOMGenerator")) : DOMGenerator.domGeneratorClass, "com.ixrotia.segment.internal.deployment");

    /** Variable for the <code>SEGMENT_NODE</code> of the <code>static final String</code> type. */
    public static final String SEGMENT_NODE = "segment";

    /** Variable for the <code>FRIENDLY_ID_NODE</code> of the <code>static final String</code> type. */
    public static final String FRIENDLY_ID_NODE = "friendly-id";

    /** Variable for the <code>UID_NODE</code> of the <code>static final String</code> type. */
    public static final String UID_NODE = "uid";

    /** Variable for the <code>TITLE_NODE</code> of the <code>static final String</code> type. */
    public static final String TITLE_NODE = "title";

    /** Variable for the <code>DESCRIPTION_NODE</code> of the <code>static final String</code> type. */
    public static final String DESCRIPTION_NODE = "description";

    /** Variable for the <code>CREATED_DATE_NODE</code> of the <code>static final String</code> type. */
    public static final String CREATED_DATE_NODE = "created-date";

    /** Variable for the <code>CRITERIA_NODE</code> of the <code>static final String</code> type. */
    public static final String CRITERIA_NODE = "criteria";

    /** Variable for the <code>EVALUATION_MODE_NODE</code> of the <code>static final String</code> type. */
    public static final String EVALUATION_MODE_NODE = "evaluation-mode";

    /** Variable for the <code>CONDITION_LIST_NODE</code> of the <code>static final String</code> type. */
    public static final String CONDITION_LIST_NODE = "condition-list";

    /** Variable for the <code>CONDITION_NODE</code> of the <code>static final String</code> type. */
    public static final String CONDITION_NODE = "condition";

    /** Variable for the <code>EXPRESSION_UID_NODE</code> of the <code>static final String</code> type. */
    public static final String EXPRESSION_UID_NODE = "expression-uid";

    /** Variable for the <code>PROPERTY_DESCRIPTOR_NODE</code> of the <code>static final String</code> type. */
    public static final String PROPERTY_DESCRIPTOR_NODE = "property-descriptor";

    /** Variable for the <code>TYPE_NODE</code> of the <code>static final String</code> type. */
    public static final String TYPE_NODE = "type";

    /** Variable for the <code>PROPERTY_ID_NODE</code> of the <code>static final String</code> type. */
    public static final String PROPERTY_ID_NODE = "property-id";

    /** Variable for the <code>CONFIGURATION_NODE</code> of the <code>static final String</code> type. */
    public static final String CONFIGURATION_NODE = "configuration";

    /** Variable for the <code>KEY_VALUE_PAIR_NODE</code> of the <code>static final String</code> type. */
    public static final String KEY_VALUE_PAIR_NODE = "key-value-pair";

    /** Variable for the <code>KEY_NODE</code> of the <code>static final String</code> type. */
    public static final String KEY_NODE = "key";

    /** Variable for the <code>VALUE_NODE</code> of the <code>static final String</code> type. */
    public static final String VALUE_NODE = "value";

    /** Variable for the <code>TYPE_ATTRIBUTE</code> of the <code>static final String</code> type. */
    public static final String TYPE_ATTRIBUTE = "type";

    /** Variable for the <code>currentNode</code> of the <code>Node</code> type. */
    private Node currentNode = null;

    /** Cached class object used for creating the logger. */
    static Class domGeneratorClass;

    /** DOMGenerator constructor for the doc and logger. */
    public DOMGenerator(Document document, DeploymentLogger logger) {
        super(document, logger);
        // Top-level elements go into the fragment held by the base class, which callers fetch
        // afterwards.
        currentNode = fragment;
    }

    /**
     * Method for visiting segment.
     *
     * @param segment The segment to be visited.
     */
    public void visitSegment(Segment segment) throws SegmentException {
        // Each composite visit saves currentNode, appends its element, descends into it and
        // restores the saved node. If a nested visit throws, currentNode stays on the inner
        // element.
        Node previousNode = currentNode;
        Element node = document.createElement(SEGMENT_NODE);
        currentNode.appendChild(node);
        currentNode = node;
        // This call order fixes the child order: uid, friendly-id, title, description,
        // created-date, criteria.
        visitUID(segment.getUID());
        visitFriendlyID(segment.getFriendlyID());
        visitTitle(segment.getTitle());
        visitDescription(segment.getDescription());
        visitCreatedDate(segment.getCreatedDate());
        visitCriteria(segment.getCriteria());
        currentNode = previousNode;
    }

    /**
     * Method for visiting UID.
     *
     * @param uid The string value for uid
     */
    public void visitUID(String uid) {
        Element node = document.createElement(UID_NODE);
        node.appendChild(document.createTextNode(uid));
        currentNode.appendChild(node);
    }

    /**
     * Method for visiting friendlyID.
     *
     * @param friendlyID The string value for friendlyID
     */
    public void visitFriendlyID(String friendlyID) {
        Element node = document.createElement(FRIENDLY_ID_NODE);
        node.appendChild(document.createTextNode(friendlyID));
        currentNode.appendChild(node);
    }

    /**
     * Method for visiting title.
     *
     * @param title The string value for title
     */
    public void visitTitle(String title) {
        Element node = document.createElement(TITLE_NODE);
        node.appendChild(document.createTextNode(title));
        currentNode.appendChild(node);
    }

    /**
     * Method for visiting description
     *
     * @param description The string value for description
     */
    public void visitDescription(String description) {
        Element node = document.createElement(DESCRIPTION_NODE);
        node.appendChild(document.createTextNode(description));
        currentNode.appendChild(node);
    }

    /**
     * Method for visiting createdDate.
     *
     * @param createdDate The creation date, written as milliseconds.
     */
    public void visitCreatedDate(Date createdDate) {
        Element node = document.createElement(CREATED_DATE_NODE);
        // Written as epoch milliseconds, so a Date of 1000 ms becomes "1000". A null date throws
        // NullPointerException.
        node.appendChild(document.createTextNode(String.valueOf(createdDate.getTime())));
        currentNode.appendChild(node);
    }

    /**
     * Method for visiting criteria.
     *
     * @param criteria The <code>Criteria</code> to be visited.
     */
    public void visitCriteria(Criteria criteria) throws SegmentException {
        Node previousNode = currentNode;
        Element node = document.createElement(CRITERIA_NODE);
        currentNode.appendChild(node);
        currentNode = node;
        visitEvaluationMode(criteria.getEvaluationMode());
        visitConditionList(criteria.getUnmodifiableConditions());
        currentNode = previousNode;
    }

    /**
     * Method for visiting evaluationMode.
     *
     * @param evaluationMode The evaluation mode to be visited.
     */
    public void visitEvaluationMode(int evaluationMode) {
        Element node = document.createElement(EVALUATION_MODE_NODE);
        // The text is whatever Criteria.evaluationMode returns for the int, not the int itself.
        node.appendChild(document.createTextNode(Criteria.evaluationMode(evaluationMode)));
        currentNode.appendChild(node);
    }

    /**
     * Method for visiting list of conditions.
     *
     * @param conditionList The list of conditions to be visited.
     */
    public void visitConditionList(List conditionList) throws SegmentException {
        Node previousNode = currentNode;
        Element node = document.createElement(CONDITION_LIST_NODE);
        currentNode.appendChild(node);
        currentNode = node;

        // An empty list still yields an empty condition-list element.
        for (Iterator i = conditionList.iterator(); i.hasNext();)
            visitCondition((Condition) i.next());

        currentNode = previousNode;
    }

    /**
     * Method for visiting condition.
     *
     * @param condition The condition to be visited.
     */
    public void visitCondition(Condition condition) throws SegmentException {
        Node previousNode = currentNode;
        Element node = document.createElement(CONDITION_NODE);
        currentNode.appendChild(node);
        currentNode = node;
        // The order expression-uid, property-descriptor, configuration fixes the children of each
        // condition element.
        visitExpression(condition.getExpression());
        visitPropertyDescriptor(condition.getPropertyDescriptor());
        visitConfiguration(condition.getUnmodifiableConfiguration());
        currentNode = previousNode;
    }

    /**
     * Method for visiting expression.
     *
     * @param expression The <code>Expression</code> whose UID is written
     */
    public void visitExpression(Expression expression) {
        Element node = document.createElement(EXPRESSION_UID_NODE);
        // Only the expression UID is written, not the expression itself.
        node.appendChild(document.createTextNode(expression.getUID()));
        currentNode.appendChild(node);
    }

    /**
     * Method for visting property descriptor.
     *
     * @param propertyDescriptor The <code>PropertyDescriptor</code> to be visited.
     */
    public void visitPropertyDescriptor(PropertyDescriptor propertyDescriptor) {
        Node previousNode = currentNode;
        Element node = document.createElement(PROPERTY_DESCRIPTOR_NODE);
        currentNode.appendChild(node);
        currentNode = node;
        visitType(propertyDescriptor.getType());
        visitPropertyID(propertyDescriptor.getPropertyID());
        currentNode = previousNode;
    }

    /**
     * Method for visiting type.
     *
     * @param type The <code>Class</code> whose name is written.
     */
    public void visitType(Class type) {
        Element node = document.createElement(TYPE_NODE);
        // Class.getName gives the binary name, such as "java.lang.String" or "Outer$Inner" for a
        // nested class.
        node.appendChild(document.createTextNode(type.getName()));
        currentNode.appendChild(node);
    }

    /**
     * Method for visiting property ID.
     *
     * @param propertyID The string value for propertyID
     */
    public void visitPropertyID(String propertyID) {
        Element node = document.createElement(PROPERTY_ID_NODE);
        node.appendChild(document.createTextNode(propertyID));
        currentNode.appendChild(node);
    }

    /**
     * Method for visiting configuration.
     *
     * @param configuration The configuration <code>Map</code> to be visited
     */
    @SuppressWarnings("unchecked")
    public void visitConfiguration(Map configuration) {
        Node previousNode = currentNode;
        Element node = document.createElement(CONFIGURATION_NODE);
        currentNode.appendChild(node);
        currentNode = node;

        // Pairs follow the map's iteration order. An empty map yields an empty configuration
        // element.
        for (Iterator i = configuration.entrySet().iterator(); i.hasNext();)
            visitKeyValuePair((Map.Entry) i.next());

        currentNode = previousNode;
    }

    /**
     * Method for visiting key value pairs.
     *
     * @param entry The <code>Map.Entry</code> to be visited
     */
    public void visitKeyValuePair(Map.Entry entry) {
        Node previousNode = currentNode;
        Element node = document.createElement(KEY_VALUE_PAIR_NODE);
        currentNode.appendChild(node);
        currentNode = node;
        // Keys of any type are written through toString. A null key throws NullPointerException.
        visitKey(entry.getKey().toString());
        visitValue(entry.getValue());
        currentNode = previousNode;
    }

    /**
     * Method for visiting key.
     *
     * @param key The string value for key
     */
    public void visitKey(String key) {
        Element node = document.createElement(KEY_NODE);
        node.appendChild(document.createTextNode(key));
        currentNode.appendChild(node);
    }

    /** Method for visiting value; null values are skipped and dates are written as milliseconds. */
    public void visitValue(Object value) {
        // For a null value, the key-value-pair element keeps its key but gets no value element.
        if (value == null)
            return;

        String textValue = value.toString();

        // Dates become epoch milliseconds, while the type attribute still records java.util.Date.
        if (value instanceof Date) {
            textValue = String.valueOf(((Date) value).getTime());
        }

        Element node = document.createElement(VALUE_NODE);
        node.appendChild(document.createTextNode(textValue));
        // Records the runtime class, so Integer 5 is written as text "5" with type
        // "java.lang.Integer".
        node.setAttribute(TYPE_ATTRIBUTE, value.getClass().getName());
        currentNode.appendChild(node);
    }

    /** Method to get the class of a name as string argument. */
    static Class classForName(String className) {
        Class targetClass = null;

        try {
            targetClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        return targetClass;
    }
}
