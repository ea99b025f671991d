package ObroVo;

class SoapFaultParser extends XmlParserBase {

    IdResult currentMessage = new IdResult();

    public SoapFaultParser(EntityConsumer entity) {
        super(entity);
    }

    @Override
    protected void openElement(int elementId, String textValue) throws ConnectorException2 {

    }

    @Override
    protected void closeElement(int elementId, String textValue, String textValue2) throws ConnectorException2 {
        switch (elementId) {
            case 1:
                notifyHandler(currentMessage);
                return;
            case 5:
                currentMessage.succeeded = true;
                currentMessage.value = text.toString();
                return;
            case 10:
            case 12:
                currentMessage.succeeded = false;
                currentMessage.errorCode = text.toString();
                return;
            case 11:
            case 13:
                currentMessage.succeeded = false;
                currentMessage.errorMessage = text.toString();
                return;
        }
    }

    @Override
    protected int computeId(int currentId, String textValue) {
        int id;

        switch (currentId) {
            case 0:
                if (textValue.equals("Envelope")) {
                    id = 1;
                } else {
                    id = 255;
                }
                break;
            case 1:
                if (textValue.equals("Body")) {
                    id = 2;
                } else {
                    id = 255;
                }
                break;
            case 2:
                if (textValue.equals("CreateResponse")) {
                    id = 3;
                } else if (textValue.equals("Fault")) {
                    id = 4;
                } else {
                    id = 255;
                }
                break;
            case 3:
                if (textValue.equals("CreateResult")) {
                    id = 5;
                } else {
                    id = 255;
                }
                break;
            case 4:
                if (textValue.equals("Code")) {
                    id = 6;
                } else if (textValue.equals("Reason")) {
                    id = 7;
                } else if (textValue.endsWith("Detail")) {
                    id = 8;
                } else if (textValue.equals("faultcode")) {
                    id = 12;
                } else if (textValue.equals("faultstring")) {
                    id = 13;
                } else {
                    id = 255;
                }
                break;
            case 8:
                if (textValue.equals("OrganizationServiceFault")) {
                    id = 9;
                } else {
                    id = 255;
                }
                break;
            case 9:
                if (textValue.equals("ErrorCode")) {
                    id = 10;
                } else if (textValue.equals("Message")) {
                    id = 11;
                } else {
                    id = 255;
                }
                break;
            default:
                id = 255;
                break;
        }
        return id;
    }
}
