/*
 * Holds the settings and per-run state of a message-signing and encryption processor, and routes
 * its diagnostics. Settings arrive either through typed setters or by name through handleProperty,
 * which both reads and writes them. Events and status messages are forwarded to a DriverListener
 * when one was supplied. Status lines whose level is at or below the configured log level are also
 * appended to a log file. reset, which the constructor calls, restores the per-run fields so each
 * operation starts from the same defaults.
 */
package ObroVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 用于加密，解密处理
 */
public class CmsProcessor extends ByteConstants implements EventSink, DriverListener {

	private boolean enabled = true;
	private boolean verifyChain = false;
	private boolean embedCertificates = false;
	private boolean detached = false;
	private boolean generateSignatureTimestamp = true;
	private boolean includeCertificates = false;
	private boolean verifyOnly = false;
	private boolean requireOaep = false;
	private boolean requirePss = false;
	private boolean allowEmpty = false;
	private boolean compressBeforeSign = false;
	private boolean wrapDigestInfo = true;
	private boolean includeHeaders = true;
	private boolean strictChecks = true;
	private boolean useRandomFilling = true;
	private boolean strictParsing = false;
	private boolean includeInternalHeaders = true;
	private boolean useAlgorithmOids = false;

	private Vector signers = new Vector();
	private Vector certificates = new Vector();
	private Vector attachments = new Vector();

	private Certificate certificate = null;

	private String oaepRsaHashAlgorithm = "sha256";
	private String oaepMgf1HashAlgorithm = "";
	private String oaepParams = "";

	private String contentTypeOid = "1.2.840.113549.1.7.1";
	private String signatureTimeStamp = "";

	private String signatureAlgorithm = "";
	private String digestOid = "";
	private String encryptionOid = "";
	private String recipientCert = "";
	private String recipientCertFile = "";
	private String inputMessageHeaders = "";
	private String inputContentType = "";
	private String inputContentTransferEncoding = "";
	private String logFileName = "";
	private String logDirectory = "";
	private String logFilePath = "";
	private String contentDescription = "";
	private String outputMessageHeaders = "";

	/**
	 * The constructor calls reset(), which sets this field to 0 (SMIME), so a new instance starts
	 * at 0 rather than 1.
	 */
	private int outputFormat = 1; // OUTPUT_PEM=1
	private int signatureVersion = 1;
	private int state = 0;
	private int signerInfoType = 0;
	private int recipientInfoType = 0;
	private int logLevel = 1;

	private byte[] contentBytes = ByteConstants.EMPTY;

	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private DriverListener listener = null;
	private String inputName;
	private byte[] inputBytes;
	private String outputName;
	private byte[] outputBytes;
	private InputStream pendingStream = null;
	private boolean closeInputStreamAfterProcess;
	private boolean closeOutputStreamAfterProcess;
	private ProtocolHandler handler = null;


	/**
	 * A listener that is not a DriverListener is ignored, which leaves events and status messages
	 * with no receiver. reset() runs last, after the base class has taken the properties, so the
	 * per-run defaults it sets are what a new instance begins with.
	 */
	public CmsProcessor(Object listener, Object properties) {
		super(properties);
		if (listener instanceof DriverListener) {
			this.listener = (DriverListener) listener;
		}

		this.reset();
	}

