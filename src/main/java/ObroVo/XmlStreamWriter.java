package ObroVo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class XmlStreamWriter extends XmlAlgorithmMapper
{
    private TextBuffer sourceFiles = new TextBuffer();
    private TextBuffer sourceStrings = new TextBuffer();
    private TextBuffer outputFileNames = new TextBuffer();
    private TextBuffer pendingText = new TextBuffer();
    private TextBuffer outputText = new TextBuffer();
    private int indent;
    private boolean writing;
    private boolean collectOutput;
    private boolean streaming;
    private boolean overwrite;
    private long bytesWritten;
    private XmlWriterListener listener2;

	protected InputStream inputStream = null;
    protected OutputStream outputStream = null;
    private OutputStream fileOutput = null;
    private OutputStream tempFileOutput = null;
    public XmlStreamWriter(Object connection, Object program)
    {
        super(connection, program);
        try
        {
            reset();
        }
        catch (AsnException ignored)
        {
        }
    }

    private void parseStream(InputStream xyXdata)
    {
		try
		{
			 InputStreamReader reader =  new InputStreamReader(xyXdata, getEncoding());
			 char[] buf = new char[4096];
			 int numRead;

			 while ((numRead = reader.read(buf, 0, buf.length)) > 0)
			 {
				writeTextOut(new String(buf, 0, numRead), false);

				processChars(buf, numRead, false);
			 }

			/* Tail */
			writeTextOut("", true);

			processChars(buf, 0, true);
		}
		catch (IOException ioException)
		{
			throw new AsnException(ioException, 305, AsnException.describe(ioException));
		}
    }

    /**
     * Gets the text that would have been written but for 
     * the fact there is no file to write to.
     * @return Pending text.
     */
    public String getPendingText()
    {
        return pendingText.getValue();
    }

    /**
     * Gets a value indicating whether an existing output file 
     * may be overwritten.
     * @return true if an existing output file may be overwritten; otherwise, false.
     */
    public boolean isOverwrite()
    {
        return overwrite;
    }

    /**
     * Sets the source file name used when no other source file is set.
     * @param text File name.
     */
    public void addSourceString(String text)
    {
        sourceStrings.setValue(text);
    }

    /**
     * Sets the pending text buffer.
     * @param str text to be set.
     */
    public void addPendingText(String str)
    {
        pendingText.setValue(str);
    }

    /**
     * Sets the output text buffer.
     * @param str text to be set.
     */
    public void addOutputText(String str)
    {
        outputText.setValue(str);
    }

    /**
     * Sets the XML indent.
     * @param indent Indent.
     */
    public void setIndent(int indent)
    {
        this.indent = indent;
    }

    /**
     * Sets a value indicating whether output should be collected.
     * @param collectOutput true to collect output; otherwise, false.
     */
    public void setCollectOutput(boolean collectOutput)
    {
        this.collectOutput = collectOutput;
    }

    /**
     * Sets a value indicating whether source text should be copied to the source file.
     * @param streaming true to copy source text; otherwise, false.
     */
    public void setStreaming(boolean streaming)
    {
        this.streaming = streaming;
    }

    /**
     * Sets a value indicating whether an existing output file may be overwritten.
     * @param overwrite Whether an existing output file may be overwritten.
     */
    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    /**
     * Sets the listener to the XML generation events.
     * @param listener Listener.
     */
    public void setListener(XmlWriterListener listener)
    {
        this.listener2 = listener;
    }

    /**
     * Writes text to the XML document output.
     * @param text Text.
     * @param lastChunk Whether this is the last chunk of the file.
     */
    public void writeText(String text, boolean lastChunk)
    {
        writeTextOut(text, lastChunk);

		char[] chars = text.toCharArray();

		int length = lengthOf(text);

		processChars(chars, length, lastChunk);
    }

    /**
     * Processes the next available input.
     */
    public void processNext()
    {
        if (inputStream != null)
        {
            int byteCount;

            try
            {
                byteCount = inputStream.available();
            }
            catch (IOException e)
            {
                byteCount = -1;
            }

            if (byteCount > 0)
            {
                parseStream(inputStream);
                return;
            }
        }

        ValueListener sa = getListener();

        if (sa != null && sa.isReadFromProgressEvent() && !sa.getIgnoreWarnings())
        {
            processPending();
        }
        else
        {
            if (sourceFiles.length() > 0)
            {
                parseFile(sourceFiles.getValue());
            }
            else if (sourceStrings.length() > 0)
            {
                parseFile(sourceStrings.getValue());
            }
            else if (pendingText.length() > 0)
            {
                writeChars(pendingText.getValue(), pendingText.length(), true);
            }
        }
    }

    /**
     * Reset writer.
     */
    @Override
    public void reset()
    {
        super.reset();

        setPreserveWhitespace(true);
        setReportComments(true);

        setReportDeclarations(true);

        indent		= -1;
        writing		= true;
        collectOutput	= false;
        bytesWritten	= 0L;
        listener2		= null;
        listener		= null;
    }

	private void writeChars(String content, int length, boolean lastChunk)
	{
		char[] chars = content.toCharArray();
        processChars(chars, length, lastChunk);
	}

    private void parseFile(String fileName) throws AsnException
    {
		BufferedReader reader = null;
        try
        {
			reader = ReaderUtils.newReader(new BufferedInputStream(new FileInputStream(fileName)), getEncoding());
			char[] buf = new char[10000];
			int numRead;

			while ((numRead = reader.read(buf, 0, buf.length)) > 0)
			{
				processChars(buf, numRead, false);
				processInput();
			}

			processChars(buf, 0, true);
        }
        catch (IOException ioException)
        {
            throw new AsnException(ioException, 303, "Could not parse XML file: " + AsnException.describe(ioException));
        }
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ioException)
				{
				}
			}
		}
    }

    /**
     * Processes pending XML supplied by the listener.
     */
    private void processPending()
    {
        ValueListener sa = getListener();
        
        if (sa == null)
        {
            return;
        }

        boolean[] out = new boolean[2];
        out[0] = false;

        while (!out[0])
        {
            sa.setValue("");
            sa.reportProgress(-1, 1, out);

			String text = sa.getValue();

			writeTextOut(text, false);

			char[] chars = text.toCharArray();

			int length = lengthOf(text);

			processChars(chars, length, false);
		}

		sa.setIgnoreWarnings(true);

		writeTextOut("", true);

		processChars((new String()).toCharArray(), 0, true);
    }

    /**
     * Writes text without XML encoding to file.
     * @param text Text.
     * @param lastChunk Whether this is the last chunk of the source file.
     */
    private void writeTextOut(String text, boolean lastChunk)
    {
        if (streaming || sourceFiles.length() > 0)
        {
            String fileName = sourceFiles.length() > 0 ? sourceFiles.getValue() : sourceStrings.getValue();

            if (lengthOf(fileName) > 0)
            {
                try
                {
                    // Write data to file
                    if (tempFileOutput == null)
                    {
                        tempFileOutput = new FileOutputStream(fileName);
                    }

                    tempFileOutput.write(EncodingUtils.toBytes(text));
                    tempFileOutput.flush();

                    // Close the output file.
                    if (lastChunk && tempFileOutput != null)
                    {
                        try
                        {
                            tempFileOutput.close();
                        }
                        catch (Exception trap)
                        {
                        }
                        
                        tempFileOutput = null;
                    }
                }
                // Fail with information message.
                catch (Exception trap)
                {
                    // Close file.
                    try
                    {
                        tempFileOutput.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                    
                    tempFileOutput = null;
                    
                    throw new AsnException(607, formatTwo("Failed to write XML to file \"{0}\": {1}.", fileName, AsnException.describe(trap)));
                }
            }
            else
            {
                pendingText.append(text);
            }
        }
    }

    /**
     * Called at the beginning of the document.
     * @param xmlencoding xml encoding string.
     */
    @Override
    public void onStartDocument(String xmlencoding)
    {
        dispatchEvent(0, getCurrentXml(), xmlencoding, null, null);
    }

    @Override
    public void onXmlDeclaration(String version, String encoding)
    {
    }

    @Override
    public void onDocumentFormat(String format)
    {
    }

    /**
     * Called when writing a comment in the document.
     * @param comment comment.
     */
    @Override
    public void onComment(String comment)
    {
        dispatchEvent(4, getCurrentXml(), comment, null, null);
    }

    @Override
    public void onResolveEntity(String uname, StringBuffer format)
    {
    }

    /**
     * Called when an element is opened.
     */
    @Override
    public void startElement(String uri, String localName, String qName, boolean emptyElement)
    {
        dispatchEvent(1, getCurrentXml(), uri, localName, qName);
    }

    /**
     * Called when an element has been closed.
     */
    @Override
    public void endElement(String uri, String localName, String qName, boolean emptyElement)
    {
        dispatchEvent(2, getCurrentXml(), uri, localName, qName);
    }

    /**
     * Called when writing an attribute in the document.
     * @param name Name of the attribute.
     */
    @Override
    public void onAttributeName(String name)
    {
        dispatchEvent(5, getCurrentXml(), name, null, null);
    }

    /**
     * Called when writing an attribute value in the document.
     * @param value Value of the attribute.
     */
    @Override
    public void onAttributeValue(String value)
    {
        dispatchEvent(3, getCurrentXml(), value, null, null);
    }

    /**
     * Called when writing characters in the document.
     */
    @Override
    public void onCharacters(String uri, String localName)
    {
        dispatchEvent(6, getCurrentXml(), uri, localName, null);
    }

    /**
     * Called when writing SQL code in the document.
     * @param sql SQL code to be written.
     */
    @Override
    public void onSql(String sql)
    {
        dispatchEvent(7, getCurrentXml(), sql, null, null);
    }

    @Override
    public void onError(int code, String msg)
    {
    }

    /**
     * Template implementation for processing parsed XML events.
     * @param event Event ID.
     * @param text Current XML text.
     * @param attr1 First attribute.
     * @param attr2 Second attribute.
     * @param attr3 Third attribute.
     */
    protected void dispatchEvent(int event, String text, String attr1, String attr2, String attr3)
    {
        writeEvent(event, text, attr1, attr2, attr3);
    }

    /**
     * Writes text from the underlying XML stream into the XML document output.
     * @param event Event ID.
     * @param text  Text.
     * @param attr1 First attribute.
     * @param attr2 Second attribute.
     * @param attr3 Third attribute.
     */
    protected void writeEvent(int event, String text, String attr1, String attr2, String attr3)
    {
        writeEventText(event, text);
    }

    /**
     * Feeds characters to the parser.
     * @param chars The characters to parse.
     * @param len The number of characters to parse.
     * @param flush Whether to finish the document afterwards.
     */
    protected void processChars(char[] chars, int len, boolean flush)
    {
		int startPos = 0;

		if (bytesWritten == 0 && len > 0 && chars[0] == 65279)
		{
			// Ignore first BOM
			startPos++;

			len--;
		}

		bytesWritten += len;

		parse(chars, startPos, len);

		if (flush)
		{
			finishDocument();
		}
    }

    /**
     * Interface for sub classes to write text within XML parsing.
     * @param event Stream event.
     * @param text Event text.
     */
    protected void writeEventText(int event, String text)
    {
        writeOutput(text);
    }

    /**
     * Finishes the current XML document.
     */
    protected void finishDocument()
    {
        super.finishParse();

        closeFileOutput();

        ValueListener sa = getListener();

        if (sa != null && sa.isWriteToProgressEvent() && sa.isLogEnabled())
        {
            boolean[] outputDone = new boolean[2];
            outputDone[0] = true;
            sa.setValue("");
            sa.reportProgress(-1, 2, outputDone);
            sa.setLogEnabled(false);
        }
        
        if (listener2 != null)
        {
            listener2.onFinished(indent);
        }
    }

    /**
     * Closes the file output stream.
     */
    protected void closeFileOutput()
    {
        if (fileOutput != null)
        {
            try
            {
                fileOutput.close();
            }
            catch (Exception trap)
            {
            }
            
            fileOutput = null;
        }
        
        bytesWritten = 0L;
    }

    /**
     * Writes the given text to the XML document output.
     * @param text Text to write.
     */
    protected void writeOutput(String text)
    {
        if (writing)
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.write(EncodingUtils.toBytes(text));
                    outputStream.flush();
                }
                catch (Exception ioException)
                {
                    throw new AsnException(607, formatOne("Failed to write XML to output stream \"{0}\".", AsnException.describe(ioException)));
                }

                if (collectOutput)
                {
                    outputText.append(text);
                }
                
                return;
            }

            ValueListener sa = getListener();
            if (sa != null && sa.isWriteToProgressEvent())
            {
                if (sa.isLogEnabled())
                {
                    boolean[] outputDone = new boolean[2];
                    outputDone[0] = false;
                    sa.setValue(text);
                    sa.reportProgress(-1, 2, outputDone);
                }
            }

            if (outputFileNames.length() > 0)
            {
                if (fileOutput == null
                    && !isOverwrite()
                    && new File(outputFileNames.getValue()).exists())
                {
                    throw new AsnException(111, "OutputFile already exists and Overwrite is False.");
                }

                try
                {
                    // Write data to file
                    if (fileOutput == null)
                    {
                        fileOutput = new FileOutputStream(outputFileNames.getValue());
                    }
                    
                    fileOutput.write(EncodingUtils.toBytes(text));
                    fileOutput.flush();
                }
              
                catch (Exception ioException)
                {
                    closeFileOutput();

                    throw new AsnException(607, formatTwo("Failed to write XML to file \"{0}\": {1}.", outputFileNames.getValue(), AsnException.describe(ioException)));
                }

                if (collectOutput)
                {
                    outputText.append(text);
                }
            }
            else
            {
                outputText.append(text);
            }
        }

        if (listener2 != null)
        {
            listener2.onText(indent, text);
        }
    }

}  // End of class
