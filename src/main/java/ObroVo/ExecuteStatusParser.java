package ObroVo;

class ExecuteStatusParser extends XmlParserBase {
    OperationResult state;
    public ExecuteStatusParser(final EntityConsumer entityConsumer) {
        super(entityConsumer);
        this.state = new OperationResult();
        this.state.success = false;
    }
    
    // Maps an element name under the given parent id to its own id; 255 marks an element that is not tracked.
    @Override
    protected int computeId(final int n, final String s) {
        int n2 = 255;
        switch (n) {
            case 0: {
                if (s.equals("Envelope")) {
                    n2 = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (s.equals("Body")) {
                    n2 = 2;
                    break;
                }
                break;
            }
            case 2: {
                if (s.equals("ExecuteResponse")) {
                    n2 = 3;
                    break;
                }
                if (s.equals("Fault")) {
                    n2 = 4;
                    break;
                }
                break;
            }
            case 3: {
                if (s.equals("ExecuteResult")) {
                    n2 = 5;
                    break;
                }
                break;
            }
            case 4: {
                if (s.equals("Detail")) {
                    n2 = 8;
                    break;
                }
                break;
            }
            case 5: {
                if (s.equals("ResponseName")) {
                    n2 = 6;
                    break;
                }
                if (s.equals("Results")) {
                    n2 = 7;
                    break;
                }
                break;
            }
            case 8: {
                if (s.equals("OrganizationServiceFault")) {
                    n2 = 9;
                    break;
                }
                break;
            }
            case 9: {
                if (s.equals("ErrorCode")) {
                    n2 = 16;
                    break;
                }
                if (s.equals("Message")) {
                    n2 = 17;
                    break;
                }
                break;
            }
        }
        return n2;
    }
    
    @Override
    protected void openElement(final int n, final String s) throws ConnectorException2 {
    }
    
    @Override
    protected void closeElement(final int n, final String s, final String s2) throws ConnectorException2 {
        switch (n) {
            case 1: {
                this.notifyHandler(this.state);
                break;
            }
            case 16: {
                this.state.errorCode = s2;
                break;
            }
            case 17: {
                this.state.errorMessage = s2;
                break;
            }
            case 6: {
                this.state.requestName = s2;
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
