package ObroVo;

public interface ColumnExpander
{
    ProtocolRequest[] expand(final CoreConnection p0, final ProtocolRequest p1) throws ConnectorException2;
}
