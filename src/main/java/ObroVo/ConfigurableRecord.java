/*
 * Record that passes state and value to BaseRecord and then sets its type to 1.
 */
package ObroVo;

public class ConfigurableRecord extends BaseRecord {
    public ConfigurableRecord(Object state, Object value) {
        super(state, value);
        this.setType(1);
    }
}
