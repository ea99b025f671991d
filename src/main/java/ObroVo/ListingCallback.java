package ObroVo;

/**
 * Told of every entry a file client lists: its name, path, type (1 a directory, 0 a file),
 * modification and access time, size, owner, group, permissions ("rwxr-xr-x") and mode bits.
 */
interface ListingCallback {
  void onEntry(String name, String path, int type, long timestamp, long created, long size, String owner, String group, String permissions, int mode);
}
