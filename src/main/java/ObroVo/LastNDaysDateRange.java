/*
 * A filter operator whose range runs from midnight count days before the current date to midnight
 * of the current date. Both ends are formatted through the config's secondary endpoint into
 * DATETIME parameters.
 */
package ObroVo;

class LastNDaysDateRange extends FilterOperator {
   public LastNDaysDateRange(ClientConfig connectionProperties) {
      super(connectionProperties);
   }

   @Override
   public String getName() {
      return "LAST_N_DAYS";
   }

   @Override
   public ParameterInfo getRangeStart() {
      DateValue dt = new DateValue();
      dt.addDays(-1 * this.count);
      // Rebuilding from year, month and day drops the time of day; example: count 7 gives 00:00:00
      // seven days earlier.
      DateValue dt2 = new DateValue(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);
      return new ParameterInfo(DataType.DATETIME, this.config.getSecondaryEndpoint().format(dt2));
   }

   @Override
   public ParameterInfo getRangeEnd() {
      DateValue currentDate = new DateValue();
      DateValue currentDate2 = new DateValue(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay(), 0, 0, 0);
      return new ParameterInfo(DataType.DATETIME, this.config.getSecondaryEndpoint().format(currentDate2));
   }
}
