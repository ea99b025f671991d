package ObroVo;

import java.util.Vector;

/**
 * Base of a transfer component: keeps its owner, context and kind, creates its model, settings
 * and state through the subclass, keeps the queued, running and finished task lists there and
 * takes "Name=Value" config settings.
 */
public abstract class ComponentBase<M, S, T> {
    protected final Object owner;
    protected final Object context;
    protected final int kind;
    protected final M model;
    protected final S settings;
    protected final T state;

    protected ComponentBase(Object owner, Object context, int kind) {
        this.owner = owner;
        this.context = context;
        this.kind = kind;
        this.model = createModel();
        this.settings = createSettings();
        this.state = createState();
    }

    protected abstract M createModel();

    protected abstract S createSettings();

    protected abstract T createState();

    protected abstract Vector getQueuedTasks();

    protected abstract Vector getRunningTasks();

    protected abstract Vector getFinishedTasks();

    /** Reports flags of a step (code, count, flags) to whoever listens. */
    public abstract void notifyFlags(int code, int count, boolean[] flags);

    /** Reports an event of a transfer (code, name, path, size, status, detail, message). */
    public abstract void notifyEvent(int code, String name, String path, long size, String status, String detail, String message);

    /** Takes a "Name=Value" setting or, with a name alone, gives its value. */
    public String config(String setting) throws AsnException {
        return resolveConfigProperty(new ConfigProperty(setting));
    }

    /** Sets or gets one config setting; this base knows none, subclasses handle their own. */
    protected String resolveConfigProperty(ConfigProperty property) throws AsnException {
        throw new AsnException(202, "Unknown config property name \"" + property.getName() + "\".");
    }
}
