package com.ixrotia.common.internal;

import com.ixrotia.common.Installation;
import com.ixrotia.i18n.utils.I18NDescriptor;
import com.ixrotia.i18n.utils.I18NDescriptorException;
import com.ixrotia.portalbeans.categories.CategoryDescriptorException;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.BrandingDescriptor;
import com.ixrotia.template.BrandingDescriptorException;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.ThemeDescriptor;
import com.ixrotia.template.ThemeDescriptorException;
import com.ixrotia.template.ThemePropertyDescriptor;
import com.ixrotia.template.ThemePropertyDescriptorException;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.util.Date;

import javax.naming.NamingException;

/**
 * This class is responsible to initialize the themes, categories descriptor and
 * branding descriptor. It checks for the last modified date of the descriptor
 * file and compares it with the date when it last loaded the descriptor into
 * the portal. Otherwise there will not be any update to file even if the
 * date is changed.
 *
 * I18NDescriptor is not part of the above algo. It is loaded only when its
 * initialization setting is missing, or always from the command line.
 *
 * Themes have two descriptor files (theme_descriptor.xml and
 * theme_property_descriptor.xml); both are checked and loaded.
 */

public class ResetUtil {

	private static final LogWrapper LOG = new LogWrapper(ResetUtil.class, "com.ixrotia.common.internal");

	public final static int COMMAND_LINE	= 1;
	public final static int WEBAPP_CALL	= 2;

	public static final String THEME_PROPERTY_DESCRIPTOR	= "theme_property_descriptor.xml";
	public static final String THEME_DESCRIPTOR	= "theme_descriptor.xml";
	public static final String DISPLAY_CATEGORY_DESCRIPTOR = "module_display_categories.xml";
	public static final String BRANDING_DESCRIPTOR = "system_branding_descriptor.xml";
	public static final String SYSTEM_I18N_SETTING	= "system.i18n.initialization";

	private int type = WEBAPP_CALL;

	private static boolean performLoad = true;

	private ResetUtil(int type) {
		this.type = type;
	}

	/**
	 * Arguments are an OS flag (WIN or UNIX, any case), which is only checked here, and an
	 * optional site DNS name. With a DNS name only that site's login style is reset; without one,
	 * i18n, themes, categories and branding are reloaded.
	 */
	public static void main(String[] args) {
		if (args.length < 1 || args.length > 2) {
			System.out.println("Operating system flag not supplied.");
			System.out.println("usage: ... ResetUtil OS siteDNS(optional)");
			System.out.println("OS\tWIN or UNIX");
			System.out.println("SiteDNS\tserveradmin(system admin site) or siteadmin(admin site) or any other site's dns");
			System.exit(1);
		}
		if (!args[0].equalsIgnoreCase("win") && !args[0].equalsIgnoreCase("unix")) {
			System.out.println("Operating system flag incorrect.");
			System.out.println("\tWIN or UNIX");
			System.exit(1);
		}

		// This must be cleared before system initialization starts, so that any call to load() in
		// this JVM from then on does nothing.
		performLoad = false;

		ResetUtil resetUtil = new ResetUtil(COMMAND_LINE);
		try {
			// Both branches wait for system initialization to finish before they touch the site,
			// template or settings managers.
			if (args.length == 2) {
				//need to load i18n and template factory
				com.ixrotia.system.SystemManager.startSystemInitialization("properties.txt");
				com.ixrotia.system.SystemManager.getSystemManager().waitForInitialization();

				resetUtil.resetDefaultLogin(args[1]);
			}
			else {

				//need to load i18n and template factory
				com.ixrotia.system.SystemManager.startSystemInitialization("properties.txt");
				com.ixrotia.system.SystemManager.getSystemManager().waitForInitialization();

				// From the command line, i18n and branding are reloaded whatever the stored
				// timestamps say. Themes and categories still go through the timestamp check.
				resetUtil.resetI18NAlways();
				resetUtil.resetThemes();
				resetUtil.resetDisplayCategories();
				resetUtil.resetSystemBrandingAlways();
			}
			com.ixrotia.system.SystemManager.getSystemManager().shutdownSystem();
		} catch (InterruptedException ex) {
			ex.printStackTrace(System.out);
		} catch (NamingException ex) {
			ex.printStackTrace(System.out);
		}
	}

