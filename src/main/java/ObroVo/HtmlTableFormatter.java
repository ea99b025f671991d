/*
 * Renders a connection's query as an HTML table with one row per key, with keys sorted and
 * escaped; a key with more than one value gets a nested one-column table.
 */
package ObroVo;

import java.util.Arrays;
import java.util.Vector;

/**
 * Returns the table in HTML format.
 * 
 *
 */
class HtmlTableFormatter implements ValueFormatter3 {
	@Override
	public String formatValue(ConnectionProperties2 connection, String[] columns) throws ConnectorException2 {
		// Table
		String r = "<table>";
		// Key list
		FetchQuery query = ((ExecuteResult) connection).getQuery();
		// The connection must be an ExecuteResult, or the cast throws ClassCastException.
		Vector items = query.listNames("*", false);
		String[] keyList = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			keyList[i] = (String) items.elementAt(i);
		}
		Arrays.sort(keyList);
		// For all keys
		for (int i = 0; i < keyList.length; i++) {
			String value = "";
			Vector listValues = query.listValues(keyList[i], false);
			// With zero or one listed value, the value comes from the connection property instead,
			// and a missing property is concatenated as the text null.
			if (listValues != null && listValues.size() > 1) {
				value += "<table>";
				for (int j = 0; j < listValues.size(); j++) {
					value += "<tr><td>" + StringUtils.escapeXml((String) listValues.elementAt(j)) + "</td></tr>";
				}
				value += "</table>";
			} else {
				value = connection.getProperty(keyList[i]);
				if (value != null) {
					value = StringUtils.escapeXml(value);
				}
			}
			r += "<tr><td>" + StringUtils.escapeXml(keyList[i]) + "</td><td>" + value + "</td></tr>";
		}
		// End table
		r += "</table>";
		return r;
	}
}
