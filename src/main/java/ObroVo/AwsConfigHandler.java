/*
 * Gives the generic component base fresh default model, settings and state objects, and keeps its
 * own queued, running and finished task lists. Config lookups go to the base class, except for
 * five property names, which are rejected with an unknown-property error. Flag and event
 * notifications are passed on to the owner, but only when the owner is a CrmService.
 */
package ObroVo;

import java.util.Vector;

public class AwsConfigHandler extends ComponentBase<ComponentModel, ComponentSettings, ComponentState> {
    private Vector queuedTasks = new Vector();
    private Vector runningTasks = new Vector();
    private Vector finishedTasks = new Vector();
    /**
     * Stays null unless the constructor's owner is a CrmService. Both notify methods check it, so
     * with any other owner, notifications are dropped without error.
     */
    private CrmService listener = null;

    public AwsConfigHandler(Object owner, Object context) {
        super(owner, context, 7);
        if (owner instanceof CrmService) {
            this.listener = (CrmService) owner;
        }

    }

    @Override
    protected ComponentModel createModel() {
        return new ComponentModel();
    }

    @Override
    protected ComponentSettings createSettings() {
        return new ComponentSettings();
    }

    @Override
    protected ComponentState createState() {
        return new ComponentState();
    }

    @Override
    protected Vector getQueuedTasks() {
        // Recreates the list if the field has been set to null, so callers never get null. The
        // running and finished getters follow the same pattern.
        if (this.queuedTasks == null) {
            this.queuedTasks = new Vector();
        }

        return this.queuedTasks;
    }

    @Override
    protected Vector getRunningTasks() {
        if (this.runningTasks == null) {
            this.runningTasks = new Vector();
        }

        return this.runningTasks;
    }

    @Override
    protected Vector getFinishedTasks() {
        if (this.finishedTasks == null) {
            this.finishedTasks = new Vector();
        }

        return this.finishedTasks;
    }

    // These AWS-only properties are rejected as unknown for this component.
    @Override
    protected String resolveConfigProperty(ConfigProperty property) throws AsnException {
        // Names are tested with isNamed rather than equals. Any name other than these five falls
        // through to the base lookup.
        if (!property.isNamed("EnableTransferAcceleration") && !property.isNamed("UseTransferAcceleration") && !property.isNamed("ProductToken") && !property.isNamed("UserToken") && !property.isNamed("UseServerSideEncryption")) {
            return super.resolveConfigProperty(property);
        } else {
            throw new AsnException(202, "Unknown config property name \"" + property.getName() + "\".");
        }
    }

    @Override
    public void notifyFlags(int code, int count, boolean[] flags) {
        if (this.listener != null) {
            this.listener.notifyFlags(code, count, flags);
        }

    }

    @Override
    public void notifyEvent(int code, String name, String path, long size, String status, String detail, String message) {
        if (this.listener != null) {
            this.listener.notifyEvent(code, name, path, size, status, detail, message);
        }

    }
}
