/*
 * Resolves literal date-filter functions whose names start with "L_" into FilterOperator
 * instances. initHandlers fills a shared prototype list once, using double-checked locking on a
 * volatile field, and only when the AllowDateLiterals option is "All". findHandler strips the
 * prefix, matches the rest against each prototype's name ignoring case, and builds a fresh
 * instance of that class with the caller's params. It also checks the one optional numeric
 * argument and passes it on.
 */
package ObroVo;

import java.util.ArrayList;

/**
 * Keeps track of all available literal functions, which are created lazily on first use.
 */
class LiteralFunctionRegistry
{

    private static Object lock = new Object();

    /**
     * Stays null when the option is empty or not "All"; then findHandler always returns null and
     * the option is read again on each call.
     */
    protected static volatile ArrayList<FilterOperator> handlers;

    protected static void initHandlers(ClientConfig params)
    {
        if (LiteralFunctionRegistry.handlers != null)
        {
            return;
        }
        // The option defaults to "All"; an empty value disables date literals without taking the
        // lock.
        String allowed = DynamicsCrmRegistry.settings.getString(ProviderOption.AllowDateLiterals, "All");
        if (StringUtils.isNullOrEmpty(allowed))
        {
            return;
        }
        synchronized (lock)
        {
            // Rechecked under the lock so two threads arriving together do not both build the
            // list.
            if (LiteralFunctionRegistry.handlers != null)
            {
                return;
            }
            if (StringUtils.equalsIgnoreCase("All", allowed))
            {
                ArrayList<FilterOperator> handlers = new ArrayList<FilterOperator>();
                handlers.add(new TodayFunction(params));
                handlers.add(new YesterdayRange(params));
                handlers.add(new TomorrowRange(params));
                handlers.add(new LastWeekDateRange(params));
                handlers.add(new ThisWeekDateRange(params));
                handlers.add(new NextWeekRange(params));
                handlers.add(new LastMonthRange(params));
                handlers.add(new ThisMonthPeriod(params));
                handlers.add(new NextMonthRange(params));
                handlers.add(new Last90DaysRange(params));
                handlers.add(new Next90DaysRange(params));
                handlers.add(new LastNDaysDateRange(params));
                handlers.add(new NextNDaysRange(params));
                handlers.add(new LastNWeeksRange(params));
                handlers.add(new NextNWeeksRange(params));
                handlers.add(new RelativeDateFilter(params));
                handlers.add(new NextNMonthsRange(params));
                handlers.add(new ThisQuarterRange(params));
                handlers.add(new LastQuarterRange(params));
                handlers.add(new NextQuarterRange(params));
                handlers.add(new LastQuartersFunction(params));
                handlers.add(new NextNQuartersRange(params));
                handlers.add(new ThisYearRange(params));
                handlers.add(new LastYearDateValue(params));
                handlers.add(new NextYearRange(params));
                handlers.add(new LastNYearsFilter(params));
                handlers.add(new NextNYearsRange(params));
                LiteralFunctionRegistry.handlers = handlers;
            }
        }
    }

    /**
     * Returns null for a null function, a null name, a name without the "L_" prefix, or a name no
     * prototype matches.
     */
    protected static FilterOperator findHandler(FunctionExpression func, ClientConfig params) throws Exception
    {
        if (func == null || func.getName() == null)
        {
            return null;
        }
        String name = func.getName();
        if (!StringUtils.startsWith(name, "L_"))
        {
            return null;
        }
        // For example, "L_LastNDays" becomes "LastNDays" before it is compared with each handler's
        // name.
        name = name.substring(2, name.length());
        LiteralFunctionRegistry.initHandlers(params);

        if (handlers != null)
        {
            for (int i = 0; i < handlers.size(); i++)
            {
                FilterOperator item = handlers.get(i);
                if (StringUtils.equalsIgnoreCase(name, item.getName()))
                {
                    // The stored prototypes only provide names and classes; each match gets a new
                    // instance made with the current params, so every handler class needs a
                    // constructor that takes ClientConfig.
                    item = item.getClass().getDeclaredConstructor(ClientConfig.class).newInstance(params);
                    ExpressionList parameters = func.getArguments();
                    if (parameters.size() > 0)
                    {
                        BoundParameter param = ((ValueExpression) parameters.get(0)).getParameter();
                        // Arguments are optional, but if present there must be exactly one NUMBER
                        // value with getIntValue(0) above zero; getIntValue(1) is then passed to
                        // setArgument. The first argument must be a ValueExpression for the cast
                        // above.
                        if (parameters.size() != 1 || param.getDataType() != DataType.NUMBER || param.getIntValue(0) <= 0)
                        {
                            throw new Exception(String.format(MessageFormatter3.localize("Invalid parameter in literal '{0}'"), func.getName()));
                        }
                        item.setArgument(param.getIntValue(1));
                    }
                    return item;
                }
            }
        }
        return null;
    }
}
