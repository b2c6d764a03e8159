/*
 * Shows a modal dialog for choosing one hypothesis from a table of strings and for typing an
 * expression. The top of the dialog holds the table. The bottom holds a read-only pane that shows
 * the selected hypothesis, above an editable input pane and the buttons. Select stores the
 * selected hypothesis and the typed text and sets the select flag. Cancel only hides the dialog,
 * so the caller tells the two apart through isSelect.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
  HypDialog is used to let the user choose a hypothesis and
  enter an expression
*/

class HypDialog extends JDialog 
                   implements ActionListener {

  private JTable table;
  private JTextPane selText;
  private JTextPane inputText;

  /**
   * Null until Select runs with a row selected.
   */
  private String clause = null;
  /**
   * Set only by Select and never cleared.
   */
  private boolean select = false;

  /**
   * The constructor sets this to "" after its early-return checks, so it stays null when the list
   * was null or empty; Cancel leaves it at "".
   */
  private String exp = null;
  private String[] clauseList;

  public String getClause() { return clause; }
  public String getInput() { return exp; }
  public boolean isSelect() { return select; } 

  public HypDialog(Frame parent, String[] dl) {
    super(parent, true);

    String[] def_table_name = {"Hypotheses"};
    
    // On a null or empty list the constructor returns before the table, panes or title are
    // created.
    if (dl == null)
      return;
    
    if (dl.length == 0)
      return;

    clauseList = dl;
  
    setTitle("Choose a hypothesis");
  
    // Builds one row per hypothesis in the single "Hypotheses" column; two hypotheses give a 2x1
    // array.
    String[][] data = new String[dl.length][1];
  
    for(int i = 0;i < dl.length; i++)
      data[i][0] = dl[i];
  
    table = new JTable(data, def_table_name);
    table.setPreferredScrollableViewportSize(new Dimension(400, 70));
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
    ListSelectionModel smodel = table.getSelectionModel();
    // Preselects row 0 before the listener is attached, so the pane is filled with hypothesis 0
    // directly below instead of through an event.
    smodel.setSelectionInterval(0, 0);
    smodel.addListSelectionListener( new ListSelectionListener () {
      public void valueChanged(ListSelectionEvent e) {
	// Ignores events raised while the selection is still being adjusted.
	if (e.getValueIsAdjusting())
	  return;
	ListSelectionModel m = (ListSelectionModel)e.getSource();
	// Leaves the shown hypothesis unchanged when the selection is cleared.
	if (m.isSelectionEmpty())
	  return;
	int selectedRow = m.getMinSelectionIndex();
	selText.setText(clauseList[selectedRow]);
	// Scrolls the pane back to the start of the newly shown hypothesis.
	selText.setCaretPosition(0);
      }});
  
    JScrollPane scrollPane = new JScrollPane(table);
  
    JPanel buttonPanel = new JPanel();
    JButton instButton = new JButton("Select");
    JButton cancelButton = new JButton("Cancel");
  
    // Both panes use a LincDoc document; the hypothesis pane is made read-only, while the input
    // pane stays editable.
    LincDoc dcom = new LincDoc();
    selText = new JTextPane(dcom);
 
    selText.setText(clauseList[0]);
    selText.setCaretPosition(0);
  
    selText.setMargin(new Insets(5,5,5,5));  
    selText.setEditable(false);

    exp = "";
    LincDoc icom = new LincDoc();
    inputText = new JTextPane(icom);
    inputText.setText(exp);
    inputText.setCaretPosition(0);
  
    inputText.setMargin(new Insets(5,5,5,5));
    
    JLabel input = new JLabel("Enter expression");
    JLabel hyp = new JLabel("Selected hypothesis");
    JScrollPane selPane = new JScrollPane(selText);
    selPane.setMinimumSize(new Dimension(400, 70));
    JPanel hypBoxPanel = new JPanel();
    hypBoxPanel.setLayout(new BorderLayout());
    hypBoxPanel.add(selPane, BorderLayout.CENTER);
    hypBoxPanel.add(hyp, BorderLayout.NORTH);

    JScrollPane inPane = new JScrollPane(inputText);
    inPane.setMinimumSize(new Dimension(400, 70));
    JPanel inBoxPanel = new JPanel();
    inBoxPanel.setLayout(new BorderLayout());
    inBoxPanel.add(inPane, BorderLayout.CENTER);
    inBoxPanel.add(input, BorderLayout.NORTH);

    // The inner vertical split separates the shown hypothesis from the input area, with its
    // divider at 100 px.
    JSplitPane hypBox = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    hypBox.setTopComponent(hypBoxPanel);
    hypBox.setBottomComponent(inBoxPanel);
    hypBox.setDividerLocation(100);

    instButton.setActionCommand("Select");
    instButton.addActionListener(this);
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
    buttonPanel.add(instButton);
    buttonPanel.add(cancelButton);

    JPanel downPanel = new JPanel();
    downPanel.setLayout(new BorderLayout());
    downPanel.add(hypBox, BorderLayout.CENTER);
    downPanel.add(buttonPanel, BorderLayout.SOUTH);
    downPanel.setBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createTitledBorder(""),
                 BorderFactory.createEmptyBorder(5,5,5,5)));
    
    JPanel p = new JPanel();
    // The outer split puts the table above the inner split and the buttons; its divider is at 150
    // px of a 400 px preferred height.
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setTopComponent(scrollPane);
    splitPane.setBottomComponent(downPanel);
    splitPane.setMinimumSize(new Dimension(500, 300));
    splitPane.setPreferredSize(new Dimension(500, 400));
    splitPane.setDividerLocation(150);
    setContentPane(splitPane);
    table.doLayout();
  }
  
  public void actionPerformed(ActionEvent e) { 
    if ("Select".equals(e.getActionCommand())) {
      // A row of -1 means no selection, which leaves a null clause while the typed expression is
      // still read.
      int row = table.getSelectedRow();
      if (row >= 0)
	clause = clauseList[row];
      else clause = null;
      select = true;
      // The input text is read only on Select.
      exp = inputText.getText();
      clearAndHide();
    } else if ("Cancel".equals(e.getActionCommand())) { 
      clearAndHide();
    }
  }
  
  public void clearAndHide() {
    // Hiding the modal dialog returns control to the caller of setVisible(true), which then reads
    // the getters.
    setVisible(false);
  }
}
