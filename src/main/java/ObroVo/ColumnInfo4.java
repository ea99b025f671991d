/*
 * Plain holder for one column's name, table, schema, type name and length.
 */
package ObroVo;

class ColumnInfo4
{
	public String name;
	public String tableName;
	public String schemaName;
	public String typeName;
	public int length;
}
