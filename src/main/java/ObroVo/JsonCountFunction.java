/*
 * Counts JSON matches in one of two ways. If the first argument is already a JsonNavigator, the
 * path is normalized and matched against it, expanding each [x] placeholder over array children.
 * Otherwise the string arguments go to JsonSumFunction.collectJsonValues and the non-null results
 * are counted. With a single argument either way yields null.
 */
package ObroVo;

import java.sql.Types;
import java.util.Vector;

/**
 * JSON_COUNT(json, path) function returns the number of selected JSON nodes.
 *
 */
public class JsonCountFunction extends ScalarFunction {

    public JsonCountFunction() {
        super("JSON_COUNT", Types.INTEGER, 1, 2);
    }

    @Override
    public Object evaluate(SessionHolder session, Object[] objs) throws Exception {
	    JsonNavigator rootNode = null;
        this.validateArguments(objs);
		
		// Positions in args match objs; slot 0 stays null when it held a navigator.
		String[] args = new String[objs.length];
		
        for (int i = 0; i < objs.length; i++) {
            Object zObj = objs[i];
            if (i == 0 && zObj instanceof JsonNavigator) {
                rootNode = (JsonNavigator)zObj;
            }
			else
			{
				args[i] = converter.asString(zObj, "");
			}
        }

        if (rootNode != null) {
            // a parsed JSON document is given: count the nodes matching the path
            if (args.length < 2)
            {
                return null;
            }
			// Any failure here, including a bad path, is logged at level 3 under FUNCTION through
			// the session's connection logger when one exists, and the function then returns null
			// instead of throwing.
			try
            {
                String normalizedPath = normalizeJsonPath(args[1]);
				return countIndexedPaths(rootNode, normalizedPath);
            }
            catch (Exception ex)
            {
                MetadataSource metaData = session.getConfig();
                if (metaData != null)
                {
                    ConnectionLogger log = metaData.getConnection();
                    if (log != null) 
                    {
						log.logFormatted(3, LogCategory.FUNCTION, "{0}: {1}", "JSON_COUNT", ExceptionUtil.getMessage(ex));
                    }
                }

                return null;
            }
        }
		
        if (args.length < 2) 
        {
            return null;
        }

        if (args[0] == null) 
        {
            return null;
        }

        Vector jsonRows = JsonSumFunction.collectJsonValues(args);
        int intCount = 0;
        for (Object value : jsonRows) {
			if(value != null)
			{
				intCount++;
			}
        }

        return intCount;
    }
    
    /**
     * Adds a prefix unless the path begins with "$" or "/json". A path containing a slash becomes
     * /json-based ("a/b" to "/json/a/b", "/a" to "/json/a"); any other path becomes $-based ("a.b"
     * to "$.a.b", ".a" to "$.a"). An empty path throws at charAt.
     */
    public static String normalizeJsonPath(String path) throws Exception
    {
        Object preAction = null;
        if (!path.startsWith("$") && !path.startsWith("/json")) {
            StringBuilder sb = null;
            if (path.indexOf('/') >= 0) {
                sb = new StringBuilder("/json");
                if (path.charAt(0) != '/') {
                    sb.append('/');
                }
            } else {
                sb = new StringBuilder("$");
                if (path.charAt(0) != '.') {
                    sb.append(".");
                }
            }
            sb.append(path);
            path = sb.toString();
        }
        
        return path;
    }
    
    /**
     * A path without [x] counts 1 if it exists, else 0. Otherwise the path splits at the first
     * [x]; "$.items[x].id" with 3 children sums the counts for $.items[0].id, [1] and [2], and the
     * recursion expands any later [x].
     */
    private static int countIndexedPaths(JsonNavigator jnav,String path) throws Exception
    {
        if (!path.contains("[x]")) {
            if (jnav.hasPath(path)) {
                return 1;
            } else {
                return 0;
            }
        }
            
        // handle the [x] indexed element
        int count = 0;
        int pathLen = path.length();
        int index = path.indexOf("[x]");
        String startPath = path.substring(0, index);
        String endPath = path.substring(index + "[x]".length(), pathLen);

        jnav.select(startPath);

        // The child count is read right after select and kept, because the recursive calls select
        // other paths on the same navigator.
        int arrCount = jnav.getChildCount();
        for (int j = 0; j < arrCount; j++) {
            StringBuilder subPathBuilder = new StringBuilder();
            subPathBuilder.append(startPath).append("[").append(j).append("]")
                .append(endPath);
            String subPath = subPathBuilder.toString();
            count += countIndexedPaths(jnav, subPath);
        }
        
        return count;
    }
}
