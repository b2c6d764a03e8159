/*
 * Swing front end for building sequent derivations, with a derivation tree on the left and tabs on
 * the right for the query sequent, the prover's console log and an editable definition. Toolbar
 * buttons and the tactics combo all go through actionPerformed. It writes the edited query back
 * into the selected tree node, has execute_inf run the named rule through LPrologInterface (first
 * asking for a main formula or input term by dialog when inpMode says so), then appends the
 * resulting sequents to the tree. Menu items load and save derivations and definitions, and
 * curDrvFile, curDefFile and the status labels track the current files. A definition must exist,
 * through New or Load Definition, before any rule can run.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The frame is the ActionListener for every button, combo box and menu item it creates, so
 * actionPerformed must tell them apart by action command or menu text.
 */
public class Linc extends JFrame implements ActionListener { // Main program class
	/**
	 * Definition editor; it is visible only once the Definition tab exists, and its text is sent
	 * to the prover before each rule.
	 */
	private JTextPane textDef;
	/**
	 * Document behind textDef; loadDefinition inserts file text straight into it.
	 */
	private LincDoc defDoc;

	/**
	 * Holds the editable query sequent; its text is parsed into the selected tree node before each
	 * rule runs.
	 */
	private SequentView seqView;
	/**
	 * Tab indices are fixed: Query is 0, Console is 1, and Definition, added later, is 2;
	 * displaySequent and the definition methods select tabs by these numbers.
	 */
	JTabbedPane tabPane;

	/**
	 * Console tab; after each query it is overwritten with the prover's log rather than appended
	 * to, except for the "Query failed" line added in execute_defR.
	 */
	private JTextPane textOutput;

	/**
	 * Its selected index picks the entry of tactics that the Apply button runs.
	 */
	private JComboBox choice;
	String newline = "\n";

	/**
	 * Bridge to the prover; execute_inf and execute_defR pass it the definition, sequent, main
	 * formula and input, then read back its log and result flag.
	 */
	LPrologInterface lp;

	// Status bar
	JLabel drvStatus;
	JLabel defStatus;

	// Record values to recover former computations

	String mainFo = ""; // Selected main formula
	/**
	 * Kept across calls so the input-term dialog opens with the previous term, and passed to
	 * addNewSequents with each result.
	 */
	String exp = ""; // Input expression

	// Input form for inference rules

	Hashtable inpMode;
	private static boolean DEBUG = false;
	private DerivationView drvView;
	/**
	 * True until the Definition tab is first added; while it holds, rules are refused and
	 * saveDefinition writes nothing.
	 */
	private boolean nodef = true;

	/**
	 * Parallel to the combo labels in makeSelectPanel, so index 0, "definition-right with
	 * instantiation", runs def-r-clause, and so on.
	 */
	String[] tactics;
	Frame topFrame;

	// File chooser
	File lastPath;

	// File names
	File curDefFile = null;
	/**
	 * Null means the derivation has no file yet, so Save asks for a path; a load or save sets it
	 * only on success.
	 */
	File curDrvFile = null;

	/**
	 * LincDoc uses these attributes for every insertion in place of the caller's; within this file
	 * only JDefText.Allowable.insertString assigns it.
	 */
	MutableAttributeSet defAttr;

	/**
	 * Only the Query and Console tabs are created here; the Definition tab is added on the first
	 * New or Load Definition, which is why nodef starts true.
	 */
	public Linc() {

		super("Basic Linc");
		lastPath = null;
		initInputMode();

		seqView = new SequentView();
		drvView = new DerivationView(this);
		tabPane = new JTabbedPane();

		tabPane.add("Query", seqView);
		textOutput = new JTextPane();
		textOutput.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(textOutput);
		tabPane.add("Console", scrollPane);

		defDoc = new LincDoc(this);
		textDef = new JTextPane(defDoc);
		textDef.setEditable(true);

		JSplitPane splits = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splits.setLeftComponent(drvView);
		splits.setRightComponent(tabPane);

		// With the 800 px preferred width, the 500 px minimum on the right-hand side keeps the
		// divider within about 300 px of the left edge.
		Dimension minimumSize = new Dimension(500, 100);
		seqView.setMinimumSize(minimumSize);
		tabPane.setMinimumSize(minimumSize);
		splits.setDividerLocation(150);
		splits.setPreferredSize(new Dimension(800, 480));
		splits.setOneTouchExpandable(true);

		drvStatus = new JLabel("Derivation file: [new]");
		defStatus = new JLabel("Definition file: [none]");
		JPanel statusBar = new JPanel(new GridLayout(1, 0));
		statusBar.add(drvStatus);
		statusBar.add(defStatus);

		JToolBar basicTools = new JToolBar();
		JToolBar moreTools = new JToolBar();

		makeCoreToolbar(basicTools);
		makeExtToolbar(moreTools);

		JPanel toolBar = new JPanel();
		toolBar.setLayout(new GridLayout(0, 1));
		toolBar.add(basicTools);
		toolBar.add(moreTools);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splits, BorderLayout.CENTER);
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		// The prover interface is created before the menu bar and the first derivation; rules
		// reach it only through actionPerformed.
		lp = new LPrologInterface();

