/*
 * A Swing tree renderer that lets the default renderer draw the cell, then replaces the icon
 * according to the node's user object: catalog, schema, table or view. Each icon is loaded from a
 * classpath resource the first time it is needed and kept in a field for later cells.
 */
package ObroVo;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class SchemaTreeCellRenderer extends DefaultTreeCellRenderer {
	private ImageIcon catalogIcon;
	private ImageIcon schemaIcon;
	private ImageIcon tableIcon;
	private ImageIcon viewIcon;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The base call sets the text, colors and selection state; only the icon is changed
		// afterwards.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		if (value instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

			if (node.getUserObject() instanceof CatalogNode) {
				if (catalogIcon == null) {
					catalogIcon = loadIcon("/resources/catalog.png");
				}

				setIcon(catalogIcon);
			} else if (node.getUserObject() instanceof SchemaNode) {
				if (schemaIcon == null) {
					schemaIcon = loadIcon("/resources/schema.png");
				}

				setIcon(schemaIcon);
			} else if (node.getUserObject() instanceof TableNode) {
				if (tableIcon == null) {
					tableIcon = loadIcon("/resources/table.png");
				}

				if (viewIcon == null) {
					viewIcon = loadIcon("/resources/view.png");
				}

				// A TableNode whose getSchemaName equals "TABLE", ignoring case, gets the table
				// icon; any other value gets the view icon.
				if (((TableNode) node.getUserObject()).getSchemaName().equalsIgnoreCase("TABLE")) {
					setIcon(tableIcon);
				} else {
					setIcon(viewIcon);
				}
			} else if (node.getUserObject() instanceof ViewNode) {
				if (viewIcon == null) {
					viewIcon = loadIcon("/resources/view.png");
				}

				setIcon(viewIcon);
			}
		}

		// The same component is returned and reused for every cell.
		return this;
	}

	/**
	 * Returns null on any failure, including errors, so setIcon clears the icon and, since the
	 * field stays null, loading is tried again on the next render.
	 */
	private ImageIcon loadIcon(String path) {
		ImageIcon icon = null;

		try {
			icon = new ImageIcon(StringUtils.getResource(path));
		} catch (Exception e) {
		} catch (Throwable ignore) {
		}

		return icon;
	}
}
