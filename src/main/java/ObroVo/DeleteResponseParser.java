package ObroVo;

/**
 * Parses the response to a delete request, recording whether it succeeded
 * and the error code and message of a returned fault.
 */

class DeleteResponseParser extends XmlParserBase
{

    private OperationResult fault = new OperationResult();

    public DeleteResponseParser(EntityConsumer target)
    {
        super(target);
    }

    /**
     * Maps an element name at the given nesting state to a handler id.
     *
     * @return id of the handler for the element, or 255 if it is not handled
     */
    @Override
    protected int computeId(int tagNo, String tagName)
    {
        int id = 255;
        switch (tagNo)
        {
            case 0:
                if (tagName.equals("Envelope")) id = 1;
                break;
            case 1:
                if (tagName.equals("Body")) id = 2;
                break;
            case 2:
                if (tagName.equals("DeleteResponse")) id = 3;
                else if (tagName.equals("Fault")) id = 4;
                break;
            case 4:
                if (tagName.equals("Detail")) id = 5;
                break;
            case 5:
                if (tagName.equals("OrganizationServiceFault")) id = 6;
                break;
            case 6:
                if (tagName.equals("ErrorCode")) id = 7;
                else if (tagName.equals("Message")) id = 8;
                break;
        }
        return id;
    }

    @Override
    protected void openElement(int id, String name) throws ConnectorException2
    {
    }

    /**
     * Called whenever an element has been closed.
     *
     * @param id content handler id
     * @param contentValue text content of the element
     */
    @Override
    protected void closeElement(int id, String name, String contentValue) throws ConnectorException2
    {
        switch (id)
        {
            case 1:
                notifyHandler(fault);
                break;
            case 3:
                fault.success = true;
                break;
            case 4:
                fault.success = false;
                break;
            case 7:
                fault.errorCode = contentValue;
                break;
            case 8:
                fault.errorMessage = contentValue;
                break;
            default:
                break;

        }
    }
}