		this.setJMenuBar(createMenuBar());
		drvView.newDerivation();

		// Resources are looked up relative to the Linc class.
		URL imgURL = Linc.class.getResource("tao.gif");
		Image img = Toolkit.getDefaultToolkit().getImage(imgURL);
		setIconImage(img);

		topFrame = this;
	}

	/**
	 * Maps each rule name to what the user must supply before it runs, using the codes listed in
	 * execute_inf: for example "and-l" gives 1 (main formula), "coind-r" 2 (input term), "ind-l"
	 * and "pi-l" 3 (both), and "init" 0. A name missing here makes execute_inf return null, so
	 * nothing happens.
	 */
	protected void initInputMode() {
		inpMode = new Hashtable();
		String[] inpStrs = { "and-l", "and-r", "coind-r", "contr-l", "def-l", "def-r", "def-r-clause", "eq-l", "eq-r",
				"bot", "focus", "focus-eql", "imp-l", "imp-r", "ind-l", "init", "or-l", "or-r1", "or-r2", "pi-l",
				"pi-r", "sigma-l", "sigma-r", "top", "weak-l" };
		// Matched to inpStrs by position, so both arrays must keep the same length and order when
		// a rule is added.
		int[] inpVal = { 1, 0, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 3, 0, 1, 0, 0, 3, 0, 1, 2, 0, 1 };
		int l = inpStrs.length;
		for (int i = 0; i < l; i++) {
			inpMode.put(inpStrs[i], new Integer(inpVal[i]));
		}
		// Used by definition-right with instantiation
		inpMode.put("def-r-inst", new Integer(0));
		inpMode.put("def-r-one", new Integer(0));
	}

	protected ImageIcon getImgRes(String file) {
		URL resURL = Linc.class.getResource(file);
		Image res = Toolkit.getDefaultToolkit().getImage(resURL);
		return new ImageIcon(res);
	}

	/**
	 * Second toolbar row: the definition, equality, induction and co-induction rules, then the
	 * tactics panel. Each command is "rule " plus the inpMode key, which actionPerformed strips
	 * back off.
	 */
	protected void makeExtToolbar(JToolBar toolBar) {
		JButton button = null;
		toolBar.setFloatable(false);

		button = new JButton(getImgRes("images/defleft.jpg"));
		button.setToolTipText("Definition left");
		button.setActionCommand("rule def-l");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/defright.jpg"));
		button.setToolTipText("Definition right");
		button.setActionCommand("rule def-r");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/eqleft.jpg"));
		button.setToolTipText("Equality left (unification)");
		button.setActionCommand("rule eq-l");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/eqright.jpg"));
		button.setToolTipText("Equality right");
		button.setActionCommand("rule eq-r");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/indleft.jpg"));
		button.setToolTipText("Induction");
		button.setActionCommand("rule ind-l");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/coindright.jpg"));
		button.setToolTipText("Co-induction");
		button.setActionCommand("rule coind-r");
		button.addActionListener(this);
		toolBar.add(button);

		toolBar.add(makeSelectPanel());
	}

	/**
	 * First toolbar row: the propositional and quantifier rules plus init, weakening and
	 * contraction, wired the same way as makeExtToolbar.
	 */
	protected void makeCoreToolbar(JToolBar toolBar) {
		JButton button = null;
		toolBar.setFloatable(false);

		button = new JButton(getImgRes("images/topright.jpg"));
		button.setToolTipText("True");
		button.setActionCommand("rule top");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/botleft.jpg"));
		button.setToolTipText("False");
		button.setActionCommand("rule bot");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/andleft.jpg"));
		button.setToolTipText("And-left");
		button.setActionCommand("rule and-l");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/andright.jpg"));
		button.setToolTipText("And-right");
		button.setActionCommand("rule and-r");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/orleft.jpg"));
		button.setToolTipText("Or-left");
		button.setActionCommand("rule or-l");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/orright1.jpg"));
		button.setToolTipText("Or-right1");
		button.setActionCommand("rule or-r1");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/orright2.jpg"));
		button.setToolTipText("Or-right2");
		button.setActionCommand("rule or-r2");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/impleft.jpg"));
		button.setToolTipText("Implication-left");
		button.setActionCommand("rule imp-l");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/impright.jpg"));
		button.setToolTipText("Implication-right");
		button.setActionCommand("rule imp-r");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/existsleft.jpg"));
		button.setToolTipText("Existential-left");
		button.setActionCommand("rule sigma-l");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/existsright.jpg"));
		button.setToolTipText("Existential-right");
		button.setActionCommand("rule sigma-r");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/allleft.jpg"));
		button.setToolTipText("Universal-left");
		button.setActionCommand("rule pi-l");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/allright.jpg"));
		button.setToolTipText("Universal-right");
		button.setActionCommand("rule pi-r");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/id.jpg"));
		button.setToolTipText("Initial");
		button.setActionCommand("rule init");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/weakleft.jpg"));
		button.setToolTipText("Weakening");
		button.setActionCommand("rule weak-l");
		button.addActionListener(this);
		toolBar.add(button);

		button = new JButton(getImgRes("images/contrleft.jpg"));
		button.setToolTipText("Contraction");
		button.setActionCommand("rule contr-l");
		button.addActionListener(this);
		toolBar.add(button);
	}

	/**
	 * Also switches to the Query tab (index 0) so the new sequent is in view.
	 */
	public void displaySequent(Sequent seq) {
		seqView.displaySequent(seq);
		tabPane.setSelectedIndex(0);
	}

	public String getSequent() {
		return seqView.getSequent();
	}

	/**
	 * The Apply button's "Linc-apply" command makes actionPerformed look up tactics by the combo's
	 * index; the combo's own events arrive as "comboBoxChanged" and are ignored.
	 */
	private JPanel makeSelectPanel() {
		JPanel panel = new JPanel();

		choice = null;
		String[] m = { "definition-right with instantiation", "focusing", "focusing with equality left" };
		tactics = new String[] { "def-r-clause", "focus", "focus-eql" };
		JLabel choiceL = new JLabel("Tactics ");
		JButton startButton = new JButton("Apply");
		startButton.setActionCommand("Linc-apply");
		choice = new JComboBox(m);
		choice.setSelectedIndex(0);
		choice.addActionListener(this);
		startButton.addActionListener(this);
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(choiceL);
		panel.add(choice);
		panel.add(startButton);

		return panel;
	}

	private Frame getCurFrame() {
		return this;
	}

	/**
	 * The nodef guard adds the Definition tab on first use only, so repeating New Definition
	 * creates no duplicate tab; clearing curDefFile makes the next Save ask for a path.
	 */
	private void newDefinition() {
		if (nodef) {
			JScrollPane scrollPane = new JScrollPane(textDef);
			tabPane.add("Definition", scrollPane);
			nodef = false;
		}

		// Reset definition form
		textDef.setText("");
		tabPane.setSelectedIndex(2);
		curDefFile = null;
	}

	/**
	 * Reads the file in 10240-char chunks and inserts each at a running offset, keeping file
	 * order; for a 25000-char file, reads of 10240, 10240 and 4520 land at offsets 0, 10240 and
	 * 20480.
	 */
	private void loadDefinition(File path) { // Loading displayed on TextArea
		try {
			FileReader file = new FileReader(path);
			String fileContent = "";
			int offset = 0;
			int c;

			char cbuf[] = new char[10240]; // 10K Buffer
			SimpleAttributeSet sas = new SimpleAttributeSet();
			StyleConstants.setFontFamily(sas, "Courier");
			StyleConstants.setFontSize(sas, 14);

			try {
				// Old text is cleared only when the first read returns data, so an empty file
				// leaves the previous definition on screen while curDefFile still becomes this
				// path.
				if ((c = file.read(cbuf, 0, 10240)) != -1) {
					textDef.setText("");
				}
				setCursor(new Cursor(WAIT_CURSOR));
				while (c != -1) {
					fileContent = new String(cbuf, 0, c);
					// LincDoc swaps sas for the frame's defAttr on insertion.
					defDoc.insertString(offset, fileContent, sas);
					offset += c;
					c = file.read(cbuf, 0, 10240);
				}
				setCursor(new Cursor(DEFAULT_CURSOR));

			} catch (BadLocationException exc) {
				setCursor(new Cursor(DEFAULT_CURSOR));
				errMsg("Error loading file");
			}

			// Same first-use tab creation as newDefinition, needed because a definition can be
			// loaded without New Definition first.
			if (nodef) {
				JScrollPane scrollPane = new JScrollPane(textDef);
				tabPane.add("Definition", scrollPane);
				nodef = false;
			}
			file.close();
			tabPane.setSelectedIndex(2);
			// Set only on success; actionPerformed compares this field to the chosen path by
			// reference to decide whether to update the status label.
			curDefFile = path;
		} catch (IOException e) {
			errMsg("Error in loading file " + path.getPath());
			return;
		}
	}

	private void saveDefinition(File path) { // Saving the TextArea directly
		try {

			FileWriter file;

			if (nodef)
				return;

			file = new FileWriter(path);
			// Carriage returns become spaces, so a CRLF line end is saved as a space followed by a
			// newline.
			file.write(textDef.getText().replaceAll("\\r", " "));

			file.close();
			curDefFile = path;

		} catch (IOException e) {
			errMsg("Error in writing file " + path.getPath());
			return;
		}
	}

	private void newTreeModel() {
		drvView.newDerivation();
		curDrvFile = null;
	}

	/**
	 * drvView.writeFile reports success, and only then does the path become current.
	 */
	private void saveTreeModel(File path) { // Save derivation to a file
		if (drvView.writeFile(path)) {
			curDrvFile = path;
		}
	}

	/**
	 * On failure nothing changes; on success the query box is emptied and the path recorded, and
	 * the reference check in actionPerformed depends on this assignment.
	 */
	private void loadTreeModel(File path) { // Load a saved derivation
		if (!drvView.loadFile(path))
			return;
		seqView.setSequent("");
		curDrvFile = path;
	}

	/**
	 * Second stage of the def-r-clause tactic: l holds the candidate clauses from execute_inf,
	 * shown in a modal DefDialog. Choosing all runs def-r-inst through execute_inf. Picking one
	 * clause writes it to .main.fo, calls the prover in def-r-select or def-r-one mode and reads
	 * the new sequents from .out.seq. Picking none reports failure.
	 */
	private void execute_defR(String[] l) {
		// inst == false then select among defR clauses
		// inst == true then apply all
		boolean inst;
		String mode;

		DefDialog defBox = new DefDialog(this, l);
		defBox.pack();
		// Because the dialog is modal, show blocks until it closes, so the selections read below
		// are final.
		defBox.show(); // since modal
		inst = defBox.isSelectAll(); // inst == true means instantiate

		if ((inst == true) || (defBox.getClause() == null)) {
			if (inst == true) {
				String[] ls = execute_inf("def-r-inst", ".out.seq");
				if (ls != null) {
					drvView.addNewSequents("def-r-inst", "", "", ls);
				}
			} else {
				errMsg("Query failed! See console for details.");
				textOutput.setText(textOutput.getText() + "Query failed\n");
			}
			return;
		}

		String query = defBox.getClause();

		// Line breaks in the clause become spaces so the query stays on one line; after both
		// wrappings the clause "p X" becomes "((p X) )\n", the inner newline having turned into a
		// space.
		char[] ch = ("(" + query + ")\n").toCharArray();
		for (int i = 0; i < ch.length; i++) {
			if (ch[i] == '\n' || ch[i] == '\r') {
				ch[i] = ' ';
			}
		} // Replace '\r' and '\n' by ' '
		query = "(" + new String(ch) + ")\n";

		try {
			// The prover reads the chosen clause from this file in the working directory, so it
			// must be written before callLProlog.
			FileWriter qFile = new FileWriter(".main.fo");
			qFile.write(query);
			qFile.close();
		} catch (IOException e) {
			errMsg("Error in writing file .main.fo");
			return;
		}

		if (defBox.isSelect() == true)
			mode = "def-r-select";
		else
			mode = "def-r-one";
		// A false return ends here with no message and leaves the tree unchanged.
		if (!lp.callLProlog(mode)) {
			return;
		}

		try {
			// The output is read one char at a time into a String, then split by
			// Sequent.parseSequents into the array that addNewSequents takes.
			FileReader fin = new FileReader(".out.seq");
			String sts = "";
			int c;
			while ((c = fin.read()) != -1) {
				sts += (char) c;
			}

			String[] ls = Sequent.parseSequents(sts);
			fin.close();
			drvView.addNewSequents(mode, "", "", ls);

			textOutput.setText(lp.getLog());
		} catch (IOException e) {
			errMsg("Error in reading file .out.seq");
			return;
		}

	}

	/**
	 * Runs one rule on the current sequent and definition and returns the prover's result strings.
	 * It returns null when the rule is unknown, hypotheses can't be found or the user cancels a
	 * dialog. mainFo is reset first, so rules without a chosen main formula record "". A failed
	 * query still returns lp's result after the error message.
	 */
	private String[] execute_inf(String command, String seqFile) {
		String[] ls;
		HypDialog hypBox;
		int inp;

		Integer I = (Integer) inpMode.get(command);
		if (I == null) {
			return null;
		}
		inp = I.intValue();
		// 0. No info
		// 1. Only main formula
		// 2. Any Input term
		// 3. Main formula and input term

		mainFo = "";
		// The definition and sequent are sent again on every call, so edits in either tab take
		// effect on the next rule.
		lp.setDefinition(textDef.getText());
		lp.setSequent(seqView.getSequent());
		ls = null;

		// In main-formula modes the prover first lists candidate hypotheses, and the user's pick
		// and any typed input are sent back before the rule runs. ls is then reset so only the
		// final result is returned.
		if (inp == LPrologInterface.INPUT_MAINFO || inp == LPrologInterface.INPUT_BOTH) { // User select the main form
			ls = lp.getHyp(command);
			textOutput.setText(lp.getLog());

			if (!lp.isQueryOK()) {
				errMsg("Could not find hypotheses.");
				return null;
			}

			hypBox = new HypDialog(this, ls);
			hypBox.pack();
			hypBox.show();

			if (hypBox.isSelect() == false)
				return null;

			lp.setMainForm(hypBox.getClause());
			mainFo = hypBox.getClause();
			exp = hypBox.getInput();
			lp.setInput(hypBox.getInput());
			ls = null;
		}

		else if (inp == LPrologInterface.INPUT_EXP) {
			InputExpDialog inputBox;
			inputBox = new InputExpDialog(this);
			// Prefilled with the last term entered, so repeating a rule with the same term needs
			// no retyping.
			inputBox.setInput(exp); // record the input expression
			inputBox.pack();
			inputBox.show();

			if (inputBox.isOK() == false)
				return null;

			lp.setInput(inputBox.getInput());
			exp = inputBox.getInput();
		} else
			exp = "";

		// The prover call runs on the event thread, so the UI is blocked until it returns; the
		// wait cursor marks that span.
		this.setCursor(new Cursor(WAIT_CURSOR));
		ls = lp.execute_inf(command, inp, seqFile);
		this.setCursor(new Cursor(DEFAULT_CURSOR));
		textOutput.setText(lp.getLog());
		if (!lp.isQueryOK()) {
			errMsg("Query failed! See console for details.");
		}

		return ls;
	}

	/**
	 * Menu item texts double as dispatch keys: actionPerformed matches them by exact string, so
	 * renaming an item here must be matched there.
	 */
	public JMenuBar createMenuBar() {
		JMenuBar menuBar;
		JMenu menu;
		JMenuItem menuItem;

		menuBar = new JMenuBar();

		// Build the first menu.
		menu = new JMenu("Derivation");
		menu.setMnemonic(KeyEvent.VK_V);
		menuBar.add(menu);

		menuItem = new JMenuItem("New derivation", KeyEvent.VK_N);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Load derivation");
		menuItem.setMnemonic(KeyEvent.VK_L);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Save derivation");
		menuItem.setMnemonic(KeyEvent.VK_S);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Save As derivation");
		menuItem.setMnemonic(KeyEvent.VK_A);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();
		menuItem = new JMenuItem("Exit");
		menuItem.setMnemonic(KeyEvent.VK_E);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// Definition menu
		menu = new JMenu("Definition");
		menu.setMnemonic(KeyEvent.VK_D);

		menuBar.add(menu);

		menuItem = new JMenuItem("New Definition");
		menuItem.setMnemonic(KeyEvent.VK_N);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Load Definition");
		menuItem.setMnemonic(KeyEvent.VK_L);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Save Definition");
		menuItem.setMnemonic(KeyEvent.VK_S);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Save As Definition");
		menuItem.setMnemonic(KeyEvent.VK_A);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// Help menu
		menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(menu);

		menuItem = new JMenuItem("Content");
		menuItem.setMnemonic(KeyEvent.VK_C);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		return menuBar;
	}

	// Import : Both save and load need to call choose file
	protected File chooseFile(int mode, String title) {
		// Returns null on cancel. It starts in the last chosen location, where JFileChooser uses
		// the parent when given a file, or in the working directory before any choice.
		File path = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(mode);
		chooser.setDialogTitle(title);
		if (lastPath != null) {
			chooser.setCurrentDirectory(lastPath);
		} else {
			chooser.setCurrentDirectory(new File("."));
		}
		// A null approve text lets the dialog type set above pick the button label.
		int returnVal = chooser.showDialog(this, null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			path = chooser.getSelectedFile();
			lastPath = path; // Update current dir
		}

		return path;
	}

	/**
	 * Rule commands map to tactic names by dropping the five-char prefix, so "rule and-l" gives
	 * "and-l"; "Linc-apply" takes tactics at the combo's index. Every other event except the
	 * combo's is handled as a menu item and matched by its text.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		String tac = "";
		boolean ok = false;
		if (command.indexOf("Linc-apply") == 0) {
			ok = true;
			int selected = choice.getSelectedIndex();
			tac = tactics[selected];
		} else if (command.indexOf("rule ") == 0) {
			ok = true;
			tac = command.substring(5);
		}

		if (ok) {

			if (nodef) {
				errMsg("No Definition loaded yet!");
				return;
			}

			DefaultMutableTreeNode cur = drvView.getCurrentNode();
			if (cur == null) {
				errMsg("No sequent selected!");
				return;
			}

			// Writes the query text back into the selected node's Sequent first, so manual edits
			// to the query are what the rule operates on.
			Sequent oldRoot = (Sequent) cur.getUserObject();
			oldRoot.parse(seqView.getSequent());
			cur.setUserObject(oldRoot);

			// def-r-clause works in two stages: this call writes to .in.fo and yields candidate
			// clauses, which execute_defR then offers.
			if ("def-r-clause".equals(tac)) {
				String[] ls = execute_inf(tac, ".in.fo");
				if (ls == null) {
					errMsg("def-r-clause ls null");
					return;
				}

				execute_defR(ls);
			} else {
				String[] ls = execute_inf(tac, ".out.seq");
				if (ls == null)
					return;
				drvView.addNewSequents(tac, mainFo, exp, ls);
			}

			return;
		} else if ("comboBoxChanged".equals(e.getActionCommand())) {
			return;
		}

		// The cast holds because every remaining event source registered in this class is a
		// JMenuItem.
		JMenuItem source = (JMenuItem) (e.getSource());

		// All the functions of Menu. Import : Every load needs a load__ and a
		// set curFile.
		if ("New derivation".equals(source.getText())) {
			newTreeModel();
			drvStatus.setText("Derivation file: [new]");
		} else if ("Save derivation".equals(source.getText())) {// If there is no file
																// opened, choose one;
																// else, save directly
			if (curDrvFile == null) {
				File path = chooseFile(JFileChooser.SAVE_DIALOG, "Save derivation file");
				if (path != null) {
					saveTreeModel(path);
					drvStatus.setText("Derivation file: " + path.getName());
				}
			} else {
				saveTreeModel(curDrvFile);
			}
		} else if ("Save As derivation".equals(source.getText())) {
			File path = chooseFile(JFileChooser.SAVE_DIALOG, "Save derivation file");
			if (path != null) {
				saveTreeModel(path);
				drvStatus.setText("Derivation file: " + path.getName());
			}
		} else if ("Load derivation".equals(source.getText())) {
			File path = chooseFile(JFileChooser.OPEN_DIALOG, "Load derivation file");
			if (path != null) {
				loadTreeModel(path);
				// Reference comparison: loadTreeModel assigns this same object only when the load
				// succeeded, so a failed load leaves the status text unchanged.
				if (curDrvFile == path)
					drvStatus.setText("Derivation file: " + path.getName());
			}
		} else if ("New Definition".equals(source.getText())) {
			newDefinition();
			defStatus.setText("Definition file: [new]");
		} else if ("Load Definition".equals(source.getText())) {
			File path = chooseFile(JFileChooser.OPEN_DIALOG, "Load definition file");
			if (path != null) {
				loadDefinition(path);
				if (curDefFile == path)
					defStatus.setText("Definition file: " + path.getName());
			}
		} else if ("Save Definition".equals(source.getText())) {
			// With a current file, Save writes straight to it with no dialog and leaves the label
			// as it is.
			if (curDefFile == null) {
				File path = chooseFile(JFileChooser.SAVE_DIALOG, "Save definition file");
				if (path != null) {
					saveDefinition(path);
					defStatus.setText("Definition file: " + path.getName());
				}
			} else {
				saveDefinition(curDefFile);
			}
		} else if ("Save As Definition".equals(source.getText())) {
			File path = chooseFile(JFileChooser.SAVE_DIALOG, "Save definition file");
			if (path != null) {
				saveDefinition(path);
				defStatus.setText("Definition file: " + path.getName());
			}
		} else if ("Content".equals(source.getText())) {
			HelpDialog helpBox = new HelpDialog(this, this);
			helpBox.pack();
			helpBox.show();
		} else if ("Exit".equals(source.getText())) {
			// Exits the JVM at once, without any prompt to save.
			System.exit(0);
		}
	}

	/**
	 * Non-modal dialog that shows help/introduction.htm from the classpath in a read-only editor
	 * pane; on failure it reports the URL and stays empty.
	 */
	protected static class HelpDialog extends JDialog { // Pop up open html file
		private final Linc linc;

		public HelpDialog(Linc linc, Frame p) {
			super(p, false);
			this.linc = linc;

			URL helpURL = null;
			try {
				JEditorPane helpPane = new JEditorPane();
				helpPane.setEditable(false);
				// helpURL is assigned inside the call so the error message can show it; a missing
				// resource leaves it null.
				helpPane.setPage(helpURL = Linc.class.getResource("help/introduction.htm"));
				JScrollPane scrollPane1 = new JScrollPane(helpPane);
				scrollPane1.setPreferredSize(new Dimension(600, 400));

				getContentPane().setLayout(new BorderLayout());
				getContentPane().add(scrollPane1, BorderLayout.CENTER);
				return;
			} catch (Exception excep) {
				linc.errMsg("Couldn't open help URL: " + helpURL);
			}

		}

	}

	/**
	 * A null parent centres the message on the screen rather than over the frame.
	 */
	protected void errMsg(String err) {
		JOptionPane.showMessageDialog(null, err, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static void main(String[] args) {
		// Create and set up the window.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JFrame frame = new Linc();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		// Display the window.
		frame.pack();
		frame.setVisible(true);
	}

	protected static class JDefText extends JTextPane { // Inserts text with the definition attributes
		private final Linc linc;

		protected JDefText(Linc linc) {
			this.linc = linc;
		}

		/**
		 * Forwards to its own document, always substituting the frame's defAttr for a.
		 */
		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {

			getDocument().insertString(offset, str, this.linc.defAttr);
		}

		/**
		 * Document variant that fixes the style of every insertion; it keeps its JDefText to reach
		 * the frame's defAttr.
		 */
		class Allowable extends DefaultStyledDocument {

			private final JDefText text;

			protected Allowable(JDefText dt) {
				text = dt;
			}

			/**
			 * The caller's attributes a are ignored. Every insertion, typed or pasted, comes out as
			 * Courier 14, and text.linc.defAttr is replaced with a fresh set on each call.
			 */
			public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException {

				text.linc.defAttr = new SimpleAttributeSet();
				StyleConstants.setFontFamily(text.linc.defAttr, "Courier");
				StyleConstants.setFontSize(text.linc.defAttr, 14);
				super.insertString(offs, str, text.linc.defAttr);
			}
		}
	}

	/**
	 * Every insertion, whether typed, pasted or loaded, uses the frame's defAttr as it stands at
	 * that moment instead of the caller's attributes.
	 */
	public static class LincDoc extends DefaultStyledDocument {
		private final Linc linc;

		public LincDoc(Linc linc) {
			this.linc = linc;
		}

		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {

			super.insertString(offset, str, linc.defAttr); // Use the definition attributes
		}

	}
}
