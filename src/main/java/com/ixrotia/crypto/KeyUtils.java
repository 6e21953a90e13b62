package com.ixrotia.crypto;

import com.ixrotia.common.Props;
import com.ixrotia.common.internal.CommandLineUsage;
import com.ixrotia.crypto.internal.EncryptionBootstrap;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class KeyUtils {
	
	// Cached class reference used for the logger
	static Class keyUtilsClass;

	// LOG
	private static final LogWrapper LOG = new LogWrapper((keyUtilsClass == null ? keyUtilsClass = classForName("com.ixrotia.crypto.KeyUtils") : keyUtilsClass), "com.ixrotia.crypto");
	
	/** Usage Format */
	CommandLineUsage usage;
	
	// Key Generator name.
  private static final String GENERATOR  = "generator";

	// Password switch
  private static final String PASSWORD  = "passphrase";
	
	// Key size switch
  private static final String KEY_SIZE  = "size";
  
  // Help switch
  private static final String HELP  = "help";


	/** The current logging level stored for the tool's use. */
	private static int currentLogLevel = -1;

	// Master key path
	private static String masterKeyPath;
	
	public KeyUtils() {
		// Determine the master key path.
		String installDir = System.getProperty("com.garderen.portal.installdir.path", "EFS_INSTALLDIR");
		masterKeyPath = installDir+"/system/mk.dat";
		
		// Build the Usage tool.
		usage = new CommandLineUsage(this.getClass().getName());
	  usage.addNamedParam(GENERATOR, "algorithm", "The key generator algorithm to use.", true);
	  usage.addUnnamedParam(PASSWORD, "A string used to seed the secret key to be generated.  Will generate a secure random key if not specified.  Use double quotes around entire thing if there are any spaces in the passphrase (e.g. \"foo bar\").", true);
	  usage.addNamedParam(KEY_SIZE, "key size", "The size of the key in bits.  This must be an integer that suits the current algorithm.  Default is 128.", true);
	  usage.addSwitch(HELP,"Print this help screen.  '?' will also work here.");

	}

	/** Prints the usage tool screen. */
	public void printUsage() {
		System.out.println(usage.toString());
	}

	private void runUtils(String[] args) throws Exception {

    usage.parseArgs(args);

	// If the help switch was given, print the usage string.
	if (usage.getSwitch(HELP)) {
		System.out.println(usage);
		return;
	}
	
  SecureRandom rand;

		// Change the logging level for this category, saving the old setting.
		currentLogLevel = LogConfiguration.getInstance().getLevel("com.ixrotia.crypto");
		LogConfiguration.getInstance().setLevel(LogWrapper.ERROR, "com.ixrotia.crypto");

	// Initialize the secure random.
	rand = EncryptionUtils.initializeSecureRandom("SHA1PRNG");

		// Generate a random seed, build random bytes.
		LOG.debug("Using randomly generated passphrase. ");
		rand.setSeed(RandomUtils.getSeed());
		
  KeyGenerator kg;

  String algorithm = usage.getNamedParam(GENERATOR, Props.getProperty("vignette.crypto.algorithm.KeyGenerator", "Blowfish"));
  System.out.println("Key Generator Algorithm: " + algorithm);
kg = KeyGenerator.getInstance(algorithm);
System.out.println("Key Generator Provider: " + kg.getProvider().getInfo());
	try {
    int keySize = Integer.parseInt(usage.getNamedParam(KEY_SIZE, Props.getProperty("vignette.crypto.keysize")));
		kg.init(keySize, rand);
	}
	catch (NumberFormatException nfe) {
		// Key size not specified or invalid argument.  Use default settings for key gen.
		kg.init(rand);
	}

	System.out.println("Generating new key...");
  	SecretKey key = kg.generateKey();
	System.out.println("Done generating key.");
	
	System.out.println("Resetting master key...");
	EncryptionUtils.replaceMasterKey(key);
	System.out.println("Done resetting master key.");
	System.out.println(usage.wrapString("*** IMPORTANT: This new master key file must be distributed to all Vignette Portal instances in this cluster.  The master key for this instance is located at "+
																			masterKeyPath+". ***",0,78));

	// Reset the logging to its old value.
	LogConfiguration.getInstance().setLevel(currentLogLevel, "com.ixrotia.crypto");
}

  public static void main(String args[]) {

	  KeyUtils utils = new KeyUtils();
	
	// Determine if '?' or 'help' was specified as the first argument.  If so, print the usage string.
	if (args.length > 0 && (args[0].equals("?") || args[0].equals("help"))) {
		System.out.println(utils.usage.toString());
	}
	else {
		// Load the properties.
		Props.load();

		// Register the configured security provider.
		try {
			Security.addProvider((Provider) EncryptionBootstrap.getProviderClass(System.getProperties()).newInstance());
		}
		catch (Exception e) {
			// Ignored.
		}

		try {
			utils.runUtils(args);
		}
		catch (GeneralSecurityException gse) {
			// Simple GSE, just print message.
			System.out.println(gse.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			utils.printUsage();
		}

		// Reset the logging to its old value, if necessary.
		if (currentLogLevel > -1 && LogConfiguration.getInstance().getLevel("com.ixrotia.crypto") !=
				currentLogLevel) {
			LogConfiguration.getInstance().setLevel(currentLogLevel, "com.ixrotia.crypto");
		}
	}
  }

	  static  Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
      }

}
