/*
 * Picks a value converter from the source and destination type codes, which are read from
 * getPrecision(). Numeric, date, time, timestamp and UUID sources convert only to VARCHAR or CHAR,
 * and BLOB converts only to binary types. Any other pairing returns null, meaning no converter.
 * For example, INTEGER to VARCHAR gives a NumericConverter, while INTEGER to BIGINT gives null.
 */
package ObroVo;

class SqlTypeConverterFactory
{
    public static ValueTransform createConverter(ColumnMetadata info, ColumnMetadata destInfo)throws Exception
    {
    	int sourceType = info.getPrecision();
    	int destType = destInfo.getPrecision();

		switch (sourceType)
		{
			case java.sql.Types.TINYINT:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.BIGINT:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
			{ 
				if (destType == java.sql.Types.VARCHAR || destType == java.sql.Types.CHAR) return new NumericConverter();
				else return null;
			}
			case java.sql.Types.DATE:
			{
				if (destType == java.sql.Types.VARCHAR || destType == java.sql.Types.CHAR) return new DateConverter();
				else return null;
			}
			case java.sql.Types.TIME:
			{
				if (destType == java.sql.Types.VARCHAR || destType == java.sql.Types.CHAR) return new TimeValueConverter();
				else return null;
			}
			case java.sql.Types.TIMESTAMP:
			{
				// A timestamp going to text uses StringConverter, not a date or time converter.
				if (destType == java.sql.Types.VARCHAR || destType == java.sql.Types.CHAR) return new StringConverter();
				else return null;
			}
			case ColumnTypeMapper.UUID: // vendor-specific type code
			{
				if (destType == java.sql.Types.VARCHAR || destType == java.sql.Types.CHAR) return new CustomTypeConverter();
				else return null;
			}
			case java.sql.Types.BLOB:
			{
				if (destType == java.sql.Types.BINARY || destType == java.sql.Types.LONGVARBINARY ||
						destType == java.sql.Types.VARBINARY || destType == java.sql.Types.BLOB)
					return new BlobStreamConverter();
				else return null;
			}

			default:
			{
				return null;
			}
		}
    }
}
