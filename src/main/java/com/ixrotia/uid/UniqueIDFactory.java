package com.ixrotia.uid;

import com.ixrotia.common.ByteUtils;
import com.ixrotia.common.Props;
import com.ixrotia.crypto.RandomUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

/**
 * Generates unique hex "UID" strings.
 * 
 * A UID combines the local host address, a hash code fixed for the VM, the current
 * time in milliseconds truncated to an 'int' (as hex) and random bytes, and is
 * reversed before being returned.
 */
public class UniqueIDFactory 
{
	/**
	 * Use a private constructor to prevent direct instantiation
	 */
	private UniqueIDFactory() 
	{
	} // end constructor

	private static SecureRandom _seeder;

	private static final String _VM_VALUE;

	private static final int _MAXWAIT = 15;

	private final static boolean _DEBUG = true;

	static
	{
		Props.load();
		
		_seeder = new SecureRandom(RandomUtils.getSeed());

		// Make the seeder produce its first value before use
		_seeder.nextInt();

		InetAddress inet = null;
		byte[] hostbytes = new byte[4];
		try
		{
			inet = InetAddress.getLocalHost();
		}
		catch (UnknownHostException uhe) {}
		 
		// If the local host cannot be resolved, four random bytes take the address's place.
		if (inet == null){
			_seeder.nextBytes(hostbytes);
		} else {
			// Longer (IPv6) addresses are folded into four bytes so that random bytes still fit.
			byte[] address = inet.getAddress();
			for (int i = 0; i < address.length; i++)
				hostbytes[i % hostbytes.length] ^= address[i];
		}
		String hexInetAddress = ByteUtils.byteArrayToHexString(hostbytes);

		// The purpose of hexInetAddress and hexHashCode is to give us some
		// value that is constant to every unique invocation of the VM.
		String hexHashCode = Integer.toHexString(_seeder.hashCode());
		// Pads to an even digit count, for example "abc" becomes "0abc", so every part is whole
		// bytes.
		hexHashCode = (hexHashCode.length() % 2 == 1 ? "0" + hexHashCode : hexHashCode);
		_VM_VALUE = hexInetAddress + hexHashCode;

	} // end static

	/**
	 * Creates an ID that may be viewed as reversed.
	 * 
	 * @return ID
	 */
	public static String makeUID()
	{
		StringBuffer returnValue = new StringBuffer();

		// Current time in milliseconds, truncated to an int so that it's
		// smaller in the UID.
		int time = (int) (System.currentTimeMillis() & 0xFFFFFFFF);
		String hexTime = Integer.toHexString(time);
		hexTime = (hexTime.length() % 2 == 1 ? "0" + hexTime : hexTime);

		returnValue.append(_VM_VALUE);	// Constant over each VM invocation
		returnValue.append(hexTime);	// Will change over time (predictable)

		// Fill up to 32 hex digits with random bytes
		int remainingBytes = Math.max(0, (32 - returnValue.length()) / 2);
		byte[] randomBytes = new byte[remainingBytes];
		_seeder.nextBytes(randomBytes);
		String randomString = ByteUtils.byteArrayToHexString(randomBytes);
		returnValue.append(randomString);

		// Reversing puts the changing random and time digits first and the per-VM constant last.
		return returnValue.reverse().toString();
	} // end makeUID

	/*
	 * Prints a newly generated UID.
	 */
	public static void main(String[] args)
	{
		System.out.println("New UID: " + makeUID());
	} // end main

} // end UniqueIDFactory
