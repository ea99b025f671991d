/*
 * Holds the fields of a virtual file header and converts them to and from a fixed-width text
 * layout, whose offsets and widths depend on the version passed to readHeader and writeHeader. The
 * stored date and time strings feed timestamp formatting, the cached formatted date and the file
 * names built by resolveTemplate. A digest of the file content is built by calling initCrypto,
 * then cryptoUpdate for each block, then finishCrypto, which leaves the result in data. Static
 * state shared by all instances keeps %CurrentTime% values from repeating.
 */
package ObroVo;

class VirtualFileHeader {
  private String virtualFileName;
  private String fileDate;
  private String fileTime;
  private String userData;
  private String destination;
  private String originator;
  private String fileFormat;
  private String formattedDate;        /* formatted date */
  private String datePattern;          /* date pattern */
  private String fileDescription;      /* File description, v3 only */
  private byte[] data;                 /* Digest computed by the crypto methods. */

  private int maxRecordSize;
  private int fileSize;                /* 1K blocks */
  private int originalFileSize;        /* original file size, unused in v2 */
  private int restartPosition;
  private int securityLevel;           /* not in v2 */
  private int cipherSuite;             /* cipher suite */
  private int compressionAlgorithm;
  private int envelopingFormat;         /* file enveloping format */
  private String signedRequest;        // signed EERP request
  private MessageDigester cipher;      // message digest

/**
   * Constructor
   */
  public VirtualFileHeader() {
    reset();
  }

  /**
   * Reset the header
   */
  public void reset() {
    // clear all elements
    virtualFileName = "";
    // Only the strings, data, cipher and cipherSuite are cleared here; the other numeric fields
    // and fileDescription keep their previous values. The file format returns to "U" and the date
    // pattern to its default.
    fileDate = "";
    fileTime = "";
    formattedDate = "";
    datePattern="MM/dd/yyyy HH:mm:ss";
    userData = "";
    originator = "";
    destination = "";
    fileFormat = "U";
    data = new byte[0];
    cipher=null;
    signedRequest = "";
    cipherSuite = 0;
  }

  /**
   * Get the header attributes
   */
  public String getVirtualFileName() {
    return virtualFileName;
  }
  public String getFileDate() {
    return fileDate;
  }
  public String getFileTime() {
    return fileTime;
  }
  public String getUserData() {
    return userData;
  }
  public String getOriginator() {
    return originator;
  }
  public String getDestination() {
    return destination;
  }
  public String getFileDescription() {
    return fileDescription;
  }
  public String getSignedRequest() {
    return signedRequest;
  }
  public byte[] getData() {
    return data;
  }
  public String getDataText() {
    // An empty digest gives an empty string without calling the converter.
    if (data.length == 0) {
      return "";
    } else {
      return StringUtil.fromBytes(data);
    }
  }
  public int getFileFormatCode() {
    // Letters map to codes U=0, T=1, F=2, V=3; any other letter reads as 0, the same as U.
    if (fileFormat.equals("U")) {
      return 0;
    } else if (fileFormat.equals("T")) {
      return 1;
    } else if (fileFormat.equals("V")) {
      return 3;
    } else if (fileFormat.equals("F")) {
      return 2;
    } else {
      return 0;
    }
  }
  public int getMaxRecordSize() {
    return maxRecordSize;
  }
  public int getRestartPosition() {
    return restartPosition;
  }
  public int getSecurityLevel() {
    return securityLevel;
  }
  public int getCipherSuite() {
    return cipherSuite;
  }
  public String getHashAlgorithm() {
      // Suites 1–2 select sha1, 3–4 sha256 and 5–6 sha512; any other value, including the reset
      // value 0, gives an empty name.
      if (cipherSuite==1 || cipherSuite==2){
          return "sha1";
      }else if (cipherSuite==3 || cipherSuite==4){
          return "sha256";
      }else if (cipherSuite==5 || cipherSuite==6){
          return "sha512";
      }else{
          return "";
      }

  }
  public int getCompressionAlgorithm() {
    return compressionAlgorithm;
  }

