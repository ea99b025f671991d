package ObroVo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Base of a client of a JSON web service (used by the drive client): it builds requests (URL,
 * query parameters, content type, other headers, the Authorization value that setRequestBody
 * holds, a body or an upload stream), sends them over java.net, retries a refused one up to
 * MaxAttempts times when the server asks to wait (429, 503), reads the answer into the JSON
 * parser (or, for a binary transfer, keeps its bytes) and hands a failed one to handleError.
 * It also keeps the state of a download range and of an upload: the upload data comes from
 * uploadSource (or the local file set), sent whole or, for a resumable upload, in fragments
 * through uploadBuffer. Methods: 1 GET, 2 POST, 3 HEAD, 5 PUT, 6 DELETE, 7 PATCH (sent with java.net.http).
 */
public abstract class BaseGraphClient
{
	/** The size of one fragment of a resumable upload (a multiple of 320 KiB). */
	private static final int FRAGMENT = 320 * 1024 * 16;

	/** Writes the JSON body of a request. Value types: 2 a string, 0 raw JSON (number, object ...). */
	public static class JsonOut
	{
		private final JsonWriter writer = new JsonWriter();

		public void beginObject() { writer.beginObject(); }
		public void endObject() { writer.endObject(); }
		public void writeName(String name) { writer.writeName(name); }
		public void writeValue(String name, String value, int type) { writer.writeField(name, value, type == 2); }
		public String getJson() { return writer.toString(); }
		public void reset() { writer.reset(); }
	}

	/** Reads the JSON answer of a request: setInput and parse, then setPath and getText. */
	public static class JsonIn extends TreeParser
	{
		private String input = "";

		public JsonIn(Object owner, Object context) { super(owner, context); }
		public void setInput(String text) { input = text == null ? "" : text; }
		public void parse() { parse(input); }
		public void setPath(String path) { setXPath(path); }
		public String getText() { return getXText(); }
	}

	protected final Object owner;
	protected final Object socket;
	protected JsonOut jsonWriter = new JsonOut();
	protected JsonIn jsonParser;
	protected final Vector queryParams = new Vector();
	protected final TextBuffer range = new TextBuffer();
	protected long startByte;
	protected boolean overwrite;
	protected boolean appendResults;
	protected boolean resumableUpload;
	protected boolean uploadInProgress;
	protected InputStream uploadSource;

	private String url = "";
	private String authorization = "";
	private String contentType = "";
	private String otherHeaders = "";
	private String localFile = "";
	private boolean openedSource;
	private long sourcePosition;
	private byte[] requestData = new byte[0];
	private int maxAttempts = 1;
	private int timeout = 60;
	private int logLevel = 1;
	private boolean binaryTransfer;
	private boolean downloading;
	private long transferSize = -1;
	private byte[] responseData = new byte[0];
	private String statusLine = "";
	private HttpURLConnection connection;
	private java.util.Map<String, java.util.List<String>> responseHeaders = new java.util.HashMap<String, java.util.List<String>>();

	protected BaseGraphClient(Object owner, Object socket)
	{
		this.owner = owner;
		this.socket = socket;
		this.jsonParser = new JsonIn(owner, socket);
	}

	/** Told of the progress of a transfer (per cent); cancel[0] = true stops it. */
	public abstract void notifyProgress(int num, int count, boolean[] cancel);

	/** Restores the settings of the client. */
	public void reset()
	{
		closeRequest();
		url = "";
		authorization = "";
		contentType = "";
		otherHeaders = "";
		localFile = "";
		maxAttempts = 1;
		overwrite = false;
		appendResults = false;
		resumableUpload = false;
		startByte = 0L;
		range.clear();
		queryParams.clear();
		clearUploadData();
		responseData = new byte[0];
		statusLine = "";
		resetJsonParser();
		resetJsonWriter();
	}

	/** Takes a "Name=Value" setting or, with a name alone, gives its value. */
	public String config(String setting)
	{
		return readProperty(new ConfigProperty(setting));
	}

