/*
 * Parses an Execute SOAP response into one ResultInfo that is handed to the handler. computeId
 * turns each element name, given the current state, into a state id, and closeElement acts on
 * those ids. A successful ExecuteResponse and a Fault both notify with the same result object,
 * after their child elements have filled it in. Of the Results key/value pairs, only the Version
 * entry is kept.
 */
package ObroVo;

class SoapResponseParser extends XmlParserBase
{
    private ResultInfo result = new ResultInfo();
    private boolean versionFound = false;
    
    public SoapResponseParser(final EntityConsumer consumer) {
        super(consumer);
    }
    
    @Override
    protected int computeId(final int stateId, final String elementName) {
        // 255 marks any element outside the expected paths, and any stateId not listed below, 255
        // included, also yields 255.
        int currentId = 255;
        switch (stateId) {
            case 0: {
                if (elementName.equals("Envelope")) {
                    currentId = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (elementName.equals("Body")) {
                    currentId = 2;
                    break;
                }
                break;
            }
            case 2: {
                // Under Body the tree splits. ExecuteResponse leads to 3, then ExecuteResult 4 and
                // Results 6, down to key 8 and value 9. Fault leads to 16, then Detail 17,
                // OrganizationServiceFault 18, and ErrorCode 19 or Message 20.
                if (elementName.equals("ExecuteResponse")) {
                    currentId = 3;
                    break;
                }
                if (elementName.equals("Fault")) {
                    currentId = 16;
                    break;
                }
                break;
            }
            case 3: {
                if (elementName.equals("ExecuteResult")) {
                    currentId = 4;
                    break;
                }
                break;
            }
            case 4: {
                if (elementName.equals("ResponseName")) {
                    currentId = 5;
                    break;
                }
                if (elementName.equals("Results")) {
                    currentId = 6;
                    break;
                }
                break;
            }
            case 6: {
                if (elementName.equals("KeyValuePairOfstringanyType")) {
                    currentId = 7;
                    break;
                }
                break;
            }
            case 7: {
                if (elementName.equals("key")) {
                    currentId = 8;
                    break;
                }
                if (elementName.equals("value")) {
                    currentId = 9;
                    break;
                }
                break;
            }
            case 16: {
                if (elementName.equals("Detail")) {
                    currentId = 17;
                    break;
                }
                break;
            }
            case 17: {
                if (elementName.equals("OrganizationServiceFault")) {
                    currentId = 18;
                    break;
                }
                break;
            }
            case 18: {
                if (elementName.equals("ErrorCode")) {
                    currentId = 19;
                    break;
                }
                if (elementName.equals("Message")) {
                    currentId = 20;
                    break;
                }
                break;
            }
            default:
                break;
        }
        return currentId;
    }
    
    @Override
    protected void closeElement(final int id, final String name, final String value) throws ConnectorException2 {
        // Children close before their parent, so when Fault (16) closes, ErrorCode and Message are
        // already stored and the notification carries them with succeeded set to false.
        if (id == 3) {
            this.notifyHandler(this.result);
        }
        else if (id == 16) {
            this.result.succeeded = false;
            this.notifyHandler(this.result);
        }
        else if (id == 19) {
            this.result.errorCode = value;
        }
        else if (id == 20) {
            this.result.errorMessage = value;
        }
        else if (id == 8) {
            // The key match ignores case; once set, the flag stays set for the parser's life, so
            // each later value element is stored as the version and marks success.
            if (StringUtils.equalsIgnoreCase(value, "Version")) {
                this.versionFound = true;
            }
        }
        else if (id == 9 && this.versionFound) {
            this.result.version = value;
            this.result.succeeded = true;
        }
    }
    
    /**
     * Nothing happens on open; all handling waits for close, when the element text is complete.
     */
    @Override
    protected void openElement(final int id, final String name) throws ConnectorException2 {
    }
}
