package ObroVo;

/** Takes the entries of a directory listing: name, whether it is a directory, size, modification time and extra text. */
interface ListingContext {
  void add(String name, boolean isDirectory, long size, Object modified, String extra);
}
