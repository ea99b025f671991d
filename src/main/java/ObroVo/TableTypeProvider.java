/*
 * Supplies fixed table-type names, TABLE from getKeys and VIEW from getValueNames, and stores the
 * metadata source it is given.
 */
package ObroVo;

public class TableTypeProvider implements MetadataSourceAware, NameListProvider
{

    public TableTypeProvider()
    {
    }

    @Override
    public void setMetadataSource(MetadataSource inotificationcontext)
    {
        context = inotificationcontext;
    }

    @Override
    public String[] getKeys()
    {
        // A new array on each call, so a caller that changes it does not affect later calls.
        return (new String[]{
                "TABLE"
        });
    }

    @Override
    public String[] getValueNames()
    {
        return (new String[]{
                "VIEW"
        });
    }

    private MetadataSource context;
}
