package ObroVo;

/*
 * The categories (modules) of log lines. Each has a module name, the one that the LogModules
 * property lists, and may be tied to a source (connection, table, component, mode); the
 * logger writes it into the line with appendTo, e.g. "[Table|Cache|[Insert Temporary Table Mode]]".
 */
public class LogCategory implements SqlFragment {
    public static final LogCategory ALTER = new LogCategory("Alter", null);
    public static final LogCategory ALTER_TABLE = new LogCategory("AlterTable", null);
    public static final LogCategory COMPARE = new LogCategory("Compare", null);
    public static final LogCategory CONNECTION = new LogCategory("Connection", null);
    public static final LogCategory DATABASE = new LogCategory("Database", null);
    public static final LogCategory DDL = new LogCategory("DDL", null);
    public static final LogCategory DEBUG = new LogCategory("Debug", null);
    public static final LogCategory DEFAULT = new LogCategory("Default", null);
    public static final LogCategory ENVIRONMENT = new LogCategory("Environment", null);
    public static final LogCategory ERROR = new LogCategory("Error", null);
    public static final LogCategory FUNCTION = new LogCategory("Function", null);
    public static final LogCategory GENERAL = new LogCategory("General", null);
    public static final LogCategory METADATA = new LogCategory("Metadata", null);
    public static final LogCategory OPTIMIZE = new LogCategory("Optimize", null);
    public static final LogCategory PAGING = new LogCategory("Paging", null);
    public static final LogCategory QUERY_ENGINE = new LogCategory("QueryEngine", null);
    public static final LogCategory QUERY_EXECUTED = new LogCategory("QueryExecuted", null);
    public static final LogCategory QUERY_EXECUTING = new LogCategory("QueryExecuting", null);
    public static final LogCategory REPLICATION = new LogCategory("Replication", null);
    public static final LogCategory SCHEMA = new LogCategory("Schema", null);
    public static final LogCategory SSL = new LogCategory("SSL", null);
    public static final LogCategory STATEMENT = new LogCategory("Statement", null);
    public static final LogCategory TABLE = new LogCategory("Table", null);
    public static final LogCategory TRANSFER = new LogCategory("Transfer", null);
    public static final LogCategory WARNING = new LogCategory("Warning", null);

    private final String name;
    private final String source;

    private LogCategory(String name, String source) {
        this.name = name;
        this.source = source;
    }

    /** The module name, without the source. */
    @Override
    public String getName() {
        return name;
    }

    /** The same category tied to a source; a category that has one already keeps both. */
    public LogCategory forSource(Object source) {
        if (source == null) {
            return this;
        }
        String text = String.valueOf(source);
        return new LogCategory(name, this.source == null ? text : this.source + "|" + text);
    }

    @Override
    public void appendTo(StringBuilder target) {
        target.append('[').append(name);
        if (source != null && source.length() > 0) {
            target.append('|').append(source);
        }
        target.append(']');
    }
}
