/*
 * Resolves an attribute to its single value and throws an evaluation error both for arrays with
 * more than one element and for a missing or null value.
 */
package ObroVo;

class SingleValueAttributeResolver implements AttributeResolver
{

    @Override
    public String resolveAttribute(String aname[], String arole[])
            throws ConnectorException2
    {
        if (aname.length > 1)
            throw Messages.create("rsb:evaluation", "An array was accessed as a value. Use name# to get the count, or name#1 to reference a value.", new Object[0]);
        // An empty array or a null first element counts as a missing attribute.
        if (aname.length > 0 && aname[0] != null)
            return aname[0];
        else
            throw Messages.create("rsb:evaluation", "The value of the attribute could not be accessed: The attribute does not exist.", new Object[0]);
    }
}