  /**
   * Set the header attributes directly
   */
  public void setVirtualFileName(String name) {
    virtualFileName = name;
  }
  public void setOriginator(String originator) {
    this.originator = originator;
  }
  public void setDestination(String destination) {
    this.destination = destination;
  }
  public void setFileDescription(String fileDescription) {
    this.fileDescription = fileDescription;
  }
  public void setSignedRequest(String s) {
    signedRequest = s;
  }
  public void setFileFormatCode(int code) {
    // Codes outside 0–3 leave the current letter unchanged.
    switch (code) {
    case 0:
      fileFormat = "U";
      break;
    case 1:
      fileFormat = "T";
      break;
    case 2:
      fileFormat = "F";
      break;
    case 3:
      fileFormat = "V";
      break;
    }
  }
  public void setMaxRecordSize(int s) {
    maxRecordSize = s;
  }
  public void setFileSize(int s) {
    fileSize = s;
  }
  public void setOriginalFileSize(int s) {
    originalFileSize = s;
  }
  public void setRestartPosition(int n) {
    restartPosition = n;
  }
  public void setSecurityLevel(int level) {
    securityLevel = level;
  }
  public void setCipherSuite(int suite) {
    cipherSuite = suite;
  }
  public void setCompressionAlgorithm(int algorythm) {
      compressionAlgorithm = algorythm;
  }
  public void setEnvelopingFormat(int format) {
      this.envelopingFormat = format;
  }
  /**
   * Formats the timestamp.
   * @param format String
   * @return String
   */
  public String getFormattedDate(String format){
    // The cache holds the result for the last pattern only: a different pattern clears it, and an
    // empty result is recomputed on each call. Changing the date or time does not clear it, but
    // reset does.
    if (!format.equals(datePattern)) {
      formattedDate="";
      datePattern = format;
    }
    if (formattedDate.length() == 0)
      formattedDate = formatTimestamp(fileDate, fileTime, format);
    return formattedDate;
  }

  /**
   * Removes all invalid filename characters.
   * @return A string with invalid characters removed
   **/

  public String sanitizeVirtualFileName(){
    String s="";
    // Keeps letters and digits as Character defines them, plus the listed punctuation, and drops
    // everything else: "a/b:c.txt" becomes "abc.txt".
    for (int i=0;i<virtualFileName.length();i++){
      char c= virtualFileName.charAt(i);
      if (c=='.' || c=='_' || c=='-' || c=='%' || c=='$' || c=='#' || c=='@' || c == ',' || c == ';'
          || c == ' ' || c == '!' || c == '^' || c == '&' || c == '(' || c == ')' || c == '+' || c == '='
          || c== '`' || c== '~' || c== '[' || c== ']' || c== '{' || c== '}' || c== '\'')
        s+=c;
      else{
        boolean b= Character.isLetterOrDigit(c);
        if (b)
          s+=c;
      }
    }
    return s;
  }


/**
   * Resolves a filename template against the VirtualFileHeader attributes
   * Available tokens are: %VirtualFileName%, %Originator%, %Destination%, %VirtualFileDate%, %CurrentTime%, %UserData%,
   * %GUID% and %VirtualFileDate:pattern%
   * @param s String The filename template.
   * @return The resolved filename.
   */
  public String resolveTemplate(String s) {
      // Each simple token is replaced wherever it occurs, without regard to case; originator,
      // destination and user data pass through stripPath first, which removes / and \ from them.
      s = replaceIgnoreCase(s, "%VirtualFileName%", sanitizeVirtualFileName());
      // The plain token ends in %, so this step leaves %VirtualFileDate:pattern% tokens for the
      // pattern step below.
      s = replaceIgnoreCase(s, "%VirtualFileDate%", fileDate + fileTime);
      s = replaceIgnoreCase(s, "%Originator%", stripPath(originator));
      s = replaceIgnoreCase(s, "%Destination%", stripPath(destination));
      s = replaceIgnoreCase(s, "%UserData%", stripPath(userData));
      if(containsIgnoreCase(s, "%CurrentTime%")) {
          String ts = "";
          // The static lock and lastTimestamp are shared by all instances, and the loop waits
          // until the clock yields a value different from the last one issued, so two templates
          // resolved in a row never get the same %CurrentTime%.
          synchronized (lock) {
              ts = currentTimestamp();
              while(ts.equals(lastTimestamp)) {
                  ts = currentTimestamp();
              }
              lastTimestamp = ts;
          }
          s = replaceIgnoreCase(s, "%CurrentTime%", ts);
      }
      if(containsIgnoreCase(s, "%GUID%")) {
          // The GUID is stripped of dashes and upper-cased, and the same value replaces every
          // %GUID% in the template.
          String g = StringUtil.newGuid();
          g = g.replace("-", "");
          g = g.toUpperCase();
          s = replaceIgnoreCase(s, "%GUID%", g);
      }

      String sDateToken = "%VirtualFileDate:"; //must be split into string and pattern, finishing %

      // Only the first %VirtualFileDate:pattern% is expanded, and the pattern runs up to the next
      // %. An empty pattern or a missing closing % leaves the token as written;
      // %VirtualFileDate:yyyy%.dat becomes the four-digit year followed by .dat.
      if(containsIgnoreCase(s, sDateToken)) {
          int i = s.toLowerCase().indexOf(sDateToken.toLowerCase());
          int formatStart = i + sDateToken.length();
          int formatEnd = s.indexOf("%", formatStart);
          if(formatEnd > formatStart && i >= 0) {
              String dateFormat = s.substring(formatStart, formatEnd);
              String vtfiledate = formatTimestamp(fileDate, fileTime, dateFormat);
              s = s.substring(0, i) + vtfiledate + s.substring(formatEnd + 1);
          }
      }



      return s;
  }

