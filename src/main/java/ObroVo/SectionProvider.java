package ObroVo;

public interface SectionProvider
{

    public abstract ColumnMetadata2[] getSections();
}
