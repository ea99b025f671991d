package ObroVo;

import javax.swing.JTextField;

/**
 * A text field that associates an integer with it.
 *
 */
class IndexedTextField extends JTextField
{
	public int index;

	public IndexedTextField(int index)
	{
		this.index = index;
	}
}
