package ObroVo;

/**
 * Where RsbUtils reads script files from: a file source and the directory that relative names
 * are resolved against. Without settings the default file source is used.
 */
public class EncodeSettings {
    public final FileSource source;
    public final String baseDirectory;

    public EncodeSettings(FileSource source, String baseDirectory) {
        this.source = source;
        this.baseDirectory = baseDirectory == null ? "" : baseDirectory;
    }
}
