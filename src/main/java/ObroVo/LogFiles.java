package ObroVo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Opens log files for appending lines: a file keeps the verbosity it was opened with and its
 * charset (UTF-8 when none is given). Lines are appended one at a time, so that lines written
 * from several threads do not mix.
 */
final class LogFiles {
    private static final Object writeLock = new Object();

    private LogFiles() {
    }

    public static LogFile open(String path, int verbosity, String charset) {
        return new LogFile(path, verbosity, Charset.forName(charset == null ? "UTF-8" : charset));
    }

    static final class LogFile {
        private final String path;
        private final int verbosity;
        private final Charset charset;

        private LogFile(String path, int verbosity, Charset charset) {
            this.path = path;
            this.verbosity = verbosity;
            this.charset = charset;
        }

        public int getVerbosity() {
            return verbosity;
        }

        /** Appends the line and a line separator to the file. */
        public void appendLine(String line) throws IOException {
            synchronized (writeLock) {
                try (Writer out = new OutputStreamWriter(new FileOutputStream(path, true), charset)) {
                    out.write(line);
                    out.write(System.lineSeparator());
                }
            }
        }
    }
}
