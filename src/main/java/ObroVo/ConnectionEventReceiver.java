/*
 * Callback interface of overloaded handle, update and delete methods taking string and int
 * arguments. Implementers must provide every variant, including the no-argument handle, and the
 * meaning of each parameter is set by the callers and implementers.
 */
package ObroVo;

public interface ConnectionEventReceiver {

    void handle(int param1, String param2);

    void handle(int param1, String param2, int param3, String param4,
                       String param5, String param6, String param7, int param8);

    void handle(String param1, String param2);

    void handle(String param1, String param2, String param3);

    void update(String param1, String param2, String param3);

    void handle(String param1, String param2, String param3, String param4);

    void handle(String param1);

    void handle();

    void handle(String param1, String param2, int param3, String param4);

    void update(String param1, String param2, int param3, String param4);

    void delete(String param1, String param2, String param3);

    void update(String param1, String param2, String param3, String param4);

}
