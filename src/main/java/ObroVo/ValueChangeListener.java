package ObroVo;

/**
 * Told when the user has changed the value of a property in a PropertyTree.
 */
interface ValueChangeListener
{
    void onPropertyChanged(String propertyName, String newValue);
}
