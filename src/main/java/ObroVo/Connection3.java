/*
 * A named node of a node tree, as its holders see it: its name and its description.
 */
package ObroVo;

public interface Connection3 {
    String getName();

    String getDescription();
}
