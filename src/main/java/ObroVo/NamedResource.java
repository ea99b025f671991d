package ObroVo;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock shared under a name (a file, for instance) by everyone in the process who uses that
 * name. acquire waits for it up to the timeout given in seconds (0 waits without limit); the
 * thread that holds it may acquire it again, and releases it as often.
 */
class NamedResource
{
    private final ReentrantLock lock = new ReentrantLock();
    private final int timeoutSeconds;
    private final String name;

    public NamedResource(final int timeoutSeconds, final String name) {
        this.timeoutSeconds = timeoutSeconds;
        this.name = name;
    }

    public void acquire() throws ConnectorException2 {
        if (this.timeoutSeconds <= 0) {
            this.lock.lock();
            return;
        }
        try {
            if (this.lock.tryLock(this.timeoutSeconds, TimeUnit.SECONDS)) {
                return;
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new ConnectorException2("NamedResource", "Timed out waiting for " + this.name + ".");
    }

    public void release() {
        this.lock.unlock();
    }
}
