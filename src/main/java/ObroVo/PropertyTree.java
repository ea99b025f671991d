package ObroVo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * The property sheet of the connection dialog: the groups and properties of a PropertyTableModel
 * as a tree whose rows count the way the model's rows do (the root is hidden, every group starts
 * expanded and collapsing a group collapses it in the model). A property row shows its name and
 * value; clicking it edits the value in place, in a combo box where the property has a list of
 * values, in a password field where it is masked, else in a text field. Selecting a row tells the
 * selection listeners; a changed value is set in the model and the value change listeners are told.
 */
class PropertyTree extends JTree
{
	private static final int NAME_WIDTH = 200;
	private static final int VALUE_WIDTH = 260;

	private PropertyTableModel model;
	private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	private final List<ValueChangeListener> valueChangeListeners = new ArrayList<ValueChangeListener>();

	public void setModel(PropertyTableModel model)
	{
		this.model = model;
		super.setModel(model);
	}

	public void initialize()
	{
		setRootVisible(false);
		setShowsRootHandles(true);
		Object root = model.getRoot();
		for (int i = 0; i < model.getChildCount(root); i++)
		{
			expandPath(new TreePath(new Object[] { root, model.getChild(root, i) }));
		}

		setCellRenderer(new PropertyRenderer());
		final PropertyEditor editor = new PropertyEditor();
		setCellEditor(editor);
		setEditable(true);
		setInvokesStopCellEditing(true);
		editor.addCellEditorListener(new CellEditorListener()
		{
			public void editingStopped(ChangeEvent e)
			{
				commit(editor);
			}

			public void editingCanceled(ChangeEvent e)
			{
			}
		});

		addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				TreePath path = getSelectionPath();
				if (path == null)
				{
					return;
				}
				Object node = path.getLastPathComponent();
				for (SelectionListener listener : selectionListeners)
				{
					if (node instanceof PropertyTableModel.Leaf)
					{
						listener.showStatus(false, ((PropertyTableModel.Leaf)node).key);
					}
					else if (node instanceof PropertyTableModel.Group)
					{
						listener.showStatus(true, ((PropertyTableModel.Group)node).title);
					}
				}
			}
		});

		addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeExpanded(TreeExpansionEvent e)
			{
				model.setGroupCollapsed(getRowForPath(e.getPath()), false);
			}

			public void treeCollapsed(TreeExpansionEvent e)
			{
				model.setGroupCollapsed(getRowForPath(e.getPath()), true);
			}
		});
	}

	public void addSelectionListener(SelectionListener listener)
	{
		selectionListeners.add(listener);
	}

	public void addValueChangeListener(ValueChangeListener listener)
	{
		valueChangeListeners.add(listener);
	}

	public void selectRow(int row)
	{
		setSelectionRow(row);
		scrollRowToVisible(row);
	}

	/**
	 * Sets the value of a row without telling the value change listeners.
	 */
	public void setRowValue(int row, Object value)
	{
		model.setValueAt(row, value);
		repaint();
	}

	// Sets the value that the editor ended with and tells the listeners, if it changed.
	private void commit(PropertyEditor editor)
	{
		PropertyTableModel.Leaf leaf = editor.leaf;
		if (leaf == null)
		{
			return;
		}
		String newValue = (String)editor.getCellEditorValue();
		if (StringUtils.isEqual(newValue, rawValue(leaf)))
		{
			return;
		}
		model.setValueAt(editor.row, newValue);
		for (ValueChangeListener listener : valueChangeListeners)
		{
			listener.onPropertyChanged(leaf.key, newValue);
		}
	}

	// The value of a property as the user typed it: decrypted where it is stored encrypted.
	private static String rawValue(PropertyTableModel.Leaf leaf)
	{
		if (leaf.value == null)
		{
			return "";
		}
		String value = leaf.value.toString();
		return PasswordCodec.isEncrypted(value) ? PasswordCodec.decrypt(value) : value;
	}

	private JPanel rowPanel(PropertyTableModel.Leaf leaf, Component valueComponent)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		JLabel nameLabel = new JLabel(leaf.name);
		nameLabel.setPreferredSize(new Dimension(NAME_WIDTH, nameLabel.getPreferredSize().height));
		panel.add(nameLabel, BorderLayout.WEST);
		panel.add(valueComponent, BorderLayout.CENTER);
		Dimension size = valueComponent.getPreferredSize();
		panel.setPreferredSize(new Dimension(NAME_WIDTH + VALUE_WIDTH, Math.max(nameLabel.getPreferredSize().height, size.height)));
		return panel;
	}

	private class PropertyRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (!(value instanceof PropertyTableModel.Leaf))
			{
				setIcon(null);
				setFont(tree.getFont().deriveFont(Font.BOLD));
				return this;
			}

			// The model masks hidden values by row; a row it does not know shows no hidden value.
			PropertyTableModel.Leaf property = (PropertyTableModel.Leaf)value;
			Object shown = row >= 0 && model.nodeAt(row) == property ? model.valueAt(row) : (property.masked ? "" : property.value);
			JLabel valueLabel = new JLabel(shown == null ? "" : shown.toString());
			JPanel panel = rowPanel(property, valueLabel);
			if (selected)
			{
				panel.setOpaque(true);
				panel.setBackground(getBackgroundSelectionColor());
			}
			return panel;
		}
	}

	private class PropertyEditor extends AbstractCellEditor implements TreeCellEditor
	{
		private PropertyTableModel.Leaf leaf;
		private int row;
		private JComponent field;

		@Override
		public boolean isCellEditable(EventObject e)
		{
			TreePath path = null;
			if (e instanceof MouseEvent)
			{
				path = getPathForLocation(((MouseEvent)e).getX(), ((MouseEvent)e).getY());
			}
			else
			{
				path = getSelectionPath();
			}
			return path != null && path.getLastPathComponent() instanceof PropertyTableModel.Leaf;
		}

		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
		{
			this.leaf = (PropertyTableModel.Leaf)value;
			this.row = row;
			ActionListener stop = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					stopCellEditing();
				}
			};

			String current = rawValue(this.leaf);
			if (this.leaf.defaultValue instanceof String[])
			{
				JComboBox<String> combo = new JComboBox<String>((String[])this.leaf.defaultValue);
				combo.setEditable(!this.leaf.readOnly);
				combo.setSelectedItem(current);
				combo.addActionListener(stop);
				this.field = combo;
			}
			else
			{
				JTextField text = this.leaf.masked ? new JPasswordField(current) : new JTextField(current);
				text.addActionListener(stop);
				this.field = text;
			}
			return rowPanel(this.leaf, this.field);
		}

		public Object getCellEditorValue()
		{
			if (this.field instanceof JComboBox)
			{
				Object selected = ((JComboBox<?>)this.field).getSelectedItem();
				return selected == null ? "" : selected.toString();
			}
			if (this.field instanceof JPasswordField)
			{
				return new String(((JPasswordField)this.field).getPassword());
			}
			return this.field == null ? "" : ((JTextField)this.field).getText();
		}
	}
}
