package ObroVo;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the recorder that GenerateHTTPTestFile asks for: it writes the bodies of the HTTP
 * responses to the file, in the form that HTTPTestFile replays. The parameters are a list of
 * words; "append" keeps what the file holds already.
 */
class HttpTestFileFactory
{
  public static Recorder create(String path, String params)
  {
    boolean append = params != null && params.toLowerCase().contains("append");
    return new Recorder(path, append);
  }

  static class Recorder
  {
    private final String path;
    private boolean append;

    Recorder(String path, boolean append)
    {
      this.path = path;
      this.append = append;
    }

    public synchronized void record(byte[] response) throws IOException
    {
      try (FileOutputStream out = new FileOutputStream(StringUtils.resolvePath(this.path), this.append))
      {
        out.write(response);
      }
      this.append = true;
    }
  }
}
