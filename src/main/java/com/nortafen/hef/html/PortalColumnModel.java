package com.nortafen.hef.html;

import com.nortafen.hef.portal.preferences.ColumnPreferences;
import com.nortafen.hef.swing.table.SortTableModelInterface;

import java.beans.PropertyDescriptor;
import java.util.Iterator;

import javax.portlet.PortletPreferences;
import javax.swing.table.AbstractTableModel;

/**
 * Column model whose header shows sort arrows and whose targeted columns render as links through
 * one shared renderer.
 */
public class PortalColumnModel extends SortColumnModel {

    /** Constructs a PortalColumnModel with no columns. When a column with a target is added to this column model, its link renderer
     * will be set to an instance of LinkRenderer, so that it will display as a link. */

    public PortalColumnModel() {
    	super();
        setHeaderRenderer(new PortalHeaderRenderer(this));
    }
    
    /** Constructs a PortalColumnModel, initializes its column contents from the passed in PortletPreferences. When a column with a target is added to this column model, its link renderer
     * will be set to an instance of LinkRenderer, so that it will display as a link.*/

    public PortalColumnModel(PortletPreferences pp){
    	super();
        setHeaderRenderer(new PortalHeaderRenderer(this));
		// Unlike the named constructor, this one reads no sort column or sort option from the
		// preferences.
		addColumn (new ColumnPreferences(pp));
	} 
 
    /** Constructs a PortalColumnModel, initializes its column contents from the passed in PortletPreferences, and sets the preference name. When a column with a target is added to this column model, its link renderer
     * will be set to an instance of LinkRenderer, so that it will display as a link. */

    public PortalColumnModel(PortletPreferences pp, String name){
    	super();
        setHeaderRenderer(new PortalHeaderRenderer(this));
		ColumnPreferences cp = new ColumnPreferences(pp);
		if (name != null) {
			cp.setPreferenceName(name);
		}
		addColumn (cp);
		// set up the sorting column.
		int sort_column = Integer.parseInt(cp.getSortColumn());
		
		if(sort_column != -1){
			super.setSortColumn(sort_column);
			// if descending, initialize the table with descending sort order.
			String sort_option = cp.getSortOption();
			// Only "D" and "A" change the direction; any other value, or null, keeps the
			// superclass default.
			if(sort_option != null && sort_option.equals("D"))
				super.setAscending(false);
			else if(sort_option != null && sort_option.equals("A"))
				super.setAscending(true);		
		}
		
	}

    /** Sets the link renderer of this column when it has a target, then adds the column.*/
	public void addColumn(PortalColumn column){
        // Any non-null target, even an empty one, gets the link renderer.
        // addColumn(ColumnPreferences) also skips blank targets.
        if (column.getTarget() != null)
            column.setLinkRenderer(mLinkRenderer);
        super.addColumn(column);
    }
    
    /** Sets the link renderer of this column when it has a target, then inserts the column.*/

	public void insertColumn(int index, PortalColumn column){
        if (column.getTarget() != null)
            column.setLinkRenderer(mLinkRenderer);
        super.insertColumn(index,column);
    }	    
    
	/**
	 * The preference arrays are read in parallel with names by the same index. status and
	 * displaynames must be at least as long as names.
	 */
	public void addColumn(ColumnPreferences cp){
		int numColumn = 0;
		if (cp != null && cp.getColumnNames() != null) {
			numColumn = cp.getColumnNames().length;
		}
		
		if (numColumn>0) {
			String[] names = cp.getColumnNames();
			String[] displaynames = cp.getDisplayNames();
			String[] pages = cp.getTargetPages();
			String[] modules = cp.getTargetModules();
			String[] status = cp.getStatus();
			String[] constrainedNames = cp.getConstrainedNames();
			
			for (int i=0; i< numColumn; i++) {
				// status: R(required), C(constrained).
				if (status[i] == null || status[i].equals("C")) 
					continue;
				
				// Example: status "R" is added even when constrained; a non-empty status such as
				// "X" is added unless constrained; "" is skipped.
				if (status[i].equals("R") || 
					(!isConstrained(names[i],constrainedNames) && 
					 status[i] != null && !status[i].equals(""))) {
					String page, module;
					page = null;
					module = null;
					// Target pages and modules are optional; a missing array gives a null target,
					// so no link.
					if (pages != null) 
						page = pages[i];
					if (modules != null)
						module = modules[i];
					PortalColumn column = new PortalColumn(names[i],displaynames[i],page,module);
					if (column.getTarget() != null && !column.getTarget().trim().equals(""))
						column.setLinkRenderer(mLinkRenderer);
					// Goes straight to super.addColumn because the link renderer was already
					// decided above.
					super.addColumn(column);
				}
			}
		}
		
	}

