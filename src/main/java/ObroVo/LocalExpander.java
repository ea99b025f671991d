package ObroVo;

/**
 * Works for a LogFileWriter: expands the %Name% placeholders of its file name templates that it
 * does not know itself, and takes a copy of what is written to the log, by kind (the file suffix
 * in upper case without its dot).
 */
interface LocalExpander
{
    /** Appends the value of the placeholder and returns true, or returns false when the name is unknown. */
    boolean appendValue(StringBuffer result, String name);

    void write(String kind, byte[] data);
}
