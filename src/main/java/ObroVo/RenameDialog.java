package ObroVo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The modal dialog that defines a new user view: the user gives the view's name and the SELECT
 * statement it stands for. The listeners create the view; the dialog closes when that succeeded
 * and shows the error otherwise.
 */
class RenameDialog implements ActionListener {
  private final JFrame owner;
  private final List<RenameListener> listeners = new ArrayList<>();
  private JDialog dialog;
  private JTextField nameField;
  private JTextArea queryArea;
  private JButton okButton;
  private JButton cancelButton;

  public RenameDialog(JFrame owner) {
    this.owner = owner;
  }

  public void addListener(RenameListener listener) {
    this.listeners.add(listener);
  }

  public void show() {
    this.dialog = new JDialog(this.owner, "Define New View", true);
    this.dialog.setLayout(new BorderLayout());
    JPanel namePanel = new JPanel(new BorderLayout());
    namePanel.setBorder(new EmptyBorder(8, 8, 4, 8));
    namePanel.add(new JLabel("View Name: "), BorderLayout.WEST);
    this.nameField = new JTextField(30);
    namePanel.add(this.nameField, BorderLayout.CENTER);
    JPanel queryPanel = new JPanel(new BorderLayout());
    queryPanel.setBorder(new EmptyBorder(4, 8, 4, 8));
    queryPanel.add(new JLabel("Query:"), BorderLayout.NORTH);
    this.queryArea = new JTextArea(8, 40);
    this.queryArea.setLineWrap(true);
    JScrollPane scroll = new JScrollPane(this.queryArea);
    scroll.setPreferredSize(new Dimension(420, 160));
    queryPanel.add(scroll, BorderLayout.CENTER);
    this.okButton = new JButton("OK");
    this.okButton.addActionListener(this);
    this.cancelButton = new JButton("Cancel");
    this.cancelButton.addActionListener(this);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(this.okButton);
    buttons.add(this.cancelButton);
    this.dialog.add(namePanel, BorderLayout.NORTH);
    this.dialog.add(queryPanel, BorderLayout.CENTER);
    this.dialog.add(buttons, BorderLayout.SOUTH);
    this.dialog.pack();
    this.dialog.setLocationRelativeTo(this.owner);
    this.dialog.setVisible(true);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.cancelButton) {
      this.dialog.dispose();
    } else if (e.getSource() == this.okButton) {
      String name = this.nameField.getText().trim();
      String query = this.queryArea.getText().trim();
      if (name.isEmpty() || query.isEmpty()) {
        JOptionPane.showMessageDialog(this.dialog, "Enter the name of the view and its query.");
        return;
      }

      RenameEvent event = new RenameEvent(name, query);
      for (RenameListener listener : this.listeners) {
        listener.onRename(event);
      }

      if (event.isSuccess()) {
        this.dialog.dispose();
      } else {
        JOptionPane.showMessageDialog(this.dialog, StringUtils.isNullOrEmpty(event.getError()) ? "The view " + name + " could not be created." : event.getError());
      }
    }
  }
}