    /** Adds a new PortalColumn to this column model. The parameters are used to create the new column. */
    public void addColumn(Object identifier, Object headerValue, String target) {
        addColumn(new PortalColumn(identifier, headerValue, target));
    }
    
    
    /** Inserts a new PortalColumn at the specified index in this column model.
      * The parameters are used to create the new column. */
    public void insertColumn(int index, Object identifier, Object headerValue, String target){
        insertColumn(index,new PortalColumn(identifier, headerValue, target));
    	
    } 

	/** Sets the model indexes for columns in this column model to match the indexes of their corresponding
	columns in the model associated with this column model.
	@param tableModel This is the table model associated with this column model. It is needed to determine
	the corresponding model indexes for columns. */
	public void setModelIndexes(AbstractTableModel tableModel) {
		String identifier;
		Iterator iter = getColumns();
		while (iter.hasNext()) {
			HtmlTableColumn column = (HtmlTableColumn)iter.next();
			if (column.getIdentifier() instanceof PropertyDescriptor) {
				identifier = ((PropertyDescriptor)column.getIdentifier()).getDisplayName();  // tableModel.findColumn() matches column names to display names
			} else {
				identifier = column.getIdentifier().toString();
			}
			// AbstractTableModel.findColumn returns -1 when no model column has this name.
			column.setModelIndex(tableModel.findColumn(identifier));
		}
	}

	/**
	 * Returns null, not an empty array, when the model has no columns.
	 */
	public HtmlTableColumn[] getHtmlTableColumns(){
		HtmlTableColumn[]  columns = null;
		int len = getColumnCount();
		if (len>0) {
			columns = new HtmlTableColumn[len];
			for (int i=0;i<len;i++)
				columns[i] = getColumn(i);
		}
		
		return columns;
	}
	
	/**
	 * Exact, case-sensitive match; a null or empty list means nothing is constrained.
	 */
	private boolean isConstrained(String name, String[] cstnames) {
		boolean constrained = false;
		
		if (cstnames != null && cstnames.length>0) {
			
			for (int i=0; i<cstnames.length; i++)
				if (name.equals(cstnames[i])) {
					constrained = true;
					return constrained;
				}
		}
		
		return constrained;	
	}
	
    /** A LinkRenderer that sets the href of a link to go to the target page for a column.
     */

    static class MyLinkRenderer extends LinkRenderer{
        public MyLinkRenderer(PortalColumnModel owner) {
            this.owner = owner;
        }

		/**
		 * Example: namespace "ns_", model row 4, column 2, target "p1", module null gives
		 * javascript:ns_handleTableCell(4,2,'p1','null');
		 */
		public void setHref (HtmlTable table, Object value, int row, int col) 
		{
			// The row passed to the script is the model row, so it stays correct under sorting;
			// the column stays a view index.
			int modelRow = ((SortTableModelInterface)table.getModel()).getModelRow(row);
			PortalColumn pc = (PortalColumn)table.getColumnModel().getColumn(col);
			setHref("javascript:" + table.getNamespace() + "handleTableCell(" + modelRow + "," + col + ",'"+pc.getTarget()+"','"+pc.getTargetModuleID()+"');");
			// The style is read at render time, so setLinkRendererStyle also affects columns added
			// earlier.
			if (owner.mLinkRendererStyle != null)
				setStyle(owner.mLinkRendererStyle);
		}
		private final PortalColumnModel owner;
    }
    
    public void setLinkRendererStyle(String style) {
        mLinkRendererStyle = style;
    }
    
    
	/**
	 * One renderer instance is shared by every linked column of this model.
	 */
	private LinkRenderer mLinkRenderer = new MyLinkRenderer(this);

    private String mLinkRendererStyle = null;
}
