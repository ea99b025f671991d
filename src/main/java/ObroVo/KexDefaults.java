/*
 * A ProtocolBase subclass whose constructor applies one fixed configure call.
 */
package ObroVo;

class KexDefaults extends ProtocolBase {
    public KexDefaults() {
        configure(19, 4);
    }
}
