/*
 * Applies configure(10, 4, false), then overrides depth to 3.
 */
package ObroVo;

class DefaultSettings extends BaseSettings {
    public DefaultSettings() {
        configure(10, 4, false);
        depth = 3;
    }
}
