package com.ixrotia.common.website;

import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.ParentEntity;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * HierarchicalGroupDisplayTree is used to create a flattened list of
 * Maps where each Map is a node in the tree from the perspective of
 * the root node.  Each map is guaranteed to be in the proper sequence for
 * displaying the tree, and each will have 4 properties which are needed
 * to display the tree in a graphical format: group, level, location and
 * levelMarkers.
 */
public class HierarchicalGroupDisplayTree {
    /**
     * The logger is built from the cached class reference, which is filled through loadClass on
     * first use.
     */
    private static final LogWrapper LOG = new LogWrapper(HierarchicalGroupDisplayTree.hierarchicalGroupDisplayTreeClass == 
                                                         null ? (HierarchicalGroupDisplayTree.hierarchicalGroupDisplayTreeClass = 
                                                         loadClass("com.ixrotia.common.website.HierarchicalGroupDisplayTree")) : HierarchicalGroupDisplayTree.hierarchicalGroupDisplayTreeClass, 
                                                                                                                              "com.ixrotia.common.website");

    //instance variables
    protected Entity rootGroup;
    protected boolean isAncestorOriented;
    protected List rootChildren = new LinkedList();
    protected List levelMarkers;

    //constants
    public static final boolean ANCESTOR_ORIENTED = true;
    public static final boolean DESCENDANT_ORIENTED = false;
    
    //location types
    public static final int EMPTY = 0;//an empty marker
    public static final int FIRST_MULTIPLE = 1;//first child of a group with more than one child
    public static final int FIRST_SINGLE = 2;//the only child of a group
    public static final int MIDDLE_TOP = 3;//any value between a FIRST_MULTIPLE and a LAST
    public static final int MIDDLE_SUB = 4;//a MIDDLE_TOP where it has children and a get MIDDLE_SUB in locationDisplay
    public static final int LAST = 5;//any value after the middle in a list

    //keys for node Map
    public static final String GROUP = "group";
    public static final String LEVEL = "level";
    public static final String LOCATION = "location";
    public static final String LEVEL_MARKERS = "level markers";

    protected static final int INITIAL_LEVEL = 1;//The starting level

    //a temporary storage for levelMarkers
    private static Stack createNodesStack = new Stack();

    // cached class reference used to create the logger
    static Class hierarchicalGroupDisplayTreeClass;
    
    /**
     * Constructor.
     * @param rootGroup - the Entity that will be the root
     * @param isAncestorOriented - true if parent links are followed to traverse the tree,
     *  making the root at the bottom
     */
    public HierarchicalGroupDisplayTree(
        Entity                      rootGroup, 
        boolean                     isAncestorOriented
    ) {
        this.rootGroup = rootGroup;
        this.isAncestorOriented = isAncestorOriented;

        if (rootGroup != null) {
            
            // do not lookup children for system groups
            Set groups = null;            
            // The Everyone and Registered Users system groups and guest users get no related
            // groups looked up, so their tree is empty.
            if (! (rootGroup.getUID().equals(EntityUtils.getEveryoneSystemGroup().getUID()) || 
                    rootGroup.getUID().equals(EntityUtils.getRegisteredUsersSystemGroup().getUID()) ||
                        EntityUtils.isGuestUser(rootGroup))) {
                try {
                    // Ancestor orientation follows parents and descendant orientation follows
                    // children. A failed cast or lookup leaves an empty set.
                    groups = (isAncestorOriented?
                                ((ChildEntity)rootGroup).getParents(rootGroup.getEntityType(), false)
                              :((ParentEntity)rootGroup).getChildren(rootGroup.getEntityType(), false));
                } catch(Exception e){
                    groups = new HashSet();
                    e.printStackTrace();
                }
            } else {
                groups = new HashSet();
            }
            // rootChildren is built only for a non-null root and stays empty otherwise;
            // getMaxLevel and getDisplayList iterate it.
            rootChildren = createNodes(this, groups, INITIAL_LEVEL);
        }                        
    }

    /**
     * returns:
     * - true if the tree is ancestor oriented
     * - false if the tree is descendant oriented
     * @return
     */
    public boolean isAncestorOriented() {
        return this.isAncestorOriented;
    }