    private static String currentTimestamp() {
        // The 18-digit form matches what setTimestampFromClock stores for version 2 and above.
        return new DateFormatter().format("yyyyMMddHHmmssSSSS");
    }

    private static String stripPath(String v) {
        // Replaces /, \ and .. with _, in that order: "../x" becomes ".._x" and then "__x".
        return v == null ? null : v.replace("/", "_").replace("\\", "_").replace("..", "_");
    }

  /**
   * Checks if a string contains a substring (non-case sensitive)
   * @param original String
   * @param find String
   * @return boolean
   */
  private static boolean containsIgnoreCase(String original, String find) {
      if(original != null && find != null) {
        return original.toLowerCase().contains(find.toLowerCase());
      } else {
          return false;
      }
  }

    /**
     * Searches the occurrence of find in original and replaces it with replace. Search for occurrence is non case sensitive
     * @param original String
     * @param find String
     * @param replace String
     * @return String
     */
    private static String replaceIgnoreCase(String original, String find, String replace) {
        if(original == null || original.length() == 0 || find == null || find.length() == 0 || replace == null) {
            return original;
        }
        // Positions are found in the lower-cased copy and applied to the original: replacing
        // %GUID% in "A%guid%b%GUID%" with X copies "A", X, "b", X and gives "AXbX".
        String test = original.toLowerCase();
        String fLow = find.toLowerCase();
        int i = test.indexOf(fLow);
        if(i < 0) {
            return original;
        }
        StringBuilder sb = new StringBuilder();
        int lastpos = 0;
        while(i >= 0) {
            if (i > lastpos) {
                sb.append(original.substring(lastpos, i));
            }
            sb.append(replace);
            lastpos =i  + find.length();
            i = test.indexOf(fLow, lastpos);
        }
        // The tail after the last match is appended only when some text remains after it.
        if(lastpos > 0 && lastpos < original.length()) {
         sb.append(original.substring(lastpos));
        }
        return sb.toString();
      }

    /**
     * Static, so the last issued %CurrentTime% value is shared by every instance and guarded by
     * lock.
     */
    private static String lastTimestamp = "";
    private static Object lock = new Object();


/**
   * Sets the timestamp based on the given DateFormatter.
   * @param clock DateFormatter
   * @param vfVersion int
   */
  public void setTimestampFromClock(DateFormatter clock,int vfVersion) {
	  // Version 2 and above store an 8-digit date and 10-digit time (yyyyMMdd + HHmmssSSSS);
	  // version 1 stores 6 and 6 (yyMMdd + HHmmss).
	  if( vfVersion >= 2) { // v2
		  String timestamp = clock.format("yyyyMMddHHmmssSSSS");
	      fileDate = timestamp.substring(0,8);
	      fileTime = timestamp.substring(8);
	  } else { // v1
		  String timestamp = clock.format("yyMMddHHmmss");
		  fileDate = timestamp.substring(0,6);
		  fileTime = timestamp.substring(6);
	  }
  }


  /**
   * Sets the timestamp.
   * @param timestamp String
   * @param vfVersion int
   */
  public void setTimestamp(String timestamp,int vfVersion) {
	  // Splits the given text the same way without checking it; text shorter than 8 characters (6
	  // for version 1) makes substring throw StringIndexOutOfBoundsException.
	  if(vfVersion >= 2) {
		  fileDate = timestamp.substring(0,8);
		  fileTime = timestamp.substring(8);
	  } else {
		  fileDate = timestamp.substring(0,6);
		  fileTime = timestamp.substring(6);
	  }
  }

