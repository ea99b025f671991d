/*
 * OutputStream that collects every written byte in memory and passes the whole buffer on only in
 * close. The second constructor clears directMode and records a target path and an execution
 * context. For such streams, close fetches the "file.service" service and writes the buffer to
 * targetPath in one call.
 */
package ObroVo;

import java.io.IOException;
import java.io.OutputStream;

class FileServiceOutputStream extends OutputStream
{
    private ByteAccumulator buffer = null;
    private int code = 0;
    private String prefix = "";
    private String suffix = null;
    private boolean flag = false;
    private String fileName = null;
    private boolean directMode = true;
    private ExecutionContext2 context = null;
    private String targetPath = null;

    public FileServiceOutputStream(String mode, int priority,
                                   String filePrefix,
                                   String targetLocation, boolean deleteSource)
    {
        buffer = new ByteAccumulator();
        code = priority;
        suffix = targetLocation;
        flag = deleteSource;
        fileName = mode;
        prefix = filePrefix;
    }

    /**
     * Path-mode stream; setTargetPath can change the path later, and the path must be non-null at
     * close for anything to be written.
     */
    public FileServiceOutputStream(String targetPath, ExecutionContext2 context)
    {
        this.directMode = false;
        this.buffer = new ByteAccumulator();
        this.context = context;
        this.targetPath = targetPath;
    }

    public String getTargetPath()
    {
        return targetPath;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setTargetPath(String path)
    {
        targetPath = path;
    }

    public void setFileName(String mode)
    {
        fileName = mode;
    }

    @Override
    public void close() throws IOException
    {
        byte[] buffers = buffer.toByteArray();
        if (directMode)
        {
            if (fileName != null)
            {

            }
        }
        else if (targetPath != null)
        {
            // If the context returns something other than a FileService under this key, the cast
            // throws ClassCastException.
            FileService fs = (FileService)this.context.getService("file.service");
            try
            {
                OutputStream out = fs.openOutput(targetPath, "wf", true);
                try
                {
                    out.write(buffers, 0, buffers.length);
                }
                finally
                {
                    // Closing in finally releases the file stream even when the write throws.
                    out.close();
                }
            }
            catch (ConnectorException2 e)
            {
                // ConnectorException2 is rethrown as an IOException carrying only its message, to
                // fit the signature of OutputStream.close.
                throw new IOException(e.getMessage());
            }
        }
    }

    @Override
    public void write(byte[] data) throws IOException
    {
        buffer.append(data);
    }

    @Override
    public void write(int data)
    {
        buffer.append(data);
    }
}
