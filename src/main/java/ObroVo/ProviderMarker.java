/*
 * Empty marker interface that adds no methods to its implementors.
 */
package ObroVo;

public interface ProviderMarker {
}
