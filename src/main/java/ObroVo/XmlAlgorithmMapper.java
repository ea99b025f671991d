/*
 * Maps XML signature and encryption algorithm URIs to short keywords and maps keywords back to
 * URIs, using substring tests in if/else chains where the first match wins, so the order of the
 * tests matters. It also provides small string helpers built on TextBuffer and forwards log
 * messages to an optional listener. The helpers that use the shared workBuffer field overwrite it
 * on every call, while containsText and startsWithText build their own buffer.
 */
package ObroVo;

/**
 * Helpers for XML signature and encryption algorithm names and text handling.
 */
public class XmlAlgorithmMapper extends BaseAlgorithmMapper {
    /** Used by the methods in this class to hold text. */
    private TextBuffer workBuffer = new TextBuffer();

    protected TextBuffer resultBuffer = new TextBuffer();

    protected TextBuffer scratchBuffer = new TextBuffer();

    /**
     * Null until setListener is called; notifyListener checks it before every use.
     */
    protected ValueListener listener = null;

	/**
	 * Passes a null owner and a fresh Object as context to the base class.
	 */
	public XmlAlgorithmMapper() {
		super(null, new Object());
	}

	public XmlAlgorithmMapper(Object owner, Object context) {
		super(owner, context);
	}

	/**
	 * Map the URI to one of our predefined canonicalization methods.
	 */
	public void mapC14nAlgorithm(String inStr, TextBuffer result) {
	    // The plain variants exclude "#WithComments" because each plain URI is a prefix of its
	    // commented form, for example the REC-xml-c14n-20010315#WithComments URI fails the C14N
	    // test and matches C14N_COMMENTS. Input that matches nothing is copied into result
	    // unchanged.
	    if (containsText(inStr, "http://www.w3.org/2000/09/xmldsig#enveloped-signature"))
			result.set("ENVELOPED");
	    else if (containsText(inStr, "http://www.w3.org/2000/09/xmldsig#base64"))
			result.set("BASE64");
	    else if (containsText(inStr, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315") && !containsText(inStr, "#WithComments"))
			result.set("C14N");
	    else if (containsText(inStr, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"))
			result.set("C14N_COMMENTS");
	    else if (containsText(inStr, "http://www.w3.org/2006/12/xml-c14n11") && !containsText(inStr, "#WithComments"))
			result.set("C14N11");
	    else if (containsText(inStr, "http://www.w3.org/2006/12/xml-c14n11#WithComments"))
			result.set("C14N11_COMMENTS");
	    else if (containsText(inStr, "http://www.w3.org/2001/10/xml-exc-c14n#") && !containsText(inStr, "#WithComments"))
			result.set("EXC_C14N");
	    else if (containsText(inStr, "http://www.w3.org/2001/10/xml-exc-c14n#WithComments"))
	    	result.set("EXC_C14N_COMMENTS");
	    else
			result.set(inStr);
	}

	/**
	 * Map the URI to one of our predefined digest algorithms.
	 */
	public void mapDigestAlgorithm(String inStr, TextBuffer result) {
	    // No else branch, so an unmatched URI leaves result holding whatever it held before.
	    if (containsText(inStr, "http://www.w3.org/2000/09/xmldsig#sha1"))
			result.set("SHA1");
	    else if (containsText(inStr, "http://www.w3.org/2001/04/xmldsig-more#sha224"))
	        result.set("SHA224");
	    else if (containsText(inStr, "http://www.w3.org/2001/04/xmlenc#sha256"))
	        result.set("SHA256");
	    else if (containsText(inStr, "http://www.w3.org/2001/04/xmldsig-more#sha384"))
			result.set("SHA384");
		else if (containsText(inStr, "http://www.w3.org/2001/04/xmlenc#sha512"))
	        result.set("SHA512");
	}

	/**
	 * Map the URI to one of our predefined MGF algorithms.
	 */
	public void mapMgfAlgorithm(String inStr, TextBuffer result) {
	    // As with digests, an unmatched URI leaves result untouched.
	    if (containsText(inStr, "http://www.w3.org/2009/xmlenc11#mgf1sha1"))
			result.set("SHA1");
	    else if (containsText(inStr, "http://www.w3.org/2009/xmlenc11#mgf1sha224"))
	        result.set("SHA224");
	    else if (containsText(inStr, "http://www.w3.org/2009/xmlenc11#mgf1sha256"))
	        result.set("SHA256");
	    else if (containsText(inStr, "http://www.w3.org/2009/xmlenc11#mgf1sha384"))
			result.set("SHA384");
		else if (containsText(inStr, "http://www.w3.org/2009/xmlenc11#mgf1sha512"))
	        result.set("SHA512");
	}

	/**
	 * Map our predefined digest algorithm to the URI the digest algorithms.
	 */
	public void mapDigestUri(String inStr, TextBuffer result) {
	    // Works on any input that contains a keyword, so "RSA-SHA256" also selects the SHA256 URI;
	    // unmatched input leaves result unchanged.
	    if (containsText(inStr, "SHA1"))
			result.set("http://www.w3.org/2000/09/xmldsig#sha1");
	    else if (containsText(inStr, "SHA224"))
	        result.set("http://www.w3.org/2001/04/xmldsig-more#sha224");
	    else if (containsText(inStr, "SHA256"))
	        result.set("http://www.w3.org/2001/04/xmlenc#sha256");
	    else if (containsText(inStr, "SHA384"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#sha384");
		else if (containsText(inStr, "SHA512"))
	        result.set("http://www.w3.org/2001/04/xmlenc#sha512");
		else if (containsText(inStr, "MD5"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#md5");
	}

	/**
	 * Map our predefined signature algorithm keyword to the proper URI.
	 */
	public void mapSignatureUri(String inStr, TextBuffer result) {
	    // "DSA-SHA1" is a substring of "ECDSA-SHA1", so the DSA test excludes ECDSA, otherwise
	    // "ECDSA-SHA1" would map to the DSA URI. Unmatched input leaves result unchanged.
	    if (containsText(inStr, "RSA-SHA1"))
			result.set("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        else if (containsText(inStr, "RSA-SHA224"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");
        else if (containsText(inStr, "RSA-SHA256"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        else if (containsText(inStr, "RSA-SHA384"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
        else if (containsText(inStr, "RSA-SHA512"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
        else if (containsText(inStr, "RSA-MD5"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#rsa-md5");
        else if (containsText(inStr, "DSA-SHA1") && !containsText(inStr, "ECDSA"))
			result.set("http://www.w3.org/2000/09/xmldsig#dsa-sha1");
    	else if (containsText(inStr, "HMAC-SHA1"))
			result.set("http://www.w3.org/2000/09/xmldsig#hmac-sha1");
	    else if (containsText(inStr, "ECDSA-SHA1"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
        else if (containsText(inStr, "ECDSA-SHA224"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224");
        else if (containsText(inStr, "ECDSA-SHA256"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
        else if (containsText(inStr, "ECDSA-SHA384"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384");
        else if (containsText(inStr, "ECDSA-SHA512"))
			result.set("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");
	}

	/**
	 * Map the URI to one of our predefined encryption algorithms.
	 */
	public String mapEncryptionAlgorithm(String inStr) {
	    if (containsText(inStr, "http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
			return "3DES";
	    else if (containsText(inStr, "http://www.w3.org/2001/04/xmlenc#aes128-cbc"))
	        return "AES128";
	    else if (containsText(inStr, "http://www.w3.org/2001/04/xmlenc#aes192-cbc"))
	        return "AES192";
	    else if (containsText(inStr, "http://www.w3.org/2001/04/xmlenc#aes256-cbc"))
			return "AES256";
	    else if (containsText(inStr, "http://www.w3.org/2001/04/xmlenc#des-cbc"))
			return "DES";
	    else if (containsText(inStr, "http://www.w3.org/2009/xmlenc11#aes128-gcm"))
			return "AES128GCM";
	    else if (containsText(inStr, "http://www.w3.org/2009/xmlenc11#aes192-gcm"))
	        return "AES192GCM";
	    else if (containsText(inStr, "http://www.w3.org/2009/xmlenc11#aes256-gcm"))
	        return "AES256GCM";

		// Input that matches none of the URIs gets the same keyword as the triple-DES URI.
		return "3DES";
	}

	/**
	 * Splits at the first colon: "ds:Signature" gives name "Signature" and prefix "ds"; ":x" gives
	 * name "x" and an empty prefix; text with no colon stays whole in name and leaves the prefix
	 * empty.
	 */
	public void splitAtColon(String source, TextBuffer prefix, TextBuffer name) {
		name.set(source);
		prefix.set(source);

		int i = name.indexOf(":");

		// break up the string
		if (i > 0) {
		    name.deleteLeading(i + 1);
		    prefix.retainRange(0, i);
		} else {
			if (i == 0) {
			    name.deleteLeading(1);
			    prefix.clear();
			} else {
			    prefix.clear();
			}
		}
	}

	/**
	 * Clears the list first, so earlier contents are lost. Each token is trimmed and empty ones
	 * are dropped, so "a, ,b" split on "," adds only "a" and "b".
	 */
	public void tokenize(String source, String delimiterChars, StringList stringArray) {
	    TextBuffer tokenBuffer = new TextBuffer();
	    Tokenizer stringTokenizer = new Tokenizer();

	    // initialize
	    stringArray.clear();
	    stringTokenizer.setInput(source, delimiterChars);

	    while(stringTokenizer.hasMoreTokens()) {
			tokenBuffer.set(stringTokenizer.nextToken());
	        tokenBuffer.trim();

	        if (tokenBuffer.length() > 0)
	            stringArray.add(tokenBuffer.getText());
	    }
	}

	/**
	 * Uses a fresh buffer on each call, so it does not disturb workBuffer and can be static.
	 */
	public static boolean containsText(String inputString, String filterString) {
	    TextBuffer tb = new TextBuffer();
	    tb.set(inputString);
	    return tb.contains(filterString);
	}

	public boolean startsWithText(String inputString, String filterString) {
	    TextBuffer tb = new TextBuffer();
	    tb.set(inputString);
	    return tb.startsWith(filterString);
	}

	/**
	 * Overwrites the shared workBuffer, replacing any text an earlier helper left there.
	 */
	public boolean endsWithText(String inputString, String filterString) {
		workBuffer.set(inputString);
	    return workBuffer.endsWith(filterString);
	}

	/**
	 * Substitutes arg0 for the "{0}" placeholder in the shared workBuffer.
	 */
	public String formatOne(String formatString, String arg0) {
	    workBuffer.set(formatString);
	    workBuffer.replace("{0}", arg0);
	    return workBuffer.getText();
	}

	/**
	 * "{0}" is replaced before "{1}", so an arg0 that itself contains "{1}" is also subject to the
	 * second replacement.
	 */
	public String formatTwo(String formatString, String arg0, String arg1) {
	    workBuffer.set(formatString);
	    workBuffer.replace("{0}", arg0);
	    workBuffer.replace("{1}", arg1);
	    return workBuffer.getText();
	}

	/**
	 * Concatenates the two strings through workBuffer.
	 */
	public String appendText(String inputString, String filterString) {
	    workBuffer.set(inputString);
	    workBuffer.append(filterString);
	    return workBuffer.getText();
	}

	/** Drops the given number of leading characters; empty if the text is not longer. */
	public String removeLeading(String inputString, int charCount) {
	    workBuffer.set(inputString);

	    // A count at or past the length empties the buffer: "abc" with 3 gives "".
	    if (charCount >= workBuffer.length())
	        workBuffer.clear();
	    else
	    	workBuffer.deleteLeading(charCount);

	    return workBuffer.getText();
	}

	/**
	 * Delegates the bounds handling to TextBuffer.retainRange.
	 */
	public String extractRange(String inputString, int start, int end) {
	    workBuffer.set(inputString);
	    workBuffer.retainRange(start, end);
	    return workBuffer.getText();
	}

	/**
	 * Turns the number into text in its own buffer, then calls formatOne, which overwrites
	 * workBuffer.
	 */
	public String formatIndexed(String format, int number) {
	    TextBuffer stringBuilder = new TextBuffer();
	    stringBuilder.setNumber(number);
	    return formatOne(format, stringBuilder.getText());
	}

	/**
	 * Searches a copy of source held in workBuffer, starting at startIndex.
	 */
	public int indexOfFrom(String source, String value, int startIndex) {
	    workBuffer.set(source);
	    return workBuffer.indexOfFrom(value, startIndex);
	}

	public ValueListener getListener() {
		return listener;
	}

	public void setListener(ValueListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing when no listener is set; the second argument is passed through unchanged.
	 */
	public void notifyListener(String message, int exceptionsToThrow) {
		if (listener != null)
			listener.log(message, exceptionsToThrow);
	}

	public void notifyInfo(String message) {
		// Forwards with the value 2; notifyWarning forwards with 3.
		notifyListener(message, 2);
	}

	public void notifyWarning(String message) {
		notifyListener(message, 3);
	}

	/**
	 * Clears flags when they already equal inverseFlag and otherwise sets them to it. For example,
	 * flags 1 toggled with 4 become 4, and toggling with 4 again clears them instead of restoring
	 * 1.
	 */
	public void toggleFlag(BinaryBuffer flags, int inverseFlag) {
		if (flags.getValue() == inverseFlag)
			flags.clear();
		else
			flags.setValue(inverseFlag);
	}
}
