package ObroVo;

/**
 * Parses the response to a request that returns no data (such as Update): the request succeeded
 * when the body holds its response; for a fault, the error code and message of the
 * OrganizationServiceFault detail, or else the fault's reason text. Reports one OperationResult.
 */
class FaultDetailParser extends XmlParserBase {
    private OperationResult result = new OperationResult();

    public FaultDetailParser(EntityConsumer consumer) {
        super(consumer);
    }

    @Override
    protected int computeId(int parentId, String name) {
        switch (parentId) {
            case 0:
                return name.equals("Envelope") ? 1 : 255;
            case 1:
                return name.equals("Body") ? 2 : 255;
            case 2:
                if (name.equals("Fault")) return 4;
                return name.endsWith("Response") ? 3 : 255;
            case 4:
                if (name.equals("Detail")) return 5;
                return name.equals("Reason") ? 6 : 255;
            case 5:
                return name.equals("OrganizationServiceFault") ? 7 : 255;
            case 7:
                if (name.equals("ErrorCode")) return 8;
                return name.equals("Message") ? 9 : 255;
            case 6:
                return name.equals("Text") ? 10 : 255;
            default:
                return 255;
        }
    }

    @Override
    protected void openElement(int id, String name) throws ConnectorException2 {
        if (id == 1) {
            result = new OperationResult();
        } else if (id == 3) {
            result.requestName = name.substring(0, name.length() - "Response".length());
        }
    }

    @Override
    protected void closeElement(int id, String name, String content) throws ConnectorException2 {
        if (id == 1) {
            notifyHandler(result);
        } else if (id == 3) {
            result.success = true;
        } else if (id == 4) {
            result.success = false;
        } else if (id == 8) {
            result.errorCode = content;
        } else if (id == 9) {
            result.errorMessage = content;
        } else if (id == 10 && StringUtils.isNullOrEmpty(result.errorMessage)) {
            result.errorMessage = content;
        }
    }
}
