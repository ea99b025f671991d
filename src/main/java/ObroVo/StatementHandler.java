/*
 * Contract for handling QueryExpression statements, a finishing step, an enable switch and a list
 * of collected messages.
 */
package ObroVo;

import java.util.List;

interface StatementHandler
{

    public void execute(QueryExpression queryexpression)
            throws Exception;

    public void finish()
            throws Exception;

    public void setEnabled(boolean flag);

    public List<ConnectionProperties2> getMessages();
}
