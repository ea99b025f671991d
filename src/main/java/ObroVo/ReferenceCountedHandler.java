package ObroVo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference counted base for objects that are cached and used by several components at the
 * same time.
 */
abstract class ReferenceCountedHandler {

    private AtomicInteger refCount = new AtomicInteger(0);

    public abstract Object evaluate(String groupName, String readLockingClause,
        String readLockingAlias, String timeout) throws Exception;

    public abstract Object evaluateAlternate(String macroName, String groupName,
        String readLockingClause, String readLockingAlias) throws Exception;

    /**
     * Increments the reference count.
     */
    public void acquire() {
        refCount.incrementAndGet();
    }

    /**
     * Decrements the reference count.
     *
     * @return The new reference count value
     */
    public int release() {
        return this.refCount.decrementAndGet();
    }

}
