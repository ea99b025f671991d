/*
 * Builds a SharedKey authorization value for an HTTP request. It adds an x-ms-date header, sorts
 * the headers and query parameters, and assembles a canonical string from the method, a fixed
 * series of standard header lines, the x-ms- headers, the account name and path, and the query
 * parameters. It then signs that string with HMAC-SHA256 using the Base64-decoded account key.
 * Credentials and a one-shot content length are set beforehand. canonicalizedString and
 * scratchBuffer are instance fields reused by every call and no method is synchronized, so one
 * instance signs one request at a time.
 */
package ObroVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class SharedKeyAuthenticator  extends ByteConstants {

    /**
     * Flag table handed to TextBuffer.appendEncoded by urlEncodeInto.
     */
    public static final boolean[] unreservedChars = new boolean[] {
			false, false, false, false, false, false, false, true, true, true,
			false, false, true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, false, false, false, true,
			false, false, false, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, false,
			false, false, false, true, false, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true,
			true, false, false, false, true, false };
	
	private TextBuffer accountKey;
	private TextBuffer accountName;
	private TextBuffer canonicalizedString;
	/**
	 * -1 means unset; the next signRequest reads the value and clears it.
	 */
	private long contentLength;
	/**
	 * Reused by the date, header-name and query-name steps; each use overwrites the earlier
	 * content.
	 */
	private TextBuffer scratchBuffer;

	public SharedKeyAuthenticator(Object baseObject) {
		super(baseObject);
		this.accountKey = new TextBuffer();
		this.accountName = new TextBuffer();
		this.canonicalizedString = new TextBuffer();
		this.scratchBuffer = new TextBuffer();
		reset();
	}

    public void reset() {
        this.contentLength = -1;
        this.accountKey.clear();
        this.accountName.clear();
        this.canonicalizedString.clear();
        this.scratchBuffer.clear();
    }
	
    
    /**
     * Both values are trimmed, so surrounding whitespace never reaches the Base64 decoder or the
     * signed string.
     */
    public void setCredentials(String accountName, String accountKey) {
    	this.accountName.set(accountName);
    	this.accountName.trim();
    	this.accountKey.set(accountKey);
    	this.accountKey.trim();
    }
    
    public String getCanonicalizedString() {
        return this.canonicalizedString.getValue();
    }
    
	/**
	 * Applies only to the next signRequest, which resets it to -1.
	 */
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
    
	public void signRequest(String method, String resourceUrl,
			Vector queryParameters, Vector headerParameters,
			TextBuffer targetSb) {

		long requestContentLength = this.contentLength;
		
		// The stored content length applies to this request only.
		this.contentLength = -1;

		// The check comes after contentLength is cleared, so a call that fails here still discards
		// the stored length.
		if (this.accountName.length() == 0) {
			throw new AsnException(603,
					"Account must be specified.");
		}

		TextBuffer canonicalPath = new TextBuffer();
		appendCanonicalizedPath(resourceUrl, canonicalPath);

		// Add the x-ms-date header, then sort headers and query parameters
		setRfc1123Date(this.scratchBuffer);
		// The header is added to the caller's vector, so it remains there after the call; signing
		// twice with the same vector adds a second x-ms-date.
		SharedKeyAuthenticator.addHeader(headerParameters, "x-ms-date",
				this.scratchBuffer.getValue());
		// The forward-only header searches below rely on this order.
		sortHeaders(headerParameters, true);
		sortHeaders(queryParameters, false);

		this.canonicalizedString.clear();
		this.canonicalizedString.set(method);
		this.canonicalizedString.appendChar('\n');

		// Each header search starts after the last header found, except If-Match's (see below).
		int nextHeader = 0;
		int headerIndex;

		// Each standard header fills one line, left empty when absent. The order is
		// Content-Encoding, Content-Language, length, Content-MD5, Content-Type, an empty line,
		// the four conditional headers and then Range.
		if ((headerIndex = findHeaderIndex(headerParameters, "Content-Encoding",
				nextHeader)) > -1) {
			this.canonicalizedString.append(getHeaderValue(headerParameters,
					headerIndex));
			nextHeader = headerIndex + 1;
		}
		this.canonicalizedString.appendChar('\n');

		if ((headerIndex = findHeaderIndex(headerParameters, "Content-Language",
				nextHeader)) > -1) {
			this.canonicalizedString.append(getHeaderValue(headerParameters,
					headerIndex));
			nextHeader = headerIndex + 1;
		}
		this.canonicalizedString.appendChar('\n');

		// The content length is written only when positive.
		if (requestContentLength > 0) {
			// A length of 0 or -1 leaves this line empty.
			this.canonicalizedString.appendLong(requestContentLength);
		}

		this.canonicalizedString.appendChar('\n');

		if ((headerIndex = findHeaderIndex(headerParameters, "Content-MD5",
				nextHeader)) > -1) {
			this.canonicalizedString.append(getHeaderValue(headerParameters,
					headerIndex));
			nextHeader = headerIndex + 1;
		}
		this.canonicalizedString.appendChar('\n');

		if ((headerIndex = findHeaderIndex(headerParameters, "Content-Type",
				nextHeader)) > -1) {
			this.canonicalizedString.append(getHeaderValue(headerParameters,
					headerIndex));
			nextHeader = headerIndex + 1;
		}

		this.canonicalizedString.appendChar('\n');
		// This second newline leaves the empty line between Content-Type and the conditional
		// headers.
		this.canonicalizedString.appendChar('\n');

		// If-Match sorts before If-Modified-Since, so it is searched from here.
		int conditionalStart = nextHeader;
		if ((headerIndex = findHeaderIndex(headerParameters,
				"If-Modified-Since", nextHeader)) > -1) {
			this.canonicalizedString.append(getHeaderValue(headerParameters,
					headerIndex));
			nextHeader = headerIndex + 1;
		}
		this.canonicalizedString.appendChar('\n');

		// If-Match is searched from conditionalStart and its match sets nextHeader, which can move
		// nextHeader back. For example, with sorted headers If-Match at 0, If-Modified-Since at 1
		// and x-ms-date at 2: If-Modified-Since is found at 1, If-Match is then found at 0, and
		// nextHeader becomes 1.
		if ((headerIndex = findHeaderIndex(headerParameters, "If-Match",
				conditionalStart)) > -1) {
			this.canonicalizedString.append(getHeaderValue(headerParameters,
					headerIndex));
			nextHeader = headerIndex + 1;
		}
		this.canonicalizedString.appendChar('\n');

		if ((headerIndex = findHeaderIndex(headerParameters, "If-None-Match",
				nextHeader)) > -1) {
			this.canonicalizedString.append(getHeaderValue(headerParameters,
					headerIndex));
			nextHeader = headerIndex + 1;
		}
		this.canonicalizedString.appendChar('\n');

		if ((headerIndex = findHeaderIndex(headerParameters,
				"If-Unmodified-Since", nextHeader)) > -1) {
			this.canonicalizedString.append(getHeaderValue(headerParameters,
					headerIndex));
			nextHeader = headerIndex + 1;
		}
		this.canonicalizedString.appendChar('\n');

		if ((headerIndex = findHeaderIndex(headerParameters, "Range",
				nextHeader)) > -1) {
			this.canonicalizedString.append(getHeaderValue(headerParameters,
					headerIndex));
			nextHeader = headerIndex + 1;
		}
		this.canonicalizedString.appendChar('\n');

		// Add canonicalized headers and resource
		appendCanonicalizedHeaders(headerParameters, nextHeader);
		// The canonical resource is a slash, the account name and the path, e.g. account acct with
		// path /c/b gives /acct/c/b.
		this.canonicalizedString.appendChar('/');
		this.canonicalizedString.append(this.accountName.getValue());
		this.canonicalizedString.append(canonicalPath.getValue());
		// Add the query params
		appendCanonicalizedQueryParams(queryParameters);

		// With no key, targetSb is left untouched, though canonicalizedString has still been
		// built.
		if (this.accountKey.length() > 0) {
			TextBuffer keyBytes = new TextBuffer();
			TextBuffer signatureBuffer = new TextBuffer();
			try {
				// Checks if it is a valid key encoding.
				keyBytes.set(EncodingUtil.decodeBase64((this.accountKey.getValue())));
			} catch (Exception e) {
				 // A decoding failure surfaces as error 202, carrying the decoder's message.
				 throw new AsnException(202, "Invalid AccessKey: " + e.getMessage());
			}

			computeHmacSha256(keyBytes, this.canonicalizedString.getValue(),
					signatureBuffer);
			// targetSb is overwritten and ends as SharedKey, the account name, a colon and the
			// Base64 HMAC.
			targetSb.set("SharedKey ");
			targetSb.append(this.accountName.getValue());
			targetSb.appendChar(':');
			targetSb.appendChars(signatureBuffer.getValue(), signatureBuffer.length());
		}
	}

    /**
     * Names are lower-cased in scratchBuffer for both the prefix test and the output. Values are
     * appended as given, and each kept header ends with a newline.
     */
    private void appendCanonicalizedHeaders(Vector headerFields, int startOffset) {
        
        HttpNameValue fieldToAppend = null;

        // Only x-ms- headers are appended, starting at the given offset
        for (int i = startOffset; i < headerFields.size(); i++) {
            fieldToAppend = (HttpNameValue) headerFields.get(i);
        	this.scratchBuffer.set(fieldToAppend.getName());
        	this.scratchBuffer.toLowerCase();
            
            if (this.scratchBuffer.startsWith("x-ms-")) {
            	this.canonicalizedString.append(this.scratchBuffer.getValue());
            	this.canonicalizedString.appendChar(':');
            	this.canonicalizedString.append(fieldToAppend.getValue());
            	this.canonicalizedString.appendChar('\n');
            }
        }
    }

    /**
     * Each parameter is preceded by a newline, so the string never ends with one. Names are
     * lower-cased, values are kept as given, and a repeated name becomes separate lines.
     */
    private void appendCanonicalizedQueryParams(Vector queryParameters) {
        HttpNameValue fieldToAppend = null;

        for (int i = 0; i < queryParameters.size(); i++) {
            fieldToAppend = (HttpNameValue) queryParameters.get(i);
            this.canonicalizedString.appendChar('\n');
            this.scratchBuffer.set(fieldToAppend.getName());
        	this.scratchBuffer.toLowerCase();
        	this.canonicalizedString.append(this.scratchBuffer.getValue());
        	this.canonicalizedString.appendChar(':');
        	this.canonicalizedString.append(fieldToAppend.getValue());
        }
    }

	
	private void setRfc1123Date(TextBuffer value) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		value.set(format.format(date) + "GMT");
	}
	
	private String getHeaderValue(Vector headers, int headerIndex) {
		HttpNameValue header = (HttpNameValue) headers.get(headerIndex);
		return header.getValue();
	}
	
	/**
	 * Reduces a URL to its path: the query is cut at the question mark, the scheme and :// are
	 * dropped, and everything before the first remaining slash is removed. For example, host h
	 * with path /c/b and query x=1 gives /c/b.
	 */
	private void appendCanonicalizedPath(String address, TextBuffer canonicalPath) {
        canonicalPath.set(address);

        // Check to see if the URL has a query component
        int queryIndex = canonicalPath.indexOf('?');
        if (queryIndex >= 0) {
        	canonicalPath.keepRange(0, queryIndex);
        }

        int slashIndex = canonicalPath.indexOfText("://");
        if (slashIndex >= 0) {
        	canonicalPath.removeLeading(slashIndex + 3);
        }

        slashIndex = canonicalPath.indexOf('/');
        canonicalPath.removeLeading(slashIndex);
    }
	

	/**
	 * Linear, case-insensitive name search from startAt. A negative start is treated as 0, and a
	 * start past the end returns -1 without scanning.
	 */
	private int findHeaderIndex(Vector headerList, String header, int startAt) {

		if (startAt < 0) {
			startAt = 0;
		}

		if (startAt > headerList.size() - 1) {
			return -1;
		}
		HttpNameValue pair;

		for (int i = startAt; i < headerList.size(); i++) {
			pair = (HttpNameValue) headerList.get(i);

			if (compareIgnoreCase(header, pair.getName()) == 0) {
				return i;
			}
		}
		return -1;
	}

    
    protected static void urlEncodeInto(String value, TextBuffer target) {
        target.appendEncoded(value, unreservedChars, "");
    }

    /**
     * Always appended at the end; signRequest sorts the list afterwards.
     */
    private static void addHeader(Vector list, String name, String value) {
        HttpNameValue header = new HttpNameValue();
        header.setName(name);
        header.setValue(value);
        list.add(header);
    }

	private static void computeHmacSha256(TextBuffer key, String utf8Data,
			TextBuffer outBuffer) {

		TextBuffer dataBuff = new TextBuffer();
		dataBuff.set(utf8Data);
		TextBuffer hmac = new TextBuffer();

		// Any exception from the MAC or encoding calls is reported as error 508, whatever its
		// cause.
		try {
			hmac.set(EncodingUtil.encodeBase64(MacUtil.compute("HMACSHA256",
					key.toBytes(), EncodingUtil.toUtf8Bytes(utf8Data))));
			
		} catch (Exception e) {
			throw new AsnException(
					508,
				"Cryptographic packages not available, unable to compute HMAC");

		}

		outBuffer.setChars(hmac.getValue(), hmac.length());

	}
    
    /**
     * Bubble sort over HttpNameValue.compareTo with the distinct flag. Each pass scans from the
     * end and swaps only when the earlier item compares greater, so equal items keep their order,
     * and a pass with no swap ends the sort. For example, [b, a, c] becomes [a, b, c] in the first
     * pass and the second pass returns early.
     */
    private static void sortHeaders(Vector list, boolean distinct) {
        int itemCount = list.size();
        
        if (itemCount <= 1) return;

        boolean sortApplied = false;

        for (int i = 0; i < itemCount - 1; i++) {
        	sortApplied = false;
            for (int j = itemCount - 1; j > i; j--) {
                if (((HttpNameValue)list.get(j - 1)).compareTo((HttpNameValue)list.get(j), distinct) > 0) {
                    HttpNameValue obj = (HttpNameValue)list.get(j);
                    list.removeElementAt(j);
                    list.insertElementAt(obj, j - 1);
                    sortApplied = true;
                }
            }
            if (!sortApplied) return;
        }
    }
}
