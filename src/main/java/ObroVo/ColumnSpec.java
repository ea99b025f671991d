/*
 * Plain holder for one column's definition, with length, scale and default value kept as text.
 */
package ObroVo;

class ColumnSpec
{
    public String columnName;
    public String dataType;
    public String length;
    public String scale;
    public String defaultValue;
    public boolean nullable;
    public boolean primaryKey;
}
