package ObroVo;

/**
 * The block of protocol state that a ProtocolState starts with.
 */
class StateBlock
{
}
