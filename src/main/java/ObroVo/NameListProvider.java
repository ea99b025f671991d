/*
 * Supplies two string arrays: keys and value names.
 */
package ObroVo;

public interface NameListProvider {
    String[] getKeys();

    String[] getValueNames();
}
