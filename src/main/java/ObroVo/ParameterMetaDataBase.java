/*
 * JDBC-style parameter metadata that forwards each question to a CallableInfo delegate. Callers
 * use 1-based parameter numbers, which are checked against the count captured at construction and
 * then shifted to the delegate's 0-based index. ConnectorException2 failures are converted to
 * SQLException. It also keeps an overridden type for each parameter, where 0 means not set.
 */
package ObroVo;

import java.sql.SQLException;

public abstract class ParameterMetaDataBase
{
    CallableInfo delegate = null;
    /**
     * Fixed at construction; later changes to the delegate's count are not seen.
     */
    private int parameterCount;
    private int[] overriddenTypes;

    public ParameterMetaDataBase(CallableInfo d)
    {
        delegate = d;
        parameterCount = d.getParamCount();
        // One slot per parameter, all 0 at first.
        overriddenTypes = new int[parameterCount];
    }

    public String getParameterClassName(int param) throws SQLException
    {
        checkParameterIndex(param);
        return ColumnTypeMapper.getClassName(getParameterType(param));
    }

    public int getParameterCount() throws SQLException
    {
        return parameterCount;
    }

    public int getParameterMode(int param) throws SQLException
    {
        checkParameterIndex(param);
        try
        {
            int iVal = delegate.getParamMode(param - 1);

            // Delegate modes 4 and 2 pass through; any other value, including 0, is reported as 1.
            // In JDBC ParameterMetaData these are OUT, INOUT and IN.
            if (iVal == 4)
                return 4;

            if (iVal == 2)
                return 2;

            return 1;
        }
        catch (ConnectorException2 ce)
        {
            throw SqlExceptions.toSqlException(ce);
        }
    }

    public String getParameterName(int i) throws SQLException
    {
        checkParameterIndex(i);

        try
        {
            // Unlike the other lookups, this one converts any exception, not only
            // ConnectorException2.
            return delegate.getParamName(i - 1);
        }
        catch (Exception ce)
        {
            throw SqlExceptions.toSqlException(ce);
        }
    }

    public int getParameterType(int param) throws SQLException
    {
        checkParameterIndex(param);

        try
        {
            return delegate.getParamType(param - 1);
        }
        catch (ConnectorException2 ce)
        {
            throw SqlExceptions.toSqlException(ce);
        }
    }

    public String getParameterTypeName(int param) throws SQLException
    {
        checkParameterIndex(param);

        // The type comes from the delegate through getParameterType, not from the overridden
        // types.
        int pType = getParameterType(param);

        try
        {
            String typeName = SqlTypeNames.getTypeName(pType);
            return typeName;
        }
        catch (ConnectorException2 ce)
        {
            throw SqlExceptions.toSqlException(ce);
        }
    }

    public int getPrecision(int param) throws SQLException
    {
        checkParameterIndex(param);

        try
        {
            return delegate.getParamPrecision(param - 1);
        }
        catch (ConnectorException2 ce)
        {
            throw SqlExceptions.toSqlException(ce);
        }
    }

    public int getScale(int param) throws SQLException
    {
        checkParameterIndex(param);

        try
        {
            return delegate.getParamScale(param - 1);
        }
        catch (ConnectorException2 ce)
        {
            throw SqlExceptions.toSqlException(ce);
        }
    }

    public int isNullable(int param) throws SQLException
    {
        checkParameterIndex(param);

        try
        {
            // 1 and 0 match JDBC parameterNullable and parameterNoNulls; an unknown result is
            // never returned.
            return delegate.isParamNullable(param - 1) ? 1 : 0;
        }
        catch (ConnectorException2 ce)
        {
            throw SqlExceptions.toSqlException(ce);
        }
    }

    public boolean isSigned(int i) throws SQLException
    {
        return false;
    }

    public boolean isWrapperFor(Class<?> wrapper) throws SQLException
    {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return null;
    }

    public boolean isArray(int param) throws SQLException
    {
        checkParameterIndex(param);

        try
        {
            // Reads the IsArray attribute as a boolean, passing false as the default.
            return StringUtils.toBoolean(delegate.getParamAttribute(param - 1, "IsArray"), false);
        }
        catch (ConnectorException2 ce)
        {
            throw SqlExceptions.toSqlException(ce);
        }
    }

    int getOverriddenType(int param) throws SQLException
    {
        checkParameterIndex(param);
        // Unset slots report 12, java.sql.Types.VARCHAR; e.g. after setOverriddenType(2, 4),
        // parameter 2 reports 4.
        return ((overriddenTypes[param - 1] == 0) ? 12 : overriddenTypes[param - 1]);
    }

    void setOverriddenType(int param, int type) throws SQLException
    {
        checkParameterIndex(param);
        // Setting 0 puts the slot back to the VARCHAR default.
        overriddenTypes[param - 1] = type;
    }

    void checkParameterIndex(int param) throws SQLException
    {
        int numParams = getParameterCount();

        // Valid numbers run from 1 to the count; with 3 parameters, both 0 and 4 throw, and with
        // no parameters every number throws.
        if (1 <= param && param <= numParams)
            return;

        throw SqlExceptions.newSqlException(Messages.format("Index [{0}] in the parameter metadata is out of range.", Integer.valueOf(param)));
    }
}
