/*
 * Parses a SOAP-style execute response into one ExecuteResponse and passes it to the handler when
 * the Envelope element closes. computeId turns each (parent state, tag) pair into a state id, so a
 * tag counts only under its expected parent. closeElement then uses that id to fill the row's
 * fields from the element text. openElement does nothing, so all data is taken when elements
 * close.
 */
package ObroVo;

class ExecuteResultsParser extends XmlParserBase {
    /**
     * Holds the text of the last closed key element; it is not reset after a pair, so a value is
     * paired with whichever key closed most recently.
     */
    private String currentKey = "";
    private String currentValue = "";
    /**
     * The one row filled in while parsing; nothing in this class replaces it after it is passed to
     * the handler.
     */
    ExecuteResponse currentRow = new ExecuteResponse();

    private static final int ST_Envelope = 1;
    private static final int ST_Body = 2;
    private static final int ST_ExecuteResponse = 3;
    private static final int ST_ExecuteResult = 5;
    private static final int ST_Fault = 4;
    private static final int ST_Reason = 8;
    private static final int ST_Text = 19;
    private static final int ST_Detail = 7;
    private static final int ST_ErrorCode = 17;
    private static final int ST_Message = 18;
    private static final int ST_ResponseName = 9;
    private static final int ST_Results = 16;
    private static final int ST_KeyValuePairOfstringanyType = 20;
    private static final int ST_key = 21;
    private static final int ST_value = 22;
    // state of an element that is not handled
    private static final int ST_None = 255;

    @Override
    protected void openElement(int sid, String tag) throws ConnectorException2 {
    }

    @Override
    protected void closeElement(int sid, String tag, String data) throws ConnectorException2 {
        // The Envelope closes last, so every field is already set when the row is sent on.
        if (sid == ST_Envelope) {
            // On a fault with no Detail/Message, the Reason/Text becomes the error message.
            if (!currentRow.success && StringUtils.isNullOrEmpty(currentRow.errorMessage)) {
                currentRow.errorMessage = currentRow.reasonText;
            }
            notifyHandler(currentRow);
        } else if (sid == ST_Fault) {
            // A Fault marks failure and a Results element marks success, so whichever closes later
            // decides the flag.
            currentRow.success = false;
        } else if (sid == ST_Text) {
            currentRow.reasonText = data;
        } else if (sid == ST_ErrorCode) {
            currentRow.errorCode = data;
        } else if (sid == ST_Message) {
            currentRow.errorMessage = data;
        } else if (sid == ST_ResponseName) {
            currentRow.responseName = data;
        } else if (sid == ST_Results) {
            currentRow.success = true;
        } else if (sid == ST_key) {
            currentKey = data;
        } else if (sid == ST_value) {
            // The key must close before its value; a pair with an empty key or value is dropped.
            currentValue = data;
            if (!StringUtils.isNullOrEmpty(currentKey) && !StringUtils.isNullOrEmpty(currentValue)) {
                currentRow.values.put(currentKey, currentValue);
            }
        }
    }

    public ExecuteResultsParser(EntityConsumer handler) {
        super(handler);
    }

    @Override
    protected int computeId(int sid, String tag) {
        // Worked example: Envelope, Body, Fault, Reason, Text give ids 1, 2, 4, 8 and 19 in turn,
        // and Text then sets reasonText.
        switch (sid) {
            // Id 0 is the state above the root, so only a top-level Envelope is recognised.
            case 0:
                if (tag.equals("Envelope"))
                    return ST_Envelope;
                return ST_None;
            case ST_Envelope:
                if (tag.equals("Body"))
                    return ST_Body;
                return ST_None;
            case ST_Body:
                if (tag.equals("ExecuteResponse"))
                    return ST_ExecuteResponse;
                if (tag.equals("Fault"))
                    return ST_Fault;
                return ST_None;
            case ST_Fault:
                if (tag.equals("Detail"))
                    return ST_Detail;
                if (tag.equals("Reason"))
                    return ST_Reason;
                return ST_None;
            case ST_Reason:
                if (tag.equals("Text"))
                    return ST_Text;
                return ST_None;
            case ST_Detail:
                if (tag.equals("ErrorCode"))
                    return ST_ErrorCode;
                if (tag.equals("Message"))
                    return ST_Message;
                return ST_None;
            case ST_ExecuteResult:
                if (tag.equals("ResponseName"))
                    return ST_ResponseName;
                if (tag.equals("Results"))
                    return ST_Results;
                return ST_None;
            case ST_ExecuteResponse:
                if (tag.equals("ExecuteResult"))
                    return ST_ExecuteResult;
                return ST_None;
            case ST_Results:
                if (tag.equals("KeyValuePairOfstringanyType"))
                    return ST_KeyValuePairOfstringanyType;
                return ST_None;
            case ST_KeyValuePairOfstringanyType:
                if (tag.equals("key"))
                    return ST_key;
                if (tag.equals("value"))
                    return ST_value;
                return ST_None;
        }
        return ST_None;
    }

}