  /**
   * Sets the short timestamp; for version 1 only the first 12 characters are used.
   * @param timestamp String
   * @param vfVersion int
   */
  public void setTimestampShort(String timestamp,int vfVersion) {
    if(vfVersion >= 2) {
      fileDate = timestamp.substring(0,8);
      fileTime = timestamp.substring(8);
    } else {
      // Characters after the first 12 are dropped before the 6 and 6 split, and fewer than 12
      // throws.
      String ts = timestamp.substring(0,12);
      fileDate = ts.substring(0,6);
      fileTime = ts.substring(6);
    }

  }

  /**
   * Read the header from a buffer
   */
  public void readHeader(byte[] buffer, int offset, int vfVersion) {
	String temp;
    // reset runs first, which clears the digest, cipher, signed request and cipher suite before
    // the fields are read.
    reset();
    // Offset 0 holds the H marker that writeHeader writes, so the name starts at offset 1. Each
    // later offset is the sum of the widths before it: 1 + 26 + 3 = 0x1E for the version 2 date.
    virtualFileName = StringUtil.readString(buffer, offset+0x01, 26).trim();
    if(vfVersion < 2) {
      fileDate = StringUtil.readString(buffer, offset+0x24, 6);
      fileTime = StringUtil.readString(buffer, offset+0x2a, 6);
    } else {
      fileDate = StringUtil.readString(buffer, offset+0x1E, 8);
      fileTime = StringUtil.readString(buffer, offset+0x26, 10);
    }
    userData = StringUtil.readString(buffer, offset+0x30, 8).trim();
    destination = StringUtil.readString(buffer, offset+0x38, 25).trim();
    originator = StringUtil.readString(buffer, offset+0x51, 25).trim();
    fileFormat = StringUtil.readString(buffer, offset+0x6a, 1);
    // Numeric fields go through Integer.parseInt, so they must be plain digit strings; spaces or
    // letters throw NumberFormatException.
    maxRecordSize = Integer.parseInt(StringUtil.readString(buffer, offset+0x6b, 5));
    // Only version 3 reads the long layout, while writeHeader uses it for version 3 and above;
    // other versions read a 7-digit size and a 9-digit restart position.
    if(vfVersion == 3) {
      fileSize = Integer.parseInt(StringUtil.readString(buffer, offset+0x70, 13));
      originalFileSize = Integer.parseInt(StringUtil.readString(buffer, offset+0x7d, 13));
      restartPosition = Integer.parseInt(StringUtil.readString(buffer, offset+0x8a, 17));
      securityLevel = Integer.parseInt(StringUtil.readString(buffer, offset+0x9b, 2));
      cipherSuite = Integer.parseInt(StringUtil.readString(buffer, offset+0x9d, 2));
      compressionAlgorithm = Integer.parseInt(StringUtil.readString(buffer, offset+0x9f, 1));
      envelopingFormat = Integer.parseInt(StringUtil.readString(buffer, offset+0xA0, 1));
      signedRequest = StringUtil.readString(buffer, offset+0xA1, 1);
      temp = StringUtil.readString(buffer, offset+0xA2, 3);
      // The three-digit length counts the description's bytes, so it is at most 999, and 0 gives
      // an empty description.
      int len = Integer.parseInt(temp);
      fileDescription = len > 0 ? StringUtil.readText(buffer, offset+0xA5, len): "";

    } else {
    	fileSize = Integer.parseInt(StringUtil.readString(buffer, offset+0x70, 7));
    	restartPosition = Integer.parseInt(StringUtil.readString(buffer, offset+0x77, 9));
    }
  }

