package ObroVo;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Writes query log lines to a log file: the time, the level, the category and the message, for
 * the levels up to the file's verbosity.
 */
public class FileQueryLog {
    private final LogFiles.LogFile file;

    public FileQueryLog(LogFiles.LogFile file) {
        this.file = file;
    }

    public void write(int level, LogCategory category, String message) {
        if (level > file.getVerbosity()) {
            return;
        }
        StringBuilder line = new StringBuilder(DateFormatter.formatCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));
        line.append(" [").append(level).append("] ");
        category.appendTo(line);
        line.append(' ').append(message);
        try {
            file.appendLine(line.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
