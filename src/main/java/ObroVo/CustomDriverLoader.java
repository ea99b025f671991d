/*
 * Loads an adapter that the user supplies: a class on the class path, named as the driver, that
 * extends BaseJdbcDriver and has a constructor taking the connection settings.
 */
package ObroVo;

final class CustomDriverLoader {
    private CustomDriverLoader() {
    }

    /**
     * True when the name is the name of a loadable adapter class.
     */
    public static boolean acceptsUrl(String url) {
        return load(url) != null;
    }

    /**
     * A new instance of the adapter class that the driver setting names.
     */
    public static BaseJdbcDriver createDriver(MetadataSource config) {
        String name = config.getSetting("driver");
        Class<? extends BaseJdbcDriver> type = load(name);
        if (type == null) {
            throw new IllegalArgumentException("The class '" + name + "' is no adapter of a database.");
        }
        try {
            return type.getConstructor(MetadataSource.class).newInstance(config);
        } catch (Exception e) {
            throw new IllegalStateException("The adapter '" + name + "' could not be created: " + StringUtils.getErrorMessage(e), e);
        }
    }

    private static Class<? extends BaseJdbcDriver> load(String name) {
        if (StringUtils.isNullOrEmpty(name) || name.indexOf(':') >= 0) {
            return null;
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> type = Class.forName(name, false, loader != null ? loader : CustomDriverLoader.class.getClassLoader());
            return BaseJdbcDriver.class.isAssignableFrom(type) ? type.asSubclass(BaseJdbcDriver.class) : null;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
