package ObroVo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JdbcUrlDialog implements ConnectionDialogHandler, ValueChangeListener, SelectionListener, ActionListener, ChangeListener {
  private JFrame frame;
  private PropertyTree basicTree;
  private PropertyTree advancedTree;
  private final List<ConnectionProperty> basicProperties = new ArrayList<>();
  private final List<ConnectionProperty> advancedProperties = new ArrayList<>();
  private List<ConnectionProperty> visibleBasicProperties = new ArrayList<>();
  private final List<List<Object>> allPropertyRows = new ArrayList<>();
  private JTabbedPane tabs;
  private PropertyTableModel basicModel;
  private PropertyTableModel advancedModel;
  private JScrollPane basicScroll;
  private JButton testButton;
  private JButton copyButton;
  private JButton closeButton;
  private JButton helpButton;
  private JLabel nameLabel;
  private ReadOnlyTextArea descriptionArea;
  private JTextArea connectionStringArea;
  private ObjectExplorerPanel dataModelPanel;
  private Color background = new Color(240, 240, 240);
  private String initialValue;
  private String jdbcUrl;
  private String urlFormat = null;
  private String[] urlParameterNames = null;
  private DatabaseMetadataHelper connectionSession;
  private Thread workerThread;
  private boolean cancelled = false;
  private Exception lastError;

  public JdbcUrlDialog(String language) {
    this(language, null);
  }

  public JdbcUrlDialog(String language, String initialValue) {
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println(Messages.format("Unable to display the UI in a headless machine."));
    } else {
      this.initialValue = initialValue;
      try {
        if (!StringUtils.isEqual("en", language) && !StringUtils.isEqual("jp", language)) {
          language = "en";
        }

        LocaleMessages.setLanguage(language);
        this.buildUI();
        this.loadUrlPattern();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(this.frame != null ? this.frame : null, this.toHtml(Messages.format("Failed to open connection dialog.\r\nError: {0}", new Object[] {StringUtils.getErrorMessage(ex)})));
      }
    }
  }

  public void show() {
    if (this.frame == null) {
      return;
    }

    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      System.out.println(StringUtils.getErrorMessage(ex));
    }

    try {
      SwingUtilities.updateComponentTreeUI(this.frame);
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension wd = this.frame.getPreferredSize();
      this.frame.setLocation((d.width - wd.width) / 2, (d.height - wd.height) / 2);
      this.frame.pack();
      this.frame.setVisible(true);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this.frame, this.toHtml(Messages.format("Failed to open connection dialog.\r\nError: {0}", new Object[] {StringUtils.getErrorMessage(ex)})));
    }

  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.testButton) {
      this.testConnection();
    } else if (e.getSource() == this.copyButton) {
      this.onCopy();
    } else if (e.getSource() == this.helpButton) {
      this.openHelp();
    } else if (e.getSource() == this.closeButton) {
      this.exitApplication();
    }

  }

  @Override
  public void onPropertyChanged(String propertyName, String newValue) {
    this.setPropertyValue(propertyName, newValue);
    if (!ProductInfo.advancedOnly) {
      ConnectionProperty property = this.findBasicProperty(propertyName);
      if (property != null) {
        if (StringUtils.isEqual(property.getValue().toString(), newValue)) {
          return;
        }

        property.setValue(newValue);
        int index = this.basicModel.indexOfGroup(propertyName);
        if (index > -1) {
          this.basicTree.setRowValue(index, newValue);
        }
      }

      if (this.tabs.getSelectedIndex() == 0) {
        int index = this.advancedModel.indexOfGroup(propertyName);
        if (index > -1) {
          this.advancedModel.setValueAt(index, newValue);
        }
      } else {
        int index = this.basicModel.indexOfGroup(propertyName);
        if (index > -1) {
          this.basicModel.setValueAt(index, newValue);
        }
      }

      if (property != null && property.hasChildren) {
        this.rebuildBasicModel(property.name, newValue);
        this.setupTree(this.basicModel);
        Iterator iterator = this.visibleBasicProperties.iterator();

        while(iterator.hasNext()) {
          ConnectionProperty prop = (ConnectionProperty)iterator.next();
          this.setPropertyValue(prop.propertyName, prop.getValue());
        }
      }
    }

    this.connectionStringArea.setText(this.buildMaskedConnectionString());
    this.dataModelPanel.resetLoadState();
    this.disconnect();
  }

  @Override
  public void showStatus(boolean isGroup, String text) {
    if (isGroup) {
      this.nameLabel.setText(text);
      this.descriptionArea.setText("");
    } else {
      ConnectionProperty property = this.findAdvancedProperty(text);
      String name = property != null ? property.propertyName : text;
      String description = property != null ? property.description : "";
      this.nameLabel.setText(name);
      this.descriptionArea.setText(description);
    }

  }

  @Override
  public void stateChanged(ChangeEvent e) {
    JTabbedPane pane = (JTabbedPane)e.getSource();
    String title = pane.getTitleAt(pane.getSelectedIndex());
    if (!StringUtils.isEqual(title, "Basic") && !StringUtils.isEqual(title, "Advanced")) {
      if (StringUtils.isEqual(title, "Data Model")) {
        this.getConnectionSession();
        this.syncDataModelFlags();
        this.dataModelPanel.refresh();
      }
    } else {
      int index;
      String name;
      if (this.tabs.getSelectedIndex() == 1) {
        name = this.nameLabel.getText();
        index = this.advancedModel.indexOfGroup(name);
        if (index > -1) {
          this.advancedTree.selectRow(index);
        }
      } else if (this.visibleBasicProperties.size() > 0) {
        name = this.nameLabel.getText();
        ConnectionProperty property = this.findBasicProperty(name);
        if (property == null) {
          this.basicTree.selectRow(1);
          this.nameLabel.setText(this.visibleBasicProperties.get(0).propertyName);
          this.descriptionArea.setText(this.visibleBasicProperties.get(0).description);
          return;
        }

        index = this.basicModel.indexOfGroup(name);
        if (index > -1) {
          this.basicTree.selectRow(index);
        }
      }
    }

  }

  @Override
  public void fetchObjects(ReferenceGroup group) {
    List items = new ArrayList<>();

    try {
      DatabaseMetadataHelper metadata = this.getConnectionSession();
      if (metadata.getLastError() != null) {
        throw metadata.getLastError();
      }

      Iterator iterator = metadata.listTables().iterator();

      while(iterator.hasNext()) {
        String[] parts = (String[])iterator.next();
        if (parts.length >= 4) {
          items.add(new TableNode(parts[0], parts[1], parts[2], parts[3]));
        }
      }

      group.setItems(items);
    } catch (Exception ex) {
      group.setName(ex.getMessage());
    }

  }

  @Override
  public void fetchColumns(TableNode entity) {
    String catalogName = entity.getKey();
    String schemaName = entity.getLabel();
    String tableName = entity.getLogicalName();
    List<ColumnInfo> columns = new ArrayList<>();

    try {
      Iterator iterator = this.getConnectionSession().listColumns(catalogName, schemaName, tableName).iterator();

      while(iterator.hasNext()) {
        String[] parts = (String[])iterator.next();
        columns.add(new ColumnInfo(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]));
      }

      entity.setAttributes(columns);
    } catch (Exception ex) {
      entity.setAlternateKey(ex.getMessage());
    }

  }

  @Override
  public void fetchPreviewData(TableNode entity) {
    String catalogName = entity.getKey();
    String schemaName = entity.getLabel();
    String tableName = entity.getLogicalName();
    List<ArgumentList> relationships = new ArrayList<>();

    try {
      Iterator iterator = this.getConnectionSession().queryRows(catalogName, schemaName, tableName).iterator();

      while(iterator.hasNext()) {
        Object[] rows = (Object[])iterator.next();
        relationships.add(new ArgumentList(rows));
      }

      entity.setRelationships(relationships);
    } catch (Exception ex) {
      entity.setAlternateKey(ex.getMessage());
    }

  }

  @Override
  public void fetchUserViews(ReferenceGroup group) {
    List items = new ArrayList<>();

    try {
      DatabaseMetadataHelper metadata = this.getConnectionSession();
      if (metadata.getLastError() != null) {
        throw metadata.getLastError();
      }

      Iterator iterator = metadata.listViews().iterator();

      while(iterator.hasNext()) {
        String[] parts = (String[])iterator.next();
        if (parts.length >= 3) {
          items.add(new ViewNode(parts[0], parts[1], parts[2]));
        }
      }

      group.setItems(items);
    } catch (Exception ex) {
      group.setName(ex.getMessage());
    }

  }

  @Override
  public void fetchViewColumns(ViewNode schema) {
    String databaseName = schema.getCatalog();
    String ownerName = schema.getSchema();
    String schemaName = schema.getName();
    List<ColumnInfo> columns = new ArrayList<>();

    try {
      Iterator iterator = this.getConnectionSession().listColumns(databaseName, ownerName, schemaName).iterator();

      while(iterator.hasNext()) {
        String[] parts = (String[])iterator.next();
        columns.add(new ColumnInfo(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]));
      }

      schema.setColumns(columns);
    } catch (Exception ex) {
      schema.setError(ex.getMessage());
    }

  }

  @Override
  public void defineTable(final DefinitionRequest request) {
    BulkEditDialog dialog = new BulkEditDialog(this.frame);
    dialog.addListener(new BulkEditListener() {
      @Override
      public void onBulkEdit(BulkEditEvent e) {
        EmptyList args = new EmptyList();
        Iterator iterator = e.getValues().keySet().iterator();

        while(iterator.hasNext()) {
          String key = (String)iterator.next();
          args.add(new ValueFormatter2(key, e.getValues().get(key)));
        }

        DatabaseMetadataHelper connection = JdbcUrlDialog.this.getConnectionSession();

        try {
          connection.executeUpdate(e.getSql(), args);
          connection.resetSchemaCache();
          e.setSuccess(true);
          request.setSuccess(true);
        } catch (Exception ex) {
          e.setSuccess(false);
          e.setError(ex.getMessage());
          request.setSuccess(false);
          request.setError(ex.getMessage());
        }

      }
    });

    try {
      boolean found = false;

      for (HashMap[] row : this.getConnectionSession().listProcedures()) {
        if (row != null) {
          ConfigEntry entry = ConfigEntry.fromMaps(row);
          if (entry == null) {
            continue;
          }

          found = true;
          dialog.addEntry(entry);
        }
      }

      if (found) {
        dialog.show();
      }
    } catch (Exception ex) {
    }

  }

  @Override
  public void defineView(DefinitionRequest request) {
    RenameDialog dialog = new RenameDialog(this.frame);
    dialog.addListener(new RenameListener() {
      @Override
      public void onRename(RenameEvent e) {
        String oldName = e.getName();
        String newName = e.getNewName();
        DatabaseMetadataHelper connection = JdbcUrlDialog.this.getConnectionSession();

        try {
          connection.runStatement(oldName, newName);
          e.setSuccess(true);
          request.setSuccess(true);
          request.setName(oldName);
        } catch (Exception ex) {
          e.setError(ex.getMessage());
          e.setSuccess(false);
          request.setError(ex.getMessage());
          request.setSuccess(false);
        }

      }
    });
    dialog.show();
  }

  private DatabaseMetadataHelper getConnectionSession() {
    if (this.connectionSession == null) {
      this.connectionSession = new DatabaseMetadataHelper();
    }

    if (this.connectionSession.getConnection() == null || !this.connectionSession.getConnection().isConnected()) {
      String connectionString = this.buildTestUrl();
      this.connectionSession.connect(connectionString);
    }

    return this.connectionSession;
  }

  private void disconnect() {
    if (this.connectionSession != null) {
      this.connectionSession.close();
    }

  }

  private void syncDataModelFlags() {
    DatabaseMetadataHelper connection = this.getConnectionSession();
    this.dataModelPanel.settings.enabled = connection.hasProcedures();
    if (connection.hasLocation()) {
      this.dataModelPanel.settings.dirty = true;
      this.dataModelPanel.settings.locked = true;
    } else {
      this.dataModelPanel.settings.dirty = false;
      this.dataModelPanel.settings.locked = false;
    }

  }

  private void setPropertyValue(String propertyName, Object newValue) {
    ConnectionProperty property = this.findAdvancedProperty(propertyName);
    if (property != null) {
      property.setValue(newValue);
      int index = this.advancedModel.indexOfGroup(propertyName);
      if (index > -1) {
        this.advancedTree.setRowValue(index, newValue);
      }
    }

  }

  private List<ConnectionProperty> findProperties(String parentName, String parentValue, int level) {
    List<ConnectionProperty> properties = new ArrayList<>();
    Iterator iterator = this.basicProperties.iterator();

    while(iterator.hasNext()) {
      ConnectionProperty property = (ConnectionProperty)iterator.next();
      if (property.depth == level && StringUtils.isEqual(property.parentName, parentName) && StringUtils.isEqual(property.parentValue, parentValue)) {
        properties.add(property);
      }
    }

    return properties;
  }

  private void buildUI() {
    JPanel connectionStringPanel = new JPanel(new BorderLayout());
    connectionStringPanel.setBackground(this.background);
    connectionStringPanel.setBorder(BorderFactory.createTitledBorder(Messages.format("This dialog is used to build and test a JDBC URL")));
    JLabel infoLabel = new JLabel(Messages.format("<html><font color='#0000A0'>'Test Connection' will test and validate the entered connection properties.<br />Click 'Copy to Clipboard' to copy the connection string for use within the application where the JDBC driver is being used.</font></html>"));
    infoLabel.setBorder(new EmptyBorder(4, 4, 4, 4));
    connectionStringPanel.add(infoLabel, "North");
    JPanel connectionPropertiesPanel = new JPanel(new BorderLayout());
    connectionPropertiesPanel.setBorder(BorderFactory.createTitledBorder(Messages.format("Connection Properties")));
    connectionPropertiesPanel.setBackground(this.background);
    this.tabs = new JTabbedPane();
    this.loadHierarchy();
    if (!ProductInfo.advancedOnly) {
      this.buildBasicTab();
      this.buildAdvancedTab();
      this.tabs.addChangeListener(this);
    } else {
      this.buildAdvancedTab();
    }

    connectionPropertiesPanel.add(this.tabs);
    JPanel statusPanel = new JPanel(new BorderLayout());
    String firstProperty = "";
    String firstDescription = "";
    if (this.advancedProperties.size() > 0) {
      ConnectionProperty prop = this.advancedProperties.get(0);
      firstProperty = prop.name;
      firstDescription = prop.description;
    }

    this.nameLabel = new JLabel();
    Font font = new JLabel().getFont();
    this.nameLabel.setFont(font.deriveFont(font.getStyle() | 1));
    this.nameLabel.setText(firstProperty);
    statusPanel.setBorder(new EmptyBorder(4, 2, 4, 2));
    statusPanel.add(this.nameLabel, "North");
    this.descriptionArea = new ReadOnlyTextArea("");
    this.descriptionArea.setText(firstDescription);
    statusPanel.add(this.descriptionArea);
    connectionPropertiesPanel.add(statusPanel, "South");
    JPanel window = new JPanel(new BorderLayout());
    window.setBorder(BorderFactory.createTitledBorder(Messages.format("Connection String")));
    window.setBackground(this.background);
    this.connectionStringArea = new JTextArea();
    this.connectionStringArea.setRows(3);
    this.connectionStringArea.setLineWrap(true);
    this.connectionStringArea.setEditable(false);
    this.connectionStringArea.setText(ProductInfo.urlPrefix);
    this.connectionStringArea.setFont(this.connectionStringArea.getFont().deriveFont(11.0F));
    JScrollPane scrollPanel = new JScrollPane(this.connectionStringArea);
    scrollPanel.setVerticalScrollBarPolicy(20);
    window.add(scrollPanel, "North");
    JPanel connectionTab = new JPanel(new BorderLayout());
    connectionTab.setBorder(new EmptyBorder(10, 6, 0, 6));
    connectionTab.add(connectionStringPanel, "North");
    connectionTab.add(connectionPropertiesPanel);
    JPanel panel1 = new JPanel();
    panel1.setBorder(BorderFactory.createTitledBorder(Messages.format("Product Information")));
    panel1.setLayout(new BoxLayout(panel1, 1));
    JLabel html = new JLabel();
    html.setText(String.format("<html>\n  <body>\n    <table>\n      <tr><td>%s</td></tr>\n      <tr><td>Version %s</td></tr>\n      <tr><td>%s - <a href=\"https://%s\">%s</a></td></tr>\n      <tr><td>%s</td></tr>\n    </table>\n  </body>\n</html>", ProductInfo.getValue("Product"), ProductInfo.getValue("Version"), ProductInfo.companyName, ProductInfo.websiteHost, ProductInfo.websiteHost, ProductInfo.copyright));
    html.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
          try {
            Desktop.getDesktop().browse(new URI(ProductInfo.websiteHost));
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

      }
    });
    panel1.add(html);
    JPanel panel2 = new JPanel(new BorderLayout());
    JLabel nameTitleLabel = new JLabel("  Name:");
    nameTitleLabel.setPreferredSize(new Dimension(80, 20));
    panel2.add(nameTitleLabel, "West");
    panel2.add(new ReadOnlyTextField(ProductInfo.productName), "Center");
    JPanel named = new JPanel(new BorderLayout());
    named.add(new JLabel(" "), "North");
    named.add(panel2, "Center");
    JPanel panel3 = new JPanel(new BorderLayout());
    JLabel locationLabel = new JLabel("  Location:");
    locationLabel.setPreferredSize(new Dimension(80, 20));
    panel3.add(locationLabel, "West");
    panel3.add(new ReadOnlyTextField(StringUtils.defaultIfEmpty(ProductInfo.getValue("Location"), "")), "Center");
    JPanel panel4 = new JPanel(new BorderLayout());
    JLabel javaLabel = new JLabel("  Java Version:");
    javaLabel.setPreferredSize(new Dimension(80, 20));
    panel4.add(javaLabel, "West");
    panel4.add(new ReadOnlyTextField(ProductInfo.getValue("Environment")), "Center");
    JPanel javaWrapper = new JPanel(new BorderLayout());
    javaWrapper.add(new JLabel(" "), "North");
    javaWrapper.add(panel4, "Center");
    JPanel body = new JPanel();
    body.setLayout(new BoxLayout(body, 1));
    named.setAlignmentX(0.0F);
    panel3.setAlignmentX(0.0F);
    javaWrapper.setAlignmentX(0.0F);
    body.add(named);
    body.add(panel3);
    body.add(javaWrapper);
    JPanel panel5 = new JPanel(new BorderLayout());
    panel5.setBorder(BorderFactory.createTitledBorder(Messages.format("Additional Information")));
    panel5.add(body, "North");
    JPanel panel6 = new JPanel();
    panel6.setBorder(BorderFactory.createTitledBorder(Messages.format("Technical Resources")));
    panel6.setLayout(new BoxLayout(panel6, 1));
    JLabel docLink = new JLabel();
    docLink.setText(String.format("<html>\n  <body>\n    <table>\n      <tr><td><a href=\"https://%s\">%s</a></td></tr>\n    </table>\n  </body>\n</html>", Messages.format("Product Documentation"), Messages.format("Product Documentation")));
    docLink.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        JdbcUrlDialog.this.openHelp();
      }
    });
    panel6.add(docLink);
    JLabel contactLink = new JLabel();
    contactLink.setText(String.format("<html>\n  <body>\n    <table>\n      <tr><td><a href=\"https://%s\">%s</a></td></tr>\n    </table>\n  </body>\n</html>", Messages.format("Contact Support"), Messages.format("Contact Support")));
    contactLink.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
          try {
            Desktop.getDesktop().browse(new URI(Messages.format("https://vendor.example/support/submit.aspx")));
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

      }
    });
    panel6.add(contactLink);
    JPanel panel7 = new JPanel();
    panel7.setLayout(new BoxLayout(panel7, 1));
    panel1.setAlignmentX(0.0F);
    panel5.setAlignmentX(0.0F);
    panel6.setAlignmentX(0.0F);
    panel7.add(panel1);
    panel7.add(panel5);
    panel7.add(panel6);
    JPanel plaintTextPanel1 = new JPanel(new BorderLayout());
    plaintTextPanel1.add(new JLabel(" "), "North");
    plaintTextPanel1.add(new JLabel(" "), "Center");
    plaintTextPanel1.add(new JLabel(" "), "South");
    plaintTextPanel1.setAlignmentX(0.0F);
    panel7.add(plaintTextPanel1);
    JPanel plainTextPanel2 = new JPanel(new BorderLayout());
    plainTextPanel2.add(new JLabel(" "), "North");
    plainTextPanel2.add(new JLabel(" "), "Center");
    plainTextPanel2.add(new JLabel(" "), "South");
    plainTextPanel2.setAlignmentX(0.0F);
    panel7.add(plainTextPanel2);
    JPanel plainTextPanel3 = new JPanel(new BorderLayout());
    plainTextPanel3.add(new JLabel(" "), "North");
    plainTextPanel3.add(new JLabel(" "), "Center");
    plainTextPanel3.add(new JLabel(" "), "South");
    plainTextPanel3.setAlignmentX(0.0F);
    panel7.add(plainTextPanel3);
    JPanel aboutTab = new JPanel(new BorderLayout());
    aboutTab.setBorder(new EmptyBorder(16, 16, 0, 16));
    aboutTab.add(panel7, 0);
    JTabbedPane tabs = new JTabbedPane();
    UIManager.put("TabbedPane.focus", new Color(0, 0, 0, 0));
    tabs.addTab(Messages.format("Connection"), null, connectionTab);
    this.dataModelPanel = new ObjectExplorerPanel();
    this.dataModelPanel.setDataProvider(this);
    tabs.addTab(Messages.format("Data Model"), null, this.dataModelPanel);
    tabs.addTab(Messages.format("About"), null, aboutTab);
    tabs.addChangeListener(this);
    JPanel actionPanel1 = new JPanel();
    this.closeButton = new JButton(Messages.format("Close"));
    this.closeButton.addActionListener(this);
    this.closeButton.setPreferredSize(new Dimension(75, 25));
    actionPanel1.add(this.closeButton);
    this.helpButton = new JButton(Messages.format("Help"));
    this.helpButton.addActionListener(this);
    this.helpButton.setPreferredSize(new Dimension(75, 25));
    actionPanel1.add(this.helpButton);
    JPanel actionPanel2 = new JPanel();
    this.testButton = new JButton(Messages.format("Test Connection"));
    this.testButton.addActionListener(this);
    this.testButton.setPreferredSize(new Dimension(120, 25));
    actionPanel2.add(this.testButton);
    this.copyButton = new JButton(Messages.format("Copy to Clipboard"));
    this.copyButton.addActionListener(this);
    this.copyButton.setPreferredSize(new Dimension(120, 25));
    actionPanel2.add(this.copyButton);
    JPanel plainTextPanel4 = new JPanel(new BorderLayout());
    plainTextPanel4.setBackground(this.background);
    plainTextPanel4.add(window, "North");
    plainTextPanel4.add(actionPanel2, "West");
    plainTextPanel4.add(actionPanel1, "East");
    connectionTab.add(plainTextPanel4, "South");
    this.frame = new JFrame();
    this.frame.setMinimumSize(new Dimension(450, 510));
    this.frame.setPreferredSize(new Dimension(600, 550));
    this.frame.setTitle(ProductInfo.getValue("Product"));
    this.frame.getContentPane().setLayout(new BorderLayout());
    this.frame.getContentPane().add(tabs);
    this.frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
  }

  private void buildBasicTab() {
    this.loadBasicModel();
    this.setupTree(this.basicModel);
    this.tabs.addTab(Messages.format("Basic"), null, this.basicScroll);
  }

  private void setupTree(PropertyTableModel model) {
    this.basicTree = new PropertyTree();
    this.basicTree.setModel(model);
    this.basicTree.initialize();
    this.basicTree.addSelectionListener(this);
    this.basicTree.addValueChangeListener(this);
    if (this.basicScroll == null) {
      this.basicScroll = new JScrollPane(this.basicTree);
      this.basicScroll.setAutoscrolls(true);
      this.basicScroll.getViewport().setBackground(new Color(255, 255, 255));
      this.basicScroll.setBorder(new EmptyBorder(0, 0, 0, 0));
    } else {
      this.basicTree.updateUI();
      this.basicScroll.setViewportView(this.basicTree);
    }

  }

  private void buildAdvancedTab() {
    this.advancedTree = new PropertyTree();
    this.advancedModel = new PropertyTableModel();
    Iterator iterator = this.advancedProperties.iterator();

    while(iterator.hasNext()) {
      ConnectionProperty prop = (ConnectionProperty)iterator.next();
      this.advancedModel.addEntry(prop.group, prop.name, prop.propertyName, prop.getValue(), prop.getEnumOrDefault(), prop.hasEnum, prop.sensitive);
    }

    this.advancedTree.setModel(this.advancedModel);
    this.advancedTree.initialize();
    this.advancedTree.addSelectionListener(this);
    this.advancedTree.addValueChangeListener(this);
    JScrollPane scrollPanel = new JScrollPane(this.advancedTree);
    scrollPanel.setAutoscrolls(true);
    scrollPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
    this.tabs.addTab(Messages.format("Advanced"), null, scrollPanel);
  }

  private void loadBasicModel() {
    this.rebuildBasicModel((String)null, (String)null);
  }

  private void rebuildBasicModel(String parentName, String parentValue) {
    this.basicModel = new PropertyTableModel();
    this.visibleBasicProperties = new ArrayList();
    Iterator iterator = this.basicProperties.iterator();

    while(iterator.hasNext()) {
      ConnectionProperty prop = (ConnectionProperty)iterator.next();
      if (prop.depth == 1) {
        this.basicModel.addEntry(prop.group, StringUtils.isEqual(prop.display, "RequiredBasic") ? prop.name + " *" : prop.name, prop.propertyName, prop.getValue(), prop.getEnumOrDefault(), prop.hasEnum, prop.sensitive);
        this.visibleBasicProperties.add(prop);
        if (prop.hasChildren) {
          this.addChildRows(prop, parentName, parentValue);
        }
      }
    }

  }

  private void addChildRows(ConnectionProperty parentProperty, String name, String value) {
    int depth = parentProperty.depth;
    List<ConnectionProperty> children;
    if (StringUtils.isEqual(parentProperty.name, name)) {
      children = this.findProperties(parentProperty.uuid, value, depth + 1);
    } else {
      children = this.findProperties(parentProperty.uuid, parentProperty.getValue().toString(), depth + 1);
    }

    StringBuilder sb = new StringBuilder();

    for(int i = 0; i < depth; ++i) {
      sb.append("  ");
    }

    for (ConnectionProperty property : children) {
      String label = sb + property.name;
      ConnectionProperty advancedProperty = this.findAdvancedProperty(property.propertyName);
      Object val;
      if (property.hasEnum) {
        val = property.getValue();
      } else if (advancedProperty != null && advancedProperty.modified) {
        val = advancedProperty.getValue();
      } else {
        val = property.getValue();
      }

      this.visibleBasicProperties.add(property);
      this.basicModel.addEntry(property.group, StringUtils.isEqual(property.display, "RequiredBasic") ? label + " *" : label, property.propertyName, val, property.getEnumOrDefault(), property.hasEnum, property.sensitive);
      if (property.hasChildren) {
        this.addChildRows(property, property.name, val.toString());
      }
    }

  }

  private void runConnectionTest(final String connectionString) {
    try {
      final JDialog dialog = new JDialog(this.frame, "Test Connection", true);
      dialog.setLayout(new BorderLayout());
      dialog.setDefaultCloseOperation(0);
      JLabel statusLabel = new JLabel("Trying to connect to the database...");
      JProgressBar progressBar = new JProgressBar();
      progressBar.setIndeterminate(true);
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel, 1));
      mainPanel.add(Box.createVerticalStrut(5));
      mainPanel.add(statusLabel);
      mainPanel.add(Box.createVerticalStrut(8));
      mainPanel.add(progressBar);
      JButton cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          JdbcUrlDialog.this.cancelled = true;
          if (JdbcUrlDialog.this.workerThread != null) {
            JdbcUrlDialog.this.workerThread.interrupt();
          }

          dialog.dispose();
        }
      });
      JPanel bottomPanel = new JPanel(new FlowLayout(2));
      bottomPanel.add(cancelButton);
      dialog.add(mainPanel, "Center");
      dialog.add(bottomPanel, "South");
      this.workerThread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            DatabaseMetadataHelper session = new DatabaseMetadataHelper();
            session.connect(connectionString);
            if (session.getLastError() != null) {
              throw session.getLastError();
            }

            CoreConnection testConnection = session.getConnection();
            String cookiePrefix = JdbcUrlDialog.this.buildConnectionString();
            JdbcUrlDialog.this.jdbcUrl = cookiePrefix + (cookiePrefix.length() > ProductInfo.urlPrefix.length() && cookiePrefix.charAt(cookiePrefix.length() - 1) != ';' ? ";" : "");
            JdbcUrlDialog.this.jdbcUrl = JdbcUrlDialog.this.jdbcUrl + JdbcUrlDialog.this.buildPersistCookies(testConnection);
          } catch (Exception ex) {
            JdbcUrlDialog.this.lastError = ex;
          }

          dialog.dispose();
        }
      });
      this.workerThread.start();
      dialog.pack();
      dialog.setLocationRelativeTo(this.frame);
      dialog.setVisible(true);
    } catch (Exception ex) {
      this.lastError = ex;
    }

  }

  private void testConnection() {
    try {
      this.lastError = null;
      this.cancelled = false;
      this.runConnectionTest(this.buildTestUrl());
      if (this.cancelled) {
        JOptionPane.showMessageDialog(this.frame, this.toHtml(Messages.format("The connection test was canceled.")));
      } else {
        if (this.lastError != null) {
          throw this.lastError;
        }

        this.copyToClipboard(this.jdbcUrl);
        JOptionPane.showMessageDialog(this.frame, this.toHtml(Messages.format("Connection successful.")));
      }
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this.frame, this.toHtml(Messages.format("Test connection failed.\r\nError: {0}", new Object[] {StringUtils.getErrorMessage(ex)})));
    }

  }

  private void onCopy() {
    this.copyToClipboard(StringUtils.isNullOrEmpty(this.jdbcUrl) ? this.buildConnectionString() : this.jdbcUrl);
  }

  private void exitApplication() {
    System.exit(0);
  }

  private void openHelp() {
    String helpUrl = ProductInfo.getValue("HelpURL");

    try {
      if (!StringUtils.isNullOrEmpty(helpUrl) && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(helpUrl));
      } else {
        JOptionPane.showMessageDialog(this.frame, this.toHtml(Messages.format("Failed to open help file, please open it manually.\r\n{0}", new Object[] {StringUtils.isNullOrEmpty(helpUrl) ? "" : helpUrl})));
      }
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this.frame, this.toHtml(Messages.format("Failed to open help file, please open it manually.\r\n{0}", new Object[] {helpUrl})));
    }

  }

  private void copyToClipboard(String value) {
    try {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(new StringSelection(value), (ClipboardOwner)null);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this.frame, this.toHtml(Messages.format("Failed to copy the connection string to clipboard.\r\n{0}", new Object[] {value})));
    }

  }

  private void loadHierarchy() {
    this.parseHierarchy(this.readHierarchyResource());
  }

  private void parseHierarchy(String jsonString) {
    JsonReader reader = new JsonReader();
    reader.setLenient(true);
    reader.setInput(jsonString);
    reader.parse();
    String propertyPrefix = "/json/basic/";
    if (reader.exists(propertyPrefix)) {
      reader.enter(propertyPrefix);
      String propertyGroup = reader.currentPath();
      int count = reader.childCount();

      for(int i = 0; i < count; ++i) {
        String nodePath = propertyGroup + "/[" + (i + 1) + "]";
        if (reader.exists(nodePath)) {
          reader.enter(nodePath);
          this.parseProperty(reader, "Hierarchy", true, (String)null, (String)null, 1);
        }
      }
    }

    propertyPrefix = "/json/advanced/";
    if (reader.exists(propertyPrefix)) {
      reader.enter(propertyPrefix);
      String propertyGroup = reader.currentPath();
      int groupCount = reader.childCount();

      for(int i = 0; i < groupCount; ++i) {
        String nodePath = propertyGroup + "/[" + (i + 1) + "]";
        if (reader.exists(nodePath)) {
          reader.enter(nodePath);
          String group = "";

          for(int j = 0; j < reader.childCount(); ++j) {
            String key = this.unquote(reader.nameAt(j));
            if (StringUtils.isEqual("name", key)) {
              group = this.unquote(reader.valueAt(j));
            } else if (StringUtils.isEqual("properties", key)) {
              reader.enter(nodePath + "/properties/");
              int propertyCount = reader.childCount();

              for(int k = 0; k < propertyCount; ++k) {
                String propertyNodePath = nodePath + "/properties/[" + (k + 1) + "]";
                if (reader.exists(propertyNodePath)) {
                  reader.enter(propertyNodePath);
                  this.parseProperty(reader, group, false, (String)null, (String)null, 1);
                }
              }
            }
          }
        }
      }
    }

  }

  private void parseProperty(JsonReader reader, String group, boolean isBasic, String parentName, String parentValue, int depth) {
    ConnectionProperty property = new ConnectionProperty();
    property.group = group;
    property.depth = depth;
    property.parentName = parentName;
    property.parentValue = parentValue;

    for(int i = 0; i < reader.childCount(); ++i) {
      String key = this.unquote(reader.nameAt(i));
      String value = StringUtils.unescape(this.unquote(reader.valueAt(i)));
      switch(key) {
      case "name":
        property.name = value;
        break;
      case "propertyName":
        property.propertyName = value;
        break;
      case "display":
        property.display = value;
        break;
      case "type":
        property.type = value;
        break;
      case "alias":
        property.alias = value;
        break;
      case "description":
        property.description = value;
        break;
      case "placeholder":
        property.placeholder = value;
        break;
      case "default":
        property.defaultValue = value;
        break;
      case "enum": {
        String[] enumValues = this.parseEnumValues(reader);
        property.enumValues = enumValues;
        property.hasEnum = enumValues.length >= 1;
        break;
      }
      case "sensitivity":
        property.sensitive = StringUtils.isEqual("PASSWORD", value);
        break;
      case "sessionProperty":
        property.sessionProperty = this.parseBoolean(value);
        break;
      case "visible":
        property.visible = this.parseBoolean(value);
        break;
      case "cdataUserCredential":
        property.userCredential = this.parseBoolean(value);
        break;
      case "etc":
        property.etc = value;
        break;
      default:
        break;
      }
    }

    if (isBasic) {
      property.group = Messages.format("Basic");
      String nodePath = reader.currentPath();
      // Child properties are listed per value of this property under "hierarchyRules".
      if (reader.exists(nodePath + "/hierarchyRules/")) {
        reader.enter(nodePath + "/hierarchyRules/");
        String rulesNodePath = reader.currentPath();
        List<String> rulePaths = new ArrayList<>();

        for(int j = 0; j < reader.childCount(); ++j) {
          String name = this.unquote(reader.nameAt(j));
          rulePaths.add(rulesNodePath + "/" + name + "/");
        }

        if (rulePaths.size() > 0) {
          property.hasChildren = true;
          ++depth;
        }

        for (String rulePath : rulePaths) {
          if (reader.exists(rulePath)) {
            reader.enter(rulePath);
            String ruleValue = reader.currentValue();
            String propertiesPath = reader.currentPath();
            List<String> ruleNodePaths = new ArrayList<>();

            for(int j = 0; j < reader.childCount(); ++j) {
              ruleNodePaths.add(propertiesPath + "/[" + (j + 1) + "]/");
            }

            for (String subPath : ruleNodePaths) {
              if (reader.exists(subPath)) {
                reader.enter(subPath);
                this.parseProperty(reader, group, isBasic, property.uuid, ruleValue, depth);
              }
            }
          }
        }
      }
    }

    if (isBasic) {
      this.basicProperties.add(property);
    } else {
      this.advancedProperties.add(property);
    }

  }

  private boolean parseBoolean(String value) {
    if (StringUtils.isEqual(value, "true")) {
      return true;
    } else {
      return false;
    }
  }

  private String[] parseEnumValues(JsonReader reader) {
    String previousPath = reader.currentPath();
    String nodePath = reader.currentPath();
    reader.enter(nodePath + "/enum/");
    String enumNodePath = reader.currentPath();
    List<String> enumValues = new ArrayList();
    int childCount = reader.childCount();

    for(int i = 0; i < childCount; ++i) {
      String path = enumNodePath + "/[" + (i + 1) + "]/";
      if (reader.exists(path)) {
        reader.enter(path);
        enumValues.add(this.unquote(reader.readValue()));
      }
    }

    reader.enter(previousPath);
    return enumValues.toArray(new String[0]);
  }

  private String readHierarchyResource() {
    String resourcePath = "/resources/jdbc.json";
    String resourceValue = null;

    try {
      resourceValue = StringUtils.readResource(resourcePath, "UTF-8");
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this.frame, this.toHtml(Messages.format("Failed to open hierarchy json file. \r\nError: {0}", new Object[] {StringUtils.getErrorMessage(ex)})));
    }

    return resourceValue;
  }

  private String unquote(String value) {
    if (value.startsWith("\"") && value.startsWith("\"")) {
      value = value.substring(1, value.length() - 1);
    }

    return value;
  }

  private ConnectionProperty findBasicProperty(String propertyName) {
    Iterator iterator = this.visibleBasicProperties.iterator();

    ConnectionProperty property;
    do {
      if (!iterator.hasNext()) {
        return null;
      }

      property = (ConnectionProperty)iterator.next();
    } while(!StringUtils.isEqual(propertyName, property.propertyName));

    return property;
  }

  private ConnectionProperty findAdvancedProperty(String propertyName) {
    Iterator iterator = this.advancedProperties.iterator();

    ConnectionProperty property;
    do {
      if (!iterator.hasNext()) {
        return null;
      }

      property = (ConnectionProperty)iterator.next();
    } while(!StringUtils.isEqual(propertyName, property.propertyName));

    return property;
  }

  private String buildTestUrl() {
    CookieHeaderBuilder cookieBuilder = new CookieHeaderBuilder();
    Iterator iterator = this.advancedProperties.iterator();

    while(iterator.hasNext()) {
      ConnectionProperty prop = (ConnectionProperty)iterator.next();
      cookieBuilder.add(prop.getPropertyName(), prop.getValue().toString());
    }

    cookieBuilder.add("intconfigGuiAvailable", "false");
    return cookieBuilder.build();
  }

  private String buildConnectionString() {
    StringBuilder sb = new StringBuilder();
    CookieHeaderBuilder cookieBuilder = new CookieHeaderBuilder();
    sb.append(ProductInfo.urlPrefix);
    String[] valueArray = this.urlParameterNames == null ? null : new String[this.urlParameterNames.length];
    Iterator iterator = this.advancedProperties.iterator();

    while(iterator.hasNext()) {
      ConnectionProperty prop = (ConnectionProperty)iterator.next();
      if (prop.isModified()) {
        int index = StringUtils.indexOf(this.urlParameterNames, prop.getPropertyName());
        if (index > -1) {
          valueArray[index] = prop.getValue().toString();
        } else {
          cookieBuilder.add(prop.getPropertyName(), prop.getValue().toString());
        }
      }
    }

    if (this.urlFormat != null) {
      sb.append(String.format(this.urlFormat, valueArray));
    }

    sb.append(cookieBuilder.build());
    return sb.toString();
  }

  private String buildMaskedConnectionString() {
    StringBuilder sb = new StringBuilder();
    CookieHeaderBuilder cookieBuilder = new CookieHeaderBuilder();
    sb.append(ProductInfo.urlPrefix);
    String[] valueArray = this.urlParameterNames == null ? null : new String[this.urlParameterNames.length];
    Iterator iterator = this.advancedProperties.iterator();

    while(true) {
      ConnectionProperty prop;
      do {
        do {
          if (!iterator.hasNext()) {
            if (this.urlFormat != null) {
              sb.append(String.format(this.urlFormat, valueArray));
            }

            sb.append(cookieBuilder.build());
            return sb.toString();
          }

          prop = (ConnectionProperty)iterator.next();
        } while(!prop.isModified());

        Object value = prop.getValue();
        if (prop.sensitive) {
          int count = value.toString().length();
          StringBuilder vb = new StringBuilder(count);

          while(count-- > 0) {
            vb.append("*");
          }

          value = vb.toString();
        }

        int index = StringUtils.indexOf(this.urlParameterNames, prop.getPropertyName());
        if (index > -1) {
          valueArray[index] = value.toString();
        } else {
          cookieBuilder.add(prop.getPropertyName(), value.toString());
        }
      } while(!prop.isModified());
    }
  }

  private String buildPersistCookies(CoreConnection connection) {
    StringBuilder sb = new StringBuilder();
    Iterator iterator = connection.getCookieNames().iterator();

    while(iterator.hasNext()) {
      String cookieName = (String)iterator.next();
      if (cookieName != null && cookieName.startsWith("_persist_")) {
        String cookieValue = connection.getCookie(cookieName);
        if (!StringUtils.isNullOrEmpty(cookieValue)) {
          sb.append(cookieName).append("=").append(ConnectionHelper.quoteIfNeeded(cookieValue)).append(";");
        }
      }
    }

    return sb.toString();
  }

  private String toHtml(String text) {
    return "<html><body><p style='width: 300px;'>" + StringUtils.escapeXml(text).replace("\n", "<br />") + "</p></body></html>";
  }

  private void loadUrlPattern() {
    if (this.urlFormat == null) {
      if (DynamicsCrmRegistry.settings.getBoolean(ProviderOption.DisplayJdbcDbUrlPattern, false)) {
        String rawFormat = DynamicsCrmRegistry.settings.getString(ProviderOption.JdbcDbUrlPattern, (String)null);
        if (rawFormat != null) {
          // Each ${name} placeholder becomes %s; the names are kept in order of appearance.
          StringBuilder url = new StringBuilder("//");
          List<String> parameters = new ArrayList();
          int start = -1;
          int length = rawFormat.length();

          for(int i = 0; i < length; ++i) {
            char c = rawFormat.charAt(i);
            if (c == '$') {
              if (i + 1 < length && rawFormat.charAt(i + 1) == '{') {
                start = i + 1;
                ++i;
              }
            } else if (c == '}' && start > -1) {
              parameters.add(rawFormat.substring(start + 1, i));
              start = -1;
              url.append("%s");
            } else if (start == -1) {
              url.append(c);
            }
          }

          url.append(";");
          this.urlFormat = url.toString();
          this.urlParameterNames = parameters.toArray(new String[parameters.size()]);
        }
      }

    }
  }

  static class Messages implements Translator {
    public static Messages instance = new Messages();
    private Hashtable<String, String> translations = null;

    protected Messages() {
      this.translations = new Hashtable();
      this.translations.put("Failed to open connection dialog.\r\nError: {0}", "接続ダイアログを開けませんでした。\r\nError: {0}");
      this.translations.put("Test connection failed.\r\nError: {0}", "接続テストに失敗しました。\r\nError: {0}");
      this.translations.put("Connection successful.", "接続テストに成功しました。");
      this.translations.put("The connection test was canceled.", "接続テストはキャンセルされました。");
      this.translations.put("Failed to open help file, please open it manually.\r\n{0}", "ヘルプファイルを開けませんでした。手動で開いてください。\r\n{0}");
      this.translations.put("Failed to copy the connection string to clipboard.\r\n{0}", "接続文字列をクリップボードにコピーできませんでした。\r\n{0}");
      this.translations.put("Unable to display the UI in a headless machine.", "ヘッドレスマシンではUI を表示できません。");
      this.translations.put("Failed to open hierarchy json file. \r\nError: {0}", "階層 json ファイルを開けませんでした。\r\nError: {0}");
      this.translations.put("This dialog is used to build and test a JDBC URL", "このダイアログはJDBC URL の構築およびテストに使用します");
      this.translations.put("<html><font color='#0000A0'>'Test Connection' will test and validate the entered connection properties.<br />Click 'Copy to Clipboard' to copy the connection string for use within the application where the JDBC driver is being used.</font></html>", "<html><font color='#0000A0'>［接続テスト］は、入力された接続プロパティをテストおよび検証します。<br />JDBC ドライバーが使われているアプリケーションの接続文字列として使用する場合には、［コピー］をクリックしてご使用ください。</font></html>");
      this.translations.put("Connection Properties", "接続プロパティ");
      this.translations.put("Connection String", "接続文字列");
      this.translations.put("Connection", "接続");
      this.translations.put("About", "情報");
      this.translations.put("Test Connection", "接続テスト");
      this.translations.put("Copy to Clipboard", "コピー");
      this.translations.put("Close", "閉じる");
      this.translations.put("Help", "ヘルプ");
      this.translations.put("Basic", "標準");
      this.translations.put("Advanced", "詳細");
      this.translations.put("Product Information", "製品情報");
      this.translations.put("Technical Resources", "テクニカルリソース");
      this.translations.put("Additional Information", "追加情報");
      this.translations.put("Product Documentation", "製品ヘルプ");
      this.translations.put("Contact Support", "サポート問合せ");
      this.translations.put("Data Model", "データモデル");
      this.translations.put("https://vendor.example/support/submit.aspx", "https://vendor.example/jp/support/submit.aspx");
    }

    @Override
    public String translate(String lang, String src) {
      String translation = src;
      if (lang.equalsIgnoreCase(LocaleMessages.JAPANESE_LANG)) {
        String value = this.translations.get(src);
        if (value != null) {
          translation = value;
        }
      }

      return translation;
    }

    public static String format(String src, Object... args) {
      return LocaleMessages.getLocalizedMessage(instance, src, args);
    }
  }

  class ReadOnlyTextField extends JTextField {
    public ReadOnlyTextField(String text) {
      super(text);
    }

    @Override
    public void updateUI() {
      super.updateUI();
      this.setEditable(false);
      this.setBorder(UIManager.getBorder("Label.border"));
      this.setFont(UIManager.getFont("Label.font"));
      this.setBackground(UIManager.getColor("Label.background"));
      this.setForeground(UIManager.getColor("Label.foreground"));
    }
  }

  class ReadOnlyTextArea extends JTextArea {
    public ReadOnlyTextArea(String text) {
      super(text);
      this.setRows(3);
    }

    @Override
    public void updateUI() {
      super.updateUI();
      this.setLineWrap(true);
      this.setWrapStyleWord(true);
      this.setHighlighter(null);
      this.setSelectedTextColor(Color.BLACK);
      this.setSelectionColor(Color.WHITE);
      this.setEditable(false);
      this.setBorder(UIManager.getBorder("Label.border"));
      this.setFont(UIManager.getFont("Label.font"));
      this.setBackground(UIManager.getColor("Label.background"));
      this.setForeground(UIManager.getColor("Label.foreground"));
    }
  }

  class ConnectionProperty {
    private String uuid;
    private String parentName;
    private String parentValue;
    private int depth;
    private String group;
    private String name;
    private String propertyName;
    private String display;
    private String type;
    private String alias;
    private String description;
    private String placeholder;
    private String defaultValue;
    private boolean hasEnum;
    private String[] enumValues;
    private boolean sensitive;
    private boolean sessionProperty;
    private boolean visible;
    private boolean userCredential;
    private String etc;
    private Object value;
    private boolean modified;
    private boolean hasChildren;

    public ConnectionProperty() {
      this.uuid = UUID.randomUUID().toString();
    }

    public void setValue(Object value) {
      this.value = value;
      if (!StringUtils.isEqual((String)this.value, this.defaultValue)) {
        this.modified = true;
      }

    }

    public String getPropertyName() {
      return this.propertyName;
    }

    public boolean isModified() {
      return this.modified;
    }

    public Object getValue() {
      return this.modified ? this.value : this.defaultValue;
    }

    public Object getEnumOrDefault() {
      return this.hasEnum ? this.enumValues : this.defaultValue;
    }
  }
}
