package ObroVo;

/**
 * One file or directory of a distributed file system as its status reports it: name, type,
 * size, times (milliseconds), owner, group and permission bits.
 */
class FileEntry
{
    String name = "";
    String path = "";
    boolean directory;
    long size;
    long modified;
    long accessed;
    String owner = "";
    String group = "";
    int mode;

    public String getName() { return name; }
    public String getPath() { return path; }
    public boolean isDirectory() { return directory; }
    public long getSize() { return size; }
    public long getModified() { return modified; }

    /** The permission bits written as "rwxr-xr-x". */
    public String getPermissions()
    {
        StringBuilder sb = new StringBuilder();
        for (int shift = 6; shift >= 0; shift -= 3)
        {
            int bits = (mode >> shift) & 7;
            sb.append((bits & 4) != 0 ? 'r' : '-').append((bits & 2) != 0 ? 'w' : '-').append((bits & 1) != 0 ? 'x' : '-');
        }
        return sb.toString();
    }
}
