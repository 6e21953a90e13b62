/*
 * Builds and runs a Swing window that lets a user pick a table-definition file, enter database
 * connection settings and run one table operation, with its text output shown in a second tab.
 * main sets the upgrade flag from the first argument, then builds the frame, the menu bar and a
 * MainComponent whose tabs are the settings form and the OutputPanel. A single TableInstaller is
 * shared by the schema chooser, the connection panel and the Go handler. Go copies the form values
 * into that installer and hands it to a TableInstallerCommand, which runs the chosen operation on
 * a new thread and writes into the output panel through a Writer.
 */
package com.ixrotia.sql.tools;

import com.ixrotia.common.Installation;
import com.ixrotia.components.PortalServicesComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;

public class SwingTableInstaller {
	/**
	 * Read only by createInstallForm when it builds the radio buttons, so main must set it before
	 * the frame is built.
	 */
	static boolean showUpgrade = false;

	/**
	 * Matched case-insensitively against the first argument only, so "-UPGRADE" also turns the
	 * option on.
	 */
	static final String SHOW_UPGRADE = "-upgrade";

	/**
	 * The mnemonic is the underlined key of the item; it takes effect when its menu is open.
	 */
	static JMenuItem createMenuItem (String name, int mnemonic, ActionListener listener) {
		JMenuItem item = new JMenuItem(name, mnemonic);
		item.addActionListener(listener);
		return item;
	}
	
	/**
	 * The File items share one listener and carry their label as the action command, which main's
	 * listener compares against; the Edit items use the editor kit's text actions, which work on
	 * the text component that has focus.
	 */
	static JMenuBar createMenuBar (ActionListener listener) {
		JMenuBar menuBar = new JMenuBar();
		
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		fileMenu.add(createMenuItem("Save Output...", KeyEvent.VK_S, listener));
		fileMenu.add(createMenuItem("Exit", KeyEvent.VK_X, listener));
		menuBar.add(fileMenu);
				
		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic(KeyEvent.VK_E);
		editMenu.add(createMenuItem("Cut", KeyEvent.VK_T, new DefaultEditorKit.CutAction()));
		editMenu.add(createMenuItem("Copy", KeyEvent.VK_C, new DefaultEditorKit.CopyAction()));
		editMenu.add(createMenuItem("Paste", KeyEvent.VK_P, new DefaultEditorKit.PasteAction()));
		menuBar.add(editMenu);

		return menuBar;
	}
		