	/**
	 * Entry point for the startup of the web application
	 */
	public static void load() {
		// After main has run, this whole step is skipped. The order is i18n, then themes, then
		// categories, then branding.
		if (performLoad) {
			ResetUtil resetUtil = new ResetUtil(WEBAPP_CALL);
			resetUtil.resetI18N();
			resetUtil.resetThemes();
			resetUtil.resetDisplayCategories();
			resetUtil.resetSystemBranding();
		}
	}

	/**
	 * The "login" style of the LOGIN template is set for both values of the boolean flag. The
	 * system admin site uses the system-level setter. An unknown DNS name is logged, not thrown.
	 */
	private void resetDefaultLogin(String siteDNS) {
		try {
			Site site = SiteManager.getInstance().getSiteFromDNSName(siteDNS);
			if (site != null) {
				Template loginTemplate = TemplateManager.getInstance().getTemplateByFriendlyID("LOGIN");
				Style loginStyle = loginTemplate.getStyleByFriendlyID("login");

				if (site.equals(SiteManager.getInstance().getSystemAdminSite())) {
					BrandingManager.getInstance().setSystemPageContentStyle(loginStyle, loginTemplate, true);
					BrandingManager.getInstance().setSystemPageContentStyle(loginStyle, loginTemplate, false);
				} else {
					BrandingManager.getInstance().setSitePageContentStyle(loginStyle, site, loginTemplate, true);
					BrandingManager.getInstance().setSitePageContentStyle(loginStyle, site, loginTemplate, false);
				}
			} else {
				log("No site with DNS name " + siteDNS + " exists");
			}
		} catch (SiteException ex) {
			log(ex, ex.getMessage());
		}
	}

	/**
	 * Determines if a properties file has been loaded.
	 *
	 * @param descriptor
	 * @return boolean
	 */
	private boolean isLoaded(String descriptor) {

		// A missing descriptor file counts as loaded, so callers skip it. A missing, unparsable or
		// unreadable setting counts as not loaded. The setting key is the descriptor file name.
		boolean result = true;

		File file = new File(Installation.system_dir, descriptor);
		if (file.exists()) {
			//check the timestamp value saved to evmcn settings
			try {
				String loadedString = SettingsManager.getInstance().getSystemSettings().getSetting(descriptor);
				if (loadedString != null) {
					try {
						long loadedTime = Long.parseLong(loadedString);
						// If the file was modified at 1000 and 1000 is stored, it counts as
						// loaded. If the file is touched to 1200, it is reloaded. A file older
						// than the stored value also counts as loaded.
						result = file.lastModified() <= loadedTime;
					} catch (NumberFormatException ex) {
						result = false;
					}
				} else {
					result = false;
				}
			} catch (SettingsException ex) {
				result = false;
			}
		} else {
			log("Descriptor file [" + descriptor + "] does not exist in system directory");
		}
		return result;
	}

	/**
	 * Marks the descriptor file as being loaded.
	 *
	 * @param descriptor
	 */
	private void markAsLoaded(String descriptor) {
		// The file's own modified time is stored rather than the current time, so isLoaded
		// compares like with like. The current time is used only when the file is gone.
		long time = 0;
		File file = new File(Installation.system_dir, descriptor);
		if (file.exists()) {
			time = file.lastModified(); //timestamp of the contents
		} else {
			time = (new Date()).getTime(); //time of rquest was saved
		}

		// A failed save is only logged, so the next start loads the descriptor again.
		try {
			Settings settings = SettingsManager.getInstance().getSystemSettings();
			settings.setSetting(descriptor, String.valueOf(time));
			settings.save();
			log("Settings " + descriptor + " saved");
		} catch (SettingsException ex) {
			log(ex, ex.getMessage());
		}
	}

	/**
	 * This loads unconditionally. The stored current time is later checked only for presence by
	 * resetI18N.
	 */
	private void resetI18NAlways() {
		try {
			I18NDescriptor.load();

			Settings settings = SettingsManager.getInstance().getSystemSettings();
			settings.setSetting(SYSTEM_I18N_SETTING, String.valueOf((new Date()).getTime()));
			settings.save();
		} catch (I18NDescriptorException ex) {
			log(ex, "i18n did not init properly from I18NDescriptor");
		} catch (SettingsException ex) {
			log(ex, ex.getMessage());
		}
	}


