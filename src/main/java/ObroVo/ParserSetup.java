package ObroVo;

/**
 * Prepares a script parser: the keyword prefixes and the schema prefixes that scripts use
 * without declaring them.
 */
public class ParserSetup {
    public static final String SCRIPT_NAMESPACE = "http://www.scripting.example/ns?RsbOps/v2/";
    public static final String SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    public static void setup(ScriptParser parser) {
        parser.declarePrefix("rsb", SCRIPT_NAMESPACE);
        parser.declarePrefix("api", SCRIPT_NAMESPACE);
        parser.declarePrefix("arc", SCRIPT_NAMESPACE);
        parser.declarePrefix("xs", SCHEMA_NAMESPACE);
        parser.declarePrefix("xsi", SCHEMA_NAMESPACE + "-instance");
    }
}
