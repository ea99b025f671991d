package ObroVo;

import java.util.ArrayList;

/**
 * A growable list of strings with index access, as the protocol code keeps form variables,
 * tokens and certificate chains.
 */
public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public String removeAt(int index) {
		return remove(index);
	}

	/** Cuts the list to the size, or pads it with empty strings. */
	public void setSize(int size) {
		while (size() > size) {
			remove(size() - 1);
		}
		while (size() < size) {
			add("");
		}
	}
}
