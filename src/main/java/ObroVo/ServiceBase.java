package ObroVo;

/**
 * Marker at the root of the service contracts: it declares nothing.
 */
public interface ServiceBase {}
