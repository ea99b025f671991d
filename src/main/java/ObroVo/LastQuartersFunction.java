package ObroVo;

class LastQuartersFunction extends FilterOperator
{
	public LastQuartersFunction(ClientConfig config)
	{
		super(config);
	}
	@Override
	public String getFunctionName()
	{
		return "LAST_N_QUARTERS";
	}	
	@Override
	public ParameterInfo getStartOfRange()
	{	
		DateValue today = new DateValue();
		today.addMonths(-1 * ((today.getMonth() - 1) % 3 + count  * 3));
  
		DateValue startTime = new DateValue(today.getYear(),  today.getMonth(), 1, 0, 0, 0); 

		return new ParameterInfo(DataType.DATETIME, config.getDateFormatter().format(startTime));

	}
	
	@Override
	public ParameterInfo getStartOfCurrentQuarter()
	{	 
		DateValue today = new DateValue();		
		today.addMonths(-1 * ((today.getMonth() - 1) % 3));		  
		DateValue startTime = new DateValue(today.getYear(),  today.getMonth(), 1, 0, 0, 0); 
		
		return new ParameterInfo(DataType.DATETIME, config.getDateFormatter().format(startTime));
	}
}
