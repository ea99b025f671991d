package ObroVo;

/**
 * A service that is told which connection (metadata source) it works for.
 */
public interface MetadataSourceAware
{
    void setMetadataSource(MetadataSource source);
}
