/*
 * Builds the worklist patient table: a default column model, a set of constrained columns, and
 * default column preferences that list both groups, with classes taken from the active worklist
 * service or from the table class. As in the station census module, the flag overloads store into
 * fields that the no-argument getDefaultColumnModel reads. The name column links to the target
 * page only when a menu item with that exact title exists in the current page context.
 */
package com.nortafen.hef.portal;

import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.census.ActiveWorklistServiceI;
import com.nortafen.hef.html.ExpansionCellRenderer;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.portal.preferences.ColumnPreferences;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;
import javax.servlet.jsp.PageContext;

public class HPPWorklistModule extends HPPPatientTableModule {

	private static Logger mLogger = Logger
			.getLogger(HPPWorklistModule.class.getName());

	//set default values to show all possible options
	private boolean bShowExpansion = true;
	/**
	 * Both flags persist after an overload sets them, so a later no-argument call reuses the last
	 * values rather than these defaults.
	 */
	private boolean bShowCheckBox = true;

	public HPPWorklistModule(PortalModuleBean bean,
			PortalPageContext portalPageContext, String jspFilename) {
		super(bean, portalPageContext, jspFilename);
	}

	public PortalColumnModel getDefaultColumnModel(boolean displayExpansion,
			boolean displayCheckBox) throws PortalModuleException {

		bShowExpansion = displayExpansion;
		bShowCheckBox = displayCheckBox;

		return getDefaultColumnModel();
	}

	public PortalColumnModel getDefaultColumnModel(boolean displayExpansion)
			throws PortalModuleException {
		bShowExpansion = displayExpansion;
		bShowCheckBox = false;
		// Delegates to the two-flag form, which writes the same values to the fields again.
		return getDefaultColumnModel(bShowExpansion, bShowCheckBox);
	}

	public PortalColumnModel getDefaultColumnModel()
			throws PortalModuleException {

		PortalColumnModel columnModel = new PortalColumnModel();

		try {
			if (bShowCheckBox) {
				// this column is only added if the specific option is true
				columnModel.addColumn("selected", "Add", null);
			}

			if (bShowExpansion) {
				// this column is only added if the specific option is true
				columnModel.addColumn("expansion", "&nbsp", null);

				// With the check box, the expansion column is second, at index 1; otherwise it is
				// first, at index 0.
				if (bShowCheckBox)
					columnModel.getColumn(1).setCellRenderer(
							new ExpansionCellRenderer());
				else
					columnModel.getColumn(0).setCellRenderer(
							new ExpansionCellRenderer());
			}

			ActiveWorklistServiceI ps = (ActiveWorklistServiceI) getService(ActiveWorklistServiceI.class);
			Class theClass = ps.getPatientEncounterClass();

			String targetPage = getTargetPage();
			// check the tab for existence.
			PageContext pageConext = getPortalPageContext()
					.getTruePageContext();
			boolean found = false;
			if (pageConext != null) {
				try {
					List menuItems = MenuItemUtils.getAllNodes(pageConext);
					if (menuItems != null) {
						Iterator iter = menuItems.iterator();
						MenuItemNode min = null;
						// Stops at the first menu item whose title equals the target page exactly;
						// for example, a target of Results matches only a node titled Results.
						while ((iter.hasNext()) && (!found)) {
							min = (MenuItemNode) iter.next();
							if (min.getTitle().equals(targetPage)) {
								found = true;
							}
						}
					}
				} catch (Exception e) {
					// if we get an exception here, we should not have a valid
					// targetPage
				}
			}
			// No match, a null page context or an exception from the menu lookup all leave found
			// false, so the name column gets no link.
			if (!found)
				targetPage = null;

			columnModel.addColumn(new PortalColumn("name", theClass, targetPage));
			columnModel.addColumn(new PortalColumn("admissionDateTime", theClass,
					null));
			columnModel.addColumn(new PortalColumn("sex", theClass, null));
			columnModel.addColumn(new PortalColumn("age", theClass, null));
			columnModel.addColumn(new PortalColumn("roomBed", theClass, null));
			columnModel.addColumn(new PortalColumn("relationship", theClass, null));
			columnModel.addColumn(new PortalColumn("admittingDiagnosis",
					theClass, null));

			return columnModel;
		} catch (Exception e) {
			throw new PortalModuleException("Exception creating default column model", e);
		}
	}

