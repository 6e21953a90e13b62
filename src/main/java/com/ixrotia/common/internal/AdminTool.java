/*
 * Writes a server admin login name and a digest of its password to config/elxo.dat under the
 * installation directory. It offers three front ends: command-line arguments, a console prompt, or
 * a Swing dialog. Every path ends in createElxo, which returns null on success and an error
 * message otherwise. The dialog method blocks its calling thread on the okay button's monitor
 * until a button listener or the window-close handler, running on the Swing event thread, records
 * the choice in chosenButton and calls notifyAll.
 */
package com.ixrotia.common.internal;

import com.ixrotia.common.Installation;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AdminTool {

	private static final LogWrapper LOG = new LogWrapper(com.ixrotia.common.internal.AdminTool.adminToolClass == null ? com.ixrotia.common.internal.AdminTool.adminToolClass = classForName("com.ixrotia.common.internal.AdminTool") : com.ixrotia.common.internal.AdminTool.adminToolClass, "com.ixrotia.common.internal");

	/**
	 * Holds "okay", "cancel" or null; the listeners write it while holding okayButton's monitor,
	 * and the dialog thread waits on that monitor for it.
	 */
	String chosenButton;

	private void setChosen(String chosen) {
		chosenButton = chosen;
	}

	/**
	 * Prompts on the console for an admin login name and password and writes
	 * them to the admin account file. Returns an error message, or null on success
	 * or when the console has no more input.
	 */

	public String initializeAdminAccountViaCLI(String message) {
		try {
			BufferedReader in =
				new BufferedReader(new BufferedReader(new InputStreamReader(System.in)));

			System.out.println("This tool will add a Server Admin account only if there are no Server Admins in the Vignette Portal system.  ");
			System.out.println();
			System.out.print("Admin's login name: ");
			System.out.flush();
			String adminName = in.readLine();
			System.out.print("Admin's password: ");
			System.out.flush();
			String adminPassword = in.readLine();
			// readLine returns null at end of input; returning null then lets main's retry loop
			// stop instead of prompting forever.
			if (adminName == null || adminPassword == null) {
				System.out.println("No input left. The admin account was not created.");
				return null;
			}
			// A non-null result goes back to main, which prompts again.
			String exMessage = createElxo(adminName, adminPassword);
			if (exMessage != null) {
				System.out.println("Can not create the admin account.  Please log in ");
				System.out.println("as a priviledged user.");
				return exMessage;
			} else {
				System.out.println(
					"A new admin user named \"" + adminName + "\" will be installed the next time you restart Vignette Portal.");
				return null;
			}
		} catch (IOException ioExc) {
			System.out.println("An IOException was thrown. Can not create the admin account");
			ioExc.printStackTrace();
			return ioExc.getMessage();
		}
	}

	/**
	 * Returns null on cancel or window close, or a validation message when the passwords differ or
	 * the name is empty; otherwise it returns createElxo's result. It must not run on the Swing
	 * event thread, since the listeners that wake it run there.
	 */
	public String initializeAdminAccountViaGUI(String message) {
		JFrame frame = new JFrame("Create Admin User");

		// dole out the components
		Container contentPane = frame.getContentPane();
		contentPane.setLayout(new BorderLayout());

		// input
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridLayout(3, 2));
		JLabel adminLabel = new JLabel("Admin Name");
		inputPanel.add(adminLabel);
		JTextField adminName = new JTextField();
		inputPanel.add(adminName);
		JLabel passwordLabel = new JLabel("Admin Password");
		inputPanel.add(passwordLabel);
		JPasswordField adminPassword = new JPasswordField();
		inputPanel.add(adminPassword);
		JLabel verifyLabel = new JLabel("Verify Password");
		inputPanel.add(verifyLabel);
		JPasswordField verifyPassword = new JPasswordField();
		inputPanel.add(verifyPassword);
		contentPane.add(inputPanel, BorderLayout.NORTH);

		// message
		if (!StringUtils.isEmpty(message)) {
			JLabel messageLabel = new JLabel(message);
			messageLabel.setForeground(Color.red);
			contentPane.add(messageLabel, BorderLayout.CENTER);
		} else {
			contentPane.add(new JLabel(""), BorderLayout.CENTER);
		}

		// buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		final JButton okayButton = new JButton("Add Admin");
		okayButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Each listener sets the choice and notifies under the same lock the waiting
				// thread holds, so the wake-up cannot fall between that thread's check and its
				// wait.
				synchronized (okayButton) {
					setChosen("okay");
					okayButton.notifyAll();
				}
			}
		});
		final JButton cancelButton = new JButton("No Admin User");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				synchronized (okayButton) {
					setChosen("cancel");
					okayButton.notifyAll();
				}
			}
		});
		buttonPanel.add(okayButton);
		buttonPanel.add(cancelButton);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// set the size and show what we got
		Dimension dim =
			new Dimension(passwordLabel.getPreferredSize().width + adminPassword.getPreferredSize().width,
				inputPanel.getPreferredSize().height
					+ buttonPanel.getPreferredSize().height
					+ contentPane.getPreferredSize().height);
		// A narrow computed width is widened, e.g. 90 + 60 = 150 is below 200, so the frame is
		// made 250 wide.
		if (dim.width < 200) {
			dim.setSize(250, dim.height);
		}
		frame.setSize(dim);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				synchronized (okayButton) {
					setChosen("cancel");
					okayButton.notifyAll();
				}
			}
		});
		// Cleared before showing the frame so the wait below only ends on a choice made in this
		// dialog.
		setChosen(null);
		frame.setVisible(true);

		// wait for user to do something
		try {
			synchronized (okayButton) {
				// Waiting in a loop re-checks the choice after every wake-up, including spurious
				// ones.
				while (chosenButton == null) {
					okayButton.wait();
				}
			}
		} catch (Exception anyExc) {
			anyExc.printStackTrace();
		}
		frame.setVisible(false);
		frame.dispose();

		// take appropriate action
		if (chosenButton.equals("cancel")) {
			return null;
		} else {
			// validation
			if (!adminPassword.getText().equals(verifyPassword.getText())) {
				return "Password and Verify must match";
			} else if (StringUtils.isEmpty(adminName.getText())) {
				return "Please enter an admin name";
			} else {
				return createElxo(adminName.getText(), adminPassword.getText());
			}
		}
	}

	/**
	 * With exactly two arguments, it writes the account directly and exits with status 1 on
	 * failure. Otherwise it repeats the console prompt until that returns null, meaning success or
	 * end of input.
	 */
	public static void main(String[] args) {
		if (args.length == 2) {
			String adminName = args[0];
			String adminPassword = args[1];
			String exMessage = createElxo(adminName, adminPassword);
			if (exMessage != null) {
				System.out.println("Can not create the admin account: " + exMessage);
				System.exit(1);
			}
		} else {
			// keep prompting on the console until the account file is written
			AdminTool at = new AdminTool();
			String message = null;
			do {
				message = at.initializeAdminAccountViaCLI(message);
			} while (message != null);
		}
		System.exit(0);
	}

	/**
	 * Overwrites the file with two CRLF-terminated lines: the name, then the string
	 * DigestUtils.getMD5 returns for the password, both encoded with the platform default charset.
	 * Any exception, such as an unwritable config directory, is turned into its message.
	 */
	private static String createElxo(String adminName, String adminPassword) {
		try {
			String fileName =
				Installation.install_dir.getPath()
					+ File.separator
					+ "config"
					+ File.separator
					+ "elxo.dat";
			byte[] nameBytes = adminName.getBytes();
			byte[] passwordBytes = DigestUtils.getMD5(adminPassword).getBytes();
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				out.write(nameBytes);
				out.write("\r\n".getBytes());
				out.write(passwordBytes);
				out.write("\r\n".getBytes());
			} finally {
				out.close();
			}
			return null;
		} catch (Exception anyExc) {
			return anyExc.getMessage();
		}
	}
	
	/**
	 * Same lookup helper as in ZipUtils, used to fill adminToolClass for the logger during static
	 * initialization.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	} static Class adminToolClass;

}
