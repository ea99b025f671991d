package ObroVo;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

/**
 * The SQL syntax of a data source as the SQL writer needs it: how identifiers are quoted, how
 * statement parameters are written and how the source stores the case of unquoted identifiers,
 * together with the table of the SQL functions that the engine evaluates itself.
 */
public class FunctionRegistry {

    /**
     * Names of the aggregate functions (STDDEV and VARIANCE are read as STDEVP and VARP).
     */
    private static final String[] AGGREGATES = { "AVG", "COUNT", "COUNT_DISTINCT", "MAX", "MIN", "SUM", "STDEV", "STDEVP",
        "VAR", "VARP" };

    /**
     * ANSI syntax: double quoted identifiers, parameters written with their names.
     */
    public static final FunctionRegistry DEFAULT = new FunctionRegistry("\"%s\"", null, false, true, false, false, false);

    private final String quoteFormat;

    private String placeholder;

    private boolean storesLowerCase;

    private final boolean storesMixedCase;

    private boolean storesUpperCase;

    private final boolean supportsMixedCase;

    private final boolean supportsMixedCaseQuoted;

    /**
     * @param quoteFormat the format of a quoted identifier, e.g. "[%s]"
     * @param placeholder how a parameter is written: a fixed text such as "?", a format with %s
     *                    for the name without its prefix, or null for the name as written
     */
    public FunctionRegistry(String quoteFormat, String placeholder, boolean storesLowerCase, boolean storesMixedCase,
            boolean storesUpperCase, boolean supportsMixedCase, boolean supportsMixedCaseQuoted) {
        this.quoteFormat = quoteFormat;
        this.placeholder = placeholder;
        this.storesLowerCase = storesLowerCase;
        this.storesMixedCase = storesMixedCase;
        this.storesUpperCase = storesUpperCase;
        this.supportsMixedCase = supportsMixedCase;
        this.supportsMixedCaseQuoted = supportsMixedCaseQuoted;
    }

    /**
     * A copy whose settings can be changed without changing this one.
     */
    public FunctionRegistry copy() {
        return new FunctionRegistry(this.quoteFormat, this.placeholder, this.storesLowerCase, this.storesMixedCase,
                this.storesUpperCase, this.supportsMixedCase, this.supportsMixedCaseQuoted);
    }

    /**
     * The identifier in the quotes of the source; the caller escapes quote characters in it.
     */
    public String quoteIdentifier(String name) {
        if (name == null || this.quoteFormat == null) {
            return name;
        }
        return String.format(this.quoteFormat, name);
    }

    public String getPlaceholder() {
        return this.placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * How the parameter with the given name ("@p1", or "?") is written for the source.
     */
    public String formatPlaceholder(String name) {
        if (this.placeholder == null) {
            return name;
        }
        if (this.placeholder.contains("%s")) {
            String bare = name != null && name.length() > 1 && (name.charAt(0) == '@' || name.charAt(0) == ':')
                    ? name.substring(1) : name;
            return String.format(this.placeholder, bare);
        }
        return this.placeholder;
    }

    public void setStoresLowerCase(boolean storesLowerCase) {
        this.storesLowerCase = storesLowerCase;
    }

    public void setStoresUpperCase(boolean storesUpperCase) {
        this.storesUpperCase = storesUpperCase;
    }

    /**
     * True when identifiers are written in quotes.
     */
    public boolean isQuoting() {
        return this.quoteFormat != null && !"%s".equals(this.quoteFormat);
    }

    /**
     * True when the source stores unquoted identifiers in lower case.
     */
    public boolean isLowerCase() {
        return this.storesLowerCase;
    }

    /**
     * True when the source stores unquoted identifiers in upper case.
     */
    public boolean isUpperCase() {
        return this.storesUpperCase;
    }

    /**
     * The functions that the engine evaluates, by upper case name.
     */
    public Map<String, ScalarFunction> getFunctions() {
        return BuiltIn.FUNCTIONS;
    }

    /**
     * True when the named function is an aggregate.
     */
    public static boolean isAggregate(String functionName) {
        if (functionName == null) {
            return false;
        }
        for (String aggregate : AGGREGATES) {
            if (aggregate.equalsIgnoreCase(functionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the function table, which is built the first time it is asked for.
     */
    private static final class BuiltIn {

        static final Map<String, ScalarFunction> FUNCTIONS = createFunctions();
    }

    private static Map<String, ScalarFunction> createFunctions() {
        ScalarFunction[] functions = {
            new AsciiFunction(), new CharLengthFunction(), new CurrentDateFunction(), new CurrentTimestampFunction(),
            new DateTruncFunction(),
            new DayNameFunction(), new ExprFunction(), new ExtractFunction(), new FirstDayOfMonthFunction(), new FormatFunction(),
            new FirstDayOfWeekFunction(), new GreatestFunction(), new HexFunction(), new IndexOfFunction(),
            new JsonCountFunction(), new JsonExtractFunction(), new JsonSumFunction(), new LastDayOfMonthFunction(),
            new LastDayOfWeekFunction(), new LastWeekFunction(), new LocateFunction(), new Log10Function(),
            new LogFunction(), new LowerFunction(), new LtrimFunction(), new MaskFunction(), new ModFunction(),
            new MonthFunction(), new MonthNameFunction(), new NcharFunction(), new OctetLengthFunction(),
            new PatIndexFunction(), new PiFunction(), new PositionFunction(), new QuoteNameFunction(),
            new RadiansFunction(), new RandFunction(), new ReplaceFunction(), new ReplicateFunction2(),
            new ReverseFunction(), new RightFunction(), new RtrimFunction(), new SecondFunction(),
            new SignFunction2(), new SplitFunction(), new SqrtFunction(), new SquareFunction(),
            new StartsWithFunction(), new StrFormatFunction(), new StrToDateFunction(), new StuffFunction(),
            new SubstringFunction(), new SysDateTimeFunction(), new SysUtcDateTimeFunction(), new TanFunction(),
            new TimeFromPartsFunction(), new ToDaysFunction(), new TrimFunction2(), new TruncateFunction(),
            new UnicodeFunction(), new UpperFunction(), new WeekOfYearFunction(), new YearFunction()
        };
        Hashtable<String, ScalarFunction> table = new Hashtable<String, ScalarFunction>();
        for (ScalarFunction function : functions) {
            table.put(function.getName().toUpperCase(), function);
        }
        return Collections.unmodifiableMap(table);
    }
}
