/*
 * Converts a DataRow to a flat JSON object string, and parses a JSON string into a flat list of
 * alternating element names and text values. Both methods reuse objects kept on the instance, the
 * output buffer and the event parser, and clear them at the start of each call, so concurrent
 * calls on one instance would interfere. parse feeds events to a ResultCollector, which records
 * errors instead of throwing; parse rethrows the first such error after parsing ends.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

final class JsonConverter {

    private StringBuilder buffer;
    private JsonNavigator parser;

    /**
     * Creates a new instance of JsonConverter
     */
    public JsonConverter() {
    }

    /**
     * Converts the row to a json object.
     *
     * @param row the row to convert.
     *
     * @return the json object representing the row, or null if it has no values.
     *
     * @throws Exception if any error occurs.
     */
    public String toJson(DataRow row) throws Exception {
        if (row == null) return null;

        if (buffer == null) {
            buffer = new StringBuilder(100);
        } else {
            // Reusing the buffer means the previous call's output must be cleared first.
            buffer.setLength(0);
        }

        buffer.append('{');

        String[] columns = row.getColumnNames();
        for (int i = 0; columns != null && i < columns.length; i++) {
            String attrName = columns[i];
            String attrValue = row.getValue(attrName);
            // Columns with a null value are omitted entirely rather than written as JSON null.
            if (attrValue == null) continue;
            
            // Length above 1 means a pair already follows the opening brace, so commas fall only
            // between pairs.
            if (buffer.length() > 1) buffer.append(',');
            buffer.append(StringUtils.quoteJson(attrName, true));
            buffer.append(':');
            buffer.append(StringUtils.quoteJson(attrValue, true));
        }

        // If no pair was written, the result is null rather than "{}", e.g. for a row whose values
        // are all null.
        if (buffer.length() > 1) {
            buffer.append('}');
            return buffer.toString();
        }
        return null;
    }

    public List<String> parse(String json)
    throws Exception {
        // Null or empty input yields null, not an empty list.
        if (StringUtils.isNullOrEmpty(json)) return null;

        if (parser == null) {
            parser = new JsonNavigator();
            // Events only, no tree, since the collector builds the result from callbacks.
            parser.setBuildTree(false);
            parser.config("CacheContent=false");
            parser.config("FireEventsOnBrackets=false");
            parser.config("StringProcessingOptions=3");
        } else {
            parser.reset();
        }

        ResultCollector handler = new ResultCollector();
        parser.setListener(handler);
        parser.parse(json);

        Exception ex = handler.getError();
        // Errors are captured during parsing and surfaced here as the thrown exception, so a
        // partial result is never returned with an error.
        if (ex != null) throw ex;

        return handler.getResult();
    }

    class ResultCollector implements JsonEventHandler {

        private final List<String> result = new ArrayList<String>();
        private final StringBuilder buffer = new StringBuilder(100);
        private String key;
        private Exception error;

        public ResultCollector() {
        }

        public Exception getError() {
            return error;
        }

        public List<String> getResult() {
            return result;
        }

        @Override
        public void onCharacters(String data) {
            buffer.append(data);
        }

        @Override
        public void onStartDocument() {
        }

        @Override
        public void onEndElement(String event) {
            // Each element end appends the last started name and then its collected text, giving
            // [name1, text1, name2, text2, ...].
            result.add(key);
            result.add(buffer.toString());
        }

        @Override
        public void onError(int errorCode, String errorText) {
            error = new Exception(errorText);
        }

        @Override
        public void onComment(String url) {
        }

        @Override
        public void onWhitespace(String data) {
        }

        @Override
        public void onEndDocument() {
        }

        @Override
        public void onStartElement(String name) {
            key = name;
            // Clearing here makes the text belong only to the most recently started element.
            buffer.setLength(0);
        }
    }
}