	private void resetI18N() {
		try {

			String loadedString = SettingsManager.getInstance().getSystemSettings().getSetting(SYSTEM_I18N_SETTING);
			// Only the presence of the setting matters, so i18n is loaded once per settings store
			// unless the setting is removed.
			if (loadedString == null) {
				I18NDescriptor.load();

				Settings settings = SettingsManager.getInstance().getSystemSettings();
				settings.setSetting(SYSTEM_I18N_SETTING, String.valueOf((new Date()).getTime()));
				settings.save();
			}
		} catch (I18NDescriptorException ex) {
			log(ex, "i18n did not init properly from I18NDescriptor");
		} catch (SettingsException ex) {
			log(ex, ex.getMessage());
		}
	}

	private void resetSystemBrandingAlways() {
		// When the file is absent this returns silently, whereas isLoaded logs the absence.
		File file = new File(Installation.system_dir, BRANDING_DESCRIPTOR);
		if (file.exists()) {
			try {
				BrandingDescriptor.load();
				markAsLoaded(BRANDING_DESCRIPTOR);
			} catch (BrandingDescriptorException ex) {
				log(ex, ex.getMessage());
			}
		}
	}

	/**
	 * Loading of the all the branding properties into the memory. This is done
	 * on the basis of the last modified time of the descriptor.
	 *
	 * Every time the last modified time of descriptor file is compared with
	 * the value saved in SMS. If both are same then it does not get load again
	 * otherwise it gets loaded.
	 */
	private void resetSystemBranding() {
		if (!isLoaded(BRANDING_DESCRIPTOR)) {
			try {
				BrandingDescriptor.load();
				markAsLoaded(BRANDING_DESCRIPTOR);
			} catch (BrandingDescriptorException ex) {
				log(ex, ex.getMessage());
			}
		}
	}

	/**
	 * Loading of the all the theme properties into the memory. This is done
	 * on the basis of the last modified time of the descriptor.
	 *
	 * Every time the last modified time of descriptor file is compared with
	 * the value saved in SMS. If both are same then it does not get load again
	 * otherwise it gets loaded.
	 */
	private void resetThemes() {
		// The two theme descriptors are tracked under separate settings. A failure in one leaves
		// the other's load and mark untouched.
		if (!isLoaded(THEME_PROPERTY_DESCRIPTOR)) {
			try {
				ThemePropertyDescriptor.load();
				markAsLoaded(THEME_PROPERTY_DESCRIPTOR);
			} catch (ThemePropertyDescriptorException ex) {
				log(ex, ex.getMessage());
			}
		}
		if (!isLoaded(THEME_DESCRIPTOR)) {
			try {
				ThemeDescriptor.load();
				markAsLoaded(THEME_DESCRIPTOR);
			} catch (ThemeDescriptorException ex) {
				log(ex, ex.getMessage());
			}
		}
	}

	/**
	 * Loading of the all the categories properties into the memory. This is done
	 * on the basis of the last modified time of the descriptor.
	 *
	 * Every time the last modified time of descriptor file is compared with
	 * the value saved in SMS. If both are same then it does not get load again
	 * otherwise it gets loaded.
	 */
	private void resetDisplayCategories() {
		if (!isLoaded(DISPLAY_CATEGORY_DESCRIPTOR )) {
			try {
				DisplayCategoryManager.getInstance().loadDescriptorFromServer();
				markAsLoaded(DISPLAY_CATEGORY_DESCRIPTOR);
			} catch (CategoryDescriptorException ex) {
				log(ex, ex.getMessage());
			}
		}
	}


	/**
	 * Logging routine.
	 *
	 * @param msg
	 */
	private void log(String msg) {
		// Command-line runs print to standard output. Web application runs go to the log.
		if (type == COMMAND_LINE) {
			System.out.println(msg);
		} else {
			LOG.debug("[common.internal] [ResetUtil] " + msg);
		}
	}

	/**
	 * Logging routine.
	 *
	 * @param t
	 * @param msg
	 */
	private void log(Throwable t, String msg) {
		if (type == COMMAND_LINE) {
			System.out.println(msg);
			t.printStackTrace(System.out);
		} else {
			LOG.error("[common.internal] [ResetUtil] " + msg, t);
		}
	}
}
