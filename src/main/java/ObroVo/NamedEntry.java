/*
 * A column expression whose value expression is the given MetadataRequest; it is never an
 * aggregate, refers to no aspect and always reports an empty bound parameter.
 */
package ObroVo;

public final class NamedEntry extends ColumnExpression implements SecurityMarker {
    private final MetadataRequest provider;

    private final boolean enabled;

    public NamedEntry(final MetadataRequest provider) {
        // Without a key, both name arguments are null and the entry is disabled.
        super(null, null);

        this.provider= provider;
        this.enabled= false;
    }

    public NamedEntry(final String key, final boolean enabled, final MetadataRequest provider) {
        // The key is passed as both constructor arguments of ColumnExpression.
        super(key, key);

        this.provider= provider;
        this.enabled= enabled;
    }

    public NamedEntry(final String key, final MetadataRequest provider) {
        this(key, true, provider);
    }

    @Override
    public ValueExpression getValueExpression() {
        return this.provider;
    }

    @Override
    public Object clone() {
        // The clone shares the same provider reference, and copyFrom(this) is then run on the new
        // instance.
        NamedEntry cloned= new NamedEntry( this.getName(), this.enabled, this.provider);
        cloned.copyFrom( this);

        return cloned;
    }

    @Override
    public boolean refersTo(String aspect) {
        return false;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public BoundParameter getParameter() {
        return BoundParameter.empty();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
}
