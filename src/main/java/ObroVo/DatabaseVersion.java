/*
 * The version of a database server, as major and minor release numbers (e.g. 12.1).
 */
package ObroVo;

public class DatabaseVersion implements Comparable<DatabaseVersion> {
    public final int major;
    public final int minor;

    public DatabaseVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Reads "major.minor[.more]"; a missing or unreadable minor part is 0.
     */
    public static DatabaseVersion parse(String version) {
        String[] parts = version.trim().split("\\.");
        int major = Integer.parseInt(parts[0].trim());
        int minor = 0;
        if (parts.length > 1) {
            try {
                minor = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                minor = 0;
            }
        }
        return new DatabaseVersion(major, minor);
    }

    @Override
    public int compareTo(DatabaseVersion other) {
        return this.major != other.major ? Integer.compare(this.major, other.major) : Integer.compare(this.minor, other.minor);
    }

    @Override
    public String toString() {
        return this.major + "." + this.minor;
    }
}
