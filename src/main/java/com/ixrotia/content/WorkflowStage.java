/*
 * Models one stage of a content workflow: a name that also serves as its ID, a description, and an
 * action code with a destination. Each stage gets its own serializable permission context when
 * constructed. Every context looks up the same catalog of four stage permissions through a nested
 * finder. That catalog is built on first request under a lock and then reused by all stages.
 */
package com.ixrotia.content;

import com.ixrotia.common.WebUtils;
import com.ixrotia.permission.GenericPermissionCatalog;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogFinder;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

public class WorkflowStage implements Serializable {
    static Class workflowStageClass;

    /**
     * The class object is loaded through classForName on first use and cached in
     * workflowStageClass before the logger is built.
     */
    private static final LogWrapper LOG = new LogWrapper(workflowStageClass == null ? (workflowStageClass = classForName("com.ixrotia.content.WorkflowStage")) : workflowStageClass, "com.ixrotia.content");

    private static final long serialVersionUID = 1219095524972666653L;

    // Fields
    String id;
    String name;
    String description;
    String destination;
    /**
     * Holds one of the ACTION_ constants. The two-argument constructor leaves it at 0, which is
     * ACTION_NONE, and leaves destination null.
     */
    int action_code;
    SerializablePermissionContext permission_context;

    // Action codes
    public static final int ACTION_NONE = 0;
    public static final int ACTION_COPY = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_DELETE = 3;

    // Permissions
    public static final String STAGE_READ_ITEMS = "stage.read_items";
    public static final String STAGE_ITEMS_VISIBLE = "stage.items_visible";
    public static final String STAGE_EDIT_ITEMS = "stage.edit_items";
    public static final String STAGE_DELETE_ITEMS = "stage.delete_items";
    private static volatile PermissionCatalog stagePermissionCatalog;
    private static final Object stagePermissionCatalogMutex = new Object();

    public WorkflowStage(String name, String description) {
        // The name doubles as the identifier, so two stages with the same name get the same ID.
        id = name;
        this.name = name;
        this.description = description;

        // Both constructors end here, so a new stage always carries a permission context.
        initPermissions();
    }

    public WorkflowStage(String name, String description, int action_code, String destination) {
        id = name;
        this.name = name;
        this.description = description;
        this.action_code = action_code;
        this.destination = destination;

        initPermissions();
    }

    /**
     * Replaces the current context with a new one whose finder resolves to the shared stage
     * catalog, so the previous context object is no longer referenced by this stage.
     */
    public void initPermissions() {
        PermissionCatalogFinder finder = new StagePermissionCatalogFinder();
        permission_context = new SerializablePermissionContext(finder);
    }

    public String getID() {
        return id;
    }

    public String getIDforURL() {
        return WebUtils.encodeURL(id);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getAction() {
        return action_code;
    }

    public String getActionName() {
        // Codes outside the four constants fall through to the empty string; for example, 7
        // returns "".
        switch (action_code) {
            case ACTION_NONE:
                return "None";
            case ACTION_COPY:
                return "Copy";
            case ACTION_MOVE:
                return "Move";
            case ACTION_DELETE:
                return "Delete";
        }
        return "";
    }

    public String getActionDestination() {
        return destination;
    }

    /**
     * Sets the code and destination together, without checking the code against the ACTION_
     * constants.
     */
    public void setAction(int action_code, String destination) {
        this.action_code = action_code;
        this.destination = destination;
    }

    public SerializablePermissionContext getPermissionContext() {
        return permission_context;
    }

    public void setPermissionContext(SerializablePermissionContext permission_context) {
        this.permission_context = permission_context;
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so this can
     * be called from a static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Has no fields of its own and calls the static getter each time, so every context using it
     * reaches the one shared catalog.
     */
    private static class StagePermissionCatalogFinder implements PermissionCatalogFinder {
        static final long serialVersionUID = 1;

        public PermissionCatalog getCatalog() {
            return getStagePermissionCatalog();
        }
    }

    public static PermissionCatalog getStagePermissionCatalog() {
        //double-check locking
        if (stagePermissionCatalog != null) return stagePermissionCatalog;
        synchronized (stagePermissionCatalogMutex) {
            if (stagePermissionCatalog != null) return stagePermissionCatalog;
            // Create the new root
            GenericPermissionCatalog cat = new GenericPermissionCatalog("Content Stage Permissions");

            // Add static permissions to the PermissionCatalog
            cat.add(STAGE_READ_ITEMS, "Read items", "Group can read items at this stage.", false);
            cat.add(STAGE_ITEMS_VISIBLE, "Items visible", "Group can see items at this stage.", false);
            cat.add(STAGE_EDIT_ITEMS, "Edit items", "Group can edit items at this stage.", false);
            cat.add(STAGE_DELETE_ITEMS, "Delete items", "Group can delete items at this stage.", false);

            // Return the catalog
            stagePermissionCatalog = cat;
            return cat;
        }
    }
}
