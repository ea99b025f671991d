package ObroVo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A file attachment part.
 */
public class FilePart extends HeaderBase{

	private byte [] content=EMPTY_CONTENT; 
	private String contentType="application/edi-x12";
	private String filePath="";
	private String fileName="rfc1767.edi";
	private String comment="";
	private String charset=null;
	private InputStream inputStream=null;
	private OutputStream outputStream=null;

	/**
	 * Default constructor
	 */
	public FilePart() {
	}

	/**
	 * Constructs a FilePart from a file.
	 *
	 * @param filePath the path to the file name.
	 * @param contentType The content type of the file
	 */
	public FilePart(String filePath, String contentType) {

		setFilePath(filePath);
	    setContentType(contentType);
	}

	/**
	 * Constructs a FilePart with a file name that overrides the one obtained from the file path.
	 * @param filePath the path to the file name.
	 * @param contentType The content type of the file
	 * @param fileName String to override the file system file name.
	 */
	public FilePart(String filePath, String contentType, String fileName) {

		this(filePath, contentType);
		setFileName(fileName);
	}

	/**
	 * Returns the file content in byte array.
	 *
	 * @return The content.
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * Sets the content in byte array.
	 *
	 * @param content in  byte.
	 */
	public void setContent(byte[] content) {
		this.content = (content == null ? EMPTY_CONTENT : content);
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Sets the content type of this part.
	 *
	 * @param contentType The content type
	 */
	public void setContentType(String contentType) {

		this.contentType = contentType;
		Vector elements = HeaderParameter.parse(contentType);
		for (int i = 0; i < elements.size(); i++) {
			HeaderParameter element = (HeaderParameter) elements.elementAt(i);
			if (element.nameEquals("charset")) {
				charset=element.getValue();
			}
		}
	}

	/**
	 * Returns the file path of the data.
	 *
	 * @return The file path.
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Sets the file path and takes the file name from it.
	 *
	 * @param filePath The file path.
	 */
	public void setFilePath(String filePath) {

		this.filePath=filePath;
		setFileName(new File(filePath).getName());
	}

	/**
	 * For resource-parts the input stream.
	 *
	 * @return The input stream.
	 */
	public InputStream getInputStream() {

		return inputStream;
	}

	/**
	 * Returns the name of attached file
	 *
	 * @return The filename of the attached file
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the name of the attached file
	 *
	 * @param fileName The name of the file
	 */
	public void setFileName(String fileName) {

		if(fileName !=null && !fileName.equals("")) {
			int begin= 0;
			int end= fileName.length();

			//trim quotes
			while(begin< fileName.length() && fileName.charAt(begin)=='"'){
			    begin++;
			}
			while(end> begin && fileName.charAt(end-1)=='"'){
			    end--;
			}

			this.fileName=fileName.substring(begin, end);
		}
	}

	@Override
	public String getCharset() {
		return charset;
	}
}
