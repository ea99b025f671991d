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
						(StringUtils.contains (driver, "salesforce") ||
						 StringUtils.contains (driver, "cdata.jdbc.salesforce.SalesforceDriver"))); 
	}
}
