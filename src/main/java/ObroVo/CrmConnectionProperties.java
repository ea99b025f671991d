/*
 * Serves connection settings from a hashtable of lowercase-keyed strings, with typed readers that
 * fall back to defaults, and builds two lazily cached DateFormatOptions objects from those
 * settings. getPrimaryEndpoint configures client-mode date options and getSecondaryEndpoint
 * server-mode ones, both reading values through getSetting, getBoolean and getInt. getConnection
 * forwards to the metadata source when one is present.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CrmConnectionProperties implements ClientConfig {

    /**
     * Setting values keyed by lowercase name; getSetting and setSetting lowercase their argument
     * before use.
     */
    private Hashtable properties;
    private MetadataSource config;
    /**
     * Built on the first call to getPrimaryEndpoint and reused afterwards; dateOptionsAlt plays
     * the same role for getSecondaryEndpoint.
     */
    private DateFormatOptions dateOptions;
    private DateFormatOptions dateOptionsAlt;

    /**
     * Keeps the caller's table itself, not a copy, so values added through setSetting and changes
     * made by the caller are seen by both.
     */
    public CrmConnectionProperties(Hashtable items, MetadataSource metadataSource) {
        this.properties = new Hashtable();
        this.properties = items;
        this.config = metadataSource;
    }

    @Override
    public String getUser() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public List<String> listTableNames() {
        List names = new ArrayList();
        Enumeration<String> keys = this.properties.keys();
        while (keys.hasMoreElements()) {
            String name = keys.nextElement();
            names.add(name);
        }
        return names;
    }

    @Override
    public MetadataConnection getSettings() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public MetadataConnection getCredentials() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Endpoints getEndpoints() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public DatabaseConnection readHeader(boolean param1) throws Exception {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public String getSetting(String name) {
        return (String) this.properties.get(name.toLowerCase());
    }

    @Override
    public void setSetting(String name, String value) throws Exception {
        if (!this.properties.containsKey(name.toLowerCase())) {
            this.properties.put(name.toLowerCase(), value);
        }
    }

    @Override
    public TableInfo[] listIndexes(String catalogName, String schemaName, String tableName) throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public TableInfo[] listColumns(String catalogName, String schemaName, String tableName) throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public ColumnMetadata[] getColumns(String catalogName, String schemaName, String tableName) throws Exception {
        throw new Exception("Not implemented");
    }

    @Override
    public Object execute(ProviderOption key) {
        return null;
    }

    @Override
    public void register(FunctionDescriptor provider) {
    }

    @Override
    public QueryHandler prepare(JoinQueryExpression query) {
        return null;
    }

    @Override
    public MessageProcessor openConnection() throws Exception {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public RequestFactory getRequestFactory() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public ExpressionContext getResponseReader() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public NormalizerOptions getNormalizerOptions() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Object getService(Class type) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void logEvent(int param1, LogCategory param2, String param3, Object... params) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Hashtable<String, ColumnFilter> loadTable(JoinQueryExpression param1) throws Exception {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public TimeoutSettings getTimeouts() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public int getAttempts() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public CoreConnection getSecurityContext() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public ConnectionLogger getConnection() {
        // Without a metadata source this returns null rather than throwing.
        return this.config == null ? null : this.config.getConnection();
    }

    @Override
    public DateFormatOptions getPrimaryEndpoint() {
        if (this.dateOptions == null) {
            this.dateOptions = DateFormatOptions.factory.create();
            this.dateOptions.setUseGmt(this.getBoolean("UseGMTForDates", false));
            // Both the reports-GMT and convert-to-GMT flags come from the same
            // convertdatetimetogmt setting, defaulting to false.
            this.dateOptions.setReportsGmt(this.getBoolean("convertdatetimetogmt", false));
            this.dateOptions.setConvertToGmt(this.getBoolean("convertdatetimetogmt", false));

            // A failing time zone lookup is ignored, leaving the time zone as the factory created
            // it.
            try {
                this.dateOptions.setTimeZone(DateFormatOptions.findTimeZone("Current"));
            } catch (Exception e) {
            }

            String strSetting = this.getSetting("DateTimeStringFormat");
            // Each of the three format settings falls back to a fixed pattern when empty or
            // absent.
            if (StringUtils.isEmpty(strSetting)) {
                strSetting = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
            }

            this.dateOptions.setDateTimeFormat(strSetting);
            strSetting = this.getSetting("DateStringFormat");
            if (StringUtils.isEmpty(strSetting)) {
                strSetting = "yyyy-MM-dd";
            }

            this.dateOptions.setDateFormat(strSetting);
            strSetting = this.getSetting("TimeStringFormat");
            if (StringUtils.isEmpty(strSetting)) {
                strSetting = "HH:mm:ss.fff";
            }

            this.dateOptions.setTimeFormat(strSetting);
            this.dateOptions.setPreferredDateFormats(new String[0]);
            this.dateOptions.setMode(DateFormatOptions.Mode.Client);
            this.dateOptions.setBooleanAsBit(Boolean.valueOf(this.getBoolean("BooleanAsBit", false)));
        }

        return this.dateOptions;
    }

    @Override
    public DateFormatOptions getSecondaryEndpoint() {
        // Built once and cached like the primary options, but in server mode and from its own
        // settings.
        if (this.dateOptionsAlt == null) {
            this.dateOptionsAlt = DateFormatOptions.factory.create();
            this.dateOptionsAlt.setUseGmt(this.getBoolean("UseGMTForDates", false));
            this.dateOptionsAlt.setConvertToGmt(this.getBoolean("convertdatetimetogmt", false));
            // Unlike the primary options, reports-GMT has its own setting here and defaults to
            // true.
            this.dateOptionsAlt.setReportsGmt(this.getBoolean("ReportsGMTTime", true));
            // The array always holds exactly one entry, which is null when PreferredDateFormats is
            // not set.
            this.dateOptionsAlt.setPreferredDateFormats(new String[]{this.getSetting("PreferredDateFormats")});
            if (!StringUtils.isEmpty(this.getSetting("SourceDatetimeStringFormat"))) {
                this.dateOptionsAlt.setDateTimeFormat(this.getSetting("SourceDatetimeStringFormat"));
            } else {
                this.dateOptionsAlt.setDateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
            }

            this.dateOptionsAlt.setDateFormat("yyyy-MM-dd");
            this.dateOptionsAlt.setReplaceInvalidDatesWithNull(this.getBoolean("replaceinvaliddateswithnull", false));
            this.dateOptionsAlt.setReplaceInvalidTypesWithNull(this.getBoolean("ReplaceInvalidTypesWithNull", false));
            this.dateOptionsAlt.setMode(DateFormatOptions.Mode.Server);
            // Timestamp scale defaults to 3 when defaulttimestampscale is absent.
            this.dateOptionsAlt.setTimestampScale(this.getInt("defaulttimestampscale", 3));
            this.dateOptionsAlt.setEmptyDateValue(StringUtils.defaultIfEmpty(this.getSetting("EmptyDateValue"), null));
        }

        return this.dateOptionsAlt;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Any exception while converting the setting yields the default, so a malformed value
        // behaves like a missing one.
        try {
            return StringUtils.toBoolean(this.getSetting(key), defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // Same fallback rule as getBoolean: a conversion exception returns the default.
        try {
            return StringUtils.toInt(this.getSetting(key), defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public Object getValue(ProviderOption key) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public String getString(ProviderOption option, String defaultValue) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public String[] getStringArray(ProviderOption param1, String[] param2) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean getBool(ProviderOption key, boolean defaultValue) {
        // Ignores the option and always returns the given default.
        return defaultValue;
    }

    @Override
    public int getIntValue(ProviderOption param1, int param2) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public String getUserName() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public ParameterValues getConnectionPool() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void setState(String param1, int param2) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void reportError(Exception param1, int param2) {
        throw new RuntimeException("Not implemented");
    }
}
