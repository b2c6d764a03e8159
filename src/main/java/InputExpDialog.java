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
import javax.swing.JTextPane;

/* 
*  InputExpDialog is used to collect a modified
*  expression from the user
*  The user can only click OK or Cancel
*/

class InputExpDialog extends JDialog 
                   implements ActionListener {

  private JTextPane inputText;

  private boolean enter = false;

  private String exp = null;

  // Set the expression in the dialog box
  public void setInput(String s) {
    inputText.setText(s) ;
  }

  // Return the expression taken from the text window on OK
  public String getInput() { 
    return exp ; 
  }

  // Return true if OK button was pressed
  public boolean isOK() { 
    return enter ; 
  } 

  // Constructor
  public InputExpDialog(Frame parent) {
    super(parent, true);

    setTitle("Input an expression");

    // OK, and Cancel buttons
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");

    okButton.setActionCommand("OK");
    okButton.addActionListener(this);
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);

    // Initialize input text region
    exp = "";
    LincDoc com = new LincDoc();
    inputText = new JTextPane(com);
    inputText.setText(exp);
    inputText.setCaretPosition(0);
  
    inputText.setMargin(new Insets(5,5,5,5));
    
    // Set initial size of input text region
    JScrollPane scrollPane = new JScrollPane(inputText);
    scrollPane.setMinimumSize(new Dimension(400, 70));
    scrollPane.setPreferredSize(new Dimension(400, 100));

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

  }

  /*
     Handles button pushes
  */
  public void actionPerformed(ActionEvent e) { 
    if ("OK".equals(e.getActionCommand())) { 
      // Set exp and enter only here
      enter = true;
      // Text placed with setInput is returned by getInput only if the user presses OK.
      exp = inputText.getText();
      clearAndHide();
    } else if ("Cancel".equals(e.getActionCommand())) {
      // Leave exp unchanged
      // Allow processing only if enter = true
      enter = false;
      clearAndHide();
    }
  }

  public void clearAndHide() {
    setVisible(false);
  }
}
