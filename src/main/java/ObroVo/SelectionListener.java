package ObroVo;

/**
 * Told when a row of a PropertyTree is selected: a group row with its title, a property row with
 * the property's name.
 */
interface SelectionListener
{
    void showStatus(boolean isGroup, String text);
}
