package com.fensalix.bfolders.messages;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

/**
 * Message properties loaded from a plugin URL or the classpath.
 */
public class NlsMessageProvider {

	private static String propertiesExtension = ".properties";

	private MessageProperties properties;
	private String baseName;
	private String pluginName;

	private static BaseController logger = BaseController.getInstance();

	public NlsMessageProvider(String pluginName, String baseName) throws FileNotFoundException {
		this.baseName = baseName;
		this.pluginName = pluginName;
		loadProperties(true);
	}

	// Looks for base properties and a NLS locale-specific properties.
	// NLS locale-specific properties files can be placed in the same
	// jar/directory as the java properties file. They must be named like:
	// base_<language>_<country>.properties
	public NlsMessageProvider(String baseName) throws FileNotFoundException {
		this.baseName = baseName;
		loadProperties(false);
	}

	/**
	 * Defaults must load first. They create the properties object that the locale file is loaded
	 * into, and they stay behind it as the fallback.
	 */
	private void loadProperties(boolean pluginOnly) throws FileNotFoundException {
		if (pluginOnly) {
			// There are two slots: the first follows the plugin name, the second follows the base
			// name. With plugin "p", base "messages" and locale de_DE, the locale file is
			// platform:/plugin/p.nl_de_DE/messages_de_DE.properties and the defaults are
			// platform:/plugin/p/messages.properties.
			String urlFormat = "platform:/plugin/" + pluginName + "%s/" + baseName + "%s" + propertiesExtension;
			// Load defaults
			loadUrlProperties(urlFormat);
			// Load locale-specific
			loadLocaleUrl(urlFormat);
		} else {
			// There is one slot after the base name. With no leading slash, the name resolves
			// relative to this class's package.
			String resFormat = baseName + "%s" + propertiesExtension;
			// Load defaults
			loadResourceProperties(resFormat);
			if (properties == null) {
				throw new FileNotFoundException("Couldn't load properties file " + String.format(resFormat, ""));
			}
			// Load locale-specific
			loadLocaleResource(resFormat);

		}
	}

	private void loadUrlProperties(String urlFormat) throws FileNotFoundException {
		// Load default Java properties file
		String defaultPropertiesUrl = String.format(urlFormat, "", "");
		InputStream in = null;
		try {
			in = new URL(defaultPropertiesUrl).openConnection().getInputStream();
		} catch (MalformedURLException e) {
			logger.handleError(e);
		} catch (IOException e) {
			logger.handleError(e);
		}
		// Only the default file is required. Failing to open it aborts construction.
		if (in == null) {
			throw new FileNotFoundException("Couldn't load properties file " + defaultPropertiesUrl);
		}
		try {
			Properties props = new Properties();
			props.load(in);
			properties = new MessageProperties(props);
		} catch (IOException e) {
			logger.handleError(e);
			throw new FileNotFoundException("Couldn't load properties file " + defaultPropertiesUrl);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				logger.handleError(e);
			}
		}
	}

	private void loadResourceProperties(String resFormat) {
		String propertiesUrl = String.format(resFormat, "");

		InputStream in = getClass().getResourceAsStream(propertiesUrl);
		if (in == null) {
			return;
		}

		Properties props = new Properties();
		try {
			props.load(in);
			properties = new MessageProperties(props);
			in.close();
		} catch (IOException e) {
			logger.handleError(e);
		}
	}

	private void loadLocaleUrl(String urlFormat) {
		// Load locale-specific Java properties file
		if (pluginName != null) {
			// Locale files are skipped when the default language is English. The classpath path
			// has no such check.
			if (!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
				String localeSetting = Locale.getDefault().toString();
				String localeProperties = String.format(urlFormat, ".nl_" + localeSetting, "_" + localeSetting);
				InputStream in = null;
				try {
					in = new URL(localeProperties).openConnection().getInputStream();
				} catch (Exception e) {
					// A missing locale-specific file is not an error
				}
				if (in != null) {
					try {
						// Locale entries go into the top layer and override defaults by key.
						properties.load(in);
					} catch (IOException e) {
						// Keep the defaults if the locale-specific file can't be read
					}
					try {
						in.close();
					} catch (IOException e) {
						logger.handleError(e);
					}
				}
			}
		}
	}

	private void loadLocaleResource(String resFormat) {
		String localeSetting = Locale.getDefault().toString();
		String localeProperties = String.format(resFormat, "_" + localeSetting);
		InputStream in = getClass().getResourceAsStream(localeProperties);
		if (in != null) {
			try {
				properties.load(in);
			} catch (IOException e) {
				// Keep the defaults if the locale-specific file can't be read
			}
			try {
				in.close();
			} catch (IOException e) {
				logger.handleError(e);
			}
		}
	}

	public String getMessage(String key) {
		return properties.getProperty(key);
	}

	private class MessageProperties extends Properties {

		public MessageProperties(Properties defaults) {
			super(defaults);
		}

		public Properties getDefaults() {
			return defaults;
		}

		/**
		 * Properties class that ties together defaults and current
		 * properties.
		 */
		@Override
		public String getProperty(String property) {
			// Warns for any key absent from the default file, even when the locale file supplies
			// it.
			if (!this.defaults.containsKey(property)) {
				Log.warning("E: Missing key " + property);
			}
			// The locale value wins. The defaults are consulted only when the key is missing here
			// or holds a non-String.
			Object val = super.get(property);
			String sval = (val instanceof String) ? (String) val : null;
			return ((sval == null) && (this.defaults != null)) ? this.defaults.getProperty(property) : sval;
		}
	}
}
