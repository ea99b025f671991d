/*
 * A named node of a node tree, as its holders see it: its name and its description.
 */
package ObroVo;

public interface NamedNode {
    String getName();

    String getDescription();
}
