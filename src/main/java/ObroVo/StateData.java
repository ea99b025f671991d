package ObroVo;

/**
 * The data part of a ProtocolState.
 */
class StateData
{
}
