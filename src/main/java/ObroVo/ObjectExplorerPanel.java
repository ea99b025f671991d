/*
 * Builds a Swing panel with two tabs for browsing database objects: one with a
 * catalog/schema/table tree and Metadata/Preview detail tabs, and one with a list of user-defined
 * views and their columns. The panel is the listener for its own trees, tabs, buttons and popup,
 * so selection and tab changes all come through the handler methods here. Each load starts a
 * background thread that calls the ConnectionDialogHandler and then hands UI work back to the
 * event dispatch thread with invokeLater. The objectLoaded and userViewsLoaded flags make a tab
 * load only once until resetLoadState clears them. Visible labels pass through the nested
 * Translations class, and tab titles are compared against the same translated strings.
 */
package ObroVo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * One object handles tree selection, tab changes, button and menu actions, right clicks on the
 * object tree and the popup opening, so each handler first works out which component or tab the
 * event belongs to.
 */
public class ObjectExplorerPanel extends JPanel implements ActionListener, MouseListener, ChangeListener, PopupMenuListener, TreeSelectionListener
{
	/**
	 * The flags are read when a tab loads and when refresh runs: locked decides whether refresh
	 * removes the user views tab, enabled sets whether the Define New Table button is shown, and
	 * dirty sets whether the Define New View button is shown.
	 */
	public FlagSet settings = new FlagSet();
	
	/**
	 * Every fetch and define call goes through this provider, and each loader does nothing while
	 * it is null, so setDataProvider has to be called before any tab can show data.
	 */
	private ConnectionDialogHandler dataProvider;
	
	private JPanel           userViewsPanel;
	private JTree            objectTree, userViewTree;
	private JTable           metadataTable, previewTable, userViewColumnsTable;
	private JTabbedPane      detailTabs, mainTabs;
	private JScrollPane      metadataScroll, previewScroll, userViewColumnsScroll;
	private JPanel           previewTablePanel;
	private JPanel           metadataPanel;
	private JLabel           metadataStatus;
	private JPanel           previewPanel;
	private JLabel           previewStatus;
	private JPanel           userViewColumnsPanel;
	private JLabel           userViewColumnsStatus;
	private JButton          defineTableButton, defineViewButton;
	private JPopupMenu       treePopup;
	private JMenuItem        defineTableItem;
	
	/**
	 * These two flags are set true only after a successful populate. While they are true,
	 * loadSelectedTab skips that tab's reload.
	 */
	private boolean objectLoaded;
	private boolean userViewsLoaded;
	/**
	 * Set on every object tree selection and cleared after a metadata load. While it is false,
	 * loadMetadataData leaves the rows already in the metadata table instead of refilling them.
	 */
	private boolean treeSelectionChanged;
	
	/**
	 * These hold the most recent loader for each area. Results from a thread that is no longer
	 * stored here are dropped by the self checks in the object tree, metadata and preview loaders.
	 */
	private Thread objectTreeThread;
	private Thread userViewsThread;
	private Thread metadataThread;
	private Thread previewThread;
	private Thread userViewColumnsThread;
	
	public ObjectExplorerPanel()
	{
		initUI();
	}
	
	public void setDataProvider(ConnectionDialogHandler dataProvider)
	{
		this.dataProvider = dataProvider;
	}
	
	/**
	 * Only clears the flags. The next refresh or tab switch then reloads that tab from the
	 * provider.
	 */
	public void resetLoadState()
	{
		objectLoaded = false;
		userViewsLoaded = false;
	}
	
	/**
	 * Does not clear the loaded flags. Without a prior resetLoadState call, only a tab that was
	 * never loaded gets fetched again.
	 */
	public void refresh()
	{
		// Once the user views tab has been removed, indexOfComponent returns -1, so later calls
		// skip the removal and refresh only reloads the selected tab.
		if (settings.locked == false && mainTabs.indexOfComponent(userViewsPanel) != -1)
		{
			mainTabs.removeTabAt(mainTabs.indexOfComponent(userViewsPanel));
			updateUI();
		}
				
		loadSelectedTab();
	}
	
