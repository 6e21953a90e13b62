/*
 * Models a workflow transition that one user group may make from one stage to another, keyed by a
 * composite string id. The constructor resolves the group's name through the user group manager
 * once and fixes it into the id. getGroupName looks the name up again on every call.
 */
package com.ixrotia.content;

import com.ixrotia.common.WebUtils;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

public class WorkflowRule implements Serializable {
    static Class workflowRuleClass;

    private static final LogWrapper LOG = new LogWrapper(workflowRuleClass == null ? (workflowRuleClass = classForName("com.ixrotia.content.WorkflowRule")) : workflowRuleClass, "com.ixrotia.content");

    private static final long serialVersionUID = 3117613011999116019L;

    String id;
    int group_id;
    String from_stage_id;
    String to_stage_id;

    public WorkflowRule(int group_id, String from_stage_id, String to_stage_id) {
        this.group_id = group_id;
        this.from_stage_id = from_stage_id;
        this.to_stage_id = to_stage_id;

        // The id is "groupName:from:to". For example, a group named Editors with stages draft and
        // review gives "Editors:draft:review". A later rename of the group does not change a rule
        // already built.
        id = new StringBuffer().append(getGroupName()).append(":").append(from_stage_id).append(":").append(to_stage_id).toString();
    }

    public String getID() {
        return id;
    }

    public String getIDforURL() {
        return WebUtils.encodeURL(id);
    }

    public int getGroupID() {
        return group_id;
    }

    public String getGroupName() {
        UserGroupManager userGroupManager = UserGroupManager.getInstance();
        UserGroup group = userGroupManager.getGroup(group_id);
        if (group != null) {
            return group.getName();
        }
        // Any group_id with no matching group is reported as "Everyone", and that name also goes
        // into the id.
        return "Everyone";
    }

    public String getFromStageID() {
        return from_stage_id;
    }

    public String getToStageID() {
        return to_stage_id;
    }

    /**
     * Turns a missing class into NoClassDefFoundError; the static LOG initializer uses it and
     * caches the result in workflowRuleClass.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
