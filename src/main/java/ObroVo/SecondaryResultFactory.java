package ObroVo;

public class SecondaryResultFactory extends ChangesEndpoint {
    /**
     * Creates the response factory for the given endpoint.
     * @param mEndPoint the endpoint
     * @return the response factory
     */
    @Override
	protected ResponseFactory createResult(EndpointDescriptor mEndPoint) {
        return ResponseFactory.createLegacy(this.transport, mEndPoint, this.cookies);
    }
}
