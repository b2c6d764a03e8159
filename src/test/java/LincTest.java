/*
 * Runs the Linc window end to end through Gui, which builds it on the Swing event thread, finds
 * buttons and menu items by their text or tool tip, and answers modal dialogs. Each test gets a
 * new window, and stop() disposes every window, so a dialog that a failed test leaves open cannot
 * block the next test. A press only queues the click, so a dialog it opens must then be answered
 * with choose, answer or messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The window's jobs: start, definitions, derivations, the tree, colouring, help and exit. */
public class LincTest {
	Gui g;

	@Before
	public void start() throws Exception {
		g = new Gui();
	}

	@After
	public void stop() throws Exception {
		g.dispose();
	}

	/**
	 * A temporary file holding text, deleted when the JVM exits, for the file chooser to load from
	 * or save to.
	 */
	static File file(String text) throws Exception {
		File f = File.createTempFile("linc", ".txt");
		f.deleteOnExit();
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	public void startShowsTheWindowWithItsTreeTabsToolbarsMenusAndStatus() throws Exception {
		assertEquals("Basic Linc", g.linc.getTitle());
		assertEquals("Open node", g.node().toString());
		assertEquals("seq Root. \ngoal true.", g.query());
		assertEquals("Query", g.linc.tabPane.getTitleAt(0));
		assertEquals("Console", g.linc.tabPane.getTitleAt(1));
		for (String b : new String[] { "True", "Contraction", "Definition left", "Co-induction", "Apply",
				"New derivation", "Load derivation", "Save derivation", "Save As derivation", "Exit",
				"New Definition", "Load Definition", "Save Definition", "Save As Definition", "Content" })
			assertNotNull(b, g.button(b));
		// An ImageIcon whose image could not be read has width -1, so a positive width shows that
		// the toolbar icon really loaded.
		assertTrue(((ImageIcon) g.button("And-right").getIcon()).getIconWidth() > 0);
		assertEquals(3, Gui.find(g.linc.getContentPane(), JComboBox.class, x -> true).getItemCount());
		assertEquals("Derivation file: [new]", g.linc.drvStatus.getText());
		assertEquals("Definition file: [none]", g.linc.defStatus.getText());
	}

	@Test
	public void definitionMenuMakesLoadsAndSavesTheDefinition() throws Exception {
		// With no definition yet, a rule is refused with a message box, which messages() reads and
		// closes with OK.
		g.press("And-right");
		assertEquals(List.of("No Definition loaded yet!"), Gui.messages());

		g.press("New Definition");
		assertEquals("Definition", g.linc.tabPane.getTitleAt(2));
		assertEquals("", g.pane("Definition", 0).getText());
		assertEquals("Definition file: [new]", g.linc.defStatus.getText());

		String def = "nat z.\nnat (s X) := nat X.\n";
		File f = file(def);
		g.press("Load Definition");
		Gui.choose(f);
		assertEquals(def, g.pane("Definition", 0).getText());
		assertEquals("Definition file: " + f.getName(), g.linc.defStatus.getText());

		Gui.onEdt(() -> {
			g.pane("Definition", 0).setText("nat z.\n");
			return null;
		});
		// Save writes to the loaded file without asking, while Save As asks through a chooser and
		// moves the status line to the new file.
		g.press("Save Definition");
		assertEquals("nat z.\n", Files.readString(f.toPath()));
		File other = file("");
		g.press("Save As Definition");
		Gui.choose(other);
		assertEquals("nat z.\n", Files.readString(other.toPath()));
		assertEquals("Definition file: " + other.getName(), g.linc.defStatus.getText());
	}

	@Test
	public void derivationSavedLoadsBackWholeAndOtherFilesAreRefused() throws Exception {
		g.press("New Definition");
		g.setQuery("seq Root.\ngoal a & b.");
		g.press("And-right");
		File f = file("");
		g.press("Save As derivation");
		Gui.choose(f);
		assertEquals("Derivation file: " + f.getName(), g.linc.drvStatus.getText());

		g.press("New derivation");
		assertEquals(0, g.node().getChildCount());
		assertEquals("Derivation file: [new]", g.linc.drvStatus.getText());

		g.press("Load derivation");
		Gui.choose(f);
		assertEquals("and-r", g.sequent().getRule());
		assertEquals("seq Root.\ngoal a & b.", g.sequent().getSeq());
		assertEquals("seq Root_2.\ngoal b.\n", g.sequent(1).getSeq());

		// A plain text file is not a saved derivation: loading it is refused, and the tree keeps
		// the root and-r with its two children.
		g.press("Load derivation");
		File text = file("nat z.\n");
		Gui.choose(text);
		assertEquals(List.of("IO exception in loading file " + text.getName()), Gui.messages());
		assertEquals("and-r", g.sequent().getRule());
		assertEquals(2, g.node().getChildCount());
	}

	@Test
	public void selectingANodeShowsItsSequentAndKeepsTheEditsOfTheNodeLeft() throws Exception {
		g.press("New Definition");
		g.setQuery("seq Root.\nhyp pi x\\ p x.\ngoal c.");
		g.press("Universal-left");
		// The term s z goes into the dialog's editable pane. The first premise is then selected,
		// so the query shows it.
		Gui.answer("s z", "Select");
		assertEquals("pi-l", g.node().toString());
		assertEquals("seq Root_1.\nhyp p (s z).\ngoal c.\n", g.query());

		g.select();
		assertEquals("seq Root.\nhyp pi x\\ p x.\ngoal c.", g.query());
		assertEquals("pi x\\ p x", g.pane("Query", 1).getText());
		assertEquals("s z", g.pane("Query", 2).getText());

		// The root is edited, left and selected again. The query must then show the edited text,
		// not the sequent the rule was applied to.
		g.setQuery("seq Root.\ngoal c.");
		g.select(0);
		g.select();
		assertEquals("seq Root.\ngoal c.", g.query());
	}

	/**
	 * Attributes of the first character where token first occurs in text. For "a &" in the test
	 * below, that is the a after goal, at index 21.
	 */
	static AttributeSet at(JTextPane p, String text, String token) {
		return p.getStyledDocument().getCharacterElement(text.indexOf(token)).getAttributes();
	}

	@Test
	public void queryPaneColoursKeywordsOperatorsAndComments() throws Exception {
		// Scanner makes seq and goal keywords, & and => operators, and the text from % to the end
		// of the line a comment. The asserts fix the colour of each, and black for a plain name.
		String text = "seq R. % a note\ngoal a & b => c.\n";
		g.setQuery(text);
		JTextPane p = g.pane("Query", 0);
		assertEquals(Color.red.darker(), StyleConstants.getForeground(at(p, text, "goal")));
		assertEquals(Color.red.darker(), StyleConstants.getForeground(at(p, text, "seq")));
		assertEquals(Color.blue, StyleConstants.getForeground(at(p, text, "&")));
		assertEquals(Color.blue, StyleConstants.getForeground(at(p, text, "=>")));
		assertEquals(Color.black, StyleConstants.getForeground(at(p, text, "a &")));
		AttributeSet note = at(p, text, "note");
		assertEquals(Color.darkGray, StyleConstants.getForeground(note));
		assertTrue(StyleConstants.isItalic(note));

		g.setQuery("goal a &");
		assertEquals(Color.blue, StyleConstants.getForeground(at(p, "goal a &", "&")));
	}

	@Test
	public void helpContentOpensTheHelpPage() throws Exception {
		g.press("Content");
		JEditorPane page = Gui.find(Gui.dialog(), JEditorPane.class, x -> true);
		for (int i = 0; i < 50 && page.getDocument().getLength() == 0; i++)
			Thread.sleep(100);
		assertTrue(page.getText().contains("Basic Linc"));
	}

	@Test
	public void exitFromTheMenuOrTheWindowEndsTheProgram() throws Exception {
		// Exit ends the JVM, so each way runs Gui.main in a new JVM on this class path. Gui.main
		// exits with 3 if the program is still running after 20 seconds, so only the program's own
		// exit gives 0, within the 30 seconds waited.
		for (String how : new String[] { "menu", "close" }) {
			Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "Gui", how)
					.inheritIO().start();
			assertTrue(how, p.waitFor(30, TimeUnit.SECONDS));
			assertEquals(how, 0, p.exitValue());
		}
	}
}
