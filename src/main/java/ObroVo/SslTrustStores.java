/*
 * Builds the SSL certificate validator for a connection and pushes trust settings into SSL
 * components, using only static helpers that share no state. The two create methods read the same
 * five settings (UsePlatformSSLValidator plus four JavaTrustStore* values) and both hand off to
 * loadKeyStoreValidator. They differ on failure: the properties variant lets exceptions reach the
 * caller, while the context variant logs through logSslInitFailure and returns
 * FailedSslValidator.INSTANCE. configureServerCert binds three methods on the component by
 * reflection before calling any of them. getTrustedAuthType reads the CheckTrustedAuthType value
 * from whichever known component type it is given.
 */
package ObroVo;

import java.io.FileInputStream;
import java.security.KeyStore;

public class SslTrustStores {

	/**
	 * Does nothing when logger is null. Otherwise it writes a fixed message and then the
	 * throwable, both at level 1 under the SSL category, so the two entries appear together.
	 */
	public static void logSslInitFailure(ConnectionLogger logger, Exception e) {
		if (logger != null) {
			logger.logFormatted(1, LogCategory.SSL, "Failed to initialize platform SSL validator.");
			logger.logThrowable(1, LogCategory.SSL, e);
		}
	}

	/**
	 * Tests the instanceof branches in order and returns from the first match. A type that passes
	 * more than one test is therefore handled by the earliest branch. A null argument fails every
	 * instanceof test and reaches the final else.
	 */
	public static String getTrustedAuthType(Object o) {
		try {
			if (o instanceof SslComponent1) {
				return ((SslComponent1) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent2) {
				return ((SslComponent2) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent3) {
				return ((SslComponent3) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent4) {
				return ((SslComponent4) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent5) {
				// This component type exposes the value through parseValue, not getConfig.
				return ((SslComponent5) o).parseValue("CheckTrustedAuthType");
			} else if (o instanceof SslComponent6) {
				return ((SslComponent6) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent7) {
				return ((SslComponent7) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent8) {
				return ((SslComponent8) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent9) {
				return ((SslComponent9) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent10) {
				return ((SslComponent10) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent11) {
				return ((SslComponent11) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent12) {
				return ((SslComponent12) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent13) {
				return ((SslComponent13) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent14) {
				return ((SslComponent14) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent15) {
				return ((SslComponent15) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent16) {
				return ((SslComponent16) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent17) {
				return ((SslComponent17) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent18) {
				// This component type exposes the value through getAttribute, not getConfig.
				return ((SslComponent18) o).getAttribute("CheckTrustedAuthType");
			} else if (o instanceof SslComponent19) {
				return ((SslComponent19) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent20) {
				return ((SslComponent20) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent21) {
				return ((SslComponent21) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent22) {
				return ((SslComponent22) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent23) {
				return ((SslComponent23) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent24) {
				return ((SslComponent24) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent25) {
				return ((SslComponent25) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent26) {
				return ((SslComponent26) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent27) {
				return ((SslComponent27) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent28) {
				return ((SslComponent28) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent29) {
				return ((SslComponent29) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent30) {
				return ((SslComponent30) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent31) {
				return ((SslComponent31) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent32) {
				return ((SslComponent32) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent33) {
				return ((SslComponent33) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent34) {
				return ((SslComponent34) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent35) {
				return ((SslComponent35) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent36) {
				return ((SslComponent36) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent37) {
				return ((SslComponent37) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent38) {
				return ((SslComponent38) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent39) {
				return ((SslComponent39) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent40) {
				return ((SslComponent40) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent41) {
				return ((SslComponent41) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent42) {
				return ((SslComponent42) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent43) {
				return ((SslComponent43) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent44) {
				return ((SslComponent44) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent45) {
				return ((SslComponent45) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent46) {
				return ((SslComponent46) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent47) {
				return ((SslComponent47) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent48) {
				return ((SslComponent48) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent49) {
				return ((SslComponent49) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent50) {
				return ((SslComponent50) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent51) {
				return ((SslComponent51) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent52) {
				return ((SslComponent52) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent53) {
				return ((SslComponent53) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent54) {
				return ((SslComponent54) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent55) {
				return ((SslComponent55) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent56) {
				return ((SslComponent56) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent57) {
				return ((SslComponent57) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent58) {
				return ((SslComponent58) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent59) {
				return ((SslComponent59) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent60) {
				return ((SslComponent60) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent61) {
				return ((SslComponent61) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent62) {
				return ((SslComponent62) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent63) {
				return ((SslComponent63) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent64) {
				return ((SslComponent64) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent65) {
				return ((SslComponent65) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent66) {
				return ((SslComponent66) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent67) {
				return ((SslComponent67) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent68) {
				return ((SslComponent68) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent69) {
				return ((SslComponent69) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent70) {
				return ((SslComponent70) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent71) {
				return ((SslComponent71) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent72) {
				return ((SslComponent72) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent73) {
				return ((SslComponent73) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent74) {
				return ((SslComponent74) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent75) {
				return ((SslComponent75) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent76) {
				return ((SslComponent76) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent77) {
				return ((SslComponent77) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent78) {
				return ((SslComponent78) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent79) {
				return ((SslComponent79) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent80) {
				return ((SslComponent80) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent81) {
				return ((SslComponent81) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent82) {
				return ((SslComponent82) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent83) {
				return ((SslComponent83) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent84) {
				return ((SslComponent84) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent85) {
				return ((SslComponent85) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent86) {
				return ((SslComponent86) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent87) {
				return ((SslComponent87) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent88) {
				return ((SslComponent88) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent89) {
				return ((SslComponent89) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent90) {
				return ((SslComponent90) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent91) {
				return ((SslComponent91) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent92) {
				return ((SslComponent92) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent93) {
				return ((SslComponent93) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent94) {
				return ((SslComponent94) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent95) {
				return ((SslComponent95) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent96) {
				return ((SslComponent96) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent97) {
				return ((SslComponent97) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent98) {
				return ((SslComponent98) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent99) {
				return ((SslComponent99) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent100) {
				return ((SslComponent100) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent101) {
				return ((SslComponent101) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent102) {
				return ((SslComponent102) o).getConfig("CheckTrustedAuthType");
			} else if (o instanceof SslComponent103) {
				return ((SslComponent103) o).getConfig("CheckTrustedAuthType");
			} else {
				// Reached for null and for any object that is not one of the listed component
				// types.
				return "";
			}
		} catch (Exception ex) {
			// Any exception from an accessor is swallowed here. Callers therefore get the same
			// empty string for "unknown type" and "lookup failed".
			return "";
		}
	}

	/**
	 * Does nothing when StringUtils.isEmpty reports value as empty. For other values it tries to
	 * accept the server certificate, first as a file and then in encoded form, and finally passes
	 * it as SSLServerCACerts through the component's config method. Every failure after binding is
	 * logged at level 4 and never rethrown.
	 */
	public static void configureServerCert(Object o, String value, ConnectionLogger logger) {
		if (StringUtils.isEmpty(value)) {
			return;
		}

		// Slots of the methods looked up on the component
		final int configMethod = 0;
		final int fileCertMethod = 1;

		final int encodedCertMethod = 2;

		// Allocates three method slots, indexed by the constants above, so each slot index must
		// stay below 3.
		MethodInvoker writer = new MethodInvoker(o, 3);

		try {
			// All three methods are bound before any call is made. If the component lacks any one
			// of them, nothing is changed on it and the method returns after a level-1 log entry.
			writer.bind(configMethod, "config", new Class[] { String.class });
			writer.bind(fileCertMethod, "setSSLAcceptServerCert", new Class[] { String.class });
			writer.bind(encodedCertMethod, "setSSLAcceptServerCert", new Class[] { int.class, String.class, String.class, String.class });
		} catch (Exception e) {
			if (logger != null) {
				logger.logFormatted(1, LogCategory.SSL,
						"Cannot configure SSLServerCert: component [" + o + "] is not the expected type");
			}

			return;
		}

		String certValue = value;
		boolean fileCertSet;

		// A value of "*" skips both setSSLAcceptServerCert calls but still reaches the
		// SSLServerCACerts config call below.
		if (StringUtils.isEqual("*", certValue)) {
			// nothing to do
		} else {
			// Only values that StringUtils.isFilePath accepts are tried with the single-String
			// overload, using the raw, un-normalized value. If that call throws, fileCertSet
			// becomes false and the encoded overload is tried next.
			if (StringUtils.isFilePath(value)) {
				try {
					writer.invoke(fileCertMethod, new Object[] { value });
					fileCertSet = true;
				} catch (Exception ex) {
					fileCertSet = false;

					if (logger != null) {
						logger.logFormatted(4, LogCategory.SSL, "SSLServerCert File: {0}", StringUtils.getMessage(ex));
					}
				}
			} else {
				// Values that are not paths go straight to the encoded four-argument overload.
				fileCertSet = false;
			}

			if (!fileCertSet) {
				try {
					// Fallback for both non-path values and failed file loads. It passes 9, the
					// value normalized by StringUtils.normalize(value, false), an empty string and
					// "*" to the four-argument overload.
					writer.invoke(encodedCertMethod, Integer.valueOf(9), StringUtils.normalize(value, false), "",
							"*");
				} catch (Exception ex) {
					if (logger != null) {
						logger.logFormatted(4, LogCategory.SSL, "SSLServerCert Encoded: {0}", StringUtils.getMessage(ex));
					}
				}
			}
		}

		try {
			// Runs for every non-empty value that passed binding, whatever happened in the steps
			// above. For example, "*" produces only this call, with "SSLServerCACerts=" followed
			// by the normalized value.
			writer.invoke(configMethod, "SSLServerCACerts=" + StringUtils.normalize(value, false));
		} catch (Exception ex) {
			if (logger != null) {
				logger.logFormatted(4, LogCategory.SSL, "SSLServerCACert: {0}", StringUtils.getMessage(ex));
			}
		}
	}

	/**
	 * UsePlatformSSLValidator is parsed with StringUtils.toBoolean and defaults to false, so a
	 * missing setting gives the default validator. Exceptions from loading the key store are not
	 * caught and reach the caller.
	 */
	public static SslValidator createValidatorFromConfig(ConnectionProperties2 cp) throws Exception {
		if (!StringUtils.toBoolean(cp.getProperty("UsePlatformSSLValidator"), false)) {
			return DefaultSslValidator.INSTANCE;
		}

		return loadKeyStoreValidator(cp.getProperty("JavaTrustStorePath"), cp.getProperty("JavaTrustStoreType"), cp.getProperty("JavaTrustStoreProvider"),
				cp.getProperty("JavaTrustStorePassword"));
	}

	/**
	 * The logger is fetched before the flag check, although only the failure path uses it. This
	 * variant parses the flag with StringUtils.parseBoolean instead of toBoolean.
	 */
	public static SslValidator createValidatorFromContext(MetadataSource cc) {
		ConnectionLogger logger = cc.getConnection();

		if (!StringUtils.parseBoolean(cc.getSetting("UsePlatformSSLValidator"), false)) {
			return DefaultSslValidator.INSTANCE;
		}

		// These four settings map in order onto path, type, provider and password of
		// loadKeyStoreValidator.
		String keyStoreKey = cc.getSetting("JavaTrustStorePath");
		String keyStoreType = cc.getSetting("JavaTrustStoreType");
		String keyStoreProvider = cc.getSetting("JavaTrustStoreProvider");
		String keyStorePassword = cc.getSetting("JavaTrustStorePassword");

		try {
			return loadKeyStoreValidator(keyStoreKey, keyStoreType, keyStoreProvider,
					keyStorePassword);
		} catch (Exception ex) {
			// Any exception is logged and turned into FailedSslValidator.INSTANCE, so this method
			// does not throw for key store problems.
			logSslInitFailure(logger, ex);
			return FailedSslValidator.INSTANCE;
		}
	}

	/**
	 * Loads a key store only when both path and type are non-empty; otherwise a
	 * PlatformSslValidator is built with a null trust store. The provider and password are
	 * optional. Exceptions from KeyStore.getInstance, opening the file or load propagate
	 * unchanged.
	 */
	public static SslValidator loadKeyStoreValidator(String keyStoreKey, String keyStoreType, String keyStoreProvider,
			String keyStorePassword) throws Exception {
		KeyStore trustStore = null;

		if (!StringUtils.isEmpty(keyStoreKey) && !StringUtils.isEmpty(keyStoreType)) {
			if (StringUtils.isEmpty(keyStoreProvider)) {
				// With no provider, KeyStore.getInstance picks the first registered provider that
				// supports the type. With a provider name, an unknown name raises
				// NoSuchProviderException.
				trustStore = KeyStore.getInstance(keyStoreType);
			} else {
				trustStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);
			}

			// An empty or missing password becomes null rather than an empty char array when it is
			// passed to KeyStore.load.
			char[] passwordChars = StringUtils.isEmpty(keyStorePassword) ? null
					: keyStorePassword.toCharArray();

			// The path is opened as a local file, so a missing file throws FileNotFoundException
			// before load is reached.
			FileInputStream inputStream = new FileInputStream(keyStoreKey);

			try {
				trustStore.load(inputStream, passwordChars);
			} finally {
				// Closing in finally releases the file even when load throws, for example on a
				// wrong password or a corrupt store.
				inputStream.close();
			}
		}

		// trustStore is still null here whenever path or type was empty, and the validator is
		// built with that null store.
		return new PlatformSslValidator(trustStore);
	}

}
