/*
 * Contract that maps two string arrays to one attribute value, or throws ConnectorException2.
 */
package ObroVo;

public interface AttributeResolver
{

    public abstract String resolveAttribute(String as[], String as1[])
            throws ConnectorException2;
}
