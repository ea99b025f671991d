/*
 * Parses a SOAP response into one IdResult. computeId tracks the element path from the parent's id
 * and the element name, closeElement copies text from recognized leaf elements into
 * currentMessage, and closing the Envelope hands that result to notifyHandler. CreateResult marks
 * success with its value, while fault code and message elements mark failure.
 */
package ObroVo;

class SoapFaultParser extends XmlParserBase {

    IdResult currentMessage = new IdResult();

    public SoapFaultParser(EntityConsumer entity) {
        super(entity);
    }

    @Override
    protected void openElement(int elementId, String name) throws ConnectorException2 {

    }

    @Override
    protected void closeElement(int elementId, String name, String content) throws ConnectorException2 {
        // Values are taken from the inherited text field, not the content argument. The same
        // currentMessage instance is reported each time and is never replaced here.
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
    protected int computeId(int currentId, String name) {
        // Recognized paths: Envelope 1, Body 2, then CreateResponse 3 with CreateResult 5, or
        // Fault 4 with Code 6, Reason 7, faultcode 12, faultstring 13 and any name ending in
        // Detail 8. Detail holds OrganizationServiceFault 9, with ErrorCode 10 and Message 11.
        // Other names, and every child of an unlisted id, get 255, which closeElement ignores.
        int id;

        switch (currentId) {
            case 0:
                if (name.equals("Envelope")) {
                    id = 1;
                } else {
                    id = 255;
                }
                break;
            case 1:
                if (name.equals("Body")) {
                    id = 2;
                } else {
                    id = 255;
                }
                break;
            case 2:
                if (name.equals("CreateResponse")) {
                    id = 3;
                } else if (name.equals("Fault")) {
                    id = 4;
                } else {
                    id = 255;
                }
                break;
            case 3:
                if (name.equals("CreateResult")) {
                    id = 5;
                } else {
                    id = 255;
                }
                break;
            case 4:
                if (name.equals("Code")) {
                    id = 6;
                } else if (name.equals("Reason")) {
                    id = 7;
                } else if (name.endsWith("Detail")) {
                    id = 8;
                } else if (name.equals("faultcode")) {
                    id = 12;
                } else if (name.equals("faultstring")) {
                    id = 13;
                } else {
                    id = 255;
                }
                break;
            case 8:
                if (name.equals("OrganizationServiceFault")) {
                    id = 9;
                } else {
                    id = 255;
                }
                break;
            case 9:
                if (name.equals("ErrorCode")) {
                    id = 10;
                } else if (name.equals("Message")) {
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
