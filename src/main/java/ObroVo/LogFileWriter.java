/*
 * Writes communication data to a log file created from directory and name templates, and forwards
 * each write to a LocalExpander. createLogFile must run first: it expands the templates, makes the
 * directory, picks a free file name and stores the base path. Until then, and after reset, writes
 * skip the file but still reach the expander. Every write appends to the base path plus a suffix,
 * so one base path can feed several files. A static lock serializes file-name selection across
 * instances.
 */
package ObroVo;

import java.io.File;
import java.io.FileOutputStream;

class LogFileWriter implements EventSink
{
    /**
     * Static, so file creation in every instance shares one lock and two writers in this process
     * cannot claim the same name at once.
     */
    private static Object lock = new Object();

    /**
     * Base path without extension; empty means no file is open, which isOpen and appendBytes test.
     */
    private String currentFilePath = "";
    private String logDirectory = "";
    private String directoryTemplate = "";
    private boolean enabled = false;
    private String fileNameTemplate = "%Timestamp%";
    private boolean deleteExisting = false;
    /**
     * Supplies values for unknown template placeholders and receives every write; may be null,
     * which forwardToSink checks.
     */
    private LocalExpander sink = null;
    private boolean ignoreErrors = false;

    private static String defaultText = "";
    private static int counter = 0;


    public static String currentTimestamp()
    {
        return DateFormatter.formatCurrentTime("yyyy-MM-dd-HH-mm-ss-SSS");
    }


    public LogFileWriter(LocalExpander expander)
    {
        sink = expander;
    }

    public void reset()
    {
        currentFilePath = "";
    }


    public boolean isOpen()
    {
        return !currentFilePath.equals("");
    }

    public boolean isDirectoryTemplateEmpty()
    {
        return directoryTemplate.length() == 0;
    }

    public boolean isIgnoreErrors()
    {
        return ignoreErrors;
    }

    public void setIgnoreErrors(boolean ignore)
    {
        ignoreErrors = ignore;
    }

    public String getCurrentFilePath()
    {
        return currentFilePath;
    }

    /**
     * Once a file is open, returns the expanded directory; before that, the raw template.
     */
    public String getLogDirectory()
    {
        if (isOpen())
        {
            return logDirectory;
        }
        else
        {
            return directoryTemplate;
        }
    }

    public String getDirectoryTemplate()
    {
        return directoryTemplate;
    }

    public void setDirectoryTemplate(String template)
    {
        directoryTemplate = template;
    }

    public String getFileNameTemplate()
    {
        return fileNameTemplate;
    }

    public void setFileNameTemplate(String template)
    {
        fileNameTemplate = template;
    }

    public boolean isDeleteExisting()
    {
        return deleteExisting;
    }

    public void setDeleteExisting(boolean delete)
    {
        deleteExisting = delete;
    }

    /**
     * Null or empty text is ignored; otherwise the bytes go to the file and to the expander with
     * line breaks trimmed.
     */
    public void writeString(String suffix, String text) throws AsnException
    {
        if (text == null || text.length() == 0)
        {
            return;
        }
        byte[] data = StringUtil.toBytes(text);
        appendBytes(suffix, data, 0, data.length);
        forwardToSink(suffix, data, 0, data.length, true);
    }

    public void writeBytes(String suffix, byte[] data) throws AsnException
    {
        // A null array fails here on data.length, before writeRange's null check runs.
        writeRange(suffix, data, 0, data.length);
    }

    public void writeRange(String suffix, byte[] data, int offset, int length) throws AsnException
    {
        if (data == null || offset >= data.length || length <= 0)
        {
            return;
        }
        // Clamps the count to the bytes available: data of length 10 with offset 7 and length 5
        // gives a count of 3.
        int count = Math.min(data.length - offset, length);
        if (count <= 0)
        {
            return;
        }
        appendBytes(suffix, data, offset, count);
        forwardToSink(suffix, data, offset, count, false);
    }

