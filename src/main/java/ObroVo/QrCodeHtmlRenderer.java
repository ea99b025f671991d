/*
 * Renders each value as an HTML img tag whose source is a QR chart image URL. The options give
 * width, height and encoding, defaulting to 150, 150 and UTF-8; entries that are absent keep their
 * defaults. Each value is URL-encoded first, and then the whole URL is HTML-escaped, because it
 * sits inside a single-quoted attribute.
 */
package ObroVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QrCodeHtmlRenderer implements AttributeResolver{
	
		@Override
		public String resolveAttribute(String[] values, String[] options) throws ConnectorException2 {
			String html = "";
			String size = "150";
			String size2 = "150";
			String encoding="UTF-8";
			if(options.length>0){
				size=options[0];
			}
			if(options.length>1){
				size2=options[1];
			}
			if(options.length>2){
				encoding=options[2];
			}
			// Each value adds one tag and empty values give an empty string; a null value is
			// encoded as the text null.
			for (int j = 0; j < values.length; j++) 
			{
				html +="<img src='";
				html+=escapeAttribute("http://chart.apis.google.com/chart?chs="+size+"x"+size2+"&cht=qr&chl="+urlEncode(String.valueOf(values[j]))+"&choe="+encoding);
				html+="'>";
			}
			return html;
		}

		private static String urlEncode(String text) {
			try {
				return URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// The JDK always supports UTF-8, so this branch does not normally run.
				throw new IllegalStateException(e);
			}
		}

		private static String escapeAttribute(String text) {
			if (text == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				switch (c) {
					case '&': sb.append("&amp;"); break;
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					case '"': sb.append("&quot;"); break;
					case '\'': sb.append("&#39;"); break;
					default: sb.append(c);
				}
			}
			return sb.toString();
		}
	}
