package ObroVo;

/**
 * A resource that belongs to a connection and lives as long as it does.
 */
public interface ConnectionResource
{
}
