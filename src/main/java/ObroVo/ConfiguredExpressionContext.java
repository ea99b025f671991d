package ObroVo;

import java.util.Hashtable;

/**
 * An expression context whose provider options can be set for this context alone; an option not
 * set here is read from the connection settings.
 */
public class ConfiguredExpressionContext extends ExpressionContext {

    private final Hashtable<ProviderOption, Object> options = new Hashtable<ProviderOption, Object>();

    public ConfiguredExpressionContext(ClientConfig config, TypedValueReader formatter, TypedValueReader typeConverter) {
        super(config, formatter, typeConverter);
    }

    public void setOption(ProviderOption option, Object value) {
        if (value == null) {
            this.options.remove(option);
        } else {
            this.options.put(option, value);
        }
    }

    public Object getOption(ProviderOption option) {
        if (this.options.containsKey(option)) {
            return this.options.get(option);
        }
        return getConfig().execute(option);
    }
}
