package ObroVo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes a schema file (UTF-8). A relative path is taken from the connection's default location.
 * Mode CREATE_NEW refuses a file that exists; mode OVERWRITE replaces it.
 */
public class SchemaFileWriter {
    public static final int CREATE_NEW = 1;
    public static final int OVERWRITE = 2;

    public static void write(OperationContext context, String text, String path, int mode) throws ConnectorException2 {
        File file = new File(path);
        if (!file.isAbsolute()) {
            Object connection = context.getRawAttribute("connection");
            String base = connection instanceof CoreConnection ? ((CoreConnection) connection).getDefaultLocation() : null;
            if (!StringUtils.isNullOrEmpty(base)) {
                file = new File(base, path);
            }
        }
        if (mode == CREATE_NEW && file.exists()) {
            throw new ConnectorException2("CreateSchema", "The file '" + file.getPath() + "' already exists.");
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("The folder '" + dir.getPath() + "' could not be created.");
            }
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ConnectorException2("CreateSchema", "The file '" + file.getPath() + "' could not be written: " + e.getMessage(), e);
        }
    }
}
