package ObroVo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The modal dialog that defines a new table through one of the connection's table defining
 * procedures: the user picks the procedure, fills in its parameters (required ones are marked with
 * "*", a parameter with a list of values is chosen from it) and runs it. The listeners run the
 * procedure; the dialog closes when that succeeded and shows the error otherwise.
 */
class BulkEditDialog implements ActionListener {
  private final JFrame owner;
  private final List<BulkEditListener> listeners = new ArrayList<>();
  private final List<ConfigEntry> entries = new ArrayList<>();
  private final List<List<JComponent>> fields = new ArrayList<>();
  private JDialog dialog;
  private JComboBox<ConfigEntry> procedureBox;
  private JPanel cards;
  private JButton runButton;
  private JButton cancelButton;

  public BulkEditDialog(JFrame owner) {
    this.owner = owner;
  }

  public void addListener(BulkEditListener listener) {
    this.listeners.add(listener);
  }

  public void addEntry(ConfigEntry entry) {
    this.entries.add(entry);
  }

  public void show() {
    this.dialog = new JDialog(this.owner, "Define New Table", true);
    this.dialog.setLayout(new BorderLayout());
    this.procedureBox = new JComboBox<>(this.entries.toArray(new ConfigEntry[0]));
    this.cards = new JPanel(new CardLayout());

    for (int i = 0; i < this.entries.size(); ++i) {
      this.cards.add(this.buildForm(this.entries.get(i)), String.valueOf(i));
    }

    this.procedureBox.addActionListener(this);
    JPanel top = new JPanel(new BorderLayout());
    top.setBorder(new EmptyBorder(8, 8, 0, 8));
    top.add(new JLabel("Procedure: "), BorderLayout.WEST);
    top.add(this.procedureBox, BorderLayout.CENTER);
    this.runButton = new JButton("OK");
    this.runButton.addActionListener(this);
    this.cancelButton = new JButton("Cancel");
    this.cancelButton.addActionListener(this);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(this.runButton);
    buttons.add(this.cancelButton);
    this.dialog.add(top, BorderLayout.NORTH);
    this.dialog.add(this.cards, BorderLayout.CENTER);
    this.dialog.add(buttons, BorderLayout.SOUTH);
    this.dialog.pack();
    this.dialog.setLocationRelativeTo(this.owner);
    this.dialog.setVisible(true);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.procedureBox) {
      ((CardLayout) this.cards.getLayout()).show(this.cards, String.valueOf(this.procedureBox.getSelectedIndex()));
    } else if (e.getSource() == this.cancelButton) {
      this.dialog.dispose();
    } else if (e.getSource() == this.runButton) {
      this.run();
    }
  }

  // One row per parameter: its label, its field and its description.
  private JPanel buildForm(ConfigEntry entry) {
    JPanel form = new JPanel(new GridBagLayout());
    form.setBorder(new EmptyBorder(8, 8, 8, 8));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    if (!StringUtils.isNullOrEmpty(entry.description)) {
      JTextArea description = new JTextArea(entry.description);
      description.setEditable(false);
      description.setLineWrap(true);
      description.setWrapStyleWord(true);
      description.setOpaque(false);
      c.gridx = 0;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      form.add(description, c);
      c.gridwidth = 1;
      c.gridy++;
    }

    List<JComponent> entryFields = new ArrayList<>();
    for (ConfigEntry.Parameter parameter : entry.parameters) {
      JComponent field;
      if (parameter.values != null) {
        JComboBox<String> box = new JComboBox<>(parameter.values);
        box.setSelectedItem(parameter.defaultValue);
        field = box;
      } else {
        field = new JTextField(parameter.defaultValue, 24);
      }

      String tip = StringUtils.isNullOrEmpty(parameter.description) ? parameter.dataType : parameter.description + " (" + parameter.dataType + ")";
      field.setToolTipText(tip);
      entryFields.add(field);
      c.gridx = 0;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0;
      form.add(new JLabel(parameter.required ? parameter.name + " *" : parameter.name), c);
      c.gridx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      form.add(field, c);
      c.gridy++;
    }

    this.fields.add(entryFields);
    return form;
  }

  private void run() {
    int index = this.procedureBox.getSelectedIndex();
    if (index < 0) {
      return;
    }

    ConfigEntry entry = this.entries.get(index);
    List<JComponent> entryFields = this.fields.get(index);
    Map<String, Object> values = new LinkedHashMap<>();

    for (int i = 0; i < entry.parameters.size(); ++i) {
      ConfigEntry.Parameter parameter = entry.parameters.get(i);
      JComponent field = entryFields.get(i);
      Object selected = field instanceof JComboBox ? ((JComboBox<?>) field).getSelectedItem() : ((JTextField) field).getText();
      String value = selected == null ? "" : selected.toString();
      if (StringUtils.isNullOrEmpty(value)) {
        if (parameter.required) {
          JOptionPane.showMessageDialog(this.dialog, "The parameter " + parameter.name + " is required.");
          return;
        }

        continue;
      }

      values.put(parameter.name, value);
    }

    BulkEditEvent event = new BulkEditEvent(entry.name, values);
    for (BulkEditListener listener : this.listeners) {
      listener.onBulkEdit(event);
    }

    if (event.isSuccess()) {
      this.dialog.dispose();
    } else {
      JOptionPane.showMessageDialog(this.dialog, StringUtils.isNullOrEmpty(event.getError()) ? "The procedure " + entry.name + " failed." : event.getError());
    }
  }
}
