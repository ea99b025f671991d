/*
 * Holder pairing a SessionHandle with a SessionState; both fields are public and stay null until
 * assigned.
 */
package ObroVo;

class ObjectPairHolder
{
    public SessionHandle first = null;
    public SessionState second = null;
}
