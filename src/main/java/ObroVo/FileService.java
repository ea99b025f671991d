package ObroVo;

import java.io.OutputStream;

/**
 * The file service that a script run offers under the name "file.service": opens files for writing.
 */
interface FileService
{
    /** Opens the file at path for writing; mode is the open mode (e.g. "wf"), overwrite replaces what is there. */
    OutputStream openOutput(String path, String mode, boolean overwrite) throws ConnectorException2;
}
