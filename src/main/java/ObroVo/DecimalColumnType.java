/*
 * Works out the column type of one bound parameter and turns its value into the form sent out.
 * lookupAnswer builds the ColumnTypeInfo once and caches it. Numeric text of a DOUBLE parameter
 * with many digits is moved to DECIMAL there. buildResponse calls lookupAnswer and passes the
 * cached size to a value reader. Both the type info and the number reader are kept in fields and
 * reused on later calls.
 */
package ObroVo;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Resolves the value and the column type of a bound parameter.
 */

final class DecimalColumnType
   extends AbstractQueryHandler
{
   /**
    * Built over BoundParameter.empty(); its cached parameterInfo and formatter are shared by every
    * caller of this instance.
    */
   public final static DecimalColumnType INSTANCE = new DecimalColumnType(BoundParameter.empty());

   private final BoundParameter         parameter;
   private TypedValueReader                 formatter;
   private ColumnTypeInfo                     parameterInfo;

   public DecimalColumnType(BoundParameter parameter)
   {
      super();
      this.parameter = parameter;
   }

   @Override
   public Object buildResponse(ExpressionContext context, ColumnAlterSpec res)
      throws Exception
   {
      // With no parameter there is nothing to convert, so the result is null.
      if (this.parameter == null)
      {
         return null;
      }

      final DataType ptype = this.parameter.getDataType();

      // A NULL data type returns null before any type lookup is done.
      if (DataType.NULL == ptype)
      {
         return null;
      }

      // Only the size field of this type info is used here, as the size argument of the
      // conversion.
      final ColumnTypeInfo pinfo = this.lookupAnswer(context);

      TypedValueReader f;

      // NUMBER values use a NumberValueReader that is created on first use and then kept. Every
      // other type uses the context's formatter.
      if (ptype == DataType.NUMBER)
      {
         if (this.formatter == null)
         {
            this.formatter = new NumberValueReader();
         }

         f = this.formatter;
      }
      else
      {
         f = context.getFormatter();
      }

      return f.convert(this.parameter.getValue(), pinfo.size, -1, null);
   }

   @Override
   public ColumnTypeInfo lookupAnswer(ExpressionContext context)
      throws Exception
   {
      // Computed on the first call only. Later calls return the cached object, even if the context
      // differs.
      if (this.parameterInfo == null)
      {
         // Type info given on the parameter wins over anything derived from the SQL type.
         if (this.parameter.getTypeInfo() != null)
         {
            this.parameterInfo = this.parameter.getTypeInfo();
         }
         else
         {
            String precisionValue = null;
            String scaleValue = null;
            int sqlType = this.parameter.getSqlType();

            // When DOUBLE is not a String, is empty, or has 15 or fewer significant digits, it
            // stays DOUBLE and precision and scale stay null.
            if (sqlType == Types.DOUBLE)
            {
               if (this.parameter.getValue() instanceof String)
               {
                  String value = (String) this.parameter.getValue();

                  if (!StringUtils.isEmpty(value))
                  {
                     BigDecimal v = context.getTypeConverter().toDecimal(value, new java.math.BigDecimal(0));
                     // Example: "1234567890.1234567" has precision 17 and scale 7, so it becomes
                     // DECIMAL with precision "17" and scale "7".
                     int precision = v.precision();

                     // text with more than 15 significant digits is handled as a decimal
                     if (precision > 15)
                     {
                        int scale = v.scale();

                        // BigDecimal precision can be smaller than the scale. For example, 0.00012
                        // has precision 2 and scale 5, so precision is raised to 5.
                        if (precision < scale)
                        {
                           precision = scale;
                        }

                        precisionValue = StringUtils.valueOf(precision);
                        scaleValue = StringUtils.valueOf(scale);
                        sqlType = Types.DECIMAL;
                     }
                  }
               }
            }
            else if (sqlType == Types.DECIMAL)
            {
               // A DECIMAL whose value is not a BigDecimal keeps null precision and scale.
               if (this.parameter.getValue() instanceof BigDecimal)
               {
                  BigDecimal v = (BigDecimal) this.parameter.getValue();
                  int precision = v.precision();
                  int scale = v.scale();

                  if (precision < scale)
                  {
                     precision = scale;
                  }

                  precisionValue = StringUtils.valueOf(precision);
                  scaleValue = StringUtils.valueOf(scale);
               }
            }

            // The first three entries of the resolved array fill the ColumnTypeInfo, together with
            // the possibly changed sqlType.
            final int[] encoding = ColumnTypeMapper.resolve(context.getConfig(), sqlType, null, precisionValue, scaleValue, false);

            this.parameterInfo = new ColumnTypeInfo(sqlType, encoding[0], encoding[1], encoding[2]);
         }
      }

      return this.parameterInfo;
   }

   @Override
   public boolean isEnabled()
      throws Exception
   {
      return true;
   }
}