  /**
   * Write the header to a buffer
   */
  public void writeHeader(PacketBuffer buffer,int vfVersion) {
    // Fields are written in the order and widths readHeader expects: the H marker, the name, then
    // version-dependent reserved space and date and time widths that both bring the user data to
    // offset 0x30.
    buffer.writeString("H");
    buffer.writeFixedString(virtualFileName, 26, "Virtual Filename");
    if(vfVersion >= 2) {
      buffer.writeFixedString("", 3, "Reserved");
      buffer.writeFixedString(fileDate, 8, "Viatual File Date");
      buffer.writeFixedString(fileTime, 10, "Viatual File Time");

    } else {
      buffer.writeFixedString("", 9, "Reserved");
      buffer.writeFixedString(fileDate, 6, "Viatual File Date");
      buffer.writeFixedString(fileTime, 6, "Viatual File Time");
    }
    buffer.writeFixedString(userData, 8, "User Data");
    buffer.writeFixedString(destination, 25, "Destination");
    buffer.writeFixedString(originator, 25, "Originator");
    buffer.writeFixedString(fileFormat, 1, "File Format");
    buffer.writeZeroPaddedLong(maxRecordSize, 5, "Maximum Record Size");
    if(vfVersion < 3) {
    	buffer.writeZeroPaddedLong(fileSize, 7, "File Size, 1K blocks");
    	buffer.writeZeroPaddedLong(restartPosition, 9, "Restart Position");
    } else { // new length fields for v3
    	buffer.writeZeroPaddedLong(fileSize, 13, "File Size, 1K blocks");
    	buffer.writeZeroPaddedLong(originalFileSize, 13, "Original File Size, 1K blocks");
    	buffer.writeZeroPaddedLong(restartPosition, 17, "Restart Position");
    	buffer.writeZeroPaddedLong(securityLevel, 2, "Security Level");
    	buffer.writeZeroPaddedLong(cipherSuite, 2, "Cipher Suite Selection");
    	buffer.writeZeroPaddedLong(compressionAlgorithm, 1, "File compression algorithm");
    	buffer.writeZeroPaddedLong(envelopingFormat, 1, "File enveloping format.");
    	buffer.writeFixedString(signedRequest, 1, "Signed EERP request.");
    	// The description length is written as its byte count, which readHeader's readText call
    	// uses.
    	byte[] txt = StringUtil.toBytes(fileDescription);
    	buffer.writeZeroPaddedLong(txt.length, 3, "Virtual File Description Length");
    	buffer.writeBytes(txt);
    }
  }

  /**
   * Checks the validity of a timestamp.
   * @param s String
   * @return boolean
   */
  public static boolean isValidTimestamp(String s) {
    s = s.trim();
    // Accepts only 18 digits in yyyyMMddHHmmssSSSS form whose parsed value formats back to exactly
    // the same string.
    if(s.length()!=18) {
    return false;
    } else {
      for (int j = 0; j < s.length(); j++) {
        if(!Character.isDigit(s.charAt(j))) {
          return false;
        }
      }
      DateFormatter df = new DateFormatter(
                             DateFormatter.parse(s, false));
      return df.format(
          "yyyyMMddHHmmssSSSS").equals(s);
    }
  }

  /**
   * Checks whether the given pattern ust be replaced with a unique timestamp or not.
   * @param format String
   * @return boolean
   */
  public static boolean isTimestampPattern(String format) {
    format = format.trim();
    // Either spelling means the raw 18-digit timestamp is wanted, so formatTimestamp returns it
    // unformatted.
    return format.equals("yyyyMMddHHmmssSSSS") || format.equals("yyyyMMddHHmmssffff");
  }

  /**
   * Formats the timestamp.
   * @param date String
   * @param time String
   * @param pattern String
   * @return String
   */
  public static String formatTimestamp(String date, String time, String pattern){
    try{
      String ts = date + time;
      // A 12-character version 1 value is widened to 18 by prefixing "20" and appending "0000", so
      // yyMMddHHmmss becomes 20yyMMddHHmmss0000; any failure is rethrown as code 680.
      if (ts.length() == 12)
        ts = "20" + ts + "0000";
      if (isTimestampPattern(pattern))
        return ts;
      else{
        return new DateFormatter(DateFormatter.parse(ts, false)).format(pattern);
      }
    }
    catch(Exception ex){
      throw new AsnException(680, "Invalid date timestamp.");
    }
  }

  public void initCrypto() throws AsnException {
    try {
      // The digest algorithm follows getHashAlgorithm, so cipherSuite must be set first; any
      // failure becomes code 10220.
      cipher= new MessageDigester(getHashAlgorithm());
      cipher.init();
    }
    catch(Exception ex){
      throw new AsnException(10220,"Unknown crypto error: "+AsnException.describe(ex));
    }
  }

  public void cryptoUpdate(byte[] buff) throws AsnException{
    // Requires initCrypto first; after reset cipher is null, and this call throws
    // NullPointerException.
    cipher.update(buff);
  }

  public void finishCrypto() throws AsnException{
    // The digest replaces data, where getData and getDataText read it; a null digest is stored as
    // an empty array.
    data= cipher.digest();
    if (data==null)
      data=new byte[0];
  }
  /**
   * For numbered(/numeric) virtual file.
   * @return Whether the vf name is a number.
   */
  public boolean isVirtualFileNumeric() {
    // A name is numeric exactly when NumericFileName.toNumber returns something other than -1.
    return NumericFileName.toNumber(virtualFileName) != -1;
  }

  /**
   * Returns the vf's number.
   * -1 if not numeric.
   * @return int
   */
  public int getVirtualFileNumber() {
    return NumericFileName.toNumber(virtualFileName);
  }
}
