/*
 * Declares one accessor through which implementers supply their PlaceholderMarker provider.
 */
package ObroVo;

public interface DataSourceProvider {

  PlaceholderMarker getProvider();
}
