package ObroVo;

/**
 * A handler in the request pipeline.
 */
public interface RequestHandler
{
    /**
     * Handle the incoming context.
     * @param context The pipeline context.
     * @throws Exception If the operation fails then exception is thrown.
     */
    void handle(PipelineContext context) throws Exception;
}
