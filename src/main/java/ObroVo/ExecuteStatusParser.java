/*
 * Reads a SOAP reply to an Execute request into one OperationResult and hands it to the consumer.
 * computeId gives each element an id derived from its parent's id, so only the expected nesting is
 * tracked. closeElement then fills in the result as elements end. Results marks success, a Fault
 * clears it, and the closing Envelope, which ends last, delivers the result.
 */
package ObroVo;

class ExecuteStatusParser extends XmlParserBase {
    /**
     * Shared by all callbacks of a parse; it starts with success false, so a reply with neither
     * Results nor Fault reports failure.
     */
    OperationResult state;
    public ExecuteStatusParser(final EntityConsumer entityConsumer) {
        super(entityConsumer);
        this.state = new OperationResult();
        this.state.success = false;
    }
    
    // Maps an element name under the given parent id to its own id; 255 marks an element that is not tracked.
    @Override
    protected int computeId(final int parentId, final String name) {
        // For example Envelope/Body/ExecuteResponse/ExecuteResult/Results yields ids 1, 2, 3, 5
        // and 7 in turn; a Results element under any other parent stays 255.
        int id = 255;
        switch (parentId) {
            case 0: {
                if (name.equals("Envelope")) {
                    id = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (name.equals("Body")) {
                    id = 2;
                    break;
                }
                break;
            }
            case 2: {
                if (name.equals("ExecuteResponse")) {
                    id = 3;
                    break;
                }
                if (name.equals("Fault")) {
                    id = 4;
                    break;
                }
                break;
            }
            case 3: {
                if (name.equals("ExecuteResult")) {
                    id = 5;
                    break;
                }
                break;
            }
            case 4: {
                if (name.equals("Detail")) {
                    id = 8;
                    break;
                }
                break;
            }
            case 5: {
                if (name.equals("ResponseName")) {
                    id = 6;
                    break;
                }
                if (name.equals("Results")) {
                    id = 7;
                    break;
                }
                break;
            }
            case 8: {
                if (name.equals("OrganizationServiceFault")) {
                    id = 9;
                    break;
                }
                break;
            }
            case 9: {
                if (name.equals("ErrorCode")) {
                    // ErrorCode and Message count only inside
                    // Envelope/Body/Fault/Detail/OrganizationServiceFault.
                    id = 16;
                    break;
                }
                if (name.equals("Message")) {
                    id = 17;
                    break;
                }
                break;
            }
        }
        return id;
    }
    
    @Override
    protected void openElement(final int id, final String name) throws ConnectorException2 {
    }
    
    @Override
    protected void closeElement(final int id, final String name, final String content) throws ConnectorException2 {
        switch (id) {
            case 1: {
                // The envelope closes after every tracked child, so the handler receives the
                // fields already set.
                this.notifyHandler(this.state);
                break;
            }
            case 16: {
                this.state.errorCode = content;
                break;
            }
            case 17: {
                this.state.errorMessage = content;
                break;
            }
            case 6: {
                this.state.requestName = content;
                break;
            }
            case 7: {
                this.state.success = true;
                break;
            }
            case 4: {
                this.state.success = false;
                break;
            }
        }
    }
}
