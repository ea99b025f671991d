package ObroVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * This class extracts the data of a compressed archive read from a stream or a file.
 */
public class Bzip2Extractor extends ArchiverBase implements ByteSink
{

	private int attemptCount = 0;
	private int blockSize = 9;
	private boolean opened = false;
	private boolean mergeExtractedData = false;
	private String entryName = "";
	private String directory = "";
	private InputStream inputStream = null;
	private InflaterStream archiveReader = null;
	private byte buffer[] = Bzip2Extractor.initialBuffer;

	/**
	 * Class constructor
	 * 
	 * @param host
	 * @param childobject
	 */
	public Bzip2Extractor(Object host, Object childobject)
	{
		super(childobject);

		if (host instanceof TrackedRequest)
			this.trackedRequest = (TrackedRequest) host;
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
		if (prop.isNamed("writetoprogressevent"))
		{
			if (prop.isGet())
				return "" + isWriteToProgressEvent();

			setWriteToProgressEvent(prop.getBoolean());

			return "";
		}

		else if (prop.isNamed("BlockSize"))
		{
			if (prop.isGet())
				return "" + blockSize;

			blockSize = prop.getInt();
			return "";
		}

		else if (prop.isNamed("MergeExtractedData"))
		{
			if (prop.isGet())
				return "" + this.mergeExtractedData;
			
			this.mergeExtractedData = prop.getBoolean();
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
			throwError(125, "Component is busy.");

		this.entryName = checkPath(entryName);
	}

	/**
	 * Sets the InputArchiveFilename component property.
	 * 
	 * @param inputArchiveFilename
	 * @throws AsnException
	 */
	@Override
	public void setFileName(String inputArchiveFilename) throws AsnException
	{
		super.setFileName(inputArchiveFilename);
		releaseResources();
	}

	/**
	 * Sets the InputStream property to read from an external input stream
	 */
	@Override
	public void setInputStream(InputStream input_stream)
	{
		archiveStream = input_stream;
		releaseResources();
	}

	/**
	 * Sets the Directory component property.
	 * 
	 * @param directory
	 */
	public void setDirectory(String directory) throws AsnException
	{
		this.directory = checkPath(directory);

		if (!directory.equals("") && !endsWithSeparator(directory))
			this.directory += pathSeparator;
	}

	/**
	 * Starts the extraction of the archive.
	 */
	public void extract() throws AsnException
	{
		if (isBusy())
			throwError(125, "Component is busy.");

		cancelled = false;

		open();
		processArchive();

		if (isArchiveOpen())
			state = 0;
		else
		{
			state = 1;
			if (archiveReader != null)
				archiveReader.close();
			archiveReader = null;
		}
	}

	/**
	 * Closes the archive if opened.
	 */
	@Override
	protected void releaseResources()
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
			throwError(125, "Component is busy.");

		if ((archiveStream == null)
				&& archiveFile.equals(""))
			throwError(119, "A valid archive filename must be specified.");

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
					if (archiveStream == null)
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
		byte[] data = (offset == 0) ? buf : java.util.Arrays.copyOfRange(buf, offset, offset + count);
		fireData(data, count, archiveFile, bytesProcessed);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Beginning of internal methods
	// ---------------------------------------------------------------------------------------------------------

	/**
	 * Performs the actual extraction of the archive.
	 */
	private void processArchive()
	{
		if (archiveStream == null
				&& archiveFile.equals(""))
			throwError(119, "A valid archive stream or filename must be specified.");

		String tmpEntryName = entryName;
		String curEntryName = entryName = buildOutputName();

		try
		{
			bytesProcessed = 0L;

			openArchive();

			bytesTotal = archiveReader.getSize();

			if (isArchiveOpen())
				archiveReader.setHeaderExpected(false);

			state = 3;

            boolean [] eof = { false };
			curEntryName = entryName;

			fireBeginEntry(attemptCount, eof);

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

				if (!extractTo(curEntryName, curEntryName, archiveReader, lastModified, 0, (attemptCount == 0) ? false
						: this.mergeExtractedData, null))
					drainArchive();
			}

			if (!cancelled && !eof[0])
			{
				fireEndEntry(attemptCount);
				fireProgress(0);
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

			handleException(e);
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
			if (archiveStream != null)
			{
				archiveReader = new InflaterStream(archiveStream);
				archiveReader.setCloseSource(closeArchiveStream);
			}
			else if (archiveFile.length() > 0)
			{
				File ff = new File(archiveFile);
				archiveReader = new InflaterStream(new FileInputStream(archiveFile), ff.length());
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

			filename = stripPath((usingEntryname) ? entryName : archiveFile);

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
