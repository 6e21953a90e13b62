/*
 * A Swing desktop editor for the default MetaStore that shows the store as a JTree rooted at a
 * FolderNode wrapping the store's root folder. Selecting a tree node decides which File and Edit
 * menu items are enabled. Each menu action reads the selected node, changes the underlying folder,
 * document or property through that node, and then reloads the tree model from the changed node so
 * the view catches up. The new-property dialog is built once and reused, and its text fields are
 * held in fields of the outer class.
 */
package com.ixrotia.metastore.editor;

import com.ixrotia.common.StringUtils;
import com.ixrotia.metastore.MetaStore;
import com.garderen.portal.log.LogWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MetaStoreEdit {

	private static final LogWrapper LOG = new LogWrapper(MetaStoreEdit.class, "com.ixrotia.metastore.editor");

//	variables ///////////////////////////////////////////////

	MetaStore store=MetaStore.getDefaultMetaStore();

	/**
	 * The global Application window
	 */
	protected JFrame frame;

	/**
	 * Tree view
	 */
	protected JTree tree;

	/**
	 * Model behind the tree view
	 */
	protected DefaultTreeModel tree_model;
	/**
	 * Kept so DeleteAction can recognise a deleted root, which has no parent to reload from.
	 */
	FolderNode root;

	/**
	 * Built lazily by the first NewPropertyAction and reused afterwards; the two fields are
	 * cleared before every show.
	 */
	JDialog new_property_dialog;
	JTextField new_property_name;
	JTextField new_property_value;

	/**
	 * Assigned in constructMenuBar and toggled by the tree selection listener; the constructor
	 * builds the menu first, so these are never null when a selection event fires.
	 */
	JMenuItem new_property_menu;
	JMenuItem new_folder_menu;
	JMenuItem edit_property_menu;
	JMenuItem delete_menu;

	//	main method /////////////////////////////////////////////

	/**
	 * Launches the application.
	 */
	public static void main(String args[]) {
		// The constructor builds and shows the window itself, so the instance needs no further
		// use.
		MetaStoreEdit metastore_editor = new MetaStoreEdit();
	}

	//	constructor /////////////////////////////////////////////

	/**
	 * Creates the application's window.
	 */
	public MetaStoreEdit() {
		// Try to set the look and feel to our liking
		try {
			// A failure only goes to stderr, and the default look and feel stays in place.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exc) {
			System.err.println("Error loading L&F: " + exc);
		}

		// Build the main application window
		JMenuBar menu_bar = constructMenuBar();
		JPanel panel = new JPanel( true ); // true for double buffering

		frame = new JFrame( "MetaStoreEdit" );
		frame.getContentPane().add( "Center", panel );
		frame.setJMenuBar( menu_bar );
		frame.setBackground( Color.lightGray );

		root=new FolderNode(store.getRootFolder());
		tree_model=new DefaultTreeModel(root);
		tree=new JTree(tree_model);

		TreeSelectionListener tree_sel_listener=new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Delete is turned off first, so a selection matching no node kind (such as null
				// after clearing) leaves it disabled while the other items keep their previous
				// state.
				delete_menu.setEnabled(false);
				TreeNode item=getSelectedNode();
				if (item instanceof FolderNode) {
					new_property_menu.setEnabled(true);
					new_folder_menu.setEnabled(true);
					edit_property_menu.setEnabled(false);
					delete_menu.setEnabled(true);
				} else if (item instanceof DocumentNode) {
					new_property_menu.setEnabled(true);
					new_folder_menu.setEnabled(false);
					edit_property_menu.setEnabled(false);
					delete_menu.setEnabled(true);
				} else if (item instanceof DocumentPropertyNode) {
					new_property_menu.setEnabled(false);
					new_folder_menu.setEnabled(false);
					edit_property_menu.setEnabled(true);
					delete_menu.setEnabled(true);
				} else if (item instanceof PropertyNode) {
					new_property_menu.setEnabled(false);
					new_folder_menu.setEnabled(false);
					edit_property_menu.setEnabled(true);
					delete_menu.setEnabled(true);
				}
			}
		};
		tree.addTreeSelectionListener(tree_sel_listener);
		// A JTree shows tooltips only after it is registered with the shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(tree);

		JScrollPane sp=new JScrollPane();
		sp.setPreferredSize(new Dimension(600, 400));
		sp.getViewport().add(tree);

		panel.setLayout( new BorderLayout() );
		panel.add("Center", sp);

		frame.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				// Closing the window ends the whole JVM, not just this frame.
				System.exit( 0 );
			}
		} );
		// Packing sizes the frame to the menu bar plus the scroll pane's 600x400 preferred size.
		frame.pack();

		frame.show();
	}

	private JMenuBar constructMenuBar() {
		JMenuBar menu_bar = new JMenuBar();

		// Build the 'File' menu
		JMenu menu = new JMenu( "File" );
		menu_bar.add( menu );
		JMenuItem menu_item;

		menu_item = menu.add(new JMenuItem("New Path..."));
		new_folder_menu=menu_item;
		menu_item.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// The path is created under the selected folder, or from the root when it starts
				// with "/"; missing folders on the way are created too.
				TreeNode item=getSelectedNode();
				if (item instanceof FolderNode) {
					String path=JOptionPane.showInputDialog(frame, "Enter the path of the new folder:",
						"New Path", JOptionPane.PLAIN_MESSAGE);
					// Empty input creates nothing and leaves the tree as it is.
					if (!StringUtils.isEmpty(path)) {
						FolderNode folder_node=(FolderNode)item;
						folder_node.folder.createFolder(path);
						// As in the other actions, the node is reset before the model reloads from
						// it.
						folder_node.reset();
						tree_model.reload(item);
					}
				}
			}
		});

		menu_item = menu.add(new JMenuItem("New Value..."));
		new_property_menu=menu_item;
		menu_item.addActionListener(new NewPropertyAction());

		menu_item = menu.add(new JMenuItem("Properties..."));
		edit_property_menu=menu_item;
		menu_item.addActionListener(new EditPropertyAction());

		menu_item = menu.add(new JMenuItem("Exit"));
		menu_item.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				System.exit( 0 );
			}
		});

		// Build the 'Edit' menu
		menu = new JMenu( "Edit" );
		menu_bar.add( menu );

		menu_item = menu.add(new JMenuItem("Delete"));
		delete_menu=menu_item;
		menu_item.addActionListener(new DeleteAction());

		// All four items start disabled because nothing is selected when the window opens.
		new_property_menu.setEnabled(false);
		new_folder_menu.setEnabled(false);
		edit_property_menu.setEnabled(false);
		delete_menu.setEnabled(false);

		return menu_bar;
	}

	/**
	 * Returns the last element of the selection path, or null when nothing is selected; callers
	 * rely on instanceof being false for null.
	 */
	protected TreeNode getSelectedNode() {
		TreePath selPath=tree.getSelectionPath();
		if (selPath != null) {
			return (TreeNode)selPath.getLastPathComponent();
		} else {
			return null;
		}
	}

