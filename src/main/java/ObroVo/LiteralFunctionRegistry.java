package ObroVo;

import java.util.ArrayList;

/**
 * Keeps track of all available literal functions, which are created lazily on first use.
 */
class LiteralFunctionRegistry
{

    private static Object lock = new Object();

    protected static ArrayList<LiteralFunction> handlers;

    protected static void initHandlers(ClientConfig params)
    {
        if (LiteralFunctionRegistry.handlers != null)
        {
            return;
        }
        String allowed = DynamicsCrmRegistry.settings.getValue(ConnectionProperty.AllowDateLiterals, "All");
        if (StringUtils.isNullOrEmpty(allowed))
        {
            return;
        }
        synchronized (lock)
        {
            if (LiteralFunctionRegistry.handlers != null)
            {
                return;
            }
            if (StringUtils.equalsIgnoreCase("All", allowed))
            {
                LiteralFunctionRegistry.handlers = new ArrayList<LiteralFunction>();
                handlers.add(new DateLiteral01(params));
                handlers.add(new DateLiteral02(params));
                handlers.add(new DateLiteral03(params));
                handlers.add(new DateLiteral04(params));
                handlers.add(new DateLiteral05(params));
                handlers.add(new DateLiteral06(params));
                handlers.add(new DateLiteral07(params));
                handlers.add(new DateLiteral08(params));
                handlers.add(new DateLiteral09(params));
                handlers.add(new DateLiteral10(params));
                handlers.add(new DateLiteral11(params));
                handlers.add(new DateLiteral12(params));
                handlers.add(new DateLiteral13(params));
                handlers.add(new DateLiteral14(params));
                handlers.add(new DateLiteral15(params));
                handlers.add(new DateLiteral16(params));
                handlers.add(new DateLiteral17(params));
                handlers.add(new DateLiteral18(params));
                handlers.add(new DateLiteral19(params));
                handlers.add(new DateLiteral20(params));
                handlers.add(new DateLiteral21(params));
                handlers.add(new DateLiteral22(params));
                handlers.add(new DateLiteral23(params));
                handlers.add(new DateLiteral24(params));
                handlers.add(new DateLiteral25(params));
                handlers.add(new DateLiteral26(params));
                handlers.add(new DateLiteral27(params));
            }
        }
    }

    protected static LiteralFunction findHandler(FunctionExpression func, ClientConfig params) throws Exception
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
        name = name.substring(2, name.length());
        LiteralFunctionRegistry.initHandlers(params);

        if (handlers != null)
        {
            for (int i = 0; i < handlers.size(); i++)
            {
                LiteralFunction item = handlers.get(i);
                if (StringUtils.equalsIgnoreCase(name, item.getName()))
                {
                    ExpressionList parameters = func.getArguments();
                    if (parameters.size() > 0)
                    {
                        BoundParameter param = ((ValueExpression) parameters.get(0)).getParameter();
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
