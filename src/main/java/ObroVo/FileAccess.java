package ObroVo;

import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * Opens a file for reading and writing, created when it does not exist, positioned at an offset.
 */
final class FileAccess {
  private FileAccess() {
  }

  public static RandomAccessFile open(String path, long offset) {
    try {
      RandomAccessFile file = new RandomAccessFile(path, "rw");
      file.seek(offset);
      return file;
    } catch (IOException e) {
      throw new AsnException(e);
    }
  }
}
