/*
 * The settings a statement reads from its connection: the provider options as they are stored,
 * the style of the parameter markers in the SQL it builds (the ParameterMarkerFormat option) and
 * the catalog and schema that unqualified names fall in (the DefaultCatalog option, else the
 * connection's catalog; the connection's schema).
 */
package ObroVo;

class StatementSettings {
    private final CoreConnection connection;

    public StatementSettings(CoreConnection connection) {
        this.connection = connection;
    }

    public Object getOption(ProviderOption option) {
        return this.connection.getValue(option);
    }

    public String getParameterStyle() {
        return this.connection.getString(ProviderOption.ParameterMarkerFormat, null);
    }

    public String getDefaultCatalog() {
        String catalog = this.connection.getString(ProviderOption.DefaultCatalog, null);
        return catalog != null ? catalog : this.connection.getCatalog();
    }

    public String getDefaultSchema() {
        return this.connection.getSchema();
    }
}
