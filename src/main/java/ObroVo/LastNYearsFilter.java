package ObroVo;

/**
 * LastNYearsFilter - the LAST_N_YEARS filter operator
 */
class LastNYearsFilter extends FilterOperator
{
   /**
    * Construct the operator
    * @param config the client configuration
    */
   public LastNYearsFilter( ClientConfig config )
   {
      super( config );
   }

   /**
    * getOperatorName - get the fetchxml operator name
    * 
    * @return fetchxml operator name
    */
   @Override
   public String getName()
   {
      return "LAST_N_YEARS";
   }
   
   /**
    * getRangeStart - get January 1st of the year the given number of years back
    * 
    * @return the start of the range
    */
   @Override
   public ParameterInfo getRangeStart()
   {
      //Go back the given number of years.
      DateValue date = new DateValue();
      date.addYears( -1*count );
      
      //Truncate to midnight of January 1st of that year.
      DateValue date2 = new DateValue( date.getYear(), 1, 1, 0, 0, 0 );
      
      return new ParameterInfo( DataType.DATETIME, 
         this.config.getSecondaryEndpoint().format( date2 ) );
   }
   
   /**
    * getCurrentYearStart - get January 1st of the current year
    * 
    * @return the start of the current year
    */
   @Override
   public ParameterInfo getRangeEnd()
   {
      DateValue date = new DateValue();
      
      //Truncate to midnight of January 1st of the current year.
      DateValue date2 = new DateValue( date.getYear(), 1, 1, 0, 0, 0 );
      
      return new ParameterInfo( DataType.DATETIME, 
         this.config.getSecondaryEndpoint().format( date2 ) );
   }
   
  
}
