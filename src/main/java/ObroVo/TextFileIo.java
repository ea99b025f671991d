package ObroVo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/*
 * Reads and writes a whole text file in an encoding. The mode says how a missing file is treated:
 * MUST_EXIST raises an error, OPTIONAL reads as empty and is created on write.
 */
final class TextFileIo {
  public static final int MUST_EXIST = 1;
  public static final int OPTIONAL = 2;

  private TextFileIo() {
  }

  public static String read(String encoding, String path, int mode) throws IOException {
    File file = new File(path);
    if (!file.exists()) {
      if (mode == OPTIONAL) {
        return "";
      }
      throw new IOException("The file " + path + " does not exist.");
    }
    return new String(Files.readAllBytes(file.toPath()), Charset.forName(encoding));
  }

  public static void write(String encoding, String text, String path, int mode, boolean append) throws IOException {
    File file = new File(path);
    if (!file.exists() && mode == MUST_EXIST) {
      throw new IOException("The file " + path + " does not exist.");
    }
    byte[] data = (text == null ? "" : text).getBytes(Charset.forName(encoding));
    if (append) {
      Files.write(file.toPath(), data, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } else {
      Files.write(file.toPath(), data, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
    }
  }
}
