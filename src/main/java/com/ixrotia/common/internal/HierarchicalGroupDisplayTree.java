/*
 * Builds a tree of user groups below one root group and flattens it into a list of display
 * entries. Each level follows parent group IDs when the tree is ancestor oriented and child group
 * IDs otherwise. The constructor calls createNodes, and every Node constructor calls createNodes
 * for the next level, so the whole tree is built eagerly at construction. Each node keeps its
 * level, its location among its siblings and a marker list copied from a static stack of locations
 * along its path. getDisplayList and getMaxLevel only read the finished tree.
 */
package com.ixrotia.common.internal;

import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class HierarchicalGroupDisplayTree
{
  private static final LogWrapper LOG = new LogWrapper(HierarchicalGroupDisplayTree.class, "com.ixrotia.common.internal");  
  
  protected  UserGroup  rootGroup;
  protected  boolean isAncestorOriented;
  protected List rootChildren = new LinkedList();
  protected  List levelMarkers;
  
  public static final boolean ANCESTOR_ORIENTED=true;
  public static final boolean DESCENDANT_ORIENTED=false;
  
  /**
   * A node's own location is always FIRST_MULTIPLE, FIRST_SINGLE, MIDDLE_TOP or LAST. EMPTY and
   * MIDDLE_SUB appear only where editLevelMarkers rewrites the markers of earlier levels.
   */
  public static final int EMPTY = 0;
  public static final int FIRST_MULTIPLE = 1;
  public static final int FIRST_SINGLE = 2;
  public static final int MIDDLE_TOP = 3;
  public static final int MIDDLE_SUB = 4;
  public static final int LAST = 5;
  
  /**
   * Keys of each Hashtable entry built by addNodesToList.
   */
  public static final String GROUP = "group";
  public static final String LEVEL = "level";
  public static final String LOCATION = "location";
  public static final String LEVEL_MARKERS = "level markers";
  
  protected static final int INITIAL_LEVEL = 1;
  
  /**
   * Shared by every tree: during a build it holds one location per level on the current path, and
   * each push is popped once its Node is built. Because createNodes is static synchronized, builds
   * on other threads wait instead of interleaving on this stack.
   */
  private static Stack createNodesStack = new Stack();
  
  /**
   * rootChildren is filled only for a non-null rootGroup and stays empty otherwise; getMaxLevel and
   * getDisplayList read it.
   */
  public HierarchicalGroupDisplayTree(UserGroup rootGroup,boolean isAncestorOriented){
    this.rootGroup = rootGroup;
    this.isAncestorOriented=isAncestorOriented;
    if(rootGroup!=null){
      Set groupIDs;
      if(isAncestorOriented) groupIDs = rootGroup.getParentGroupIDs();
      else                   groupIDs = rootGroup.getChildGroupIDs();
      rootChildren = createNodes(this,groupIDs,INITIAL_LEVEL);
    }
  }
  
  public boolean isAncestorOriented() { return isAncestorOriented; }
      
  /**
   * Breadth-first walk over all nodes. An empty tree and a tree of only first-level nodes both
   * give 1.
   */
  public int getMaxLevel(){
    int maxLevel = INITIAL_LEVEL;
    LinkedList queue = new LinkedList(rootChildren);
    while(!queue.isEmpty()){
      Node node = (Node)queue.removeFirst();
      maxLevel = Math.max(maxLevel,node.getLevel());
      queue.addAll(node.getChildren());
    }
    return maxLevel; 
  }
  
  public List getDisplayList(){
    List list = new LinkedList();
    addNodesToList(list, rootChildren);
    return list;
  }
  
  /**
   * Pre-order for descendants, post-order for ancestors. With root R, parent P and grandparent G
   * in an ancestor tree, the list holds G then P, so the farthest relatives come first; a
   * descendant tree lists each node right before its children.
   */
  protected void addNodesToList(List list, Collection nodes){
    for(Iterator i = nodes.iterator();i.hasNext();){
      Node node = (Node)i.next();
      Hashtable hash = new Hashtable(7);
      hash.put(GROUP,node.getGroup());
      hash.put(LEVEL,new Integer(node.getLevel()));
      hash.put(LOCATION,new Integer(node.getLocation()));
      hash.put(LEVEL_MARKERS,node.getLevelMarkers()); 
      if(isAncestorOriented){
        addNodesToList(list,node.getChildren());
        list.add(hash);
      }
      else{
        list.add(hash);
        addNodesToList(list,node.getChildren());
      }
    }
  }
  
  protected static synchronized List createNodes(HierarchicalGroupDisplayTree tree,Collection groupIDs,int level)
  {
    List nodes = new LinkedList();
    int location = -1;
    boolean firstIteration = true;

    if (groupIDs != null)
    {
      List groups = new LinkedList();
      for(Iterator i = groupIDs.iterator();i.hasNext();)
      {
        Integer groupID = (Integer)(i.next());
        UserGroup group = UserGroupManager.getDefaultUserGroupManager().getGroup(groupID.intValue());
        if (group != null) groups.add(group); // skip IDs that don't resolve to an existing group
      }
      for(Iterator i = groups.iterator();i.hasNext();)
      {
        UserGroup group = (UserGroup)(i.next());
        if (group != null)
        {
          // hasNext() looks at the remaining groups that resolve. For three resolving IDs the
          // locations are FIRST_MULTIPLE, MIDDLE_TOP, LAST; for one it is FIRST_SINGLE.
          if (firstIteration)
          {
            if (i.hasNext()) {
              location = FIRST_MULTIPLE;
            } else {
              location = FIRST_SINGLE;
            }
            firstIteration = false;
          }
          else
          {
            if (i.hasNext()) {
              location = MIDDLE_TOP;
            } else {
              location = LAST;
            }
          }
          // The copy is taken before the Node constructor runs, so the node's markers end with its
          // own location. The pushed value stays on the stack beneath the markers of its children.
          createNodesStack.push(new Integer(location));
          nodes.add(new Node(tree,group,level,location, new LinkedList(createNodesStack)));
          createNodesStack.pop();  
        }
      }
      return nodes;
    }
    else return nodes;
  } 
  
  private static class Node {
    private HierarchicalGroupDisplayTree tree;
    private UserGroup group;
    private List children;
    private int level;
    private int location;
    private List levelMarkers;

    public Node(HierarchicalGroupDisplayTree tree,UserGroup group,int level,int location,List levelMarkers){
      this.tree=tree;
      this.group=group;
      this.level=level;
      this.location=location;
      this.levelMarkers=editLevelMarkers(levelMarkers);
      if(group!=null){
        Set groupIDs;
        if(tree.isAncestorOriented()) groupIDs = group.getParentGroupIDs();
        else                          groupIDs = group.getChildGroupIDs();
        children = createNodes(tree,groupIDs,level+1);
      }
    }
    /**
     * Rewrites every marker except the last, which is the node's own location, using each earlier
     * level's original value. Descendant mode maps FIRST_MULTIPLE and MIDDLE_TOP to MIDDLE_SUB and
     * maps FIRST_SINGLE and LAST to EMPTY, so [FIRST_MULTIPLE, LAST, MIDDLE_TOP] becomes
     * [MIDDLE_SUB, EMPTY, MIDDLE_TOP]. Ancestor mode maps both first values to EMPTY and maps
     * MIDDLE_TOP and LAST to MIDDLE_SUB.
     */
    protected List editLevelMarkers(List markers){
      int prevMarker=-1;
      int curMarker=-1;
      for(int i=0;i<markers.size();i++){
        curMarker=((Integer)(markers.get(i))).intValue();
        if(tree.isAncestorOriented()){
          if(prevMarker==FIRST_SINGLE  ||
             prevMarker==FIRST_MULTIPLE
            ){
            markers.set(i-1,new Integer(EMPTY));
          }
          if(prevMarker==MIDDLE_TOP) markers.set(i-1,new Integer(MIDDLE_SUB));
          if(prevMarker==LAST)       markers.set(i-1,new Integer(MIDDLE_SUB));
        }
        else{
          if(prevMarker==FIRST_MULTIPLE) markers.set(i-1,new Integer(MIDDLE_SUB));
          if(prevMarker==FIRST_SINGLE)   markers.set(i-1,new Integer(EMPTY));
          if(prevMarker==MIDDLE_TOP)     markers.set(i-1,new Integer(MIDDLE_SUB));
          if(prevMarker==LAST)           markers.set(i-1,new Integer(EMPTY));
        }
        prevMarker = ((Integer)(markers.get(i))).intValue();
      }
      return markers;
    }
    public List getChildren() { return children; }
    public int getLevel()     { return level; }
    public UserGroup getGroup()   { return group; }
    public int getLocation()  { return location; }
    public List getLevelMarkers() { return levelMarkers; }
  }
}
