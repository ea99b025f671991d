package ObroVo;

import java.sql.Types;

/**
 * <p>En esta clase se define la funcion LOG10 (logaritmo base 10)</p>
 * */

public class Log10Function extends ScalarFunction {
  /**
   * <p> Método constructor de la clase</p>
   * */
  public Log10Function() {
    super("LOG10", Types.DOUBLE, 1, 1);
  }

  /**
   * <p> Se obtendra el log. base-10 de un numero </p>
   * @param sessionAccessor, objeto que guarda la sesion actual
   * @param args, arreglo de argumentos
   * @return retorna el resultado
   * @exception Exception, excepcion interna
   * */
  @Override
  public Object evaluate(SessionHolder sessionAccessor,
                         Object[] args) throws Exception  {

    validateArguments(args);
    if (isNull(args[0]))
      return null;

    return toResult(Math.log10(ValueFormatter.toDouble(args[0],
                                                              1.0D)));
  }
}