	static JPanel createInstallForm (final Frame frame, final OutputPanel output) {
		// One installer instance is used both to check the schema file when it is chosen and to
		// run the command, and it gets its initial connection values from JDBCSettingsPanel.
		final TableInstaller installer = new TableInstaller();
		
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(Box.createGlue());

		// Default path: the system directory, then dbSetup, then tables.xml, joined with the
		// platform separator.
		String tablesXmlPath = Installation.system_dir + File.separator
			+ "dbSetup" + File.separator + "tables.xml";
        final SchemaFilePanel schemaPanel =
        	new SchemaFilePanel(frame, "Table Definition File", tablesXmlPath, installer);
		panel.add(schemaPanel);
		
		panel.add(Box.createGlue());

		final JDBCSettingsPanel settingsPanel = new JDBCSettingsPanel(installer);
		panel.add(settingsPanel);

		panel.add(Box.createGlue());

		// Each action command set below must match a branch in TableInstallerCommand.run; any
		// other string falls through to the "unknown command" message.
		final ButtonGroup group = new ButtonGroup();

		JRadioButton create = new JRadioButton("Create Tables");
		create.setActionCommand("create");
		// Starting with one button selected means group.getSelection() returns a model when Go is
		// pressed.
		create.setSelected(true);
		create.setAlignmentX(Component.LEFT_ALIGNMENT);
		group.add(create);
		panel.add(create);

		if (showUpgrade) {
			JRadioButton upgrade = new JRadioButton("Upgrade Tables");
			upgrade.setActionCommand("upgrade");
			upgrade.setAlignmentX(Component.LEFT_ALIGNMENT);
			group.add(upgrade);
			panel.add(upgrade);
		}
		
		JRadioButton verify = new JRadioButton("Verify Tables");
		verify.setActionCommand("verify");
		verify.setAlignmentX(Component.LEFT_ALIGNMENT);
		group.add(verify);
		panel.add(verify);
		
		JRadioButton dump = new JRadioButton("Dump Tables As XML");
		dump.setActionCommand("dump");
		dump.setAlignmentX(Component.LEFT_ALIGNMENT);
		group.add(dump);
		panel.add(dump);
		
		JRadioButton drop = new JRadioButton("Drop Tables");
		drop.setActionCommand("drop");
		drop.setAlignmentX(Component.LEFT_ALIGNMENT);
		group.add(drop);
		panel.add(drop);
		
		JRadioButton makescript = new JRadioButton("Make a 'create tables' script");
		makescript.setActionCommand("makescript");
		makescript.setAlignmentX(Component.LEFT_ALIGNMENT);
		group.add(makescript);
		panel.add(makescript);

		final JButton button = new JButton("Go");

		button.setAlignmentX(Component.LEFT_ALIGNMENT);
		button.addActionListener(new ActionListener() {
			
			// The schema is opened first; if that throws IOException the handler only shows an
			// error dialog, so the output is not cleared and Go stays enabled. On success the
			// output tab is cleared and shown, the text fields are copied into the installer, and
			// the command thread is started.
			public void actionPerformed (ActionEvent ev) {
				try {
					installer.openSchema(schemaPanel.getFilename());
					output.clearOutput();
					output.bringToFront();
					settingsPanel.putSettings(installer);
					installer.setSchemaFilename(schemaPanel.getFilename());
					PrintWriter writer = new PrintWriter(output.getWriter());
					String commandName = group.getSelection().getActionCommand();
					TableInstallerCommand command =
						new TableInstallerCommand(installer,
												  frame,
												  button,
												  commandName,
												  writer);
					// Disabled before the thread starts so a second click cannot start another
					// command; the command enables it again at the end of its run method.
					button.setEnabled(false);
					command.start();
				} catch (IOException e) {
					schemaPanel.showFileErrorDialog(e, schemaPanel.getFilename());
				}
			}
		});

		panel.add(button);
		
		panel.add(Box.createGlue());

		return panel;
	}
	
