/*
 * Holds the content and header values of one MIME part, together with a list of nested parts. Each
 * setter other than setTransferEncoding and setEnabled, and also addPart, calls setEnabled(true),
 * so a part switched off by setEnabled(false) is turned back on by the next change. setContentType
 * also takes the charset parameter out of the type string, and setFilePath derives the file name
 * from the path.
 */
package ObroVo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class MimeAttachment extends HeaderBase {
	private byte[] data;
	private String contentType;
	private String filePath;
	private String fileName;
	private String description;
	private String charset;
	private String contentLocation;
	private String contentId;
	private boolean enabled;
	private String transferEncoding;
	private InputStream inputStream;
	private OutputStream outputStream;
	private boolean streamed;

	// Nested parts
	protected Vector parts;

	/**
	 * A new part starts enabled, with no charset and no content location, and with EMPTY_CONTENT
	 * as its data.
	 */
	public MimeAttachment() {
		data = EMPTY_CONTENT;
		contentType = "application/edi-x12";
		filePath = "";
		fileName = "rfc1767.edi";
		description = "";
		charset = null;
		contentLocation = null;
		contentId = "";
		enabled = true;
		transferEncoding = "";
		inputStream = null;
		outputStream = null;
		streamed = false;
		parts = new Vector();
	}

	public void setData(byte[] newData) {
		setEnabled(true);
		data = newData;
	}

	public void setContentType(String value) {
		setEnabled(true);
		contentType = value;

		// See if a charset was specified
		Vector parameters = HeaderParameter.parse(contentType);
		// charset changes only when a charset parameter is present, so a later type without one
		// keeps the old charset; if several appear, the last one wins.
		for (int i = 0; i < parameters.size(); i++) {
			HeaderParameter param = (HeaderParameter) parameters.elementAt(i);
			if (param.nameEquals("charset"))
				charset = param.getValue();
		}
	}

	public String getTransferEncoding() {
		return transferEncoding;
	}

	public void setTransferEncoding(String value) {
		transferEncoding = value;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String value) {
		setEnabled(true);
		contentId = value;
	}

	public void setFilePath(String value) {
		setEnabled(true);
		filePath = value;
		// The name is the last path element, so "dir/a.txt" gives "a.txt", and setFileName then
		// strips its quotes; an empty path gives an empty name, which leaves the old name in
		// place.
		setFileName(new File(filePath).getName());
	}

	public void setFilePathNoName(String value) {
		setEnabled(true);
		filePath = value;
	}

	public void setDescription(String value) {
		setEnabled(true);
		description = value;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String value) {
		String tmpFileName = value;
		setEnabled(true);
		// Null or empty input keeps the previous name. Quotes are trimmed only at the ends, so
		// "\"a.txt\"" becomes a.txt, while a value made only of quotes becomes an empty string.
		if (tmpFileName != null && !tmpFileName.equals("")) {
			// Strip double quotes if they surround the file name
			int leftIndex = 0;
			int rightIndex = tmpFileName.length();
			while (leftIndex < tmpFileName.length() && tmpFileName.charAt(leftIndex) == '\"')
				leftIndex++;
			while (rightIndex > leftIndex && tmpFileName.charAt(rightIndex - 1) == '\"')
				rightIndex--;
			fileName = tmpFileName.substring(leftIndex, rightIndex);
		}
	}

	@Override
	public String getCharset() {
		return charset;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public void setContentLocation(String value) {
		setEnabled(true);
		contentLocation = value;
	}

	public void addPart(MimeAttachment part) {
		setEnabled(true);
		parts.add(part);
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
