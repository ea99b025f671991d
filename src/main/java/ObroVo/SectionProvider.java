/*
 * Contract that exposes an array of ColumnMetadata entries.
 */
package ObroVo;

public interface SectionProvider
{

    public abstract ColumnMetadata[] getSections();
}
