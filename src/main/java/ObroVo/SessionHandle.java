package ObroVo;

/**
 * The handle of a session, paired with its state in an ObjectPairHolder.
 */
class SessionHandle
{
}
