/*
 * JSON_SUM scalar function with a DOUBLE result and one or two arguments: JSON input and a path.
 * If the first argument is a JsonNavigator, the normalized path is summed by sumJsonValues, which
 * expands each [x] over all children; failures are logged and give null. Otherwise the text is
 * passed to collectJsonValues, which parses it and picks items by a bracketed index spec, and
 * evaluate adds up the non-null values.
 */
package ObroVo;

import java.sql.Types;
import java.util.Vector;

public class JsonSumFunction extends ScalarFunction
{
    public JsonSumFunction() {
        super("JSON_SUM", Types.DOUBLE, 1, 2);
    }
    
    @Override
    public Object evaluate(final SessionHolder sessionHolder, final Object[] array) throws Exception {
        JsonNavigator jsonNavigator = null;
        this.validateArguments(array);
        // When the first argument is a navigator, texts[0] stays null and only texts[1] is used.
        final String[] texts = new String[array.length];
        for (int i = 0; i < array.length; ++i) {
            final Object o = array[i];
            if (i == 0 && o instanceof JsonNavigator) {
                jsonNavigator = (JsonNavigator)o;
            }
            else {
                texts[i] = converter.asString(o, (String)null);
            }
        }
        if (jsonNavigator != null) {
            // A navigator with no path argument gives null.
            if (texts.length < 2) {
                return null;
            }
            try {
                final String normalizeJsonPath = JsonCountFunction.normalizeJsonPath(texts[1]);
                return sumJsonValues(jsonNavigator, normalizeJsonPath);
            }
            catch (Exception ex) {
                final MetadataSource config = sessionHolder.getConfig();
                // The error is logged at level 3 only when both a config and its connection exist;
                // in every case null is returned instead of an exception.
                if (config != null) {
                    final ConnectionLogger connection = config.getConnection();
                    if (connection != null) {
                        connection.logFormatted(3, LogCategory.FUNCTION, "{0}: {1}", "JSON_SUM", ExceptionUtil.getMessage(ex));
                    }
                }
                return null;
            }
        }
        final Vector collectJsonValues = collectJsonValues(texts);
        // sum stays null until a non-null value is seen, so an empty or all-null selection returns
        // null rather than 0.0. Values "1.5", null and "2" give 3.5.
        Double sum = null;
        double total = 0.0;
        for (final Object next : collectJsonValues) {
            if (next != null) {
                final String text = (String)next;
                double value;
                try {
                    value = StringUtils.parseDouble(text, 0.0);
                }
                catch (Exception ex2) {
                    throw ProtocolMessages.formatException("Function", ProtocolMessages.format("The value {0} is not a numeric.", new Object[] { text }), new Object[0]);
                }
                sum = (total += value);
            }
        }
        return sum;
    }
    
