/*
 * File operations built on the DfsFileBase calls delete, create, mkdir, rmdir, rename and list.
 * Error code 600 from getFileInfo is read as the file not being there.
 */
package ObroVo;

class HadoopDfsFile extends DfsFileBase
{
    private ServiceContext context;
    private TimestampFormatter dateFormat = new TimestampFormatter();
    private TextBuffer counter = new TextBuffer();

    public HadoopDfsFile(Object dfs, Object entries, ServiceContext context)
    {
        super(dfs, entries);
        this.context = context;
    }

    /** return timestamp in HadoopDFS format */
    public String formatTimestamp(long time)
    {
        // The shared buffer is cleared on each call, so the returned text comes only from this
        // time value; if formatting throws, the raw number is appended instead.
        counter.clear();

        try
        {
            dateFormat.setTime(time);
            dateFormat.format(counter, "yyyy-MM-ddTHH:mm:ss.xxx'Z'");
        }
        catch (Exception e)
        {
            counter.appendLong(time);
        }

        return counter.getText();
    }

    /** delete file */
    public void removeFile(String path)
    {
        delete(path);
    }

    /** create file */
    public void createFile(String path)
    {
        try
        {
            FileEntry e = new FileEntry();
            // For an existing file, its info replaces the entry list as that list's only entry;
            // create is then called whether or not the file existed.
            getFileInfo(path, e);
            getEntries().clear();
            getEntries().add(e);
        }
        catch (AsnException notFound)
        {
            // a file that is not there yet is created
            if (notFound.getCode() != 600)
                throw notFound;
        }

        create(path);
    }

    /** check exists */
    public boolean fileExists(String path)
    {
        FileEntry e = new FileEntry();

        try
        {
            getFileInfo(path, e);
            return true;
        }
        catch (AsnException err)
        {
            // Any code other than 600 propagates; only 600 yields false.
            if (err.getCode() != 600)
                throw err;
            return false;
        }
    }

    /** make directory */
    public void makeDirectory(String path)
    {
        mkdir(path);
    }

    /** remove directory */
    public void removeDirectory(String path)
    {
        rmdir(path);
    }

    public void deleteRecursively(String path)
    {
        removeFile(path);
    }

    /** move file */
    public void moveFile(String src, String dest)
    {
        TextBuffer c = new TextBuffer();

        c.setText(src);
        // Keeps src up to and including its last slash, then appends dest, so the file is renamed
        // inside its own directory: "/a/b/x.txt" with "y.txt" becomes "/a/b/y.txt". A src with no
        // slash yields dest alone.
        c.retainRange(0, c.lastIndexOf('/') + 1);
        c.append(dest);
        rename(src, c.getText());
    }

    /** list files */
    public void listFiles(String path)
    {
        list(path);
    }

    /** copy file */
    public void copyFile(String src, String dest)
    {
        throw new AsnException(601, "CopyFile is not supported for HadoopDFS.");
    }
}