//	Inner classes ////////////////////////////////

	class NewPropertyAction implements ActionListener{

		/**
		 * The OK listener is created only once but reads this field, so it acts on the node
		 * selected at the latest invocation, not the first.
		 */
		TreeNode item=null;

		public void actionPerformed(ActionEvent e) {
			item=getSelectedNode();
			if (item instanceof FolderNode || item instanceof DocumentNode) {

				if (new_property_dialog == null) {
					JLabel l=null;
					JTextField t=null;
					JButton b=null;

					// The dialog is modal, so show blocks until OK or Cancel hides it.
					new_property_dialog=new JDialog(frame, true);

					new_property_dialog.getContentPane().setLayout(new GridLayout(3,1));

					new_property_name=new JTextField(35);
					new_property_name.setFont(new Font("SansSerif", Font.PLAIN, 12));

					new_property_value=new JTextField(35);
					new_property_value.setFont(new Font("SansSerif", Font.PLAIN, 12));

					Container cp=new_property_dialog.getContentPane();

					cp.setLayout(new GridBagLayout());
					GridBagConstraints c=new GridBagConstraints();
					// Labels go in column 0, one per row through RELATIVE, and are right-anchored
					// next to their fields.
					c.gridx=0;
					c.gridy=GridBagConstraints.RELATIVE;
					c.gridwidth=1;
					c.gridheight=1;
					c.insets=new Insets(2,2,2,2);
					c.anchor=GridBagConstraints.EAST;

					cp.add(l=new JLabel("Property Name:", JLabel.RIGHT), c);
					l.setDisplayedMnemonic('n');
					l.setLabelFor(new_property_name);

					cp.add(l=new JLabel("Value:", JLabel.RIGHT), c);
					l.setDisplayedMnemonic('v');
					l.setLabelFor(new_property_value);

					// The name field starts at row 0 in column 1, and RELATIVE then puts the value
					// field below it, so both rows line up with their labels.
					c.gridx=1;
					c.gridy=0;
					c.weightx=1.0D;
					c.fill=GridBagConstraints.HORIZONTAL;
					c.anchor=GridBagConstraints.CENTER;
					cp.add(new_property_name, c);

					c.gridx=1;
					c.gridy=GridBagConstraints.RELATIVE;
					cp.add(new_property_value, c);

					c.gridx=0;

					c.weighty=0.0D;
					c.weightx=1.0D;
					// REMAINDER makes the button panel span the full width on the row below the
					// fields.
					c.gridwidth=GridBagConstraints.REMAINDER;
					c.fill=GridBagConstraints.HORIZONTAL;
					c.anchor=GridBagConstraints.EAST;

					JPanel p=new JPanel();
					p.setLayout(new FlowLayout(FlowLayout.RIGHT));
					cp.add(p, c);

					p.add(b=new JButton("OK"), c);
					b.setMnemonic('o');
					b.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							String name=new_property_name.getText();
							String value=new_property_value.getText();
							// Both name and value must be non-empty, or the dialog just closes
							// with no change.
							if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(value)) {
								if (item instanceof FolderNode) {
									FolderNode folder_node=(FolderNode)item;
									folder_node.folder.setProperty(name, value);
									folder_node.reset();
								} else if (item instanceof DocumentNode) {
									DocumentNode document_node=(DocumentNode)item;
									document_node.document.setProperty(name, value);
									document_node.reset();

								}
								tree_model.reload(item);
							}
							new_property_dialog.hide();
						}
					});

					p.add(b=new JButton("Cancel"), c);
					b.setMnemonic('c');
					b.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							new_property_dialog.hide();
						}
					});
				}

				// Clears the fields so the reused dialog does not show the previous entry.
				new_property_name.setText("");
				new_property_value.setText("");

				new_property_dialog.setTitle("New property");
				// The dialog is packed on every show, so its size follows its current content.
				new_property_dialog.pack();
				new_property_dialog.setLocationRelativeTo(frame);
				new_property_dialog.show();
			}
		}
	}

	class EditPropertyAction implements ActionListener{

		TreeNode item=null;

		public void actionPerformed(ActionEvent e) {
			item=getSelectedNode();
			if (item instanceof PropertyNode || item instanceof DocumentPropertyNode) {

				// The cast relies on both PropertyNode and DocumentPropertyNode being
				// MetaStoreNode subtypes.
				MetaStoreNode node=(MetaStoreNode)item;

				// The input dialog is prefilled with the current value; a null result leaves the
				// property untouched, but the node is reloaded either way.
				String value = StringUtils.getString(
																JOptionPane.showInputDialog(frame,
																	"Enter the new value for property \"" + node.name + "\":",
																	"Edit Property",
																	JOptionPane.PLAIN_MESSAGE,
																	null,
																	null,
																	node.getPropertyValue()));
				if (value != null)
				{
					node.setPropertyValue(value);
				}
				tree_model.reload(node);
			}
		}
	}

	/**
	 * Deletes the selected node's store entry and refreshes the view only when delete reports
	 * success.
	 */
	class DeleteAction implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			TreeNode item=getSelectedNode();
			if (item instanceof MetaStoreNode) {
				MetaStoreNode meta_node=(MetaStoreNode)item;
				if (meta_node.delete()) {
					// The root has no parent, so it reloads from itself; any other node reloads
					// from its parent so that the sibling list drops the deleted entry.
					if (meta_node == root) {
						tree_model.reload(meta_node);
					} else if (meta_node.getParent() != null) {
						tree_model.reload(meta_node.getParent());
					}
				}
			}
		}
	}
}
