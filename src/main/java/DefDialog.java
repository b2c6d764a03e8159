/*
 * Shows a modal dialog that lists the given clause strings in a one-column table and displays the
 * full text of the selected row in a text pane below it. Four buttons close the dialog, and the
 * button used is recorded for the caller to read afterwards. Select and Instantiate also store the
 * selected clause, Try All stores no clause, and Cancel records nothing. The flags are only ever
 * set, never cleared, so a fresh dialog starts with all of them false.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
 DefDialog is used to display the definitions unifiable with the
 current goal.  The user may choose either Instantiate, Select (for
 selecting one definition), or Try All (for selecting all definitions
 for further proof search)
*/

class DefDialog extends JDialog 
                   implements ActionListener {

  private JTable table;
  private JTextPane selText;

  /**
   * Stays null unless Select or Instantiate ran with a row selected; Try All sets it back to null.
   */
  private String clause = null;
  /**
   * If all three flags are still false after the dialog closes, no choice button was pressed.
   */
  private boolean selectAll = false;
  private boolean select = false;
  private boolean inst = false;

  /**
   * Keeps the original strings so a table row index can be mapped back to its clause.
   */
  private String[] clauseList;

  public String getClause() { return clause; }
  public boolean isInst() { return inst; }    
  public boolean isSelect() { return select; } 
  public boolean isSelectAll() { return selectAll; } 

  public DefDialog(Frame parent, String[] dl) {
    super(parent, true);

    String[] def_table_name = {"Clause"};
    
    // On a null or empty list the constructor returns before any title, table or content is built.
    if (dl == null)
      return;
    
    if (dl.length == 0)
      return;

    clauseList = dl;
  
    setTitle("Choose a definition clause");
  
    // Each clause becomes one row of the single "Clause" column; three clauses give a 3x1 array.
    String[][] data = new String[dl.length][1];
  
    for(int i = 0;i < dl.length; i++)
      data[i][0] = dl[i];
  
    table = new JTable(data, def_table_name);
    table.setPreferredScrollableViewportSize(new Dimension(400, 70));
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
    ListSelectionModel smodel = table.getSelectionModel();
    // Row 0 is preselected before the listener is added, so no event fires here; the text pane is
    // filled with clause 0 directly further down.
    smodel.setSelectionInterval(0, 0);
    smodel.addListSelectionListener( new ListSelectionListener () {
      public void valueChanged(ListSelectionEvent e) {
	// Skips the intermediate events of a drag and updates only once the selection settles.
	if (e.getValueIsAdjusting())
	  return;
	ListSelectionModel m = (ListSelectionModel)e.getSource();
	// An emptied selection leaves the previously shown clause in the pane.
	if (m.isSelectionEmpty())
	  return;
	// With single selection the minimum index is the one selected row.
	int selectedRow = m.getMinSelectionIndex();
	selText.setText(clauseList[selectedRow]);
	// Moves the caret to the start so the scroll pane shows the beginning of a long clause.
	selText.setCaretPosition(0);
      }});
  
    JScrollPane scrollPane = new JScrollPane(table);
  
    JPanel buttonPanel = new JPanel();
    JButton instButton = new JButton("Select");
    JButton newDefButton = new JButton("Instantiate");
    JButton tryAllButton = new JButton("Try All");
    JButton cancelButton = new JButton("Cancel");
  
    selText = new JTextPane();
 
    selText.setText(clauseList[0]);
    selText.setCaretPosition(0);
  
    selText.setMargin(new Insets(5,5,5,5));  
    JScrollPane selPane = new JScrollPane(selText);
    selPane.setMinimumSize(new Dimension(400, 70));

    // These command strings must match the literals compared in actionPerformed.
    instButton.setActionCommand("Select");
    instButton.addActionListener(this);
    newDefButton.setActionCommand("Instantiate");
    newDefButton.addActionListener(this);
    tryAllButton.setActionCommand("Try All");
    tryAllButton.addActionListener(this);
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
    buttonPanel.add(instButton);
    buttonPanel.add(newDefButton);
    buttonPanel.add(tryAllButton);
    buttonPanel.add(cancelButton);

    JPanel downPanel = new JPanel();
    downPanel.setLayout(new BorderLayout());
    downPanel.add(selPane, BorderLayout.CENTER);
    downPanel.add(buttonPanel, BorderLayout.SOUTH);
    
    JPanel p = new JPanel();
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setTopComponent(scrollPane);
    splitPane.setBottomComponent(downPanel);
    splitPane.setMinimumSize(new Dimension(500, 300));
    splitPane.setPreferredSize(new Dimension(500, 300));
    // Puts the divider at 150 px, half of the 300 px preferred height.
    splitPane.setDividerLocation(150);
    setContentPane(splitPane);
    table.doLayout();
  }

  public void actionPerformed(ActionEvent e) { 
    if ("Instantiate".equals(e.getActionCommand())) {
      // getSelectedRow returns -1 when nothing is selected, which gives a null clause.
      int row = table.getSelectedRow();
      if (row >= 0)
	clause = clauseList[row];
      else clause = null;
      inst = true;
      clearAndHide();
    } else if ("Select".equals(e.getActionCommand())) {
      int row = table.getSelectedRow();
      if (row >= 0)
	clause = clauseList[row];
      else clause = null;
      select = true;
      clearAndHide();
    } else if ("Try All".equals(e.getActionCommand())) {
      // Try All ignores the table selection.
      clause = null;
      selectAll = true;
      clearAndHide();
    } else if ("Cancel".equals(e.getActionCommand())) { 
      clearAndHide();
    }
  }
  
  public void clearAndHide() {
    // Hiding a modal dialog ends its blocking setVisible(true) call, after which the getters hold
    // the result.
    setVisible(false);
  }
}