    public void createLogFile() throws AsnException
    {
        // The expanded directory is stored even if creation fails later on.
        logDirectory = expandTemplate(sink, directoryTemplate);
        String directory = logDirectory;
        try
        {
            // The canonical form plus a trailing separator lets the file name be appended
            // directly.
            directory = (new File(directory)).getCanonicalPath();
            if (!directory.endsWith(File.separatorChar + ""))
            {
                directory = directory + File.separatorChar;
            }
            (new File(directory)).mkdirs();
        }
        catch (Exception e)
        {
            // With ignoreErrors set, a failure returns without changing currentFilePath, so an
            // earlier path stays in use or writes keep skipping the file.
            if (ignoreErrors)
            {
                return;
            }
            String message = "Cannot create log directory \"" + directory + "\": " + AsnException.describe(e);
            throw new AsnException(701, message);
        }
        String nameTemplate = fileNameTemplate;
        // A null or empty name template falls back to the timestamp placeholder.
        if (nameTemplate == null || nameTemplate.length() <= 0)
        {
            nameTemplate = "%Timestamp%";
        }
        String basePath = directory + expandTemplate(sink, nameTemplate);
        synchronized (lock)
        {
            File logFile = new File(basePath + ".log");
            try
            {
                // With deleteExisting, an old file of the same name is removed first; a failed
                // delete goes through the catch below, so ignoreErrors suppresses it too.
                if (deleteExisting && logFile.exists() && !logFile.delete())
                {
                    throw new AsnException(701, "Cannot delete existing log file \"" + logFile.getPath() + "\"");
                }
                // When the name is taken, try numbered variants "-2" .. "-2000"
                if (logFile.exists() || !logFile.createNewFile())
                {
                    int number = 2;
                    boolean created = false;
                    for (; number <= 2000; number++)
                    {
                        File candidate = new File(basePath + "-" + number + ".log");
                        if (!candidate.exists() && candidate.createNewFile())
                        {
                            created = true;
                            break;
                        }
                    }

                    if (!created)
                    {
                        if (ignoreErrors)
                        {
                            return;
                        }
                        String message = "Cannot create log file in directory \"" + directory + "\": access denied or too many duplicate logs detected.";
                        throw new AsnException(701, message);
                    }
                    // If base "run" is taken and run-2.log is free, the base path becomes run-2,
                    // and later writes use run-2 plus their suffix.
                    basePath = basePath + "-" + number;
                }
            }
            catch (Exception e)
            {
                if (ignoreErrors)
                {
                    return;
                }
                String message = "Cannot create log file in directory \"" + directory + "\": " + AsnException.describe(e);
                throw new AsnException(701, message);
            }
        }

        // Stored without the .log extension; writes add their own suffix, so only a suffix of
        // ".log" targets the file created above.
        currentFilePath = basePath;
    }

    // Replaces %Name% placeholders; unknown names are left in the text
    private String expandTemplate(LocalExpander expander, String template)
    {
        // Templates of zero or one character cannot hold a placeholder and are returned as they
        // are, null included.
        if (template == null || template.length() <= 1)
        {
            return template;
        }
        StringBuffer result = new StringBuffer();
        StringBuffer placeholder = new StringBuffer();
        boolean inPlaceholder = false;
        char[] chars = template.toCharArray();

        for (int index = 0; index < chars.length; ++index)
        {
            char ch = chars[index];

            if (inPlaceholder)
            {
                if (ch == '%')
                {
                    inPlaceholder = false;
                    String name = placeholder.toString();
                    placeholder.setLength(0);
                    // Names match case-insensitively; a "date:" prefix takes the rest as a date
                    // pattern, as in %date:yyyyMM%.
                    if (name.equalsIgnoreCase("Timestamp"))
                    {
                        result.append(currentTimestamp());
                    }
                    else if (name.equalsIgnoreCase("Date"))
                    {
                        result.append(DateFormatter.formatCurrentTime("yyyy-MM-dd"));
                    }
                    else if (name.toLowerCase().startsWith("date:"))
                    {
                        result.append(DateFormatter.formatCurrentTime(name.substring(5)));
                    }
                    else if (!expander.appendValue(result, name))
                    {
                        // An unknown name is written back with its opening percent sign and
                        // parsing stays in placeholder mode, so its closing percent opens the next
                        // placeholder: "%a%b%" with both names unknown yields "%a%b%".
                        result.append('%'  + name);
                        inPlaceholder = true;
                    }
                }
                else
                {
                    placeholder.append(ch);
                }
            }
            else if (ch == '%')
            {
                inPlaceholder = true;
            }
            else
            {
                result.append(ch);
            }
        }
        // An unclosed placeholder is restored: for "x%ab" the percent is re-added and then "ab" is
        // appended, giving "x%ab".
        if (inPlaceholder)
        {
            result.append('%' );
        }
        if (placeholder.length() > 0)
        {
            result.append(placeholder.toString());
        }
        return result.toString();
    }

