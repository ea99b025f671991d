package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds and signs a JWT assertion.
 */
public class JwtAssertion {
    private JwtSettings config;

    private JwtAssertion(JwtSettings s) {
        this.config = s;
    }

	/** Construct a JWT assertion given the settings. */
	public static String createAssertion(JwtSettings s) throws ConnectorException2 {
	    return new JwtAssertion(s).buildSignedAssertion();
	}

	/** Construct a JWT assertion given the settings and the certificate or key byte data. */
	public static String createAssertionWithKey(JwtSettings s, byte[] byteData) throws ConnectorException2 {
		return new JwtAssertion(s).buildSignedAssertionWithKey(byteData);
	}

	/**
	 * Creates a digital signature from the given string using the given
	 * certificate data, certificate store password, certificate type
	 * and signature algorithm.
	 */
	private byte[] signRsa(String stringToSign, int certType, byte[] certData, String pwd, String aliasName, String alg) throws ConnectorException2 {
	    try {
	    	JwsSigner signer = new JwsSigner(null, new Object());

	    	// select the RSA hash size
	        if (alg.equals("RS256"))
	        	signer.setHashAlgorithm(2);
	        else if (alg.equals("RS384"))
	        	signer.setHashAlgorithm(3);
	        else if (alg.equals("RS512"))
	        	signer.setHashAlgorithm(4);

            // is this using an empty store password?
            if (StringUtils.isNullOrEmpty(pwd))
            	// YES
            	signer.loadCertificate(certType, certData, "", aliasName, "UseInternalSecurityAPI=true");
            else
            	// NO
            	signer.loadCertificate(certType, certData, pwd, aliasName);

	        // set the string to sign
	        signer.setInputText(stringToSign);

	        // run the signer
	        signer.sign();

	        return signer.getSignature();
	    } catch (Exception e) {
	        throw CoreExceptions.newError("OAuthException", "Could not sign the JWT assertion: {0}", e, StringUtils.getErrorMessage(e));
	    }
	}

	private byte[] signRsa(String strData, int certType, String certPath, String pwd, String aliasName, String alg) throws ConnectorException2 {
	    try {
	    	JwsSigner signer = new JwsSigner(null, new Object());

			// select the RSA hash size
	        if(alg.equals("RS256"))
	        	signer.setHashAlgorithm(2);
	        else if(alg.equals("RS384"))
	        	signer.setHashAlgorithm(3);
	        else if(alg.equals("RS512"))
	        	signer.setHashAlgorithm(4);

	        // is this using an empty store password?
	        if(StringUtils.isNullOrEmpty(pwd))
	        	// YES
	        	signer.loadCertificate(certType, certPath, "", aliasName, "UseInternalSecurityAPI=true");
	        else
	        	// NO
	        	signer.loadCertificate(certType, certPath, pwd, aliasName);

	        // set the string to sign
	        signer.setInputText(strData);

	        // run the signer
	        signer.sign();

	        return signer.getSignature();
	    } catch (Exception e) {
	        throw CoreExceptions.newError("OAuthException", "Could not sign the JWT assertion: {0}", e, StringUtils.getErrorMessage(e));
	    }
	}

	/**
	 * Creates a digital signature from the given string using the given
	 * certificate data, certificate store password, certificate type
	 * and signature algorithm.
	 */
	private byte[] signEcdsa(String stringToSign, int certType, byte[] certData, String pwd, String aliasName, String alg) throws ConnectorException2 {
	    try {
	    	Pkcs12Store certStore = new Pkcs12Store();

			// is this using an empty store password?
	        if(StringUtils.isNullOrEmpty(pwd))
	        	// YES
	        	certStore.loadCertificate(certType, certData, "", aliasName, "UseInternalSecurityAPI=true");
	        else
	        	// NO
	        	certStore.loadCertificate(certType, certData, pwd, aliasName);

	        // finally, sign the given string
        	JwsBuilder signer = new JwsBuilder();

        	// see if we have an ECDSA algorithm
	        if(alg.equals("ES256"))
	        	signer.setAlgorithm(2);
	        else if(alg.equals("ES384"))
	        	signer.setAlgorithm(3);
	        else if(alg.equals("ES512"))
	        	signer.setAlgorithm(4);

	        // use the certificate store
	        signer.setCertificate(certStore.getCertificate());

			// sign the string
		    signer.setInputText(stringToSign);
	        signer.sign();

			// get the signed bytes
			return signer.getSignature();
	    } catch (Exception e) {
	        throw CoreExceptions.newError("OAuthException", "Could not sign the JWT assertion: {0}", e, StringUtils.getErrorMessage(e));
	    }
	}

