/*
 * Identifies one tracking session by a fresh random UUID, the connection's provider name, a tenant
 * setting read from the connection and an origin date, plus a mutable dirty flag and sequence.
 * copy and clone build a new token with the same values, including the session id and owner.
 */
package ObroVo;

import java.util.UUID;

public class TrackingToken {
    public final String sessionId;
    public final String remoteName;
    public final String remoteId;
    public final DateValue origin;
    /**
     * dirty and sequence are the only mutable fields; a copy starts from their current values and
     * then changes independently.
     */
    public boolean dirty;
    public long sequence;
    private final Object owner;

    public TrackingToken(CrmBaseStatement statement, DateValue d) {
        this(statement, statement.getConnection().getProviderName(), statement.getConnection().getSetting("AzureTenant"), randomUuid(), d, false, 0);
    }

    private TrackingToken(Object owner, String connectionName, String tenantId, String session, DateValue d, boolean flag, long seq) {
        this.owner = owner;
        this.sessionId = session;
        this.origin = d;
        this.dirty = flag;
        this.sequence = seq;
        this.remoteName = connectionName;
        this.remoteId = tenantId;
    }

    public Object getOwner() {
        return this.owner;
    }

    public TrackingToken copy() {
        return new TrackingToken(this.owner, this.remoteName, this.remoteId, this.sessionId, this.origin, this.dirty, this.sequence);
    }

    private static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