    private String normalizeExtension(String extension)
    {
        // Drops one leading dot and upper-cases, so ".dat" becomes "DAT"; an empty suffix makes
        // charAt(0) throw.
        if (extension.charAt(0) == '.')
        {
            return extension.substring(1).toUpperCase();
        }
        else
        {
            return extension.toUpperCase();
        }
    }


    private void appendBytes(String suffix, byte[] data, int offset, int length)
    {
        // Without an open file the bytes are dropped here, while forwardToSink still runs.
        if (currentFilePath.length() == 0)
        {
            return;
        }
        FileOutputStream stream = null;
        try
        {
            // Opened in append mode for each write and closed in finally, so no stream stays open
            // between calls.
            stream = new FileOutputStream(currentFilePath + suffix, true);
            stream.write(data, offset, length);
        }
        catch (Exception e)
        {
            // The finally block still closes the stream after this early return; errors from close
            // are ignored.
            if (ignoreErrors)
            {
                return;
            }
            String message = "Unable to write log file " + currentFilePath + ": " + AsnException.describe(e);
            throw new AsnException(701, message);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    private void forwardToSink(String suffix, byte[] data, int offset, int length, boolean trim)
    {
        if (sink != null)
        {
            // Only writeString asks for trimming; byte writes are forwarded untouched.
            if (trim)
            {
                // Strip leading and trailing line breaks
                while (length >= 2)
                {
                    // Leading pairs are removed before trailing ones: seven bytes made of a break,
                    // "abc" and a break end with the offset moved by 2 and a length of 3.
                    if (data[offset] == ByteConstants.CRLF[0] && data[offset + 1] == ByteConstants.CRLF[1])
                    {
                        offset += 2;
                        length -= 2;
                    }
                    else
                    {
                        if (data[offset + length - 2] != ByteConstants.CRLF[0] || data[offset + length - 1] != ByteConstants.CRLF[1])
                        {
                            break;
                        }
                        length -= 2;
                    }
                }

                // Text made only of line breaks is not forwarded.
                if (length <= 0)
                {
                    return;
                }
            }
            // The whole array is passed as it is, while a sub-range is copied so the expander gets
            // exactly the bytes written.
            if (offset == 0 && length == data.length)
            {
                sink.write(normalizeExtension(suffix), data);
            }
            else
            {
                byte[] copy = new byte[length];
                System.arraycopy(data, offset, copy, 0, length);
                sink.write(normalizeExtension(suffix), copy);
            }
        }
    }


    @Override
    public void receiveData(String suffix, byte[] data, int offset, int length)
    {
        // Received data goes to a separate file: suffix ".x" writes to the base path plus ".dat.x"
        // and reaches the expander as "DAT.X".
        writeRange(".dat" + suffix, data, offset, length);
    }

    @Override
    public void sendData(String suffix, byte[] data, int offset, int length)
    {
        writeRange(suffix, data, offset, length);
    }

    @Override
    public int getAvailable()
    {
        return 0;
    }

    /**
     * Readiness follows setEnabled; the write methods themselves never check this flag.
     */
    @Override
    public boolean isReady()
    {
        return enabled;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    @Override
    public void notifyStatus(int code, String text, String detail)
    {
    }
}
