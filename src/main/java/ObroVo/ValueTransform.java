package ObroVo;

public interface ValueTransform
{
    /// <summary>
    /// Transforms the value of a row result.
    /// </summary>
    /// <param name="value">The value that was fetched from the query.</param>
    /// <param name="options">The BulkOptions that were used to configure the transfer.</param>
    /// <returns>The new value.</returns>
    Object transform(Object value, BulkOptions options) throws Exception;
}