	private byte[] signEcdsa(String stringToSign, int certType, String certPath, String pwd, String aliasName, String alg) throws ConnectorException2 {
	    try {
	    	Pkcs12Store certStore = new Pkcs12Store();

			// is this using an empty store password?
	        if (StringUtils.isNullOrEmpty(pwd))
	        	// YES
	        	certStore.loadCertificate(certType, certPath, "", aliasName, "UseInternalSecurityAPI=true");
	        else
	        	// NO
	        	certStore.loadCertificate(certType, certPath, pwd, aliasName);

	        // finally, sign the given string
        	JwsBuilder signer = new JwsBuilder();

        	// see if we have an ECDSA algorithm
	        if(alg.equals("ES256"))
	        	signer.setAlgorithm(2);
	        else if(alg.equals("ES384"))
	        	signer.setAlgorithm(3);
	        else if(alg.equals("ES512"))
	        	signer.setAlgorithm(4);

	        // use the certificate store
	        signer.setCertificate(certStore.getCertificate());

	    	// sign the string
		    signer.setInputText(stringToSign);
	        signer.sign();

			// return bytes
			return signer.getSignature();
	    } catch (Exception e) {
	        throw CoreExceptions.newError("OAuthException", "Could not sign the JWT assertion: {0}", e, StringUtils.getErrorMessage(e));
	    }
	}

	/** Build the JWT header, based on the given settings. */
	private String buildHeader() throws ConnectorException2 {
		StringBuilder b = new StringBuilder();

		openObject(b);
		{
			// write the token type
			appendField(b, "typ", "JWT");

			// write the signature algorithm
			appendField(b, "alg", config.getSignatureAlgorithm());

			// write any extra headers
			Hashtable hdrHash = config.getExtraHeaders();
			Enumeration keys = hdrHash.keys();

			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString();
				appendField(b, key, hdrHash.get(key));
			}
		}
		closeObject(b);

