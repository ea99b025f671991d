/*
 * Answers JDBC parameter-metadata questions for a statement's parameter list by looking each
 * parameter's name up in a column type map. The type-based accessors go through findTypeInfo,
 * which checks the 1-based index and returns null when the list, the map or the name is absent.
 * Callers then fall back to VARCHAR, zero sizes or unknown nullability. Every parameter is
 * reported as an input parameter and as unsigned.
 */
package ObroVo;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public abstract class ParameterMetadataBase
{
    private boolean closed = false;
    private ColumnFilter typeMap;
    private List<ValueFormatter2> parameters;

    public ParameterMetadataBase(
        List<ValueFormatter2> params,
        ColumnFilter typeMap)
    {
        this.parameters = params;
        this.typeMap = typeMap;
    }

    public int getParameterCount() throws SQLException
    {
        // A null list counts as zero parameters, so checkIndex then rejects every index.
        if (this.parameters != null)
        {
            return this.parameters.size();
        }
        return 0;
    }

    public String getParameterClassName(int index) throws SQLException
    {
        ColumnMetadata type = findTypeInfo(index);
        if(type != null)
        {
            return ColumnTypeMapper.getClassName(type.getPrecision());
        }
        // Without metadata, the parameter is described as VARCHAR, matching getParameterType and
        // getParameterTypeName.
        return ColumnTypeMapper.getClassName(Types.VARCHAR);
    }

    public int getParameterMode(int index) throws SQLException
    {
        return ParameterMetaData.parameterModeIn;
    }

    public int getParameterType(int index) throws SQLException
    {
        ColumnMetadata type = findTypeInfo(index);
        if(type != null)
        {
            return type.getPrecision();
        }
        return Types.VARCHAR;
    }

    public String getParameterTypeName(int index) throws SQLException
    {
        int dataType = Types.VARCHAR;

        ColumnMetadata type = findTypeInfo(index);
        if(type != null)
        {
            dataType = type.getPrecision();
        }

        try
        {
            return SqlTypeNames.getTypeName(dataType);
        }
        catch (Exception e)
        {
            // A failure from the type-name lookup is rethrown as SQLException, the only checked
            // exception these methods declare.
            throw SqlExceptions.toSqlException(e);
        }
    }

    public int getPrecision(int index) throws SQLException
    {
        ColumnMetadata type = findTypeInfo(index);
        if(type != null)
        {
            return type.getMaxLength();
        }

        return 0;
    }

    public int getScale(int index) throws SQLException
    {
        ColumnMetadata type = findTypeInfo(index);
        if(type != null)
        {
            return type.getColumnType();
        }

        return 0;
    }

    public int isNullable(int index) throws SQLException
    {
        ColumnMetadata type = findTypeInfo(index);
        if(type != null)
        {
            if(type.isCaseSensitive())
            {
                return ParameterMetaData.parameterNullable;
            }
            return ParameterMetaData.parameterNoNulls;
        }

        // Unknown nullability is reported when no metadata exists for the parameter's name.
        return ParameterMetaData.parameterNullableUnknown;
    }

    public boolean isSigned(int index) throws SQLException
    {
        return false;
    }

    public boolean isWrapperFor(Class<?> class1) throws SQLException
    {
        return false;
    }

    public <T> T unwrap(Class<T> class1) throws SQLException
    {
        return null;

    }

    /**
     * Indexes are 1-based as in JDBC. With three parameters, 1 to 3 pass, and 0 or 4 throw.
     */
    void checkIndex(int index) throws SQLException
    {
        int paramCount = getParameterCount();
        if(index < 1 || index > paramCount)
        {
            throw SqlExceptions.newSqlException(Messages.format("Index [{0}] in the parameter metadata is out of range.", index));
        }
    }

    private ColumnMetadata findTypeInfo(int index) throws SQLException
    {
        checkIndex(index);
        if (parameters != null && typeMap != null)
        {
            // The index is shifted by one for the 0-based list, and checkIndex has already ensured
            // it is in range.
            ValueFormatter2 paramName = parameters.get(index - 1);

            String name = paramName.getName();
            if (typeMap.hasColumn(name))
            {
                try
                {
                    return typeMap.getColumn(name);
                }
                catch(Exception e)
                {
                    // Errors from the map are converted so that callers see only SQLException.
                    throw SqlExceptions.toSqlException(e);
                }
            }
        }
        return null;
    }
}
