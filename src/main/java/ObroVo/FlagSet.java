/*
 * Three public boolean flags, each true until a caller clears it.
 */
package ObroVo;

class FlagSet {

    public FlagSet() {
        this.enabled = true;
        this.dirty = true;
        this.locked = true;
    }

    public boolean enabled;
    public boolean dirty;
    public boolean locked;
}
