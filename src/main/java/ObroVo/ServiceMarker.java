package ObroVo;

/**
 * Marker for the service interfaces: it declares nothing and only tags a type as one.
 */
public interface ServiceMarker {}
