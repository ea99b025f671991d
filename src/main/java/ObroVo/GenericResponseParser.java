package ObroVo;

/**
 * Parses the response to any organization-service request (Execute, Retrieve, ...): it succeeded
 * when the body holds the operation's response, failed when it holds a fault. Reports one
 * OperationResult with the response name, the returned key/value pairs (Execute results or the
 * attributes of a retrieved entity; a reference or option value gives its id or value) and the
 * fault's error code and message.
 */
class GenericResponseParser extends XmlParserBase {
    private OperationResult result = new OperationResult();
    private String currentKey = "";
    private String nestedValue = "";

    public GenericResponseParser(EntityConsumer consumer) {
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
            case 3:
                return name.endsWith("Result") ? 5 : 255;
            case 5:
                if (name.equals("ResponseName")) return 6;
                return name.equals("Results") || name.equals("Attributes") ? 7 : 255;
            case 7:
                return name.equals("KeyValuePairOfstringanyType") ? 8 : 255;
            case 8:
                if (name.equals("key")) return 9;
                return name.equals("value") ? 10 : 255;
            case 10:
                return name.equals("Id") || name.equals("Value") ? 11 : 255;
            case 4:
                if (name.equals("Detail")) return 12;
                return name.equals("Reason") ? 13 : 255;
            case 12:
                return name.equals("OrganizationServiceFault") ? 14 : 255;
            case 14:
                if (name.equals("ErrorCode")) return 15;
                return name.equals("Message") ? 16 : 255;
            case 13:
                return name.equals("Text") ? 17 : 255;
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
        } else if (id == 8) {
            currentKey = "";
            nestedValue = "";
        }
    }

    @Override
    protected void closeElement(int id, String name, String content) throws ConnectorException2 {
        switch (id) {
            case 1:
                notifyHandler(result);
                break;
            case 3:
                result.success = true;
                break;
            case 4:
                result.success = false;
                break;
            case 6:
                result.requestName = content;
                break;
            case 9:
                currentKey = content;
                break;
            case 11:
                nestedValue = content;
                break;
            case 10:
                if (!StringUtils.isNullOrEmpty(currentKey)) {
                    result.values.setProperty(currentKey, StringUtils.isNullOrEmpty(nestedValue) ? content : nestedValue);
                }
                break;
            case 15:
                result.errorCode = content;
                break;
            case 16:
                result.errorMessage = content;
                break;
            case 17:
                if (StringUtils.isNullOrEmpty(result.errorMessage)) {
                    result.errorMessage = content;
                }
                break;
            default:
                break;
        }
    }
}
