/*
 * Builds the paged, filterable and optionally title-sorted list of menu entries for the Site Nav
 * Block admin pages. In tree mode it reads the MenuIterator from the session under a namespaced
 * name and keeps only administrable items. Unless retainNotVisible is set, it hides entries under
 * collapsed parents. After some page links it adds a placeholder page element, then writes the
 * iterator back to the session. In single-item mode the list holds just one MenuItem. Either list
 * is wrapped in a filtering iterator and then a paging iterator.
 */
package com.ixrotia.navigation.display;

import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.website.ComparatorFactory;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.navigation.MenuUtils;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * This class implements the list generator for the Site Nav Block admin pages.
 * This list generator works a little differently because it is using the MenuIterator
 * stored in the session to get the MenuElements that is then used to make the list.
 * 
 */
public class SiteNavItems	implements	 ListGenerator,	 SearchFilterGenerator, SortSpecificationGenerator
{

	/**
	 * Reloaded from the session on every tree-mode getList call; addDummy reads it, so it is only
	 * valid during that call.
	 */
	private MenuIterator menuIterator;
	private HttpSession session;
	private String componentID;
	private String iteratorName;
	private boolean retainNotVisible;
	/**
	 * True only through the two-argument constructor, which leaves session, componentID and
	 * iteratorName null, so getList must then skip the session path.
	 */
	private boolean isMenuItem;
	private boolean canEditNavTree;
	private MenuItem item;	
	 
	public SiteNavItems(HttpSession session, String componentID,
						String iteratorName, boolean retainNotVisible, boolean canEditNavTree){

		this.session 		 = session;
		this.componentID 	 = componentID;
		this.iteratorName 	 = iteratorName;
		this.retainNotVisible = retainNotVisible;
		isMenuItem = false;
		this.canEditNavTree=canEditNavTree;
	}


	public SiteNavItems(HttpSession session,	String componentID,	String iteratorName, boolean retainNotVisible){
		this(session,componentID,iteratorName,retainNotVisible,false);
	}
	
	
	/**
	 * Resolves the item once at construction; if no menu has parentID, the getMenuItemByID call
	 * fails here.
	 */
	public SiteNavItems(String parentID, String itemUID){
		Menu menu = MenuManager.getInstance().getMenuByID(parentID);
		item = menu.getMenuItemByID(itemUID);
		isMenuItem = true;
	}

	/**
	 * Wraps the single field and direction in a one-element list so both overloads share the same
	 * sorting path.
	 */
	public PagedIterator getList(	String fieldToSortOn,	boolean sortAscending,	Collection filters,	int rowsPerPage){
		LinkedList sortList = new LinkedList();
		sortList.add(getSortSpecification(fieldToSortOn, sortAscending));
		return getList(sortList, filters, rowsPerPage);
	}

	public PagedIterator getList(Collection sortSpecifications,Collection filters,int rowsPerPage){
		boolean sortAscending = true;
		String fieldToSortOn = "";
		Comparator comparator = null;
		// Only the first specification counts; an empty collection leaves fieldToSortOn as "",
		// which later selects no comparator.
		if(!sortSpecifications.isEmpty()){
			SortSpecification spec = (SortSpecification)sortSpecifications.iterator().next();
			fieldToSortOn = spec.getFieldName();
			sortAscending = spec.isAscendingSort();
		}


		MenuElement menuElement;
		List list = new LinkedList();
		if(!isMenuItem){
			// Assumes the iterator was stored earlier under this name and component; an absent
			// attribute leads to a failure at getElements.
			menuIterator = (MenuIterator)SessionUtils.getNamespacedAttribute(session, iteratorName,componentID);

			Vector parentsNotExpanded = new Vector();
			// Filled as elements are visited, so menuVisible can only follow parents already seen;
			// elements are expected in tree order with parents first.
			HashMap parentIDs =new HashMap(); 

			MenuItem tmpItem;
			for (Enumeration elements = menuIterator.getElements(); elements.hasMoreElements();){
				menuElement = (MenuElement)elements.nextElement();
				tmpItem = menuElement.component();
			

				parentIDs.put(tmpItem.getUID(),menuElement.getParentID());

				// Shared menus with children are forced open here, so their own children are never
				// hidden by the collapse check below.
				if (MenuUtils.isAdministrable(tmpItem)){
				//add all visible menus to the list
					if(MenuUtils.isSharedMenu(tmpItem) && menuElement.getHasChildren())
						menuElement.setIsExpanded(true);
					
					if(!retainNotVisible){
						// A collapsed parent is still listed itself; only its descendants are
						// later dropped by menuVisible.
						if((menuElement.getHasChildren() && !menuElement.getIsExpanded()))
							parentsNotExpanded.add(tmpItem.getUID());
					
						// Level-0 entries skip the ancestor walk and are always listed.
						if((menuElement.getLevel()!=0)&&!menuVisible(parentsNotExpanded,parentIDs,tmpItem))
							continue;

						list.add(menuElement);
				
						if(tmpItem.getLinkType().equals("linktype_page"))
							addDummy(menuElement, list);
					}
					else{//retainNotVisible is true
						list.add(menuElement);
						if(tmpItem.getLinkType().equals("linktype_page"))
							addDummy(menuElement, list);
					}
				}
				else{
					// Non-administrable parents are marked expanded on the stored element, and
					// that change is saved to the session below.
					if(menuElement.getHasChildren())
						menuElement.setIsExpanded(true);
				}
			}
			// Writes the mutated iterator back so expansion changes made in this loop persist to
			// the next request.
			SessionUtils.removeNamespacedAttribute(session, iteratorName,componentID);
			SessionUtils.setNamespacedAttribute(session, iteratorName,componentID,menuIterator);
		}//if not a menuItem
		else {
			//item
			list.add(item);
		}

		// Only "sort_by_title" yields a comparator; any other field keeps the iterator's order and
		// ignores the direction.
		if(fieldToSortOn.equals("sort_by_title")){
			comparator = ComparatorFactory.getComparator(ComparatorFactory.MENU_ELEMENT_BY_TITLE);
		}

		if(comparator!=null){ 
			Collections.sort(list, comparator);
			// Descending order is made by reversing the ascending sort, e.g. titles A, B, C become
			// C, B, A.
			if(!sortAscending)
				Collections.reverse(list);
		}
		
		// Filters are applied as the iterator is read, before rows are split into pages of
		// rowsPerPage.
		return new CollectionPagedIterator(new CollectionFilteredIterator(list.listIterator(),filters),rowsPerPage);
	}