	protected String readProperty(ConfigProperty settings) throws AsnException
	{
		if (settings.isNamed("LogLevel"))
		{
			if (settings.isGet())
				return "" + logLevel;
			logLevel = settings.getInt();
		}
		else if (settings.isNamed("MaxAttempts"))
		{
			if (settings.isGet())
				return "" + maxAttempts;
			maxAttempts = settings.getInt();
		}
		else if (settings.isNamed("ResumableUpload"))
		{
			if (settings.isGet())
				return resumableUpload ? "True" : "False";
			resumableUpload = settings.getBoolean();
		}
		else if (settings.isNamed("Timeout"))
		{
			if (settings.isGet())
				return "" + timeout;
			timeout = settings.getInt();
		}
		else
		{
			throw new AsnException(202, "Unknown config property name \"" + settings.getName() + "\".");
		}
		return "";
	}

	// ---- request settings

	/** The value of the Authorization header of the requests ("Bearer ..."). */
	public void setRequestBody(String value) { authorization = value == null ? "" : value; }
	public String getRequestBody() { return authorization; }
	public void setContentType(String value) { contentType = value == null ? "" : value; }
	public String getContentType() { return contentType; }
	/** Further request headers, "Name: value" lines ended by CRLF. */
	public void setOtherHeaders(String value) { otherHeaders = value == null ? "" : value; }
	public String getOtherHeaders() { return otherHeaders; }
	public void setMaxAttempts(int value) { maxAttempts = value; }
	public int getMaxAttempts() { return maxAttempts; }
	/** The range of a download: "first-last" or "first-" in bytes. */
	public void setRange(String value) { range.set(value); }
	public void setStartByte(long value) { startByte = value; }
	public void setOverwrite(boolean value) { overwrite = value; }
	public void setResumableUpload(boolean value) { resumableUpload = value; }
	/** The stream that an upload reads. */
	public void setUploadStream(InputStream source) { uploadSource = source; openedSource = false; sourcePosition = 0L; }
	/** The file that an upload reads when no stream is set. */
	public void setLocalFile(String path) { localFile = path == null ? "" : path; }
	protected void setUrl(String value) { url = value; }
	protected void setBinaryTransfer(boolean value) { binaryTransfer = value; }

	protected void setRequestData(byte[] data, int offset, int length)
	{
		requestData = new byte[length];
		System.arraycopy(data, offset, requestData, 0, length);
	}

	protected void addQueryParam(String name, String value)
	{
		queryParams.add(new HttpNameValue(name, value == null ? "" : value));
	}

	protected void addIntQueryParam(String name, int value)
	{
		addQueryParam(name, Integer.toString(value));
	}

	// ---- sending

	protected void sendText(String resource, int method, String body)
	{
		sendTextRequest(resource, method, body, true);
	}

	protected void sendTextRequest(String resource, int method, String body, boolean validate)
	{
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		sendRequest(resource, method, data, data.length, validate);
	}

	/** Sends a request to the resource (a full URL). */
	protected void sendRequest(String resource, int method, byte[] data, int dataLen, boolean validate)
	{
		try
		{
			setUrl(resource);
			setRequestData(data, 0, dataLen < 0 ? data.length : dataLen);
			performRequest(method, validate);
		}
		finally
		{
			closeRequest();
			finishRequest();
		}
	}

	/** Clears what belongs to one request only (its query parameters and transfer mode). */
	protected void finishRequest()
	{
		queryParams.clear();
		binaryTransfer = false;
	}

	protected void closeRequest()
	{
		if (connection != null)
			connection.disconnect();
		connection = null;
	}

	/** Raises the error of a refused request; message holds the status line and the answer. */
	protected void handleError(TextBuffer message)
	{
		throw new AsnException(600, message.getValue());
	}

