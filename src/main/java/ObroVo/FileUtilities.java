package ObroVo;

/*
 * File settings shared by the token stores: the encoding their text files are written in.
 */
final class FileUtilities {
  public static final String DEFAULT_ENCODING = "UTF-8";

  private FileUtilities() {
  }
}
