/*
 * JDBC result set metadata over an array of ColumnMetadata. Column numbers are 1-based and read
 * columns[column - 1], so callers pass 1 to getColumnCount(). Display sizes are computed once in
 * the constructor, and type names are resolved on first request and cached per column. The
 * UseColumnLabelAsColumnName connection setting makes column names come from labels and table
 * names come back empty.
 */
package ObroVo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ResultSetMetadataImpl implements ResultSetMetaData
{
	public final static int columnNoNulls = 0;
	public final static int columnNullable = 1;
	public final static int columnNullableUnknown = 2;
	public final static int METADATA_CALL_INFO = 5;

	private ColumnMetadata[] columns;
	private int[] displaySizes;
	private Connection2 connection;
	private JoinQueryExpression log;
	private String[] typeNames;
	private FieldResolver typeMap;
	private boolean useLabelAsName;

	public ResultSetMetadataImpl (Connection2 connection, ColumnMetadata[] columns, JoinQueryExpression log)
	{
		this.connection = connection;
		this.columns = columns;
		// connection is assigned before this call because computeDisplaySizes reads the row sizer
		// from it.
		this.displaySizes = computeDisplaySizes (this.columns);
		this.log = log;
		this.useLabelAsName = this.connection.getDataConnection().getBoolean ("UseColumnLabelAsColumnName", false);
		this.typeMap = this.connection.getDataConnection().getFieldResolver();
		// With null columns, typeNames also stays null and getColumnCount returns 0.
		if (this.columns != null)
		{
			this.typeNames = new String[columns.length];
		}
	}

	public int getColumnCount () throws SQLException
	{
		return (this.columns != null ? this.columns.length : 0);
	}

	public boolean isAutoIncrement (int column) throws SQLException
	{
		return this.columns[column - 1].isAutoIncrement();
	}

	public boolean isCaseSensitive (int column) throws SQLException
	{
		return true;
	}

	public boolean isSearchable (int column) throws SQLException
	{
		return false;
	}

	public boolean isCurrency (int column) throws SQLException
	{
		return false;
	}

	public int isNullable (int column) throws SQLException
	{
		return (this.columns[column - 1].isNullable() ? ResultSetMetaData.columnNullable :
						ResultSetMetaData.columnNoNulls);
	}

	public boolean isSigned (int column) throws SQLException
	{
		String unsigned = null;
		// A column counts as signed only when its IsUnsigned property is exactly "false"; a
		// missing property or any other value reports unsigned.
		if ((unsigned = this.columns[column - 1].getProperty ("IsUnsigned")) != null)
		{
			return (StringUtils.isEqual ("false", unsigned));
		}
		else
		{
			return (false);
		}
	}

	public int getColumnDisplaySize (int column) throws SQLException
	{
		return this.displaySizes[column - 1];
	}

	public String getColumnLabel (int column) throws SQLException
	{
		// Non-empty remarks serve as the label; otherwise the column name is used.
		String result = this.columns[column - 1].getRemarks();
		if (! StringUtils.isNullOrEmpty (result))
		{
			return result;
		}
		else
		{
			return this.columns[column - 1].getColumnName();
		}
	}

	public String getColumnName (int column) throws SQLException
	{
		if (this.useLabelAsName)
		{
			return getColumnLabel (column);
		}
		else
		{
			return this.columns[column - 1].getColumnName();
		}
	}

	public String getSchemaName (int column) throws SQLException
	{
		return this.columns[column - 1].getSchemaName();
	}

	public int getPrecision (int column) throws SQLException
	{
		int result = 0;
		int type = getColumnType (column);
		int precision = this.columns[column - 1].getDisplayWidth();
		// A display width of -1 or less gives a precision of 0 whatever the type.
		if (precision > -1)
		{
			switch (type) 
			{
			case Types.INTEGER:
				// For INTEGER, the integerprecision connection setting wins unless it is -1, its
				// default; in that case the column's max length is used.
				result = this.connection.getDataConnection().getInt ("integerprecision", -1);
				if (-1 != result)
				{
					break;
				}
				result = this.columns[column - 1].getMaxLength();
				break;
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.DOUBLE:
				result = this.columns[column - 1].getMaxLength();
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
				// These types, like the default case, report the display width.
				result = precision;
				break;
			default:
				result = precision;
				break;
			}
		}
		return (result);
	}

	public int getScale (int column) throws SQLException
	{
		int scale = this.columns[column - 1].getScale();
		// Negative scales are reported as 0.
		return (scale > -1 ? scale : 0);
	}

	public String getTableName (int column) throws SQLException
	{
		if (this.useLabelAsName)
		{
			return ("");
		}
		else
		{
			return this.columns[column - 1].getTableName();
		}
	}

	public String getCatalogName (int column) throws SQLException
	{
		return (this.columns[column - 1].getCatalogName());
	}

	public String getColumnClassName (int column) throws SQLException
	{
		return (ColumnTypeMapper.getClassName (getColumnType (column)));
	}

	public int getColumnType (int column) throws SQLException
	{
		// The column's getPrecision value is used as the JDBC type code. If its low 16 bits equal
		// Types.OTHER (1111), the code is reduced to plain OTHER, so 0x10457 becomes 1111; higher
		// bits on other types are kept.
		int type = this.columns[column - 1].getPrecision();
		if (Types.OTHER == (type & 0xFFFF))
		{
			type = Types.OTHER;
		}
		return type;
	}

	public String getColumnTypeName (int column) throws SQLException
	{
		// A type name is resolved once per column. A resolver failure becomes a SQLException and
		// nothing is cached, so the next call tries again.
		if (this.typeNames[column - 1] == null)
		{
			ColumnMetadata crmCol = this.columns[column - 1];
			try
			{
				this.typeNames[column - 1] = TypeNameResolver.resolveTypeName (crmCol, 
																						this.typeMap);
			}
			catch (ConnectorException2 e)
			{
				throw (SqlExceptions.toSqlException(e));
			}
		}

		return this.typeNames[column - 1];
	}

	public boolean isReadOnly (int column) throws SQLException
	{
		return (this.columns[column - 1].isReadOnly());
	}

	public boolean isWritable (int column) throws SQLException
	{
		// Follows isSearchable, which always returns false.
		return isSearchable (column);
	}

	public boolean isDefinitelyWritable (int column) throws SQLException
	{
		return false;
	}

	public <T> T unwrap (Class<T> iface) throws SQLException
	{
		// No wrapped object is exposed: unwrap gives null and isWrapperFor gives false.
		return null;
	}

	public boolean isWrapperFor (Class<?> iface) throws SQLException
	{
		return false;
	}

	String getColumnProperty (int column, String property)
	{
		return (this.columns[column - 1].getProperty (property));
	}

	private int[] computeDisplaySizes (ColumnMetadata[] columns)
	{
		if (columns == null)
		{
			return null;
		}
		int[] result = new int[columns.length];
		RowSizer mapper = this.connection.getDataConnection().getRowSizer();
		for (int i = 0; i < columns.length; i++)
		{
			ColumnMetadata col = columns[i];
			// The sizer gets the type code, the display width, and a flag that is true for
			// currency columns or columns with a non-empty References property.
			result[i] = mapper.computeDisplaySize (col.getPrecision(), col.getDisplayWidth(), col.isCurrency() || 
									   !StringUtils.isNullOrEmpty (col.getProperty ("References")));
		}
		return (result);
	}
}