	/** Sends the request that is set up, following redirects (without the Authorization header). */
	protected void performRequest(int method, boolean validate)
	{
		String address = url;
		boolean authorized = true;
		int attempts = Math.max(1, maxAttempts);
		for (int attempt = 1, hops = 0; ; )
		{
			int status;
			try
			{
				closeRequest();
				responseHeaders = new java.util.HashMap<String, java.util.List<String>>();
				if (method == 7)
				{
					status = sendPatch(address);
					if ((status == 429 || status == 503) && attempt < attempts)
					{
						attempt++;
						String wait = getResponseHeader("Retry-After");
						Thread.sleep(1000L * (wait.length() == 0 ? 1 : Math.min(60, Integer.parseInt(wait.trim()))));
						continue;
					}
				}
				else
				{
					connection = (HttpURLConnection)new URL(address).openConnection();
					connection.setInstanceFollowRedirects(false);
					connection.setConnectTimeout(timeout * 1000);
					connection.setReadTimeout(timeout * 1000);
					connection.setRequestMethod(methodName(method));
					if (authorized && authorization.length() > 0)
						connection.setRequestProperty("Authorization", authorization);
					for (String line : otherHeaders.split("\r\n"))
					{
						int colon = line.indexOf(':');
						if (colon > 0)
							connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
					}
					writeBody(method);
					status = connection.getResponseCode();
					responseHeaders = connection.getHeaderFields();
					statusLine = connection.getHeaderField(0) == null ? "HTTP " + status : connection.getHeaderField(0);
					if (status >= 300 && status < 400 && connection.getHeaderField("Location") != null && hops++ < 5)
					{
						address = new URL(new URL(address), connection.getHeaderField("Location")).toString();
						authorized = false;
						continue;
					}
					if ((status == 429 || status == 503) && attempt < attempts)
					{
						attempt++;
						String wait = connection.getHeaderField("Retry-After");
						Thread.sleep(1000L * (wait == null ? 1 : Math.min(60, Integer.parseInt(wait.trim()))));
						continue;
					}
					InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
					responseData = readStream(in);
				}
			}
			catch (IOException e)
			{
				throw new AsnException(e, 600, "The request to " + address + " failed: " + e.getMessage());
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new AsnException(e, 600, "Interrupted.");
			}
			String text = binaryTransfer && status < 400 ? "" : new String(responseData, StandardCharsets.UTF_8);
			if (status >= 400)
			{
				if (validate)
				{
					TextBuffer message = new TextBuffer();
					message.set(text);
					handleError(message);
				}
				return;
			}
			resetJsonParser();
			if (text.trim().startsWith("{") || text.trim().startsWith("["))
				jsonParser.parse(text);
			return;
		}
	}