	//TreeSelectionListener
	public void valueChanged(TreeSelectionEvent e)
	{
		// Both trees share this listener, so the handler decides which tree to read from the title
		// of the selected main tab, not from the event source.
		String selectedTab = mainTabs.getTitleAt(mainTabs.getSelectedIndex());
		
		if (StringUtils.textEquals(selectedTab, Translations.translateFormat("Object Explorer")))
		{
			// Set before the null check so that a selection cleared to nothing still counts as a
			// change for the next metadata load.
			treeSelectionChanged = true;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)objectTree.getLastSelectedPathComponent();
			
			if (node == null)
			{
				return;
			}
			
			Object userObject = node.getUserObject();
			
			// The button is enabled for table and schema nodes and disabled for catalog nodes,
			// strings and anything else.
			updateDefineButton(userObject);
			
			// Only the detail tab currently in view is loaded; the other one loads later through
			// stateChanged when the user switches to it.
			String selectedDetailTab = detailTabs.getTitleAt(detailTabs.getSelectedIndex());
			
			if (StringUtils.textEquals(selectedDetailTab, Translations.translateFormat("Metadata")))
			{
				if (userObject instanceof TableNode)
				{
					loadMetadata(userObject);
				}
				else
				{
					// clearTable keeps the six metadata column headers and removes only the rows.
					SwingUtilities.invokeLater(() -> clearTable(metadataTable));
				}
			}
			else if (StringUtils.textEquals(selectedDetailTab, Translations.translateFormat("Preview")))
			{
				if (userObject instanceof TableNode)
				{
					loadPreview(userObject);
				}
				else
				{
					// The preview table has no fixed columns, so it is given a whole new empty
					// model instead of having its rows removed.
					SwingUtilities.invokeLater(() -> resetTable(previewTable));
				}
			}
		}
		else if (StringUtils.textEquals(selectedTab, Translations.translateFormat("User Defined Views")))
		{
			// Only ViewNode selections start a column load. Any other selection leaves the
			// previous view's columns on screen.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)userViewTree.getLastSelectedPathComponent();
			
			if (node != null)
			{
				Object userObject = node.getUserObject();
				
				if (userObject instanceof ViewNode)
				{
					loadUserViewColumns(userObject);
				}
			}
			else
			{
				return;
			}
		}
	}
	
	//ChangeListener for the main and detail tabbed panes
	public void stateChanged(ChangeEvent tce)
	{
		// Both the main and the detail tabbed panes send events here, and the title of the newly
		// selected tab tells which of the two changed.
		JTabbedPane source = (JTabbedPane)tce.getSource();
		String selectedTab = source.getTitleAt(source.getSelectedIndex());
		
		// Switching main tabs only loads a tab whose loaded flag is still false. Returning to a
		// tab already loaded keeps its current tree.
		if (StringUtils.textEquals(selectedTab, Translations.translateFormat("Object Explorer")) || StringUtils.textEquals(selectedTab, Translations.translateFormat("User Defined Views")))
		{
			loadSelectedTab();
		}
		else if (StringUtils.textEquals(selectedTab, Translations.translateFormat("Metadata")) || StringUtils.textEquals(selectedTab, Translations.translateFormat("Preview")))
		{
			// user has selected the metadata tab or the preview tab
			
			TreePath selectionPath = objectTree.getSelectionPath();
			// The detail tabs always follow the object tree, even when the event fires while the
			// user views tab is showing.
			DefaultMutableTreeNode selected = null;
			
			if (selectionPath != null)
			{
				selected = (DefaultMutableTreeNode)(selectionPath.getLastPathComponent());
			}
			
			if (selected != null)
			{
				Object userObject = selected.getUserObject();
				
				if (userObject == null)
				{
					return;
				}
				
				if (userObject instanceof TableNode)
				{
					if (StringUtils.textEquals(selectedTab, Translations.translateFormat("Metadata")))
					{
						loadMetadata(userObject);
					}
					else if (StringUtils.textEquals(selectedTab, Translations.translateFormat("Preview")))
					{
						loadPreview(userObject);
					}
				}
				else
				{
					return;
				}
			}
		}
	}
	
	//ActionListener
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == defineTableButton || e.getSource() == defineTableItem)
		{
			defineTable();
		}
		else if (e.getSource() == defineViewButton)
		{
			defineView();
		}
	}

	//MouseListener
	public void mouseClicked(MouseEvent e)
	{
		// Right clicks first move the selection to the nearest row, so the popup's enable check
		// and defineTable act on the clicked node and not on the earlier selection.
		if (SwingUtilities.isRightMouseButton(e))
		{
			int row = objectTree.getClosestRowForLocation(e.getX(), e.getY());
			objectTree.setSelectionRow(row);
			treePopup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void mousePressed(MouseEvent e)
	{
		
	}

	public void mouseReleased(MouseEvent e)
	{
		
	}

	public void mouseEntered(MouseEvent e)
	{
		
	}

	public void mouseExited(MouseEvent e)
	{
		
	}
	
	//PopupMenuListener for object explorer tree popup
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		// Catalog nodes disable the menu item, because defineTable needs a schema or table node to
		// get its catalog and schema.
		if (objectTree != null)
		{
			TreePath selectionPath = objectTree.getSelectionPath();

			if (selectionPath != null)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
				
				if (node.getUserObject() instanceof CatalogNode)
				{
					defineTableItem.setEnabled(false);
				}
				else
				{
					defineTableItem.setEnabled(true);
				}
			}
		}
	}
	
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		
	}
	
	public void popupMenuCanceled(PopupMenuEvent e)
	{
		
	}
	
	//Loads the selected main tab
	private void loadSelectedTab()
	{
		// The cases go by position: index 0 is the object explorer and index 1 is the user views
		// tab, matching the order the tabs are added in initUI.
		int selectedIndex = mainTabs.getSelectedIndex();
		
		switch (selectedIndex)
		{
			case 0:
				// object explorer tab
				if (objectLoaded == false)
				{
					// The detail tables are emptied before the tree reloads so they do not keep
					// showing a table that may no longer be in the new tree.
					clearTable(metadataTable);
					resetTable(previewTable);
					loadObjectTree();
				}
				break;
			case 1:
				// user defined views tab
				if (userViewsLoaded == false)
				{
					clearTable(userViewColumnsTable);
					loadUserViews();
				}
				break;
			default:
				// unknown tab, do nothing
				break;
		}
	}
	
	//Loads the data for the object tree
	private void loadObjectTree()
	{
		// A new model with a single loading root replaces the old tree. populateObjectTree later
		// adds nodes under this same root, and the error path relabels it.
		DefaultTreeModel loadingModel = createLoadingModel();
		SwingUtilities.invokeLater(() -> objectTree.setModel(loadingModel));
		SwingUtilities.invokeLater(() -> objectTree.setRootVisible(true));
		// Visibility is set again on every load, so a change to settings.enabled takes effect the
		// next time the tree loads.
		SwingUtilities.invokeLater(() -> defineTableButton.setVisible(settings.enabled));
		
		// Interrupting the earlier loader does not by itself throw away its result. The identity
		// check in loadObjectTreeData does that.
		stopThread(objectTreeThread);
		objectTreeThread = new Thread(() -> loadObjectTreeData());
		objectTreeThread.start();
	}
	
	private void loadObjectTreeData()
	{
		if (dataProvider != null)
		{
			ReferenceGroup group = new ReferenceGroup();
			dataProvider.fetchObjects(group);
			// The thread is captured here so the queued UI task can compare it with
			// objectTreeThread. If a newer load has started in the meantime, this result is not
			// added to the tree.
			Thread self = Thread.currentThread();
			
			// A null item list is treated as failure. The group's name then carries the error text
			// shown in the root label.
			if (group.getItems() != null)
			{
				// had no errors retrieving data
				SwingUtilities.invokeLater(() -> { if (self == objectTreeThread) populateObjectTree(group.getItems()); });
			}
			else
			{
				// show error in the tree (after the loading model is set) and bail out
				SwingUtilities.invokeLater(() -> {
				// This runs after the loading model set by loadObjectTree, because both were
				// queued to the event thread in that order, so the root relabelled here is the
				// loading root.
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)objectTree.getModel().getRoot();
				
				if (!StringUtils.isNullOrEmpty(group.getName()))
				{
					root.setUserObject(Translations.translateFormat("Load failed. {0}", group.getName()));
				}
				else
				{
					root.setUserObject(Translations.translateFormat("No data"));
				}
				
				objectTree.updateUI();
				});
			}
		}
	}
	
	//Populates the object tree with the specified group items
	private void populateObjectTree(List<DbNode> items)
	{
		// Runs on the event thread and adds nodes to the loading root in place. A second call on
		// the same model would add every table again.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)objectTree.getModel().getRoot();
		
		for (DbNode obj: items)
		{
			TableNode table = (TableNode)obj;
			DefaultMutableTreeNode catalog, schema, tableNode;
			
			// A table's key gives its catalog and its label gives its schema. For example, two
			// tables with key SALES and label dbo share one SALES catalog node and one dbo schema
			// under it, because findOrAddNode finds the nodes the first table created.
			if (table.getKey() != null && table.getLabel() != null)
			{
				catalog = findOrAddNode(objectTree, null, table.getKey());
				schema = findOrAddNode(objectTree, catalog, table.getLabel());
				
				tableNode = new DefaultMutableTreeNode(table.getLogicalName());
				schema.add(tableNode);
				tableNode.setUserObject(table);
				continue;
			}
			else if (table.getKey() != null && table.getLabel() == null)
			{
				catalog = findOrAddNode(objectTree, null, table.getKey());
				
				tableNode = new DefaultMutableTreeNode(table.getLogicalName());
				catalog.add(tableNode);
				tableNode.setUserObject(table);
				continue;
			}
			else
			{
				// Any table without a key goes directly under the root, including one that has a
				// label but no key.
				tableNode = new DefaultMutableTreeNode(table.getLogicalName());
				root.add(tableNode);
				tableNode.setUserObject(table);
			}
		}
		
		// These tasks are queued behind the current event-thread task, so the tree redraws and
		// expands after all nodes are added and only then hides the loading root.
		SwingUtilities.invokeLater(() -> objectTree.updateUI());
		SwingUtilities.invokeLater(() -> expandAll(objectTree));
		SwingUtilities.invokeLater(() -> objectTree.setRootVisible(false));
		// Set here on the event thread. Until it runs, a tab switch still sees false and starts
		// another load.
		objectLoaded = true;
	}
	
	//Loads the data for the user views tree
	private void loadUserViews()
	{
		// Unlike loadObjectTree, no loading model is swapped in; the view tree keeps its current
		// model and root.
		SwingUtilities.invokeLater(() -> defineViewButton.setVisible(settings.dirty));
		
		SwingUtilities.invokeLater(() -> userViewTree.setRootVisible(true));
		
		stopThread(userViewsThread);
		userViewsThread = new Thread(() -> loadUserViewData());
		userViewsThread.start();
	}
	
	private void loadUserViewData()
	{
		if (dataProvider != null)
		{
			// The user view result is applied without a thread identity check, so each loader that
			// finishes queues its own populate.
			ReferenceGroup group = new ReferenceGroup();
			dataProvider.fetchUserViews(group);

			if (group.getItems() != null)
			{
				// had no errors retrieving data
				SwingUtilities.invokeLater(() -> populateUserViews(group.getItems()));
			}
			else
			{
				// show error in the tree and bail out
				SwingUtilities.invokeLater(() -> {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)userViewTree.getModel().getRoot();
				
				if (!StringUtils.isNullOrEmpty(group.getName()))
				{
					root.setUserObject(Translations.translateFormat("Load failed. {0}", group.getName()));
				}
				else
				{
					root.setUserObject(Translations.translateFormat("No data"));
				}
				
				userViewTree.updateUI();
				});
			}
		}
	}
	
	//Populates the user views tree with the specified group items
	private void populateUserViews(List<DbNode> items)
	{
		SwingUtilities.invokeLater(() -> userViewTree.setRootVisible(true));
		
		// The user view tree keeps one model for its whole life, so old view nodes are removed
		// here before the new list is added.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)userViewTree.getModel().getRoot();
		root.removeAllChildren();
		
		for (DbNode obj: items)
		{
			ViewNode view = (ViewNode)obj;
			DefaultMutableTreeNode viewNode = new DefaultMutableTreeNode(view.getName());
			root.add(viewNode);
			viewNode.setUserObject(view);
		}
		
		SwingUtilities.invokeLater(() -> userViewTree.updateUI());
		SwingUtilities.invokeLater(() -> expandAll(userViewTree));
		SwingUtilities.invokeLater(() -> userViewTree.setRootVisible(false));
		userViewsLoaded = true;
	}
	
	//Loads the metadata for the object selected in the tree on the metadata tab
	private void loadMetadata(Object userObject)
	{
		// Each selection starts a new metadata thread. Only the one still stored in metadataThread
		// may change the table, as checked at the start of the queued task below.
		stopThread(metadataThread);
		metadataThread = new Thread(() -> loadMetadataData((TableNode)userObject));
		metadataThread.start();
	}
	
	private void loadMetadataData(TableNode table)
	{
		if (dataProvider != null)
		{
			// The status panel is swapped into the viewport while columns load, and a later branch
			// below swaps the table back in.
			SwingUtilities.invokeLater(() -> detailTabs.updateUI());
			SwingUtilities.invokeLater(() -> metadataStatus.setText(Translations.translateFormat("Loading columns...")));
			SwingUtilities.invokeLater(() -> metadataScroll.setViewportView(metadataPanel));
			
			// Columns are fetched once per TableNode. After that the cached attributes are reused,
			// so reselecting a table makes no further provider call.
			if (table.getAttributes() == null)
			{
				dataProvider.fetchColumns(table);
			}
			
			Thread self = Thread.currentThread();
			SwingUtilities.invokeLater(() -> {
			// A newer selection has replaced this thread, so its result is dropped to keep an
			// older table from overwriting the current one.
			if (self != metadataThread)
			{
				return;
			}
			
			// When no selection change has happened since the last load, such as after going to
			// Preview and back, the rows already shown are kept and only the table is put back in
			// view.
			if (table.getAttributes() != null && treeSelectionChanged)
			{
				// These are queued from inside an event-thread task, so they run in this order
				// after it ends: clear, then fill, then show, then redraw.
				SwingUtilities.invokeLater(() -> clearTable(metadataTable));
				SwingUtilities.invokeLater(() -> fillTable(metadataTable, table));
				SwingUtilities.invokeLater(() -> metadataScroll.setViewportView(metadataTable));
				SwingUtilities.invokeLater(() -> metadataScroll.updateUI());
			}
			else if (!StringUtils.isNullOrEmpty(table.getAlternateKey()))
			{
				String error = Translations.translateFormat("Load failed. {0}", table.getAlternateKey());
				SwingUtilities.invokeLater(() -> metadataStatus.setText(error));
				SwingUtilities.invokeLater(() -> metadataPanel.updateUI());
			}
			else
			{
				SwingUtilities.invokeLater(() -> metadataScroll.setViewportView(metadataTable));
				SwingUtilities.invokeLater(() -> metadataScroll.updateUI());
			}
			
			// Cleared on the event thread even when this thread lost the race, since the early
			// return above skips this line only for stale threads.
			treeSelectionChanged = false;
			});
		}
	}
	
	//Loads the data preview for the object selected in the tree on the preview tab
	private void loadPreview(Object userObject)
	{
		stopThread(previewThread);
		previewThread = new Thread(() -> loadPreviewData((TableNode)userObject));
		previewThread.start();
	}
	
	private void loadPreviewData(TableNode table)
	{
		if (dataProvider != null)
		{
			SwingUtilities.invokeLater(() -> detailTabs.updateUI());
			SwingUtilities.invokeLater(() -> previewStatus.setText(Translations.translateFormat("Loading data...")));
			SwingUtilities.invokeLater(() -> previewScroll.setViewportView(previewPanel));
			// Both calls drop the old preview, so the previous table's rows never stay visible
			// while the new data loads.
			SwingUtilities.invokeLater(() -> resetTable(previewTable));
			SwingUtilities.invokeLater(() -> previewTable.setModel(new DefaultTableModel()));
			
			// Preview needs the column list for its headers, so columns are fetched here too if
			// the Metadata tab never loaded them.
			if (table.getAttributes() == null)
			{
				dataProvider.fetchColumns(table);
			}
			
			if (table.getAttributes() != null)
			{
				dataProvider.fetchPreviewData(table);
				Thread self = Thread.currentThread();
				
				// After fetchPreviewData, a non-empty alternate key is read as the error text, and
				// no table is built.
				if (!StringUtils.isNullOrEmpty(table.getAlternateKey()))
				{
					String error = Translations.translateFormat("Load failed. {0}", table.getAlternateKey());
					SwingUtilities.invokeLater(() -> previewStatus.setText(error));
					SwingUtilities.invokeLater(() -> previewPanel.updateUI());
				}
				else
				{
					SwingUtilities.invokeLater(() -> { if (self == previewThread) fillPreviewTable(table); });
				}
			}
			else if (!StringUtils.isNullOrEmpty(table.getAlternateKey()))
			{
				String error = Translations.translateFormat("Load failed. {0}", table.getAlternateKey());
				SwingUtilities.invokeLater(() -> previewStatus.setText(error));
				SwingUtilities.invokeLater(() -> previewPanel.updateUI());
			}
			else
			{
				// Neither columns nor an error message came back, so the failure message is shown
				// with an empty argument.
				String error = Translations.translateFormat("Load failed. {0}", "");
				SwingUtilities.invokeLater(() -> previewStatus.setText(error));
				SwingUtilities.invokeLater(() -> previewPanel.updateUI());
			}
		}
	}
	
	// Populates the preview table with the table's data
	private void fillPreviewTable(TableNode table)
	{
		// Runs on the event thread. Headers come from the column names in order, and each row's
		// values come from one ArgumentList.
		resetTable(previewTable);
		
		List columns = table.getAttributes();
		String[] headers = new String[columns.size()];
		
		for (int i = 0; i < columns.size(); i++)
		{
			headers[i] = ((ColumnInfo)columns.get(i)).getName();
		}
		
		// For example, three attributes and two relationships give a model of two rows under three
		// headers. If a row has fewer values than there are headers, the model leaves the rest
		// blank.
		List rows = table.getRelationships();
		Object[][] relationships = new Object[rows.size()][];
		
		for (int i = 0; i < rows.size(); i++)
		{
			ArgumentList relation = (ArgumentList)rows.get(i);
			relationships[i] = relation.getArgs();
		}
		
		// Cells are read-only because the grid only shows fetched data and has no path that writes
		// back.
		DefaultTableModel model = new DefaultTableModel(relationships, headers)
			{
				public boolean isCellEditable(int row, int column)
				{
					return false;
				}
			};
		
		previewTable.setModel(model);
		
		TableColumnModel cm = previewTable.getColumnModel();
		
		// Every column gets a minimum width of 50 pixels, so wide tables stay readable and scroll
		// sideways instead of shrinking columns to nothing.
		for (int i = 0, n = cm.getColumnCount(); i < n; i++)
		{
			cm.getColumn(i).setMinWidth(50);
		}
		
		// Reordering is off for both this header and the metadata header.
		previewTable.getTableHeader().setReorderingAllowed(false);
		SwingUtilities.invokeLater(() -> previewTable.updateUI());
		SwingUtilities.invokeLater(() -> previewScroll.setViewportView(previewTablePanel));
		SwingUtilities.invokeLater(() -> previewScroll.updateUI());
	}
	
	//Loads the specified user view's columns on the columns panel for the user views tab
	private void loadUserViewColumns(Object userObject)
	{
		stopThread(userViewColumnsThread);
		userViewColumnsThread = new Thread(() -> loadUserViewColumnsData((ViewNode)userObject));
		userViewColumnsThread.start();
	}
	
	private void loadUserViewColumnsData(ViewNode view)
	{
		if (dataProvider != null)
		{
			SwingUtilities.invokeLater(() -> userViewColumnsStatus.setText(Translations.translateFormat("Loading columns...")));
			SwingUtilities.invokeLater(() -> userViewColumnsScroll.setViewportView(userViewColumnsPanel));

			// Like table attributes, a view's columns are fetched once and then cached on the
			// ViewNode.
			if (view.getColumns() == null)
			{
				dataProvider.fetchViewColumns(view);
			}
			
			// A null column list after the fetch means failure. The view's error message is shown
			// if it has one; otherwise the empty table is shown.
			if (view.getColumns() != null)
			{
				SwingUtilities.invokeLater(() -> clearTable(userViewColumnsTable));
				SwingUtilities.invokeLater(() -> fillTable(userViewColumnsTable, view));
				SwingUtilities.invokeLater(() -> userViewColumnsScroll.setViewportView(userViewColumnsTable));
				SwingUtilities.invokeLater(() -> userViewColumnsScroll.updateUI());
			}
			else if (!StringUtils.isNullOrEmpty(view.getErrorMessage()))
			{
				String error = Translations.translateFormat("Load failed. {0}", view.getErrorMessage());
				SwingUtilities.invokeLater(() -> userViewColumnsStatus.setText(error));
				SwingUtilities.invokeLater(() -> userViewColumnsPanel.updateUI());
			}
			else
			{
				SwingUtilities.invokeLater(() -> userViewColumnsScroll.setViewportView(userViewColumnsTable));
				SwingUtilities.invokeLater(() -> userViewColumnsScroll.updateUI());
			}
		}
	}
	
	//Fills the specified table based on the specified data source (updates the table UI)
	private void fillTable(JTable tbl, DbNode source)
	{
		List data = null;
		
		if (source instanceof TableNode)
		{
			data = ((TableNode)source).getAttributes();
		}
		else if (source instanceof ViewNode)
		{
			data = ((ViewNode)source).getColumns();
		}
		else
		{
			return;
		}
		
		// Requires a DefaultTableModel with the six columns Name, Type, Size, Key, ReadOnly and
		// Description in that order. Callers run it only after checking that the list is non-null.
		DefaultTableModel model = (DefaultTableModel)tbl.getModel();
		model.setRowCount(0);
		
		// Existing rows are dropped first, so calling it twice for the same source still leaves
		// one row per column.
		for (ColumnInfo attr: (List<ColumnInfo>)data)
		{
			model.addRow(new String[] { attr.getName(), attr.getType(), attr.getSize(), attr.getKey(), attr.getReadOnly(), attr.getDescription() });
		}
		
		// The model's addRow already notifies the table of each change. The queued updateUI also
		// reapplies the look and feel.
		SwingUtilities.invokeLater(() -> tbl.updateUI());
	}
	
	//Resets (empties) a table
	private void clearTable(JTable tbl)
	{
		// Works only on a table whose model is a DefaultTableModel. All tables in this panel are
		// built with one, and resetTable sets a new one.
		DefaultTableModel model = (DefaultTableModel)tbl.getModel();
		model.setRowCount(0);
	}
	
	//Resets a table completely (shows an empty table)
	private void resetTable(JTable tbl)
	{
		// The new model has no columns as well as no rows, so any headers set by fillPreviewTable
		// are gone too.
		tbl.setModel(new DefaultTableModel());
	}
	
	//Builds a new tree model to hold a message while objects are being loaded
	private DefaultTreeModel createLoadingModel()
	{
		// The root text is only a placeholder. populateObjectTree adds children under it and then
		// hides it, and the failure path replaces its text.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Translations.translateFormat("Loading..."));
		return new DefaultTreeModel(root);
	}
	
	//Looks for a node with the specified value at the same level of the specified parent node (or in the root node if no parent)
	private DefaultMutableTreeNode findOrAddNode(JTree tree, DefaultMutableTreeNode parent, String value)
	{
		// With no parent the search covers the root's children, which hold catalogs and also
		// tables that have no key.
		List<DefaultMutableTreeNode> siblings = parent == null ? childrenOf((DefaultMutableTreeNode)tree.getModel().getRoot()) : childrenOf(parent);
		
		// Check if a node with the given value exists among the children
		for (DefaultMutableTreeNode sibling: siblings)
		{
			// Every sibling's user object is treated as a DbNode, so all nodes under a searched
			// level need DbNode user objects.
			DbNode userObject = (DbNode)sibling.getUserObject();
			
			// Names match without regard to case, so keys SALES and sales end up under one catalog
			// node.
			if (StringUtils.equalsIgnoreCase(userObject.getName(), value))
			{
				return sibling;
			}
		}
		
		// If the node does not exist, add a new node
		DefaultMutableTreeNode newNode;
		
		if (parent == null)
		{
			// if no parent create a new catalog node and add it to the root
			newNode = new DefaultMutableTreeNode(value);
			((DefaultMutableTreeNode)tree.getModel().getRoot()).add(newNode);
		}
		else
		{
			// if there is a parent, create a new schema node and add it to the parent
			newNode = new DefaultMutableTreeNode(value);
			parent.add(newNode);
		}
		
		// The user object is replaced straight after the node is built, so the tree shows the
		// CatalogNode or SchemaNode and not the raw string.
		if (parent == null)
		{
			newNode.setUserObject(new CatalogNode(value));
		}
		else
		{
			// A schema node keeps its parent catalog's name, which defineTable later reads back
			// from it.
			newNode.setUserObject(new SchemaNode(((DbNode)parent.getUserObject()).getName(), value));
		}

		return newNode;
	}
	
	//Expands all elements in the specified tree
	private void expandAll(JTree tree)
	{
		// The row count is read again on every pass, so rows opened by expanding an earlier row
		// are reached and expanded in the same loop.
		for (int index = 0; index < tree.getRowCount(); index++)
		{
			tree.expandRow(index);
		}
	}
	
	//Returns all the DefaultMutableTreeNode objects that are children of the specified node
	private List<DefaultMutableTreeNode> childrenOf(DefaultMutableTreeNode parent)
	{
		List<DefaultMutableTreeNode> children = new ArrayList<>();
		int numChildren = parent.getChildCount();
		
		for (int index = 0; index < numChildren; index++)
		{
			children.add((DefaultMutableTreeNode)parent.getChildAt(index));
		}
		
		return children;
	}
	
	//Requests a new table definition for the selected catalog and schema
	private void defineTable()
	{
		// Called from actionPerformed on the event thread, so the provider's defineTable call runs
		// there too.
		if (dataProvider != null)
		{
			TreePath selectionPath = objectTree.getSelectionPath();
			
			if (selectionPath != null)
			{
				DefaultMutableTreeNode selected = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
				Object userObject = selected.getUserObject();
				String catalog, schema;
				
				// The catalog and schema come either from a schema node or from a table's key and
				// label. Any other selection, such as a catalog, makes no request.
				if (userObject instanceof SchemaNode)
				{
					SchemaNode schemaNode = (SchemaNode)userObject;
					catalog = schemaNode.getCatalog();
					schema = schemaNode.getSchema();
				}
				else if (userObject instanceof TableNode)
				{
					TableNode table = (TableNode)userObject;
					catalog = table.getKey();
					schema = table.getLabel();
				}
				else
				{
					return;
				}
				
				DefinitionRequest request = new DefinitionRequest(catalog, schema);
				dataProvider.defineTable(request);
				
				// After a completed definition the loaded flag is cleared and the whole tree is
				// fetched again, so the new table appears in its catalog and schema.
				if (request.isCompleted())
				{
					// new definition added
					objectLoaded = false;
					loadObjectTree();
				}
			}
		}
	}
	
	//Requests a new user view definition
	private void defineView()
	{
		if (dataProvider != null)
		{
			DefinitionRequest request = new DefinitionRequest();
			dataProvider.defineView(request);
			
			if (request.isCompleted())
			{
				// new definition added
				userViewsLoaded = false;
				loadUserViews();
			}
		}
	}
	
	//Checks the specified user object and updates the define button according to its state
	private void updateDefineButton(Object userObject)
	{
		// The same rule as the popup check, only stricter: here only table and schema nodes enable
		// the button.
		if (userObject instanceof TableNode || userObject instanceof SchemaNode)
		{
			defineTableButton.setEnabled(true);
		}
		else
		{
			defineTableButton.setEnabled(false);
		}
	}
	
	/**
	 * Interrupts a running loader and ignores any exception the interrupt throws. Threads that
	 * have finished or were never started are skipped.
	 */
	private void stopThread(Thread t)
	{
		if (t != null && t.isAlive())
		{
			try
			{
				t.interrupt();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	//Initializes the user interface
	private void initUI()
	{
		// Order matters: the trees, buttons and tables are built before the tabs that hold them,
		// and the status panels last, since the loaders swap them into the scroll panes only
		// later.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		mainTabs = new JTabbedPane();
		
		JPanel objectExplorer = new JPanel();
		objectExplorer.setLayout(new BoxLayout(objectExplorer, BoxLayout.Y_AXIS));
		JPanel objectExplorerPanel = createObjectExplorerPanel();
		detailTabs = createMetadataTabs();
		JScrollPane objectTreeScroller = new JScrollPane(objectExplorerPanel);
		// A minimum width of 140 on both sides keeps the split pane divider from hiding either
		// pane.
		objectTreeScroller.setMinimumSize(new Dimension(140, 0));
		JPanel detailTabsHolder = new JPanel();
		detailTabsHolder.setLayout(new BoxLayout(detailTabsHolder, BoxLayout.Y_AXIS));
		detailTabsHolder.add(detailTabs);
		detailTabsHolder.setMinimumSize(new Dimension(140, 0));
		JSplitPane objectExplorerSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, objectTreeScroller, detailTabsHolder);
		// A resize weight of 0.5 shares any extra width evenly between the tree and the details.
		objectExplorerSplitPane.setResizeWeight(0.5);
		objectExplorerSplitPane.setDividerSize(3);
		objectExplorer.add(objectExplorerSplitPane);
		
		userViewsPanel = new JPanel();
		userViewsPanel.setLayout(new BoxLayout(userViewsPanel, BoxLayout.Y_AXIS));
		JPanel userViewPanel = createUserViewPanel();
		JScrollPane userViewTreeScroller = new JScrollPane(userViewPanel);
		userViewTreeScroller.setMinimumSize(new Dimension(140, 0));
		createUserViewColumnsTable();
		// The columns scroll pane from createUserViewColumnsTable goes directly into the split.
		// Later the loader swaps its viewport between the status panel and the table.
		JSplitPane userViewColumnsSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, userViewTreeScroller, userViewColumnsScroll);
		userViewColumnsSplitPane.setResizeWeight(0.5);
		userViewColumnsSplitPane.setDividerSize(3);
		userViewsPanel.add(userViewColumnsSplitPane);
		
		mainTabs.addTab(Translations.translateFormat("Object Explorer"), objectExplorer);
		mainTabs.addTab(Translations.translateFormat("User Defined Views"), userViewsPanel);
		// The listener is added after both tabs exist, so adding them fires no tab-change events.
		mainTabs.addChangeListener(this);
		add(mainTabs);
		
		treePopup = new JPopupMenu();
		defineTableItem = new JMenuItem(Translations.translateFormat("Define New Table"));
		defineTableItem.addActionListener(this);
		treePopup.add(defineTableItem);
		// The popup listener lets popupMenuWillBecomeVisible set the menu item's state each time
		// the popup opens.
		treePopup.addPopupMenuListener(this);
		createMetadataPanel();
		createPreviewPanel();
		createUserViewColumnsPanel();
	}
	
	private JPanel createObjectExplorerPanel()
	{
		JPanel objectExplorerPanel = new JPanel(new BorderLayout());
		objectTree = new JTree();
		objectTree.setCellRenderer(new SchemaTreeCellRenderer());
		objectTree.addTreeSelectionListener(this);
		objectTree.addMouseListener(this);
		objectExplorerPanel.add(new JScrollPane(objectTree), BorderLayout.CENTER);
		defineTableButton = new JButton(Translations.translateFormat("Define New Table"));
		defineTableButton.addActionListener(this);
		defineTableButton.setMnemonic(KeyEvent.VK_D);
		defineTableButton.setEnabled(false);
		// A preferred width of 60 keeps the button's width from driving the panel's layout while
		// its height stays as it was.
		defineTableButton.setPreferredSize(new Dimension(60, defineTableButton.getPreferredSize().height));
		objectExplorerPanel.add(defineTableButton, BorderLayout.SOUTH);
		// The panel's preferred height is cut down to one button's height and its width is kept.
		objectExplorerPanel.setPreferredSize(new Dimension(objectExplorerPanel.getPreferredSize().width, defineTableButton.getPreferredSize().height));
		return objectExplorerPanel;
	}
	
	private JPanel createUserViewPanel()
	{
		JPanel userViewPanel = new JPanel(new BorderLayout());
		// The view tree starts with a Loading root. populateUserViews reuses this model and
		// replaces its children on each load.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Translations.translateFormat("Loading..."));
		DefaultTreeModel model = new DefaultTreeModel(root);
		userViewTree = new JTree(model);
		userViewTree.setCellRenderer(new SchemaTreeCellRenderer());
		userViewTree.addTreeSelectionListener(this);
		userViewPanel.add(new JScrollPane(userViewTree), BorderLayout.CENTER);
		defineViewButton = new JButton(Translations.translateFormat("Define New View"));
		defineViewButton.addActionListener(this);
		defineViewButton.setMnemonic(KeyEvent.VK_D);
		defineViewButton.setPreferredSize(new Dimension(60, defineViewButton.getPreferredSize().height));
		userViewPanel.add(defineViewButton, BorderLayout.SOUTH);
		userViewPanel.setPreferredSize(new Dimension(userViewPanel.getPreferredSize().width, defineViewButton.getPreferredSize().height));
		return userViewPanel;
	}
	
	private JTabbedPane createMetadataTabs()
	{
		JTabbedPane tabHolder = new JTabbedPane();
		// The header order must match the field order in fillTable's addRow: name, type, size,
		// key, read-only flag, description.
		String[] columns = new String[] { Translations.translateFormat("Name"), Translations.translateFormat("Type"), Translations.translateFormat("Size"), Translations.translateFormat("Key"), Translations.translateFormat("ReadOnly"), Translations.translateFormat("Description"), };
		DefaultTableModel model = new DefaultTableModel(columns, 0)
			{
				public boolean isCellEditable(int row, int column)
				{
					return false;
				}
			};
		metadataTable = new JTable(model);
		metadataTable.getTableHeader().setReorderingAllowed(false);
		// The preview header is added to the panel by hand, because a JTable shows its header
		// automatically only when it is the direct view of a scroll pane, and here the panel is
		// the view.
		previewTable = new JTable();
		previewTablePanel = new JPanel();
		previewTablePanel.setLayout(new BoxLayout(previewTablePanel, BoxLayout.Y_AXIS));
		previewTablePanel.add(previewTable.getTableHeader());
		previewTablePanel.add(previewTable);
		metadataScroll = new JScrollPane(metadataTable);
		metadataScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		previewScroll = new JScrollPane(previewTablePanel);
		previewScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tabHolder.addTab(Translations.translateFormat("Metadata"), metadataScroll);
		tabHolder.addTab(Translations.translateFormat("Preview"), previewScroll);
		tabHolder.addChangeListener(this);
		return tabHolder;
	}
	
	private void createUserViewColumnsTable()
	{
		String[] columns = new String[] { Translations.translateFormat("Name"), Translations.translateFormat("Type"), Translations.translateFormat("Size"), Translations.translateFormat("Key"), Translations.translateFormat("ReadOnly"), Translations.translateFormat("Description"), };
		DefaultTableModel model = new DefaultTableModel(columns, 0)
			{
				public boolean isCellEditable(int row, int column)
				{
					return false;
				}
			};
		userViewColumnsTable = new JTable(model);
		userViewColumnsTable.getTableHeader().setReorderingAllowed(false);
		userViewColumnsScroll = new JScrollPane(userViewColumnsTable);
		// The vertical scroll bar is turned off, so rows beyond the visible height cannot be
		// scrolled to.
		userViewColumnsScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		userViewColumnsScroll.setMinimumSize(new Dimension(140, 0));
	}
	
	private void createMetadataPanel()
	{
		metadataPanel = new JPanel();
		metadataPanel.setLayout(new BorderLayout());
		metadataStatus = new JLabel(Translations.translateFormat("Loading columns..."), SwingConstants.CENTER);
		metadataPanel.add(metadataStatus, BorderLayout.CENTER);
	}
	
	private void createPreviewPanel()
	{
		previewPanel = new JPanel();
		previewPanel.setLayout(new BorderLayout());
		previewStatus = new JLabel(Translations.translateFormat("Loading data..."), SwingConstants.CENTER);
		previewPanel.add(previewStatus, BorderLayout.CENTER);
	}
	
	private void createUserViewColumnsPanel()
	{
		userViewColumnsPanel = new JPanel();
		userViewColumnsPanel.setLayout(new BorderLayout());
		userViewColumnsStatus = new JLabel(Translations.translateFormat("Loading columns..."), SwingConstants.CENTER);
		userViewColumnsPanel.add(userViewColumnsStatus, BorderLayout.CENTER);
	}
	
	/**
	 * Supplies the Japanese text for this panel's labels. Other languages, and keys with no entry,
	 * get the English key back unchanged.
	 */
	static class Translations implements Translator
	{
		public static Translations INSTANCE = new Translations();
		
		/**
		 * Keys are the English strings passed to translateFormat, including placeholders such as
		 * {0}. A repeated key simply overwrites the same entry.
		 */
		private Hashtable<String, String> translations = null;
		
		protected Translations()
		{
			translations = new Hashtable<String, String>();
			translations.put("Object Explorer", "オブジェクト エクスプローラー");
			translations.put("User Defined Views", "ユーザー定義ビュー");
			translations.put("Name", "名前");
			translations.put("Type", "型");
			translations.put("Size", "サイズ");
			translations.put("Key", "キー");
			translations.put("ReadOnly", "読み取り専用");
			translations.put("Description", "説明");
			translations.put("Metadata", "メタデータ");
			translations.put("Preview", "プレビュー");
			translations.put("Loading columns...", "カラムをロードしています...");
			translations.put("Loading data...", "データを読み込んでいます...");
			translations.put("Loading columns...", "カラムをロードしています...");
			translations.put("Load failed. {0}", "ロードに失敗しました。 {0}");
			translations.put("No data", "データがありません");
			translations.put("Loading...", "読み込み中...");
			translations.put("Define New Table", "新規テーブルの定義");
			translations.put("Define New View", "新規ビューの定義(D)");
		}
		
		@Override
		public String translate(String language, String message)
		{
			String translatedMessage = message;
			
			// The translation is used only when the language matches the Japanese constant,
			// ignoring case. A missing key also falls back to the original message.
			if (language.equalsIgnoreCase(LocaleMessages.JAPANESE_LANG) == true)
			{
				String value = translations.get(message);
				
				if (value != null)
				{
					translatedMessage = value;
				}
			}
			
			return translatedMessage;
		}
		
		/**
		 * Every label and every tab title comparison goes through this method, so the comparisons
		 * in the listeners always match the titles the tabs were created with.
		 */
		public static String translateFormat(String message, Object... args)
		{
			return LocaleMessages.getLocalizedMessage(INSTANCE, message, args);
		}
	}
}
