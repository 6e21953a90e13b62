/*
 * Keeps an allow-list of IP address strings built from a property value and checks request
 * addresses against it. Until buildIPList runs, the list is null and validIP accepts every
 * address.
 */
package com.nortafen.hef.portal.authentication;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class SSOIPMgr
{

	public SSOIPMgr()
	{
	}

	public void buildIPList(String properties)
	{
		if (null == vIPAddrs)
		{
			vIPAddrs = new Vector();
		}
		try
		{
			vHostNames.add(properties);
			StringTokenizer st = new StringTokenizer(properties, " ,");
			String newToken = null;
			while (st.hasMoreTokens())
			{
				newToken = st.nextToken();
				if ((null == newToken) || (0 == newToken.length()))
				{
					continue;
				}
				if (Character.isDigit(newToken.charAt(0)))
				{
					// enter existing list as a simple token - assume valid format
					addToList(newToken);
					continue;
				}
				// host name - resolve it and add all of its addresses
				InetAddress [] ia = null;
				try
				{
					ia = InetAddress.getAllByName(newToken);
					int len = ia.length;
					for(int i=0;i<len;i++)
					{
						addToList(ia[i].getHostAddress());
					}
				}
				catch (UnknownHostException e)
				{
					System.out.println("SSOIPMgr/buildIPList: UnknownHostException on getList attempt for [" + newToken + "] - " + e);
				}
				catch (SecurityException e)
				{
					System.out.println("SSOIPMgr/buildIPList: SecurityException on getList attempt for [" + newToken + "] - " + e);
				}
				catch (Exception e)
				{
					System.out.println("SSOIPMgr/buildIPList: Exception on getList attempt for [" + newToken + "] - " + e);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("SSOIPMgr/buildIPList: Exception on parsing hostList [" + properties+ "]");
		}
	}

	/**
	 * A list that exists but is empty, for example because no name resolved, rejects every
	 * address. Matching is exact string equality, so the same address written another way does not
	 * match.
	 */
	public boolean validIP(String requestIP)
	{
		if (null == vIPAddrs)
		{
			return true;
		}
		boolean matchIP = false;
		int nAddrs = vIPAddrs.size();
		if (nAddrs > 0)
		{
			matchIP = false;
			String sIP = null;
			try
			{
				for (Iterator iter = vIPAddrs.iterator(); iter.hasNext();)
				{
					sIP = (String)iter.next();
					if (null != sIP)
					{
						if (sIP.equals(requestIP))
						{
							matchIP = true;
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				System.out.println("SSOIPMgr/validIP: Exception on compare vIPAddrs [" + vIPAddrs + "] - " + e);
				return false;
			}
		}
		return matchIP;
	}

	public String getIPString()
	{
		if (null == vIPAddrs)
		{
			return "null";
		}
		return vIPAddrs.toString();
	}
	
	public String toString()
	{
		return "SSOIPMgr:: IP AddressList: " + getIPString();
	}

	private Vector vHostNames = new Vector();
	private Vector vIPAddrs = null;

	/**
	 * The contains check keeps each address in the list only once.
	 */
	private void addToList(String sIP)
	{
		if (!vIPAddrs.contains(sIP))
		{
			vIPAddrs.add(sIP);
		}
		return;
	}
}
