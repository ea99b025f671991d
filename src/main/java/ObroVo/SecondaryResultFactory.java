package ObroVo;

public class SecondaryResultFactory extends ChangesEndpoint {
    /**
     * Creates the response factory for the given endpoint.
     * @param mEndPoint the endpoint
     * @return the response factory
     */
    @Override
	protected SoapConnection createResult(XmlParserBase mEndPoint) {
        return SoapConnection.createLegacy(this.transport, mEndPoint, this.cookies);
    }
}
