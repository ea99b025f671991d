package ObroVo;

/**
 * Filter period THIS_MONTH: from midnight on the first of the current month up to midnight on the
 * first of the next month, both formatted by the secondary endpoint's date format.
 */
class ThisMonthPeriod extends FilterOperator {
   public ThisMonthPeriod(ClientConfig config) {
      super(config);
   }

   @Override
   public String getName() {
      return "THIS_MONTH";
   }

   @Override
   public ParameterInfo getRangeStart() {
      DateValue now = new DateValue();
      DateValue monthStart = new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
      return new ParameterInfo(DataType.DATETIME, this.config.getSecondaryEndpoint().format(monthStart));
   }

   @Override
   public ParameterInfo getRangeEnd() {
      // A month is added before taking day 1, so month arithmetic is left to DateValue.addMonths
      // rather than done by hand on the month number.
      DateValue nextMonth = new DateValue();
      nextMonth.addMonths(1);
      DateValue monthStart = new DateValue(nextMonth.getYear(), nextMonth.getMonth(), 1, 0, 0, 0);
      return new ParameterInfo(DataType.DATETIME, this.config.getSecondaryEndpoint().format(monthStart));
   }
}