	/**
	 * Every branch follows one pattern: a query returns the current value as text, and a set
	 * stores the new value and returns an empty string. Example: querying LogLevel on a new
	 * instance returns "1". Names that match none of these branches go to the base class.
	 */
	@Override
	protected String getOrSetProperty(ConfigProperty property) throws AsnException {
		if (property.isNamed("GenerateSignatureTimestamp")) {
			if (property.isGet()) {
				return "" + generateSignatureTimestamp;
			}

			generateSignatureTimestamp = property.getBoolean();
			return "";

		} else if (property.isNamed("CloseInputStreamAfterProcess")) {
			if (property.isGet()) {
				return "" + closeInputStreamAfterProcess;
			}

			closeInputStreamAfterProcess = property.getBoolean();
			return "";

		} else if (property.isNamed("CloseOutputStreamAfterProcess")) {
			if (property.isGet()) {
				return "" + closeOutputStreamAfterProcess;
			}

			closeOutputStreamAfterProcess = property.getBoolean();
			return "";

		} else if (property.isNamed("CompressBeforeSign")) {
			if (property.isGet()) {
				return "" + compressBeforeSign;
			}

			compressBeforeSign = property.getBoolean();
			return "";

		} else if (property.isNamed("ContentTypeOID")) {
			if (property.isGet()) {
				return contentTypeOid;
			}

			contentTypeOid = property.getValue();
			return "";

		} else if (property.isNamed("IncludeHeaders")) {
			if (property.isGet()) {
				return includeHeaders + "";
			}

			includeHeaders = property.getBoolean();
			return "";

		} else if (property.isNamed("IncludeInternalHeaders")) {
			if (property.isGet()) {
				return "" + includeInternalHeaders;
			}

			includeInternalHeaders = property.getBoolean();
			return "";

		} else if (property.isNamed("InputContentType")) {
			if (property.isGet()) {
				return "" + inputContentType;
			}

			inputContentType = property.getValue();
			return "";

		} else if (property.isNamed("InputContentTransferEncoding")) {
			if (property.isGet()) {
				return "" + inputContentTransferEncoding;
			}

			inputContentTransferEncoding = property.getValue();
			return "";

		} else if (property.isNamed("InputMessageHeaders")) {
			if (property.isGet()) {
				return inputMessageHeaders;
			}

			inputMessageHeaders = property.getValue();
			return "";

		} else if (property.isNamed("LogDirectory")) {
			if (property.isGet()) {
				return logDirectory;
			}

			logDirectory = property.getValue();
			return "";

		} else if (property.isNamed("LogFileName")) {
			if (property.isGet()) {
				return logFileName;
			}

			logFileName = property.getValue();
			return "";

		} else if (property.isNamed("LogLevel")) {
			if (property.isGet()) {
				return "" + logLevel;
			}

			logLevel = property.getInt();
			return "";

		} else if (property.isNamed("OutputMessageHeaders")) {
			if (property.isGet()) {
				return outputMessageHeaders;
			}

			outputMessageHeaders = property.getValue();
			return "";

		} else if (property.isNamed("OAEPRSAHashAlgorithm")) {
			if (property.isGet()) {
				return "" + getOaepRsaHashAlgorithm();
			}

			setOaepRsaHashAlgorithm(property.getValue());
			return "";

		} else if (property.isNamed("OAEPMGF1HashAlgorithm")) {
			if (property.isGet()) {
				return "" + getOaepMgf1HashAlgorithm();
			}

			setOaepMgf1HashAlgorithm(property.getValue());
			return "";

		} else if (property.isNamed("OAEPParams")) {
			if (property.isGet()) {
				return "" + getOaepParams();
			}

			setOaepParams(property.getValue());
			return "";

		} else if (property.isNamed("RecipientCert")) {
			if (property.isGet()) {
				return recipientCert;
			}

			recipientCert = property.getValue();
			return "";

		} else if (property.isNamed("RecipientCertFile")) {
			if (property.isGet()) {
				return recipientCertFile;
			}

			recipientCertFile = property.getValue();
			return "";

		} else if (property.isNamed("RecipientInfoType")) {
			if (property.isGet()) {
				return "" + recipientInfoType;
			}

			recipientInfoType = property.getInt();
			return "";

		} else if (property.isNamed("RequireOAEP")) {
			if (property.isGet()) {
				return "" + requireOaep;
			}

			requireOaep = property.getBoolean();
			return "";

		} else if (property.isNamed("RequirePSS")) {
			if (property.isGet()) {
				return "" + requirePss;
			}

			requirePss = property.getBoolean();
			return "";

		} else if (property.isNamed("SignatureTimeStamp")) {
			if (property.isGet()) {
				return signatureTimeStamp;
			}

			signatureTimeStamp = property.getValue();
			return "";

		} else if (property.isNamed("SignerInfoType")) {
			if (property.isGet()) {
				return "" + signerInfoType;
			}

			signerInfoType = property.getInt();
			return "";

		} else if (property.isNamed("UseAlgorithmOIDs")) {
			if (property.isGet()) {
				return "" + useAlgorithmOids;
			}

			useAlgorithmOids = property.getBoolean();
			return "";

		} else if (property.isNamed("UseRandomFilling")) {
			if (property.isGet()) {
				return "" + useRandomFilling;
			}

			useRandomFilling = property.getBoolean();
			return "";

		} else if (property.isNamed("WrapDigestInfo")) {
			if (property.isGet()) {
				return ""
						+ wrapDigestInfo;
			}

			wrapDigestInfo = property.getBoolean();
			return "";

		} else {
			return super.getOrSetProperty(property);
		}
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	public void setContent(byte[] bytes) {
		this.contentBytes = bytes;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * Stores an OID, not the name: the input is upper-cased and normalized before it is looked up
	 * in AlgorithmOid. A null argument throws NullPointerException from toUpperCase.
	 */
	public void setDigestAlgorithm(String algorithm) {
		this.digestOid = AlgorithmOid.toOid(StringUtils.normalize(algorithm.toUpperCase()));
	}

	public void setVerifyOnly(boolean verifyOnly) {
		this.verifyOnly = verifyOnly;
	}

	public void setIncludeCertificates(boolean includeCertificates) {
		this.includeCertificates = includeCertificates;
	}

	public void setOaepRsaHashAlgorithm(String oaepRsaHashAlgorithm) {
		this.oaepRsaHashAlgorithm = oaepRsaHashAlgorithm;
	}

	public String getOaepRsaHashAlgorithm() {
		return this.oaepRsaHashAlgorithm;
	}

	public void setOaepMgf1HashAlgorithm(String oaepMgf1HashAlgorithm) {
		this.oaepMgf1HashAlgorithm = oaepMgf1HashAlgorithm;
	}

	public String getOaepMgf1HashAlgorithm() {
		return this.oaepMgf1HashAlgorithm;
	}

	public void setOaepParams(String oaepParams) {
		this.oaepParams = oaepParams;
	}

	public String getOaepParams() {
		return this.oaepParams;
	}

	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	public void setSignatureVersion(int signatureVersion) {
		this.signatureVersion = signatureVersion;
	}

	/**
	 * Matching is case-insensitive after trimming, so " pem " selects 1. Any other text throws
	 * AsnException 10220 and leaves the current format unchanged. A null argument throws
	 * NullPointerException from trim.
	 */
	public void setOutputFormat(String format) {
		String f = format.trim();
		if (StringUtils.equalsIgnoreCase(f, "SMIME")) {
			this.outputFormat = 0;//OUTPUT_SMIME;
		} else if (StringUtils.equalsIgnoreCase(f, "PEM")) {
			this.outputFormat = 1; // OUTPUT_PEM;
		} else if (StringUtils.equalsIgnoreCase(f, "DER")) {
			this.outputFormat = 2;//OUTPUT_DER;
		} else {
			throw new AsnException(10220, "invalid format,  it should be in the format of 'SMIME', 'PEM' or 'DER' ");
		}
	}

	/**
	 * The event is dropped silently when no listener was supplied. fireEvent and fireDataEvent
	 * below follow the same rule.
	 */
	@Override
	public void fireError(int level, String message) {
		if (this.listener != null) {
			this.listener.fireError(level, message);

		}
	}

	@Override
	public void fireEvent(String key, String value, String info, String status) {
		if (this.listener != null) {
			this.listener.fireEvent(key, value, info, status);
		}
	}

	@Override
	public void fireDataEvent(String key, String value, String info, byte[] secureKey) {
		if (this.listener != null) {
			this.listener.fireDataEvent(key, value, info, secureKey);
		}
	}

	/**
	 * Returns the configured log level, which is the same threshold notifyStatus compares against.
	 */
	@Override
	public int getAvailable() {
		return this.logLevel;
	}

	/**
	 * A message passes when its level is at most logLevel, so with the default of 1 a level-2
	 * message is dropped. The listener and the file are separate sinks, and either one can receive
	 * the line without the other.
	 */
	@Override
	public void notifyStatus(int level, String message, String eventSource) {
		if (this.logLevel >= level && this.listener != null) {
			this.listener.notifyStatus(level, message, eventSource);
		}

		if (this.logLevel >= level && !StringUtils.isEmpty(this.logDirectory)) {
			// Each line has the form [time] [level] [source] message followed by CRLF, and it goes
			// to the file with the suffix .log.
			byte[] b = StringUtils.toBytes(TextFormat.format("[%s] [%d] [%s] %s\r\n", new Object[]{TimeUtils.now(), Integer.valueOf(level), eventSource, message}));
			this.writeLogFile(".log", b, 0, b.length);
		}

	}

	@Override
	public void sendData(String logSuffix, byte[] data, int offset, int length) {
		this.writeLogFile(logSuffix, data, offset, length);
	}

	/**
	 * Incoming data takes the same path as outgoing data, so both directions are written to the
	 * file named by the suffix.
	 */
	@Override
	public void receiveData(String logSuffix, byte[] data, int offset, int length) {
		this.sendData(logSuffix, data, offset, length);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * Nothing is written while logDirectory is empty; otherwise the target is logFilePath followed
	 * by the suffix. The file is opened in append mode and closed on every call, so no handle is
	 * held between writes. A write failure is reported through fireError with code 304 rather than
	 * thrown, and a failure on close is ignored.
	 */
	private void writeLogFile(String logSuffix, byte[] data, int offset, int length) {
		if (StringUtils.isEmpty(this.logDirectory)) {
			return;
		} else {
			FileOutputStream os = null;

			try {
				this.logFilePath = new File(this.logDirectory, this.logFileName).getPath();
				os = new FileOutputStream(this.logFilePath + logSuffix, true);
				os.write(data, offset, length);
				os.flush();
			} catch (Exception e) {
				this.fireError(304, "Unable to write log file " + this.logFilePath + ": " + AsnException.describe(e));
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception ignored) {
					}
				}

			}

		}
	}

	public void setInputFile(String fileName) {
		this.inputName = fileName;
	}

	public void setInputBytes(byte[] inputContent) {
		this.inputBytes = inputContent;
	}

	public void setOutputFile(String fileNameOrPathId) {
		this.outputName = fileNameOrPathId;
	}

	/**
	 * Restores the per-run fields: it clears certificates and signers, empties the byte buffers
	 * and names, turns off both stream-closing flags and selects SMIME output. The algorithm
	 * setters run after applyDefaults(true), so their values are the ones left in place. The
	 * digest field ends up holding the OID looked up for SHA256.
	 */
	public void reset() throws AsnException {
		this.state = 0;
		this.detached = false;
		this.contentBytes = EMPTY;
		this.inputBytes = EMPTY;
		this.outputBytes = EMPTY;
		this.certificates.clear();
		this.signers.clear();
		this.applyDefaults(true);
		this.setSignatureAlgorithm("3DES");
		this.setDigestAlgorithm("SHA256");
		this.inputName = "";
		this.outputName = "";
		this.contentDescription = "";
		this.closeOutputStreamAfterProcess = false;
		this.closeInputStreamAfterProcess = false;

		this.useRandomFilling = true;
		this.strictChecks = true;
		this.outputFormat = 0; // OUTPUT_SMIME;
		this.pendingStream = null;
	}
}