    /**
     * array[0] is the JSON text and array[1] is an optional path. Brackets hold the index spec:
     * "a..b" is a range, "x" or an empty spec means all items, and a number means one position.
     * Positions are 1-based when the path starts with "/" and 0-based otherwise. For
     * "items[1..2].price" the base is "/json/items/", the subpath is "/price", and children at
     * positions 1 and 2 are read. Each selected child adds one entry, null if it has no value.
     */
    public static Vector collectJsonValues(final String[] array) throws ConnectorException2 {
        try {
            final String json = array[0];
            // Empty JSON gives an empty vector, which makes evaluate return null.
            if (StringUtils.isEmpty(json)) {
                return new Vector();
            }
            String path = "";
            if (array.length >= 2) {
                path = array[1];
            }
            boolean zeroBased = false;
            if (!path.startsWith("/")) {
                zeroBased = true;
            }
            // "$" is removed after the numbering choice, so "$…" paths are always 0-based.
            if (path.startsWith("$")) {
                path = path.substring(1);
            }
            final StringBuffer basePath = new StringBuffer();
            final StringBuffer subPath = new StringBuffer();
            String indexSpec = "";
            basePath.append("/json/");
            final int index = path.indexOf("[");
            final int index2 = path.indexOf("]");
            if (index != -1 && index2 != -1) {
                final String prefix = path.substring(0, index).replace('.', '/');
                basePath.append(prefix);
                if (!prefix.endsWith("/") && prefix.length() > 0) {
                    basePath.append("/");
                }
                final String suffix = path.substring(index2 + 1).replace('.', '/');
                if (!suffix.startsWith("/") && suffix.length() > 0) {
                    subPath.append("/");
                }
                subPath.append(suffix);
                indexSpec = path.substring(index + 1, index2);
            }
            boolean matchAll = false;
            boolean isRange = false;
            int from = -1;
            int to = -1;
            try {
                if (indexSpec.length() > 0) {
                    final int index3 = indexSpec.indexOf("..");
                    if (index3 > -1) {
                        isRange = true;
                        from = StringUtils.parseInt(indexSpec.substring(0, index3), -1);
                        // A missing or unparsable bound becomes -1. An upper bound of -1 leaves
                        // the range open, so "2.." selects every position from 2; a lower bound of
                        // -1 lets "..3" start at the first item.
                        to = StringUtils.parseInt(indexSpec.substring(index3 + "..".length()), -1);
                    }
                    else if (indexSpec.equalsIgnoreCase("x")) {
                        matchAll = true;
                    }
                    else {
                        // An unparsable single index becomes -1, which matches no position.
                        from = StringUtils.parseInt(indexSpec, -1);
                    }
                }
                else {
                    matchAll = true;
                }
            }
            catch (RuntimeException ex) {
                throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Invalid path :{0}, {1}.", new Object[] { path, ExceptionUtil.getMessage(ex) }), new Object[0]);
            }
            final JsonNavigator document = new JsonNavigator(null);
            document.setBuildTree(true);
            document.parse(json);
            document.setZeroBased(zeroBased);
            final Vector<String> vector = new Vector<String>();
            final JsonNode node = document.select(basePath.toString());
            if (node != null) {
                // The child count is read once, before any item selections run.
                for (int c = node.getChildCount(), i = 0; i < c; ++i) {
                    final int position = zeroBased ? i : (i + 1);
                    int selected = 0;
                    if (isRange) {
                        if (position >= from && (position <= to || to == -1)) {
                            selected = 1;
                        }
                    }
                    else if (matchAll) {
                        selected = 1;
                    }
                    else if (position == from) {
                        selected = 1;
                    }
                    if (selected != 0) {
                        String value = null;
                        final JsonNode item = document.select(basePath.toString() + "[" + position + "]" + subPath.toString());
                        if (item != null) {
                            value = item.getValue();
                        }
                        vector.add(value);
                    }
                }
            }
            return vector;
        }
        catch (Exception ex) {
            throw ProtocolMessages.formatException("Function", ExceptionUtil.getMessage(ex), new Object[0]);
        }
    }
    
    /**
     * A path without [x] yields its parsed value, or 0.0 when the path does not exist. With [x],
     * only the first occurrence is split: the prefix is selected, and for each child i (0-based)
     * the rebuilt path is summed again, so any further [x] in the suffix expands in turn.
     * "/a[x]/b" with three children sums "/a[0]/b", "/a[1]/b" and "/a[2]/b".
     */
    private static double sumJsonValues(final JsonNavigator jsonNavigator, final String path) throws Exception {
        if (!path.contains("[x]")) {
            if (!jsonNavigator.hasPath(path)) {
                return 0.0;
            }
            jsonNavigator.select(path);
            return StringUtils.parseDouble(jsonNavigator.getValue(), 0.0);
        }
        else {
            double total = 0.0;
            final int length = path.length();
            final int index = path.indexOf("[x]");
            final String prefix = path.substring(0, index);
            final String suffix = path.substring(index + "[x]".length(), length);
            jsonNavigator.select(prefix);
            // c is fixed before the recursive calls move the navigator's selection, so those calls
            // cannot change the loop bound.
            for (int c = jsonNavigator.getChildCount(), i = 0; i < c; ++i) {
                final StringBuilder builder = new StringBuilder();
                builder.append(prefix);
                builder.append("[");
                builder.append(i);
                builder.append("]");
                builder.append(suffix);
                total += sumJsonValues(jsonNavigator, builder.toString());
            }
            return total;
        }
    }
}