	/**
	 * Builds five columns from the given class rather than the service's class; if a constructor
	 * throws, the exception is logged and the array returns with that slot and any later ones
	 * null.
	 */
	public PortalColumn[] getDefaultConstrainedColumns(Class theClass) {
		PortalColumn[] columns = new PortalColumn[5];
		try {

			columns[0] = new PortalColumn("socialSecurityNumber", theClass, null);
			columns[1] = new PortalColumn("medicalRecordNumber", theClass, null);
			columns[2] = new PortalColumn("physicianOfRecord", theClass, null);
			columns[3] = new PortalColumn("patientOnList", theClass, null);
			columns[4] = new PortalColumn("financialClass", theClass, null);

		} catch (Exception ex) {
			mLogger.log(Level.SEVERE,
					"Exception in HPPWorklistModule.getDefaultConstrainedColumns(): "
							+ ex.toString(), ex);
		}
		return columns;
	}

	public PortletPreferences getDefaultColumnPreferences() {
		PortletPreferences pp = null;
		try {
			ColumnPreferences cp = new ColumnPreferences(getPreferences());
			// Eight entries carry S and five carry C; the C entries are the same five properties
			// as getDefaultConstrainedColumns, and the S entries are the default column model's
			// property columns plus displayAllergy. Unlike the column model, the name entry takes
			// the target page without checking it against the menu.
			cp.addColumn("name", getDisplayName("name"), getTargetPage(), null,
					"S");
			cp.addColumn("admissionDateTime", getDisplayName("admissionDateTime"),
					null, null, "S");
			cp.addColumn("sex", getDisplayName("sex"), null, null,
					"S");
			cp.addColumn("age", getDisplayName("age"), null, null,
					"S");
			cp.addColumn("roomBed", getDisplayName("roomBed"), null, null,
					"S");
			cp.addColumn("displayAllergy", getDisplayName("displayAllergy"), null, null,
					"S");
			cp.addColumn("relationship", getDisplayName("relationship"), null, null,
					"S");
			cp.addColumn("admittingDiagnosis", getDisplayName("admittingDiagnosis"),
					null, null, "S");
			cp.addColumn("socialSecurityNumber",
					getDisplayName("socialSecurityNumber"), null, null,
					"C");
			cp.addColumn("medicalRecordNumber",
					getDisplayName("medicalRecordNumber"), null, null,
					"C");
			cp.addColumn("physicianOfRecord", getDisplayName("physicianOfRecord"),
					null, null, "C");
			cp.addColumn("patientOnList", getDisplayName("patientOnList"), null,
					null, "C");
			cp.addColumn("financialClass", getDisplayName("financialClass"), null,
					null, "C");
			// The entries are stored before the preferences are read back; any exception along the
			// way is logged and null is returned.
			cp.store();
			pp = cp.getPreferences();
		} catch (Exception ex) {
			mLogger
					.log(
							Level.WARNING,
							"Exception has been thrown when creating default ColumnPreferences "
									+ ex.getLocalizedMessage());
		}
		return pp;
	}

	protected String[] getDisplayNames(String[] names) {
		String[] display = null;
		// Null or empty input returns null, not an empty array.
		if (names != null) {
			if (names.length > 0) {
				try {
					// The result array is allocated before introspection, so an
					// IntrospectionException returns an array of the right length whose entries
					// stay null.
					display = new String[names.length];
					// Looks names up on the single table class, not a named class from the map,
					// and falls back to the raw name for properties the class lacks.
					BeanInfo beanInfo = Introspector
							.getBeanInfo(getTableClass());
					for (int i = 0; i < names.length; i++) {
						PropertyDescriptor pd = getPropertyDescriptor(
								names[i], beanInfo.getPropertyDescriptors());
						if (pd != null)
							display[i] = pd.getDisplayName();
						else
							display[i] = names[i];
					}
				} catch (IntrospectionException ex) {
					mLogger
							.log(
									Level.SEVERE,
									"IntrospectionException has been thrown in getDisplayName() "
											+ ex.getLocalizedMessage());
				}
			}
		}
		return display;
	}

}
