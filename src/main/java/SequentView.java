/*
 * Builds a panel with an editable, syntax-colored sequent pane on top and two read-only colored
 * panes below for the main formula and the user input expression. Each pane has its own LincDoc,
 * so text placed in a pane goes through that document's insertString, which recolors it.
 * displaySequent fills all three panes from a Sequent, the getters read the current text back, and
 * writeFile saves only the top pane.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

/**
 * Panel showing a sequent, its main formula and the user input expression
	  */
public class SequentView extends JPanel
{

	/**
	 * Declared before textPane because textPane's initializer uses it, and field initializers run
	 * in declaration order.
	 */
	private LincDoc textDoc = new LincDoc();
	private LincDoc mainFoDoc, expDoc;

    private JTextPane textMainFo, textExp;
    private JTextPane textPane = new JTextPane(textDoc);

    /**
     * class constructor
     */
    public SequentView()
    {	
		// Only the sequent pane accepts edits; the two lower panes are display-only.
		textPane.setEditable(true);
		JPanel seqPanel = new JPanel();
		seqPanel.setLayout(new BorderLayout());
		seqPanel.add(textPane);
		JScrollPane scrollPane = new JScrollPane(seqPanel);
		// The minimum size limits how far the vertical divider can shrink the top pane.
		scrollPane.setMinimumSize(new Dimension(400, 300));
 
		//MAIN FO pane
		JLabel mainFoLabel = new JLabel("Main formula");
		mainFoDoc = new LincDoc();
		textMainFo = new JTextPane(mainFoDoc);
		textMainFo.setEditable(false);
		JPanel mainFoPanel = new JPanel();
		mainFoPanel.setLayout(new BorderLayout());
		mainFoPanel.add(textMainFo);
		JScrollPane scrollMainFo = new JScrollPane(mainFoPanel);
		scrollMainFo.setHorizontalScrollBarPolicy
            (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel mainFoPaneBorder = new JPanel();
		mainFoPaneBorder.setLayout(new BorderLayout());
		mainFoPaneBorder.add(scrollMainFo, BorderLayout.CENTER);
		mainFoPaneBorder.add(mainFoLabel, BorderLayout.NORTH);
		//set border to this sucker!
		mainFoPaneBorder.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(""), 
                BorderFactory.createEmptyBorder(5,5,5,5))
                );
        
		//Exp pane
		JLabel expLabel = new JLabel("User input expression");
		expDoc = new LincDoc();
		textExp = new JTextPane(expDoc);
		textExp.setEditable(false);
		JPanel expPanel = new JPanel();
		expPanel.setLayout(new BorderLayout());
		expPanel.add(textExp);
		JScrollPane scrollExp = new JScrollPane(expPanel);
		scrollExp.setHorizontalScrollBarPolicy
            (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel expPaneBorder = new JPanel();
		expPaneBorder.setLayout(new BorderLayout());
		expPaneBorder.add(scrollExp, BorderLayout.CENTER);
		expPaneBorder.add(expLabel, BorderLayout.NORTH);
		//set border to this sucker!
		expPaneBorder.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(""), 
                BorderFactory.createEmptyBorder(5,5,5,5))
                ); 
                
		//pane that hold MainFO and Exp
		JSplitPane paneBottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		paneBottom.setLeftComponent(mainFoPaneBorder);
		paneBottom.setRightComponent(expPaneBorder);
		// Divider locations are in pixels: 300 pixels go to the left pane here and to the top pane
		// below.
		paneBottom.setDividerLocation(300);
		paneBottom.setOneTouchExpandable(true);

		JSplitPane paneAll = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		paneAll.setTopComponent(scrollPane);
		paneAll.setBottomComponent(paneBottom);
		paneAll.setDividerLocation(300);
		paneAll.setOneTouchExpandable(true);
		
		setLayout(new BorderLayout());
		add(paneAll,BorderLayout.CENTER);
    }
    
    
    /**
      * show the sequent, its main formula and its expression
      */
    public void  displaySequent(Sequent mySequent){
        // Each setText is followed by moving the caret to 0 so every pane shows the start of its
        // text.
        textPane.setText(mySequent.getSeq());
	textPane.setCaretPosition(0);
        textMainFo.setText(mySequent.getMainForm());
	textMainFo.setCaretPosition(0);
        textExp.setText(mySequent.getExp());
	textExp.setCaretPosition(0);
    }

    /**
      * get the sequent text
      */
    public String getSequent(){
        // Returns the pane's current text including user edits, not the Sequent last displayed.
        return textPane.getText();
    }

    /**
      * get the main formula text
      */
    public String getMainFo(){
        return textMainFo.getText();
    }

    /**
      * get the user input expression text
      */
    public String getExp(){
        return textExp.getText();
    }

	/**
	 * Replaces only the top pane's text; the formula and expression panes keep their contents.
	 */
	public void setSequent(String seq){
		textPane.setText(seq);
		textPane.setCaretPosition(0);
      
	}
    /**
      * write the sequent text to the given writer; false when the write fails
      */
    public boolean writeFile(FileWriter fos){
        try {
			// Writes only the top pane's text and leaves the writer open, so closing it is up to
			// the caller.
			textPane.write(fos);
			return true;
		}
    	catch(IOException e){
    		// A failure is reported on standard output and as false, never rethrown.
    		System.out.println("SequentView::writeFile IOException");
    		return false;
    	}
    }
}
/**
 ** end of SequentView.java 
 */