    /**
     * returns the largest level of any node in the tree.  If there are no children,
     * it will return 1 (representing the root node).
     * @return int
     */
    public int getMaxLevel() {
        int maxLevel = INITIAL_LEVEL;

        Node node;
        // Breadth-first walk over every node. With no children the result stays 1, which is the
        // level the root's direct children also get.
        LinkedList queue = new LinkedList(rootChildren);

        while (! queue.isEmpty()) {
            node = (Node) queue.removeFirst();
            maxLevel = Math.max(maxLevel, node.getLevel());
            queue.addAll(node.getChildren());
        }

        return maxLevel;
    }

    /**
     * returns a flattened list of Maps representing the nodes in the tree,
     * including enough info to graphically display the hierarchy.  Also, the
     * root is not included in this list when generated this way.
     * @return java.util.List
     */
    public List getDisplayList() {
        List list = new LinkedList();
        addNodesToList(list, this.rootChildren);
        
        return list;
    }

    /**
     * recursively adds the tree nodes to the given list, creating Maps of each one.
     * In an ancestor oriented tree the children are added before their node,
     * otherwise after it.
     * @param list
     * @param nodeList
     */
    protected void addNodesToList(List list, Collection nodeList) {
        Node node;
        Hashtable hash;

        for (Iterator i = nodeList.iterator(); i.hasNext();) {
            node = (Node) i.next();
            hash = new Hashtable(7);

            hash.put(HierarchicalGroupDisplayTree.GROUP, node.getGroup());
            hash.put(HierarchicalGroupDisplayTree.LEVEL, new Integer(node.getLevel()));
            hash.put(HierarchicalGroupDisplayTree.LOCATION, new Integer(node.getLocation()));
            hash.put(HierarchicalGroupDisplayTree.LEVEL_MARKERS, node.getLevelMarkers());

            // The ancestor view emits a node's subtree before the node, so the root side ends at
            // the bottom. With root children A and B, where A has C: ancestor order is C, A, B,
            // and descendant order is A, C, B.
            if (this.isAncestorOriented) {
                addNodesToList(list, node.getChildren());

                list.add(hash);
            }
            else {
                list.add(hash);

                addNodesToList(list, node.getChildren());
            }
        }
    }

    /**
     * creates a list of Nodes based on a collection of Entities.  Each
     * entity will become a Node in the resulting list.
     * @param tree
     * @param groups
     * @param level
     * @return java.util.List
     */
    protected static List createNodes(HierarchicalGroupDisplayTree tree, Collection groups, int level) {
        List nodes = new LinkedList();
        int location = -1;
        boolean firstIteration = true;

        if (groups != null) {

            for (Iterator i = groups.iterator(); i.hasNext();) {
                Entity group = (Entity) i.next();

                // skip null groups
                if (group == null) {
                    continue;
                }

                // Positions follow the collection's iteration order. i.hasNext() also counts null
                // elements that are skipped later, so only the first non-null group clears
                // firstIteration.
                if (firstIteration) {
                    //If there are more, then this is a FIRST_MULTIPLE
                    if(i.hasNext()) {
                        location = FIRST_MULTIPLE; 
                    }
                    else {
                        //If it's empty at this point, then there is only one item
                        location = FIRST_SINGLE; 
                    }
                    
                    //Set to false after the first iteration
                    firstIteration = false;
                }
                //If it isn't the first iteration, then check to see if it is:
                //a middle location (MIDDLE_TOP) or
                //the last item (LAST)
                else {
                     location = (i.hasNext()?MIDDLE_TOP:LAST);
                }

                //put the current location on the stack and pass along a new List
                //containing all the levelMarkers up to, and including this one
                synchronized (createNodesStack) {
                    createNodesStack.push(new Integer(location));
                    nodes.add(new Node(tree, group, level, location, 
                        new LinkedList(createNodesStack)));
                    // The pop restores the stack for the next sibling, so pushes and pops must stay
                    // paired.
                    createNodesStack.pop();
                }
            }

        }

        return nodes;
    }

    /*
     * Private Node class
     * Each instance corresponds to node in the tree
     * and each has its children.
     */
    
    private static class Node {
        private HierarchicalGroupDisplayTree tree;
        private Entity group;
        private List children;
        private int level, location;
        private List levelMarkers;
        