	private void addDummy(MenuElement menuElement, List list){
		MenuIterator pageIterator = menuIterator.getPageIterator(menuElement);
		// A placeholder is added only for users who may edit the tree, and only when the page link
		// has a page iterator.
		if(canEditNavTree && pageIterator != null){
			// Resets the page iterator so hasNext checks its first element, whatever earlier reads
			// consumed.
			pageIterator.resetIteration(); // Added to reset the iteration of the page iterator.
			if(pageIterator.hasNext()){
				MenuElement pageElement = pageIterator.next();
				if(pageElement.getIsExpanded()){
					// The placeholder keeps the link's level and expansion state, takes the link's
					// UID as its parent, and takes the link reference as its item UID.
					MenuElement dummy = new MenuElement();
					dummy.setHasChildren(menuElement.getHasChildren());
					dummy.setIsExpanded(menuElement.getIsExpanded());
					dummy.setLevel(menuElement.getLevel());
					dummy.setMenuStack(menuElement.getMenuStack());
					dummy.setParentID(menuElement.component().getUID());
					dummy.setMenuItemStringID(menuElement.getMenuItemStringID());
					dummy.setsharedMenuParentID(menuElement.getSharedMenuParentID());
					dummy.setItemUID(menuElement.component().getLinkReference());
					dummy.setType("type_page_element");
					list.add(dummy);
				}
			}
		}
	}


    /**
     * Walks up the ancestors, taking each parent ID from the map when recorded and otherwise from
     * the menu itself. It returns false at the first collapsed ancestor and true when the chain
     * ends at null.
     */
    private boolean menuVisible(Vector ParentsNotExpanded,HashMap parentIDs, MenuItem menuItem) {
        MenuManager mgr = MenuManager.getInstance();
        String pID = (String)parentIDs.get(menuItem.getUID());
        Menu parent = mgr.getMenuByID(pID == null ? menuItem.getParentID():pID);
        while(parent != null){
            if(ParentsNotExpanded.contains(parent.getUID())){
                return false;
            }
			pID = (String)parentIDs.get(parent.getUID());
            parent = mgr.getMenuByID(pID == null ? parent.getParentID():pID);
        }
        return true;
    }


	public SortSpecification getSortSpecification(String sortField, boolean isAscending) {
		return new SortSpecification(sortField,isAscending);
	}
	

	public SearchFilter getSearchFilter(String searchTerm, String searchProperty){
		return new	NavItemSearchFilter(searchTerm,searchProperty);
	}
	

	/**
	 * Class to implement a SearchFilter interface for the nav items
	 */
	public static class	NavItemSearchFilter	implements SearchFilter {
		String searchTerm;
		String searchProperty;

		public NavItemSearchFilter(String searchTerm, String searchProperty){
			this.searchTerm	= searchTerm;
			this.searchProperty	= searchProperty;
		}
		public String getSearchTerm(){
			return searchTerm;
		}
		public String getSearchProperty(){
			return searchProperty;
		}
		/**
		 * Accepts either a MenuElement, which it unwraps, or a bare MenuItem. A null or empty term
		 * accepts everything. Otherwise it matches a case-insensitive substring of the title, so
		 * "ab" matches "About Us".
		 */
		public boolean accept(Object obj){
			boolean accept = false;
			MenuItem menuItem = null;
			
			if(obj instanceof MenuElement)
				menuItem = ((MenuElement)obj).component();
			else 
				menuItem = (MenuItem)obj;
			
			if(!StringUtils.isEmpty(searchTerm))
				accept = (menuItem.getTitle().toLowerCase().indexOf( searchTerm.toLowerCase()) != -1);
			else
				accept = true;
			return accept;
		}
	}
}
