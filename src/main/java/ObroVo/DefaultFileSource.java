package ObroVo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Looks script files up first among the scripts embedded in ScriptCache (by their file name),
 * then on disk, relative to the given root directory or to the caller's base directory.
 */
public class DefaultFileSource implements FileSource {
    private final String rootDirectory;

    public DefaultFileSource(String rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    public boolean exists(String name, String baseDirectory) throws ConnectorException2 {
        if (StringUtils.isNullOrEmpty(name)) {
            return false;
        }
        if (ScriptCache.getDynamicsCrm().hasScript(RsbUtils.fileNameOf(name))) {
            return true;
        }
        return resolve(name, baseDirectory).isFile();
    }

    @Override
    public String read(String name, String baseDirectory, String encoding) throws ConnectorException2 {
        String embedded = ScriptCache.getDynamicsCrm().getScript(RsbUtils.fileNameOf(name));
        if (embedded != null) {
            return embedded;
        }
        File file = resolve(name, baseDirectory);
        if (!file.isFile()) {
            throw new ConnectorException2("rsb:file", "The file '" + name + "' does not exist.");
        }
        try {
            Charset charset = Charset.forName(RsbUtils.isBlank(encoding) ? Encodings.DEFAULT : encoding);
            return new String(Files.readAllBytes(file.toPath()), charset);
        } catch (IOException | IllegalArgumentException e) {
            throw new ConnectorException2("rsb:file", "The file '" + name + "' could not be read: " + e.getMessage(), e);
        }
    }

    private File resolve(String name, String baseDirectory) {
        File file = new File(name);
        if (file.isAbsolute()) {
            return file;
        }
        String base = !RsbUtils.isBlank(baseDirectory) ? baseDirectory : this.rootDirectory;
        return RsbUtils.isBlank(base) ? file : new File(base, name);
    }
}
