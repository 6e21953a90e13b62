/*
 * Keeps an ordered list of action and action-group entries and writes it back as an "actions" XML
 * element. The list can come from a SQL actions wrapper, from parsing an "actions" element, or
 * start empty. The isStyle flag fixes both how the element is parsed and how toXMLNode writes the
 * list. Style mode reads "action" and "group-reference" children. Otherwise it reads "action" and
 * "group" children, turning each action inside a group into its own entry tagged with that group's
 * ID. Duplicate IDs are caught while parsing, and addActions rejects duplicates added afterwards.
 */
package com.ixrotia.template.internal;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.template.sqltemplatemanager.SQLActionsWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionsConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String XML_ELE_ACTIONS = "actions";
    /**
     * Chooses the parse and write format; the no-argument constructor sets it to true.
     */
    private boolean isStyle = false;
    /**
     * Holds ActionConfig entries, some of them ActionGroupConfig, in document order.
     */
    private List actionsList = null;

    /**
     * Creates an empty list in style mode, used when a style has actions enabled but none defined.
     */
    ActionsConfig() {
        isStyle = true;
        actionsList = new ArrayList();
    }

    ActionsConfig(SQLActionsWrapper actionsWrapper, boolean isStyleConfig) {
        isStyle = isStyleConfig;
        // Keeps the list object the wrapper returns rather than building its own copy.
        actionsList = actionsWrapper.getActionsList();
    }

    /**
     * The node is cast before the check, so only a null node or an element with another tag name
     * reaches the UnrecognizedNodeException branch.
     */
    ActionsConfig(Node xmlActionsNode, boolean isStyleConfig) throws UnrecognizedNodeException {
        Element xmlActionsEle = (Element) xmlActionsNode;
        if ((xmlActionsEle != null) && XML_ELE_ACTIONS.equals(xmlActionsEle.getTagName())) {
            isStyle = isStyleConfig;
            // Collects every action ID seen in this element, top-level and grouped alike, so the
            // two kinds are checked against each other.
            Set IDSet = new HashSet();
            actionsList = new ArrayList();

            NodeList actionList = xmlActionsEle.getChildNodes();
            if (isStyleConfig) {
                for (int i = 0; i < actionList.getLength(); i++) {
                    Node actionNode = actionList.item(i);
                    if (actionNode.getNodeType() == Node.ELEMENT_NODE) {
                        if ("group-reference".equals(actionNode.getNodeName())) {
                            ActionGroupConfig config = new ActionGroupConfig(actionNode, isStyleConfig);
                            // A group reference without a group ID is dropped without an error.
                            if (config.getGroupID() != null) {
                                actionsList.add(config);
                            }
                        } else if ("action".equals(actionNode.getNodeName())) {
                            actionsList.add(getActionConfigFromElement((Element) actionNode, IDSet));
                        }
                    }
                }
            } else {
                for (int i = 0; i < actionList.getLength(); i++) {
                    Node actionNode = actionList.item(i);
                    if (actionNode.getNodeType() == Node.ELEMENT_NODE) {
                        if ("action".equals(actionNode.getNodeName())) {
                            actionsList.add(getActionConfigFromElement((Element) actionNode, IDSet));
                        } else if ("group".equals(actionNode.getNodeName())) {
                            // This object is built only to read the group ID and is not added to
                            // the list itself.
                            ActionGroupConfig actionGroup = new ActionGroupConfig(actionNode, false);
                            NodeList grpActionList = actionNode.getChildNodes();
                            for (int j = 0; j < grpActionList.getLength(); j++) {
                                Node grpActionNode = grpActionList.item(j);
                                if (grpActionNode.getNodeType() == Node.ELEMENT_NODE
                                        && "action".equals(grpActionNode.getNodeName())) {
                                    ActionGroupConfig config = new ActionGroupConfig(actionGroup.getGroupID(), grpActionNode, false);
                                    // A repeated ID inside a group is skipped silently, while a
                                    // repeated top-level ID throws. For example, top-level "a"
                                    // followed by a group holding "a" drops the grouped copy, but
                                    // a group holding "a" followed by top-level "a" throws.
                                    if (IDSet.add(config.getActionID())) {
                                        actionsList.add(config);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            throw new UnrecognizedNodeException(XML_ELE_ACTIONS + " element doesn't exist in the xml.");
        }
    }

    /**
     * Set.add returns false when the ID is already present, so a repeated ID throws here; a second
     * null ID counts as a repeat too.
     */
    private ActionConfig getActionConfigFromElement(Element actionEle, Set IDSet) throws UnrecognizedNodeException {
        ActionConfig actionConf = new ActionConfig(actionEle);
        if (IDSet.add(actionConf.getActionID())) {
            return actionConf;
        } else {
            throw new UnrecognizedNodeException(XML_ELE_ACTIONS + " action elements have duplicated id[" + actionConf.getActionID() + "]");
        }
    }

    public List getActionsList() {
        return actionsList;
    }

    /**
     * Appends the entry only if no existing entry shares its action ID or, for group entries, its
     * group ID, and returns whether it was added. An entry with neither ID is refused. For
     * example, with group "G" holding action "x", adding group "G" with action "y" returns false
     * because the group ID matches.
     */
    protected boolean addActions(ActionConfig actConfig) {
        if (actConfig == null) return false;
        String groupID = null;
        String actID = actConfig.getActionID();
        if (actConfig instanceof ActionGroupConfig) {
            groupID = ((ActionGroupConfig) actConfig).getGroupID();
        }
        if (groupID == null && actID == null) return false;

        for (int i = 0; i < actionsList.size(); i++) {
            ActionConfig config = (ActionConfig) actionsList.get(i);
            if (actID != null && actID.equals(config.getActionID())) return false;
            if (groupID != null && (config instanceof ActionGroupConfig) && groupID.equals(((ActionGroupConfig) config).getGroupID()))
                return false;
        }
        actionsList.add(actConfig);
        return true;
    }

    private Element createDOMActionsElement(Node parentNode) {
        Element domEle = DOMUtils.createElement(parentNode.getOwnerDocument(), XML_ELE_ACTIONS, null);
        parentNode.appendChild(domEle);
        return domEle;
    }

    /**
     * If the node is not itself an "actions" element, a new "actions" child is appended to it and
     * the entries are written there.
     */
    void toXMLNode(Node xmlNode) {
        Element xmlActionsEle = (Element) xmlNode;
        if (!XML_ELE_ACTIONS.equals(xmlActionsEle.getTagName())) {
            xmlActionsEle = createDOMActionsElement(xmlNode);	
        }

        if (isStyle) {
            Iterator acts = actionsList.iterator();
            while (acts.hasNext()) {
                ((ActionConfig) acts.next()).toXMLNode(xmlActionsEle);
            }
        } else {
            // Each group entry receives the element returned by the previous group entry. A plain
            // action resets this to the actions element, so a group that follows a plain action
            // starts again from the actions element.
            Element lastGrpEle = xmlActionsEle;
            Iterator acts = actionsList.iterator();
            while (acts.hasNext()) {
                ActionConfig actConfig = (ActionConfig) acts.next();
                if (actConfig instanceof ActionGroupConfig) {
                    ActionGroupConfig grpConfig = (ActionGroupConfig) actConfig;
                    lastGrpEle = grpConfig.getGroupElementForXMLNode(lastGrpEle);
                } else {
                    lastGrpEle = xmlActionsEle;
                    actConfig.toXMLNode(lastGrpEle);
                }
            }
        }
    }

    /**
     * Entry strings are appended one after another without separators.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ActionsConfig:\n");
        buf.append("    isStyle:").append(isStyle).append("\n");
        if (actionsList != null) {
            buf.append("    actionsList:\n");
            Iterator i = actionsList.iterator();
            while (i.hasNext()) {
                buf.append(((ActionConfig) i.next()).toString());
            }
        }
        return buf.toString();
    }
}