	public static void main (String[] args) {
		// Any argument other than the upgrade option, or no argument at all, leaves the Upgrade
		// Tables choice hidden.
		if (args.length > 0) {
			String option = args[0];
			if (option.equalsIgnoreCase(SHOW_UPGRADE)) {
				showUpgrade = true;
			} else {
				showUpgrade = false;
			}
		} else {
			showUpgrade = false;
		}
		final JFrame frame = new JFrame("Table Installer");
		final MainComponent main = new MainComponent(frame);
		
		ActionListener menuListener = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// A JMenuItem's action command defaults to its text, so these strings must match
				// the labels used in createMenuBar.
				if ("Save Output...".equals(ev.getActionCommand())) {
					main.getOutputPanel().saveAs();
				} else if ("Exit".equals(ev.getActionCommand())) {
					System.exit(0);
				}
			}
		};
		
		frame.setJMenuBar(createMenuBar(menuListener));
		
		frame.getContentPane().add(main);
		
		// Closing the window ends the whole JVM, the same as File > Exit.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		Toolkit kit = Toolkit.getDefaultToolkit();
		// The icon path is the install directory, then the portal HTTP root, then the image path
		// within it.
		Image logo = kit.getImage(
				Installation.getInstallDir() + 
				PortalServicesComponent._getPortalHttpRoot() + 
				"/images/misc/logo_epi.gif");
		frame.setIconImage(logo);
		// pack sizes the frame to the preferred sizes of the tabs and the menu bar before it is
		// shown.
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * One labelled, single-line text field that stretches horizontally to fill its row.
	 */
	static class TextPanel extends JPanel {
		private JTextField text;

		TextPanel (String name)  {
			this(name, "");
		}
		
		TextPanel (String name, String defaultText) {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			JLabel label = new JLabel(name);
			Dimension labelSize = label.getPreferredSize();
			// A label narrower than 80 pixels is given a width of 100 so that short labels line
			// up; a 60-pixel label becomes 100 wide, while a 90-pixel label keeps its own width.
			if (labelSize.width < 80) {
				label.setPreferredSize(new Dimension(100, labelSize.height));
			}
			add(label);
			text = new JTextField();
			text.setColumns(40);
			text.setText(defaultText);
			Dimension fieldSize = text.getPreferredSize();
			// Capping the height at the preferred height while allowing any width stops BoxLayout
			// from stretching the field vertically.
			text.setMaximumSize(new Dimension(Short.MAX_VALUE, fieldSize.height));
			add(text);
		}
		
		String getText () {
			return text.getText();
		}
	}

	/**
	 * Same layout as TextPanel, but the field masks its input with asterisks.
	 */
	static class PasswordPanel extends JPanel {
		private JPasswordField password;
		
		PasswordPanel (String name)  {
			this(name, "");
		}
		
		PasswordPanel (String name, String defaultText) {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			JLabel label = new JLabel(name);
			Dimension labelSize = label.getPreferredSize();
			if (labelSize.width < 80) {
				label.setPreferredSize(new Dimension(100, labelSize.height));
			}
			add(label);
			password = new JPasswordField();
			password.setColumns(40);
			password.setEchoChar('*');
			password.setText(defaultText);
			Dimension fieldSize = password.getPreferredSize();
			password.setMaximumSize(new Dimension(Short.MAX_VALUE, fieldSize.height));
			add(password);
		}
		
		String getText () {
			// getPassword returns a char array, which is turned into a String for the installer's
			// setter.
			return new String(password.getPassword());
		}
	}

	/**
	 * A titled row with a path field and a Browse button; a browsed file is accepted only if the
	 * installer can open it as a schema.
	 */
	static class SchemaFilePanel extends JPanel {
		private final Frame parent;
		private final JTextField text;

		SchemaFilePanel (final Frame parent,
						 final String name,
						 String defaultFilename,
						 final TableInstaller installer) {
			this.parent = parent;
			setBorder(BorderFactory.createTitledBorder(name));
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			text = new JTextField();
			text.setColumns(50);
			text.setText(defaultFilename);
			Dimension tfsz = text.getPreferredSize();
			add(text);
			add(Box.createHorizontalStrut(5));
			JButton button = new JButton("Browse...");
			button.addActionListener(new ActionListener() {
				public void actionPerformed (ActionEvent ev) {
					JFileChooser chooser = new JFileChooser();
					chooser.setDialogTitle("Choose " + name);
					// Starts the chooser at whatever path is currently typed in the field.
					chooser.setSelectedFile(new File(text.getText()));
					chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					chooser.setMultiSelectionEnabled(false);
					if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
						String newFilename = chooser.getSelectedFile().getPath();
						try {
							// The field is updated only after openSchema succeeds, so a file that
							// fails to open leaves the previous path in place.
							installer.openSchema(newFilename);
							text.setText(newFilename);
						} catch (IOException e) {
							showFileErrorDialog(e, newFilename);
						}
					}
				}
			});
			add(button);
			Dimension sz = getPreferredSize();
			// Fixes the height at the preferred height so the panel does not grow vertically in
			// the parent's BoxLayout.
			setMaximumSize(new Dimension(Short.MAX_VALUE, sz.height));
		}

		String getFilename () {
			return text.getText();
		}
		
		private void showFileErrorDialog (IOException e, String filename) {
			// JOptionPane shows each element of an Object array message on its own line: the path,
			// the fixed text, then the exception's string form.
			Object message[] = {
	            filename,
	            "Cannot open this file",
	            e
	        };
	        
	        JOptionPane.showMessageDialog(parent, message, "Open File", JOptionPane.ERROR_MESSAGE);
		}
	}
		
	/**
	 * The four fields start with the installer's current values; putSettings copies the edited
	 * text back when Go is pressed.
	 */
	static class JDBCSettingsPanel extends JPanel {
		private TextPanel driverClassName;
		private TextPanel jdbcURL;
		private TextPanel jdbcUsername;
		private PasswordPanel jdbcPassword;

		JDBCSettingsPanel (TableInstaller ti) {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			Border titleB = BorderFactory.createTitledBorder("Database Connection");
			setBorder(titleB);
			driverClassName = new TextPanel("Driver", ti.getDriverClassName());
			add(driverClassName);
			jdbcURL = new TextPanel("JDBC URL", ti.getJDBCURL());
			add(jdbcURL);
			jdbcUsername = new TextPanel("Username", ti.getJDBCUsername());
			add(jdbcUsername);
			jdbcPassword = new PasswordPanel("Password", ti.getJDBCPassword());
			add(jdbcPassword);
			Dimension sz = getPreferredSize();
			setMaximumSize(new Dimension(Short.MAX_VALUE, sz.height));
		}
				
		void putSettings (TableInstaller ti) {
			ti.setDriverClassName(driverClassName.getText());
			ti.setJDBCURL(jdbcURL.getText());
			ti.setJDBCUsername(jdbcUsername.getText());
			ti.setJDBCPassword(jdbcPassword.getText());
		}
	}

	/**
	 * A read-only text area inside a scroll pane that collects command output, with methods to
	 * clear it, switch to its tab and save its text to a file.
	 */
	static class OutputPanel extends JPanel {
		private final Frame frame;
		private final JTabbedPane parent;
		final JTextArea textArea;
		final JScrollPane scrollPane;

		OutputPanel (final Frame frame, final JTabbedPane parent) {
			this.frame = frame;
			this.parent = parent;
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			textArea = new JTextArea();
			textArea.setEditable(false);
			textArea.setColumns(40);
			textArea.setRows(25);
			
			// Add another copy hotkey that Windows users expect.
			KeyStroke windowsCopyKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK, false);
			ActionListener copyListener = new ActionListener() {
				public void actionPerformed(ActionEvent ev) { textArea.copy(); }
			};
			textArea.registerKeyboardAction(copyListener, "Copy", windowsCopyKey, JComponent.WHEN_FOCUSED);
			
			scrollPane = new JScrollPane(textArea);
			add(scrollPane);			
		}

		public void clearOutput () {
			textArea.setText("");
		}

		public void bringToFront () {
			// Selects this panel's tab in the tabbed pane passed to the constructor.
			parent.setSelectedComponent(this);
		}

		/**
		 * Each call returns a new Writer that appends its characters at the end of the text area's
		 * document.
		 */
		public Writer getWriter () {
			return new Writer() {
				public void write (char[] cbuf, final int off, final int len) throws IOException {
					try {
						final Document doc = textArea.getDocument();
						doc.insertString(doc.getLength(), new String(cbuf, off, len), null);
						// Scrolling is queued on the event thread so it runs after the new text
						// has updated the scroll range, keeping the newest output visible.
						SwingUtilities.invokeLater(new Runnable() {
							public void run () {
								JScrollBar sb = scrollPane.getVerticalScrollBar();
								sb.setValue(sb.getMaximum());
							}
						});
					} catch (BadLocationException e) {
						// A BadLocationException is turned into an IOException, which fits the
						// Writer contract.
						throw new IOException("write to WriterPanel failed: " + e);
					}
				}

				// flush and close do nothing, so closing the writer leaves the panel usable for
				// later commands.
				public void flush () { /* nop */ }
				public void close () { /* nop */ }
			};
		}

		public void saveAs () {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Save TableInstaller Output");
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			// A cancelled or closed dialog returns without writing anything.
			if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)		
				return;
			String filename = chooser.getSelectedFile().getPath();
			try {
				// The text is written with the platform's default charset, and the finally block
				// closes the file whether or not the write succeeds.
				Writer w = new OutputStreamWriter(new FileOutputStream(filename));
				try {
					w.write(textArea.getText());
				} finally {
					w.close();
				}
			} catch (IOException e) {
				showSaveAsErrorDialog(e, filename);
			}
		}

		private void showSaveAsErrorDialog (IOException e, String filename) {
			Object message[] = {
	            filename,
	            "Cannot save output to this file",
	            e
	        };
	        
	        JOptionPane.showMessageDialog(frame, message, "Save Output", JOptionPane.ERROR_MESSAGE);
		}
	}

	static class MainComponent extends JTabbedPane {
		/**
		 * Static, so every construction replaces it and getOutputPanel returns the output panel of
		 * the last MainComponent built.
		 */
		private static OutputPanel outputPanel = null;
		
		MainComponent (final Frame frame) {
			setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			// The output panel is created before the settings form because the form's Go handler
			// needs a reference to it.
			outputPanel = new OutputPanel(frame, this);
			addTab("Settings", SwingTableInstaller.createInstallForm(frame, outputPanel));
			addTab("Output", outputPanel);
		}
		
		static OutputPanel getOutputPanel() {
			return outputPanel;
		}
		
	}

	/**
	 * Runs one table operation, named by its action command, on its own thread, writing results to
	 * the given PrintWriter and enabling the Go button again when the operation returns.
	 */
	static class TableInstallerCommand implements Runnable {
		TableInstaller installer;
		
		Frame frame;
		
		JButton goButton;
		
		String commandName;
		
		PrintWriter out;
		
		TableInstallerCommand (TableInstaller installer,
							   Frame frame,
							   JButton goButton,
							   String commandName,
							   PrintWriter out) {
			this.installer = installer;
			this.frame = frame;
			this.goButton = goButton;
			this.commandName = commandName;
			this.out = out;
		}
		
		void start () {
			new Thread(this).start();
		}
		
		public void run () {
			if (commandName.equals("create")) {
				installer.createTables(out);
			} else if (commandName.equals("upgrade")) {
				// The three options map to indexes 0, 1 and 2, which are YES_OPTION, NO_OPTION and
				// CANCEL_OPTION; NO is the default, and closing the dialog returns CLOSED_OPTION,
				// which ends in the "cancelled" branch.
				Object[] options = { "YES", "NO", "CANCEL"};
				String msg = " Do you want to save your custom modifications (if any) to the schema?";
				int result = JOptionPane.showOptionDialog (frame, msg, "Question", 
						JOptionPane.YES_NO_CANCEL_OPTION, 
						JOptionPane.QUESTION_MESSAGE, 
						null, options, options[1]);
				
				if (result == JOptionPane.YES_OPTION) // Yes
					installer.upgradeTables(out, true);
				else if (result == JOptionPane.NO_OPTION) // NO
					installer.upgradeTables(out, false);
				else
					out.println("cancelled");
			} else if (commandName.equals("verify")) {
				installer.verifyTables(out);
			} else if (commandName.equals("dump")) {
				installer.dumpTables(out);
			} else if (commandName.equals("drop")) {
				// OK is index 0, which equals YES_OPTION; CANCEL is the default, so only an
				// explicit OK drops the tables.
				Object[] options = { "OK", "CANCEL"};
				String msg = "This command will *DELETE* all the Vignette Portal tables.\nAre you sure you want to do this?";
				int result = JOptionPane.showOptionDialog (frame, msg, "Warning", 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE, 
					null, options, options[1]);

				if (result == JOptionPane.YES_OPTION) {
					installer.dropTables(out);
				} else {
					out.println("cancelled");
				}
			} else if (commandName.equals("makescript")) {
				installer.makeCreateTablesScript(out);
			} else {
				out.println("unknown command: " + commandName);
			}
			
			// Reached after every branch, including cancel and unknown command, so Go becomes
			// usable again.
			goButton.setEnabled(true);
		};
	}
}
