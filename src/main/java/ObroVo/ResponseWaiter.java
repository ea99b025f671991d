package ObroVo;

/**
 * The place LdapClient keeps for a waiter on a server response; its requests are awaited
 * through PendingRequest, and this class declares nothing of its own yet.
 */
class ResponseWaiter {
}
