/*
 * Command-line entry point that runs ComponentArchivesConversion against the deployment database,
 * either reporting how many descriptors are out of date or repairing them. It parses the switches,
 * opens a connection, calls execute, then prints a count and exits with status 0, or with 1 on bad
 * arguments, a connection failure or any error during execution.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.internal.CommandLineUsage;
import com.ixrotia.deployment.DeploymentDBManager;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;

public class ComponentArchivesRepairTool
{
	private static final String toolName = "ComponentArchivesRepairTool";
	private static final String CMD_ARG_REPAIR = "-repair";
	private static final String CMD_ARG_HELP = "-help";
	private static final String CMD_ARG_REPORT = "-report";
	private static boolean reportMode = false;
	private static boolean repairMode = false;

	private static void print(String s)
	{
		System.out.println(s);
	}

	public static void main(String[] args)
	{
		CommandLineUsage usage = new CommandLineUsage(toolName, ' ');

		try
		{
			usage.addSwitch(CMD_ARG_REPAIR, "Perform repair operation");
			usage.addSwitch(CMD_ARG_HELP, "Display Usage message");
			usage.addSwitch(CMD_ARG_REPORT, "Report problems; does not perform repair operation");
			usage.parseArgs(args);
		}
		catch (Exception e)
		{
			print(usage.toString() + "\r\n" + "ERROR: " + e.getMessage());
			System.exit(1);
		}

		// Checked after parsing, so more than two arguments are rejected even when they parsed.
		if (args.length > 2)
		{
			print("Too many arguments");
			print(usage.toString());
			System.exit(1);
		}

		if (usage.getSwitch(CMD_ARG_HELP))
		{
			print(usage.toString());
			System.exit(0);
		}

		if (usage.getSwitch(CMD_ARG_REPAIR))
		{
			repairMode = true;
			reportMode = false;
		}

		// Checked after -repair, so when both switches are given the tool only reports.
		if (usage.getSwitch(CMD_ARG_REPORT))
		{
			reportMode = true;
			repairMode = false;
		}

		// With neither switch set there is nothing to do.
		if (!(repairMode || reportMode))
		{
			print("Invalid argument specified.");
			print(usage.toString());
			System.exit(1);
		}

		Connection connection = null;
		SQLConnection sqlConnection = null;

		try
		{
			connection = DeploymentDBManager.getDBConnection();
			sqlConnection = SQLConnectionManager.getSQLConnection(connection);
		}
		catch (SQLException e)
		{
			print("Failed to obtain a database connection.");
			System.exit(1);
		}

		// In report mode repairMode is false, so execute fills descriptorMap but writes nothing
		// back.
		ComponentArchivesConversion caConversion = new ComponentArchivesConversion(repairMode);
		boolean success = caConversion.execute(connection, sqlConnection);

		if (!success)
		{
			print("Errored occurred during operation. See log file for detail.");
			System.exit(1);
		}
		
		if(reportMode)
		{
		    print(caConversion.getNumOfDescriptorsToUpdate() + " row(s) in ComponentArchives need to be repaired.");
		    System.exit(0);
		}
		
		// Reached only in repair mode, where the count is the number of descriptors submitted for
		// update, including any that updateComponentArchives skipped.
		if (caConversion.getNumOfDescriptorsToUpdate() == 0)
		{
			print("No row in ComponentArchives needs to be updated.");
		}
		else
		{
			print(caConversion.getNumOfDescriptorsToUpdate() + " row(s) in ComponentArchives is repaired successfully.");
		}

		System.exit(0);
	}
}
