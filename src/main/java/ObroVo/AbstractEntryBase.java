/*
 * Empty abstract subtype of SlotHolder that adds no members.
 */
package ObroVo;

public abstract class AbstractEntryBase extends SlotHolder {

}
