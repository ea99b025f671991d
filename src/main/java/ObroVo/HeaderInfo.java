package ObroVo;

/**
 * The header information of a ProtocolState.
 */
class HeaderInfo
{
}