		// return the header
		return b.toString();
	}

	/** Build the JWT claims header, based on the given settings. */
	private String buildClaims() throws ConnectorException2 {
		StringBuilder b = new StringBuilder();

		openObject(b);
		{
			// write the various claims if required
			int expiresInSeconds = config.getExpiresIn();

			// convert the current time into seconds
			long currDate = StringUtils.now().getTime();
			long currSeconds = currDate / 1000;

			// see if we have a setting to override the current time
			if (config.getCurrentTimeOverride() > 0)
				currSeconds = config.getCurrentTimeOverride();

			// ensure the settings are valid
			if (StringUtils.isNullOrEmpty(config.getIssuer()))
				throw CoreExceptions.newError("OAuthException", "The OAuth JWT Issuer, OAuth JWT Scope, OAuth JWT Audience properties must be specified.");

			// write scopes
			if (!StringUtils.isNullOrEmpty(config.getScope()))
				appendField(b, "scope", config.getScope());

			// write audience
			if (!StringUtils.isNullOrEmpty(config.getAudience()))
				appendField(b, "aud", config.getAudience());

			long issuedAt = currSeconds;
			long expiresAt = currSeconds + expiresInSeconds;

			// allow the issued-at and expiration times to be overridden by properties
			if (config.getProperties() != null)
			{
				String strTicks = config.getProperties().getProperty("OAuthJWTIssuedAt");
				issuedAt = StringUtils.parseLong(strTicks, issuedAt);

				strTicks = config.getProperties().getProperty("OAuthJWTExpiration");
				expiresAt = StringUtils.parseLong(strTicks, expiresAt);
			}

			// write them and return the field JSON
			appendField(b, "iss", config.getIssuer());
	    	appendField(b, "iat", issuedAt);
	    	appendField(b, "exp", expiresAt);
	    	appendField(b, "sub", config.getSubject());

			// write any extra claims
			Hashtable hdrHash = config.getExtraClaims();
			Enumeration keys = hdrHash.keys();

			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString();
				appendField(b, key, hdrHash.get(key));
			}
		}
		closeObject(b);

		// return the claims header
		return b.toString();
	}

	private void openObject(StringBuilder b) {
		b.append("{");
	}

	private void appendField(StringBuilder b, String fieldName, Object fieldObj) {
		// do we have a field to write?
		if (fieldObj == null || (fieldObj instanceof String && StringUtils.isNullOrEmpty(fieldObj.toString())))
			// NO
			return;

		// get the field name and value
		String strField = "\"" + fieldName + "\":";

		b.append(strField);

		// is this a string?
		if (fieldObj instanceof String)
			// YES. Wrap it in enclosing quotes.
			b.append("\"");

		// is this a boolean?
		if (fieldObj instanceof Boolean)
			// write booleans in lowercase
			b.append(StringUtils.quoteJson(fieldObj.toString().toLowerCase(), false));
		else
			b.append(StringUtils.quoteJson(fieldObj.toString(), false));

		// is this a string?
		if (fieldObj instanceof String)
			// YES. Close the quotes.
			b.append("\"");

		// close each field separately
		b.append(",");
	}

	private String closeObject(StringBuilder b) {

		// see if we have an extra comma
		if ((b.substring(b.length() - 1).equals(",")))
			b.delete(b.length() - 1, b.length());

		// close the object
		if (!b.substring(b.length() - 1).equals("}"))
			b.append("}");

		// return the object
		return b.toString();
	}

	/** Build the JWT assertion using a certificate or key stored file. */
	private String buildSignedAssertion() throws ConnectorException2 {
		// read the certificate properties
		int certType = config.getCertType();
		String certPath = config.getCertStorePath();
		String certPwd = config.getCertPassword();
		String certAlias = config.getCertAlias();
		String sigAlgorithm = config.getSignatureAlgorithm();

		if (certType < 0)
			throw CoreExceptions.newError("OAuthException", "The OAuthJWTCertType must be specified.");

		if ((StringUtils.isNullOrEmpty(certPath) || StringUtils.isNullOrEmpty(certAlias)))
			throw CoreExceptions.newError("OAuthException", "The OAuth JWT Store Path, OAuth JWT Store Password, OAuth JWT Scope properties must be specified.");

		// build the header from the settings
		String header = StringUtils.base64UrlEncode(buildHeader());

		// get the claims
		String claims = StringUtils.base64UrlEncode(buildClaims());

		// sign using the certificate and saved schemes
		String exported = "";
		boolean signSucceeded = false;

		String[] rsaAlgs   = { "RS256", "RS384", "RS512" };
		String[] ecdsaAlgs = { "ES256", "ES384", "ES512" };

		// RSA algorithm?
		if (!StringUtils.isNullOrEmpty(sigAlgorithm) && StringUtils.contains(rsaAlgs, sigAlgorithm))
		{
			// use our crypto method
			byte[] jwtBytes = signRsa(header + "." + claims, certType, certPath, certPwd, certAlias, sigAlgorithm);
			exported = StringUtils.base64UrlEncodeBytes(jwtBytes);
			signSucceeded = true;
		}
		else if (!StringUtils.isNullOrEmpty(sigAlgorithm) && StringUtils.contains(ecdsaAlgs, sigAlgorithm))
		{
			// use our crypto method
			byte[] jwtBytes = signEcdsa(header + "." + claims, certType, certPath, certPwd, certAlias, sigAlgorithm);
			exported = StringUtils.base64UrlEncodeBytes(jwtBytes);
			signSucceeded = true;
		}

		if (!signSucceeded)
			throw CoreExceptions.newError("OAuthException", "Unknown JWT signature algorithm.");

		// base64UrlEncode(UTF8(JWS Header)) + "." + base64UrlEncode(JWS Claims Set) + "." + base64UrlEncode(JWS Signature)
		return header + "." + claims + "." + exported;
	}

	/** Build the JWT assertion using the given certificate or key data. */
	private String buildSignedAssertionWithKey(byte[] certData) throws ConnectorException2 {
		// read the certificate properties
		int certType = config.getCertType();
		String certPwd = config.getCertPassword();
		String certAlias = config.getCertAlias();
		String sigAlgorithm = config.getSignatureAlgorithm();

		if (certType < 0)
			throw CoreExceptions.newError("OAuthException", "The OAuthJWTCertType must be specified.");

		if ((certData == null || StringUtils.isNullOrEmpty(certAlias)))
			throw CoreExceptions.newError("OAuthException", "The OAuth JWT Store Path, OAuth JWT Store Password, OAuth JWT Scope properties must be specified.");

		// build the header from the settings
		String header = StringUtils.base64UrlEncode(buildHeader());

		// get the claims
		String claims = StringUtils.base64UrlEncode(buildClaims());

		// sign using the certificate and saved schemes
		String exported = "";
		boolean signSucceeded = false;

		String[] rsaAlgs   = { "RS256", "RS384", "RS512" };
		String[] ecdsaAlgs = { "ES256", "ES384", "ES512" };

		// RSA algorithm?
		if (!StringUtils.isNullOrEmpty(sigAlgorithm) && StringUtils.contains(rsaAlgs, sigAlgorithm))
		{
			// use our crypto method
			byte[] jwtBytes = signRsa(header + "." + claims, certType, certData, certPwd, certAlias, sigAlgorithm);
			exported = StringUtils.base64UrlEncodeBytes(jwtBytes);
			signSucceeded = true;
		}
		else if (!StringUtils.isNullOrEmpty(sigAlgorithm) && StringUtils.contains(ecdsaAlgs, sigAlgorithm))
		{
			// use our crypto method
			byte[] jwtBytes = signEcdsa(header + "." + claims, certType, certData, certPwd, certAlias, sigAlgorithm);
			exported = StringUtils.base64UrlEncodeBytes(jwtBytes);
			signSucceeded = true;
		}

		if (!signSucceeded)
			throw CoreExceptions.newError("OAuthException", "Unknown JWT signature algorithm.");

		// base64UrlEncode(UTF8(JWS Header)) + "." + base64UrlEncode(JWS Claims Set) + "." + base64UrlEncode(JWS Signature)
		return header + "." + claims + "." + exported;
	}
}
