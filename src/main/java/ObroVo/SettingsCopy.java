/*
 * Takes its format from its ValueResolver, or from DefaultSettings.shared when the resolver or its
 * default format is null. copy and clone both build a new instance from the same resolver rather
 * than duplicating fields.
 */
package ObroVo;

class SettingsCopy extends DatabaseProvider {

    public SettingsCopy(ValueResolver connInfo) {
        super(connInfo);

        if (connInfo == null || connInfo.defaultFormat() == null) {
            setFunctionRegistry(DefaultSettings.shared.getFormat());
            return;
        }
        setFunctionRegistry(connInfo.defaultFormat());
    }

    @Override
    public DatabaseProvider copy() {
        return new SettingsCopy(getValueResolver());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
