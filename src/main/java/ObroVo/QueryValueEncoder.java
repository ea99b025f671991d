package ObroVo;

public class QueryValueEncoder extends ByteConstants implements
		Logger {
	
	private ElementHandler handler;
	
	public static String encode(String plainText) throws AsnException {
    	    	
        ByteEncoder encoder = new ByteEncoder(null, new Object());
        
        encoder.setInput(StringUtil.toBytes(plainText));
       
        encoder.setMode(ByteEncoder.MODE_PERCENT);
        encoder.setLevel(2);
        String filtered = StringUtil.fromBytes(encoder.getOutput());
        
        /*
        * To adjust the search filter to CRM syntax.
        * Replace the '*' character with '%2a', 
        * replace '%20' with a blank space
        * and encode a trailing '.' character as '%2E'.
        */
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < filtered.length(); ++i) {
            char c = filtered.charAt(i);
            if (c == '*') {
                buffer.append("%2a");
            }
            /*
            * Consider "%20" as blank space only if there are more than 3 chars left,
            * then skip the remaining two chars of the escape.
            */
            else if(i < filtered.length() - 3 && c == '%' && 
                   filtered.charAt(i+1) == '2' && filtered.charAt(i+2) == '0'){
                buffer.append(' ');
                i += 2;
            }
             /*
             * If the last char is a '.'
             *  then change the char into '%2E', which is the hex representation of '.'.
             */
            else if(i == filtered.length()-1 && c == '.'){
                buffer.append("%2E");
            }
            else{
                buffer.append(c);
            }
        }
        
        return buffer.toString();
	}

	@Override
	public void logError(String msg) {

	}

	@Override
	public void logWarning(String msg) {
	}

	@Override
	public void logEvent(String msg, String msg2, String msg3, boolean flag) {
	}

	@Override
	public void logDebug(String msg) {

	}

	@Override
	public void logCode(int code, String msg) {
		if (handler != null)
			handler.handle(code, msg);
	}

	@Override
	public void logArgs(String msg, String[] args) {
	}

	@Override
	public void logTrace(String msg) {

	}

	@Override
	public void logNotice(String msg) {

	}

	@Override
	public void logFatal(String msg) {

	}

	@Override
	public void logPair(String msg, String msg2) {
	}

	@Override
	public void logEventDetailed(String msg, String msg2, String msg3,
			boolean flag) {
	}

	@Override
	public void logMessage(String msg, String msg2) {

	}

}
