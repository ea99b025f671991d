/*
 * LAST_N_QUARTERS filter whose range runs from the first day of the quarter count quarters back up
 * to the first day of the current quarter. Both bounds are formatted by the secondary endpoint.
 */
package ObroVo;

class LastQuartersFunction extends FilterOperator
{
	public LastQuartersFunction(ClientConfig config)
	{
		super(config);
	}
	@Override
	public String getName()
	{
		return "LAST_N_QUARTERS";
	}	
	@Override
	public ParameterInfo getRangeStart()
	{	
		DateValue today = new DateValue();
		// Goes back to the quarter's first month and then count more quarters: in August with
		// count 2, (8 - 1) % 3 + 6 = 7 months back gives January.
		today.addMonths(-1 * ((today.getMonth() - 1) % 3 + count  * 3));
  
		DateValue startTime = new DateValue(today.getYear(),  today.getMonth(), 1, 0, 0, 0); 

		return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(startTime));

	}
	
	@Override
	public ParameterInfo getRangeEnd()
	{	 
		DateValue today = new DateValue();		
		// The end bound is the current quarter's first month: for August, (8 - 1) % 3 = 1 month
		// back gives July 1.
		today.addMonths(-1 * ((today.getMonth() - 1) % 3));		  
		DateValue startTime = new DateValue(today.getYear(),  today.getMonth(), 1, 0, 0, 0); 
		
		return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(startTime));
	}
}
