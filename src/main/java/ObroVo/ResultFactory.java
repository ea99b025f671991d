package ObroVo;

public class ResultFactory extends RetrieveTotalOperation {
    /**
     * Creates the response factory for the given endpoint.
     * @param mEndPoint the endpoint
     * @return the response factory
     */
    @Override
	protected SoapConnection createClient(XmlParserBase mEndPoint) {
        return SoapConnection.createLegacy(this.transport, mEndPoint, this.cookies);
    }
}
