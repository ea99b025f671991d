/*
 * Three values naming the source used: data, columns or script info.
 */
package ObroVo;

enum DataSourceType
{
  FROM_DATA, FROM_COLUMNS, FROM_SCRIPTINFO;
}