	/** Sends a PATCH request (which HttpURLConnection cannot send) with java.net.http. */
	private int sendPatch(String address) throws IOException, InterruptedException
	{
		java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(address))
			.method("PATCH", java.net.http.HttpRequest.BodyPublishers.ofByteArray(requestData));
		if (timeout > 0)
			request.timeout(java.time.Duration.ofSeconds(timeout));
		if (authorization.length() > 0)
			request.header("Authorization", authorization);
		if (contentType.length() > 0)
			request.header("Content-Type", contentType);
		for (String line : otherHeaders.split("\r\n"))
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		java.net.http.HttpResponse<byte[]> response = java.net.http.HttpClient.newHttpClient()
			.send(request.build(), java.net.http.HttpResponse.BodyHandlers.ofByteArray());
		responseData = response.body();
		responseHeaders = response.headers().map();
		statusLine = "HTTP " + response.statusCode();
		return response.statusCode();
	}

	private static String methodName(int method)
	{
		switch (method)
		{
		case 1: return "GET";
		case 2: return "POST";
		case 3: return "HEAD";
		case 5: return "PUT";
		case 6: return "DELETE";
		default: throw new AsnException(202, "Invalid method: " + method + ".");
		}
	}

	/** Writes the request data or, for an upload of no data given, the whole upload stream. */
	private void writeBody(int method) throws IOException
	{
		boolean stream = uploadInProgress && requestData.length == 0 && uploadSource != null && transferSize > 0;
		if (method != 2 && method != 5 && method != 7 && !stream)
			return;
		if (contentType.length() > 0)
			connection.setRequestProperty("Content-Type", contentType);
		connection.setDoOutput(true);
		if (!stream)
		{
			connection.setFixedLengthStreamingMode(requestData.length);
			OutputStream out = connection.getOutputStream();
			out.write(requestData);
			out.close();
			return;
		}
		long left = transferSize;
		connection.setFixedLengthStreamingMode(left);
		OutputStream out = connection.getOutputStream();
		byte[] buf = new byte[65536];
		long sent = 0;
		boolean[] cancel = { false };
		while (left > 0)
		{
			int n = readSource(sent, buf, (int)Math.min(buf.length, left));
			out.write(buf, 0, n);
			sent += n;
			left -= n;
			notifyProgress((int)(sent * 100 / transferSize), 100, cancel);
			if (cancel[0])
				throw new AsnException(600, "The upload was cancelled.");
		}
		out.close();
	}

	private static byte[] readStream(InputStream in) throws IOException
	{
		return StorageClient.readAll(in);
	}

	// ---- downloads

	protected void beginDownload(boolean binary, long size)
	{
		binaryTransfer = binary;
		downloading = true;
		transferSize = size;
	}

	protected void endDownload()
	{
		downloading = false;
		transferSize = -1;
	}

	/** Puts the bytes of the last answer into the buffer (clear: in place of what it holds). */
	protected void readResponseData(BinaryBuffer buffer, boolean clear)
	{
		if (clear)
			buffer.clear();
		buffer.append(responseData, 0, responseData.length);
	}

	/** The Range header value of a download: the range set, or from the start byte on. */
	protected void buildRangeValue(TextBuffer value)
	{
		value.set("bytes=");
		value.append(range.length() > 0 ? range.getValue() : startByte + "-");
	}

	/** A header of the last answer ("" when it has none). */
	public String getResponseHeader(String name)
	{
		for (java.util.Map.Entry<String, java.util.List<String>> h : responseHeaders.entrySet())
		{
			if (h.getKey() != null && h.getKey().equalsIgnoreCase(name) && !h.getValue().isEmpty())
				return h.getValue().get(0);
		}
		return "";
	}

	public String getStatusLine()
	{
		return statusLine;
	}

	// ---- uploads

	/** Opens the local file as the upload stream when no stream is set. */
	protected void prepareUpload()
	{
		if (uploadSource == null && localFile.length() > 0)
		{
			try
			{
				uploadSource = new FileInputStream(localFile);
				openedSource = true;
				sourcePosition = 0L;
			}
			catch (IOException e)
			{
				throw new AsnException(e, 602, "Cannot open " + localFile + ": " + e.getMessage());
			}
		}
	}

	/** The number of bytes to upload: those of the stream, else those of the buffer. */
	protected long getDataSize(BinaryBuffer buffer)
	{
		try
		{
			if (uploadSource instanceof FileInputStream)
				return ((FileInputStream)uploadSource).getChannel().size();
			if (uploadSource != null)
				return sourcePosition + uploadSource.available();
		}
		catch (IOException e)
		{
			throw new AsnException(e, 602, "Cannot read the upload data: " + e.getMessage());
		}
		return buffer.length();
	}

	protected void beginUpload(long size)
	{
		transferSize = size;
	}

	protected void endUpload()
	{
		transferSize = -1;
	}

	/** Ends the use of the upload stream (closing it when the client opened it). */
	protected void clearUploadData()
	{
		if (openedSource && uploadSource != null)
		{
			try
			{
				uploadSource.close();
			}
			catch (IOException e)
			{
				// closing a file that was only read
			}
			uploadSource = null;
			openedSource = false;
		}
		requestData = new byte[0];
	}

	/** Whether the upload goes on from a start byte of an earlier, interrupted upload. */
	protected boolean canResume()
	{
		return resumableUpload && startByte > 0L && uploadSource != null;
	}

	/** The key of the upload that is resumed: its source. */
	protected void getResumeKey(TextBuffer key)
	{
		key.set(localFile.length() > 0 ? localFile : "stream");
	}

	/** Positions the upload source for the resumed upload. */
	protected void openResumeState(String key, boolean forUpload, BinaryBuffer buffer, InputStream source)
	{
		if (forUpload && source != null)
		{
			byte[] none = new byte[0];
			readSource(startByte, none, 0);
		}
	}

	/** The size of the data that the resumed upload completes. */
	protected long getResumeOffset(String key)
	{
		return getDataSize(new BinaryBuffer());
	}

	protected void closeResumeState(String key)
	{
		clearUploadData();
	}

	/** Whether the data is all in memory (there is no stream to send). */
	protected boolean readChunkData(String uploadUrl)
	{
		return uploadSource == null;
	}

	/** Sends the data from the start byte on in fragments, through uploadBuffer. */
	protected void uploadResumable(long size, BinaryBuffer buffer, String key)
	{
		byte[] chunk = new byte[FRAGMENT];
		boolean[] cancel = { false };
		while (startByte < size)
		{
			int n = readSource(startByte, chunk, (int)Math.min(chunk.length, size - startByte));
			buffer.clear();
			buffer.append(chunk, 0, n);
			uploadBuffer(buffer, size);
			notifyProgress((int)(startByte * 100 / size), 100, cancel);
			if (cancel[0])
				throw new AsnException(600, "The upload was cancelled.");
		}
		buffer.clear();
	}

	/** Sends one fragment of a resumable upload; size is the size of the whole data. */
	protected abstract void uploadBuffer(BinaryBuffer data, long size);

	/** Reads up to length bytes of the upload source at the position. */
	private int readSource(long position, byte[] buf, int length)
	{
		try
		{
			if (uploadSource instanceof FileInputStream)
				((FileInputStream)uploadSource).getChannel().position(position);
			else if (position >= sourcePosition)
				sourcePosition += uploadSource.skip(position - sourcePosition);
			else
				throw new AsnException(602, "The upload stream cannot go back to byte " + position + ".");
			sourcePosition = position;
			int got = 0;
			while (got < length)
			{
				int n = uploadSource.read(buf, got, length - got);
				if (n < 0)
					throw new AsnException(602, "The upload data ended before its size.");
				got += n;
			}
			sourcePosition += got;
			return got;
		}
		catch (IOException e)
		{
			throw new AsnException(e, 602, "Cannot read the upload data: " + e.getMessage());
		}
	}

	// ---- JSON

	protected void resetJsonWriter()
	{
		jsonWriter.reset();
	}

	protected void resetJsonParser()
	{
		jsonParser.reset();
	}

	protected void writeJsonValue(String name, String value, int type)
	{
		if (textLength(value) > 0)
			jsonWriter.writeValue(name, value, type);
	}

	/** Selects the element of the answer at the path when there is one. */
	public boolean hasXPath(String path)
	{
		if (!jsonParser.hasXPath(path))
			return false;
		jsonParser.setXPath(path);
		return true;
	}

	protected boolean hasXSubPath(String base, String sub)
	{
		return hasXPath(base + sub);
	}

	public void setXPath(String path)
	{
		jsonParser.setXPath(path);
	}

	/** Selects the element sub of the index-th (from 1) item of the array at base. */
	protected void setXPathIndexed(String base, int index, String sub)
	{
		setXPath(base + "/[" + index + "]" + sub);
	}

	/** Puts the text at the path into value; false when there is none. */
	protected boolean readXValue(String path, TextBuffer value)
	{
		if (!hasXPath(path))
			return false;
		value.set(getXText());
		return value.length() > 0;
	}

	public String getXText() { return jsonParser.getXText(); }
	public int getXChildCount() { return jsonParser.getXChildCount(); }
	protected int getXInt() { return Integer.parseInt(getXText().trim()); }
	protected long getXLong() { return Long.parseLong(getXText().trim()); }

	// ---- text helpers

	protected static int textLength(String s)
	{
		return s == null ? 0 : s.length();
	}

	protected static int compareText(String a, String b)
	{
		return (a == null ? "" : a).compareTo(b == null ? "" : b);
	}

	protected static void requireValue(String value, String message)
	{
		if (textLength(value) == 0)
			throw new AsnException(604, message);
	}

	protected static void joinList(StringList list, String separator, TextBuffer result)
	{
		result.set(String.join(separator, list));
	}

	protected static void splitText(String text, String separator, StringList result)
	{
		result.clear();
		for (String part : text.split(java.util.regex.Pattern.quote(separator)))
			if (part.length() > 0)
				result.add(part);
	}
}