        /**
         * Constructor.
         * @param tree
         * @param group
         * @param level
         * @param location
         */
        public Node(
            HierarchicalGroupDisplayTree tree, 
            Entity                       group, 
            int                          level, 
            int                          location,
            List                         levelMarkers
        ) {
            this.tree = tree;
            this.group = group;
            this.level = level;
            this.location = location;
            // Each node gets its own copy of the stack, so editing its markers in place does not
            // affect its siblings.
            this.levelMarkers = editLevelMarkers(levelMarkers);
            
            if (group != null) {
                Set groups = null;
                try {
                    groups = (tree.isAncestorOriented()?
                                ((ChildEntity) group).getParents(group.getEntityType(), false)
                              :((ParentEntity) group).getChildren(group.getEntityType(), false));
                }
                catch(Exception e){
                    groups = new HashSet();
                    e.printStackTrace();
                }
                // Recursion stops only at entities with no related groups of the same type, so the
                // hierarchy has to be acyclic.
                children = HierarchicalGroupDisplayTree.createNodes(tree, groups, level + 1);
            }
            
        }
    
        /**
         * changes the levelMarkers according to the requirement of being the same
         * for the node before and the node after in ancestor view or before node
         * in descendant view
         * @param markers
         * @return
         */
        protected List editLevelMarkers(List markers) {
            // Every marker except the last, which is the node's own location, is rewritten from
            // its original value. prevMarker is read before the next step rewrites that entry.
            int prevMarker = -1;
            int curMarker = -1;

            for (int i = 0; i < markers.size(); i++) {
                curMarker = ((Integer) markers.get(i)).intValue();

                // In the ancestor view, FIRST_SINGLE and FIRST_MULTIPLE become EMPTY, and
                // MIDDLE_TOP and LAST become MIDDLE_SUB. For example, [LAST, FIRST_SINGLE] becomes
                // [MIDDLE_SUB, FIRST_SINGLE].
                if (tree.isAncestorOriented()) {
                    if (prevMarker == FIRST_SINGLE || prevMarker == FIRST_MULTIPLE) {
                        markers.set(i - 1, new Integer(EMPTY));
                    }

                    if (prevMarker == MIDDLE_TOP) {
                        markers.set(i - 1, new Integer(MIDDLE_SUB));
                    }
                    
                    if (prevMarker == LAST) {
                        markers.set(i - 1, new Integer(MIDDLE_SUB));
                    }
                }
                else {
                    // In the descendant view, FIRST_MULTIPLE and MIDDLE_TOP become MIDDLE_SUB, and
                    // FIRST_SINGLE and LAST become EMPTY. For example, [FIRST_MULTIPLE, LAST]
                    // becomes [MIDDLE_SUB, LAST].
                    if (prevMarker == FIRST_MULTIPLE) {
                        markers.set(i - 1, new Integer(MIDDLE_SUB));
                    }
                    
                    if (prevMarker == FIRST_SINGLE) {
                        markers.set(i - 1, new Integer(EMPTY));
                    }
                    
                    if (prevMarker == MIDDLE_TOP) {
                        markers.set(i - 1, new Integer(MIDDLE_SUB));
                    }
                    
                    if (prevMarker == LAST) {
                        markers.set(i - 1, new Integer(EMPTY));
                    }
                }

                prevMarker = ((Integer) markers.get(i)).intValue();
            }

            return markers;
        }
        
         /**
         * returns the children
         * @return
         */
        public List getChildren() {
            return this.children;
        }
        /**
         * returns the level of this node
         * @return
         */
        public int getLevel() {
            return this.level;
        }
        /**
         * returns the group
         * @return
         */
        public Entity getGroup() {
            return this.group;
        }
        /**
         * returns the location of this node
         * @return
         */
        public int getLocation() {
            return this.location;
        }
        /**
         * returns the levelMarkers
         * @return
         */
        public List getLevelMarkers() {
            return this.levelMarkers;
        }
    } /* end of Node class */
    
    /**
     * Loads the specified class
     * 
     * @param className
     *            the class name
     * @return the loaded class
     */
    static Class loadClass(String className) {
        Class theClass;
        try {
            theClass = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return theClass;
    }     
 }
