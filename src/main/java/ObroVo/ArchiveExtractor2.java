package ObroVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * This class extracts the data of a compressed archive read from a stream or a file.
 */
public class ArchiveExtractor2 extends BaseExtractor implements ByteSink
{

	private int attemptCount = 0;
	private int blockSize = 9;
	private boolean opened = false;
	private boolean mergeExtractedData = false;
	private String entryName = "";
	private String directory = "";
	private InputStream inputStream = null;
	private InflaterStream archiveReader = null;
	private byte buffer[] = ArchiveExtractor2.DEFAULT_BUFFER;

	/**
	 * Class constructor
	 * 
	 * @param host
	 * @param childobject
	 */
	public ArchiveExtractor2(Object host, Object childobject)
	{
		super(childobject);

		if (host instanceof ComponentHost)
			this.host = (ComponentHost) host;
	}

	/**
	 * This method queries or sets the component's properties.
	 * 
	 * @param prop
	 * @return String
	 */
	@Override
	protected String getProperty(ConfigProperty prop) throws AsnException
	{
		if (prop.nameEquals("writetoprogressevent"))
		{
			if (prop.isQuery())
				return "" + isWriteToProgressEvent();

			setWriteToProgressEvent(prop.getBooleanValue());

			return "";
		}

		else if (prop.nameEquals("BlockSize"))
		{
			if (prop.isQuery())
				return "" + blockSize;

			blockSize = prop.getIntValue();
			return "";
		}

		else if (prop.nameEquals("MergeExtractedData"))
		{
			if (prop.isQuery())
				return "" + this.mergeExtractedData;
			
			this.mergeExtractedData = prop.getBooleanValue();
			return "";
		}

		return super.getProperty(prop);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Beginning of external methods
	// ---------------------------------------------------------------------------------------------------------

	/**
	 * Sets the EntryName component property.
	 * 
	 * @param entryName
	 */
	public void setEntryName(String entryName) throws AsnException
	{
		if (state == 2)
			raiseError(125, "Component is busy.");

		this.entryName = normalizePath(entryName);
	}

	/**
	 * Sets the InputArchiveFilename component property.
	 * 
	 * @param inputArchiveFilename
	 * @throws AsnException
	 */
	@Override
	public void setInputArchiveFilename(String inputArchiveFilename) throws AsnException
	{
		super.setInputArchiveFilename(inputArchiveFilename);
		closeArchive();
	}

	/**
	 * Sets the InputStream property to read from an external input stream
	 */
	@Override
	public void setInputStream(InputStream input_stream)
	{
		externalStream = input_stream;
		closeArchive();
	}

	/**
	 * Sets the Directory component property.
	 * 
	 * @param directory
	 */
	public void setDirectory(String directory) throws AsnException
	{
		this.directory = normalizePath(directory);

		if (!directory.equals("") && !endsWithSeparator(directory))
			this.directory += pathSeparator;
	}

	/**
	 * Starts the extraction of the archive.
	 */
	public void extract() throws AsnException
	{
		if (isBusy())
			raiseError(125, "Component is busy.");

		aborted = false;

		open();
		processArchive();

		if (isArchiveOpen())
			state = 0;
		else
		{
			state = 1;
			if (archiveReader != null)
				archiveReader.close();
		}
	}

	/**
	 * Closes the archive if opened.
	 */
	@Override
	protected void closeArchive()
	{
		if (archiveReader != null)
		{
			try
			{
				archiveReader.close();
			}

			catch (Exception e)
			{
				throw new AsnException(e);
			}

			finally
			{
				archiveReader = null;
			}
		}
	}

	/**
	 * Returns true if the archive is open.
	 */
	public boolean isArchiveOpen()
	{
		try
		{
			openArchive();
		}
		catch (AsnException ex)
		{
		}

		return (archiveReader != null) ? archiveReader.isValid() : false;
	}

	/**
	 * Opens the archive for extraction but does not extract it.
	 */
	public void open() throws AsnException
	{
		if (isBusy())
			raiseError(125, "Component is busy.");

		if ((externalStream == null)
				&& inputArchiveFilename.equals(""))
			raiseError(119, "A valid archive filename must be specified.");

		if (!opened)
		{
			try
			{
				openArchive();

				if (isArchiveOpen())
					archiveReader.readHeader();

				opened = true;
			}

			catch (AsnException e)
			{
				if (archiveReader != null)
				{
					if (externalStream == null)
						archiveReader.close();

					archiveReader = null;
				}

				throw e;
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void write2(byte[] buf,
			int offset,
			int count)
	{
		writeData(buf, count, inputArchiveFilename, bytesWritten);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Beginning of internal methods
	// ---------------------------------------------------------------------------------------------------------

	/**
	 * Performs the actual extraction of the archive.
	 */
	private void processArchive()
	{
		if (externalStream == null
				&& inputArchiveFilename.equals(""))
			raiseError(119, "A valid archive stream or filename must be specified.");

		String tmpEntryName = entryName;
		String curEntryName = entryName = buildOutputName();

		try
		{
			bytesWritten = 0L;

			openArchive();

			archiveSize = archiveReader.getSize();

			if (isArchiveOpen())
				archiveReader.setHeaderExpected(false);

			state = 3;

            boolean [] eof = { false };
			curEntryName = entryName;

			prepareEntry(attemptCount, eof);

			// Recompute the filename
			if (!entryName.equalsIgnoreCase(curEntryName))
				curEntryName = buildOutputName();

			// Reached the end of the input stream
			if (eof[0])
				drainArchive();

			// A normal file entry
			else
			{
				long lastModified = (new Date()).getTime();

				if (!extractEntry(curEntryName, curEntryName, archiveReader, lastModified, 0, (attemptCount == 0) ? false
						: this.mergeExtractedData, null))
					drainArchive();
			}

			if (!aborted && !eof[0])
			{
				notifyEntry(attemptCount);
				notifyProgress(0);
			}

			attemptCount++;
		}

		catch (Exception e)
		{
			try
			{
				if (archiveReader != null)
					archiveReader.close();

				archiveReader = null;
			}

			catch (Exception e2)
			{
			}

			handleError(e);
		}

		finally
		{
			entryName = tmpEntryName;
			state = 1;
			opened = false;
		}
	}

	/**
	 * True if the string ends with a path separator.
	 * 
	 * @param path
	 * @return boolean
	 */
	private boolean endsWithSeparator(String path)
	{
		if (path.length() == 0)
			return false;

		char c = path.charAt(path.length() - 1);

		return (c == '/') || (c == '\\');
	}

	/**
	 * Discards the remaining data from the archive.
	 */
	private void drainArchive()
	{
		if (archiveReader != null)
		{
			while (archiveReader.read() != -1)
			{
			}
		}
	}

	/**
	 * Opens the input archive if it is not open yet.
	 * 
	 * @throws AsnException
	 */
	private void openArchive()
	{
		if (archiveReader != null)
			return;

		try
		{
			if (externalStream != null)
			{
				archiveReader = new InflaterStream(externalStream);
				archiveReader.setInputOptions(inputOptions);
			}
			else if (inputArchiveFilename.length() > 0)
			{
				File ff = new File(inputArchiveFilename);
				archiveReader = new InflaterStream(new FileInputStream(inputArchiveFilename), ff.length());
			}
		}

		catch (IOException e)
		{
			try
			{
				if (archiveReader != null)
					archiveReader.close();
			}

			catch (Exception e2)
			{
			}

			throw new AsnException(e);
		}

		attemptCount = 0;
		opened = false;
	}

	/**
	 * Returns the filename to write the current entry.
	 * 
	 * @return String
	 */
	private String buildOutputName()
	{
		if ((directory.length() == 0) && (entryName.length() == 0))
			return "";

		String tmpPath = "";

		if (directory.length() > 0)
		{
			ensureDirectory(directory);
			tmpPath = directory;
		}

		String str = getParentPath(entryName);
		String filename;

		if ((directory.length() == 0) && (entryName.length() > 0))
		{
			filename = tmpPath + entryName;
		}

		else
		{
			boolean usingEntryname = (((str.length() == 0) && (entryName.length() > 0)));

			filename = getFileName((usingEntryname) ? entryName : inputArchiveFilename);

			if (filename.toLowerCase().endsWith(".bz2"))
			{
				filename = filename.substring(0, filename.length() - 4);
			}

			if (attemptCount > 0
					&& !usingEntryname
					&& !this.mergeExtractedData)
			{
				tmpPath += "" + attemptCount + "_";
			}

			filename = tmpPath + filename;
		}

		if (filename.length() == 0)
			filename = "noname";

		return filename;
	}
}
