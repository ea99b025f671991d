/*
 * Dialect built on BaseDialect; isSalesforceDriver is true for a non-empty driver name containing
 * "salesforce" in any letter case.
 */
package ObroVo;

public class SalesforceDialect extends BaseDialect 
{
	public SalesforceDialect (MetadataSource config)
	{
		super (config);
	}

	public static boolean isSalesforceDriver (String driver)
	{
		return (!StringUtils.isNullOrEmpty (driver) &&
						(StringUtils.containsIgnoreCase (driver, "salesforce") ||
						 StringUtils.containsIgnoreCase (driver, "cdata.jdbc.salesforce.SalesforceDriver"))); 
	}
}
