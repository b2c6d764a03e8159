/*
 * Applies each proof rule and tactic through the window, then checks the premises left under the
 * root, the leaf mark of a proved node, or the failure message with its reason on the Console tab.
 * start() opens a new window and makes an empty definition, since without one a rule is refused.
 * apply edits and acts on whichever node is selected now, so a test that goes on with the root
 * after a rule calls g.select() first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules and tactics, computed by the server that the program finds on PATH as tjsim. */
public class RuleTest {
	/**
	 * Natural numbers: z is one, and s X is one when X is; the induction, focusing and definition
	 * tests unfold these two clauses.
	 */
	static final String NAT = "nat z.\nnat (s X) := nat X.\n";
	static final String FAILED = "Query failed! See console for details.";
	Gui g;

	@Before
	public void start() throws Exception {
		g = new Gui();
		g.press("New Definition");
	}

	@After
	public void stop() throws Exception {
		g.dispose();
	}

	/** Applies a rule or tactic to the root, with this definition and sequent. */
	void apply(String def, String seq, String rule) throws Exception {
		Gui.onEdt(() -> {
			g.pane("Definition", 0).setText(def);
			return null;
		});
		g.setQuery(seq);
		JComboBox tactics = Gui.find(g.linc.getContentPane(), JComboBox.class, x -> true);
		// A name with no button is taken as a tactic: it is chosen in the combo box and run by
		// Apply, as with "focusing". Any other name, such as And-right, is pressed directly.
		boolean tactic = g.button(rule) == null;
		if (tactic) {
			Gui.onEdt(() -> {
				tactics.setSelectedItem(rule);
				return null;
			});
		}
		g.press(tactic ? "Apply" : rule);
	}

	static List<String> rows() throws Exception {
		JTable t = Gui.find(Gui.dialog(), JTable.class, x -> true);
		return Gui.onEdt(() -> {
			List<String> r = new java.util.ArrayList<>();
			for (int i = 0; i < t.getRowCount(); i++)
				r.add((String) t.getValueAt(i, 0));
			return r;
		});
	}

	/** Selects a row of the dialog's table and presses the button. */
	static void pick(int row, String button) throws Exception {
		JTable t = Gui.find(Gui.dialog(), JTable.class, x -> true);
		Gui.onEdt(() -> {
			t.setRowSelectionInterval(row, row);
			return null;
		});
		Gui.press(Gui.dialog(), button);
	}

	String console() {
		return g.pane("Console", 0).getText();
	}

	void assertChildren(String... seqs) {
		assertEquals(seqs.length, g.node().getChildCount());
		for (int i = 0; i < seqs.length; i++)
			assertEquals(seqs[i], g.sequent(i).getSeq());
	}

	@Test
	public void ruleWithoutInputGivesItsPremisesFirstSelected() throws Exception {
		apply("", "seq Root.\ngoal a & b.", "And-right");
		assertEquals("and-r", g.node().toString());
		assertChildren("seq Root_1.\ngoal a.\n", "seq Root_2.\ngoal b.\n");
		assertEquals("seq Root_1.\ngoal a.\n", g.query());
	}

	@Test
	public void provingRulesCloseTheNode() throws Exception {
		String[][] cases = { { "seq Root.\ngoal true.", "True" }, { "seq Root.\nhyp p X.\ngoal p X.", "Initial" },
				{ "seq Root.\ngoal s z = s z.", "Equality right" }, { "seq Root.\nhyp false.\ngoal a.", "False" } };
		for (String[] c : cases) {
			apply("", c[0], c[1]);
			// A closing rule shows no message, marks the root as a leaf and adds no children; c[1]
			// names the case that failed.
			assertEquals(c[1], List.of(), Gui.messages());
			assertTrue(c[1], g.sequent().getLeaf());
			assertEquals(0, g.node().getChildCount());
		}
	}

	@Test
	public void ruleThatDoesNotApplySaysWhyOnTheConsole() throws Exception {
		String[][] cases = { { "seq Root.\ngoal a.", "Or-right1", "the goal is not of the form A ; B" },
				{ "seq Root.\ngoal a = b.", "Equality right", "not closed by eq-r" },
				{ "seq Root.\nhyp a.\ngoal b.", "Initial", "not closed by init" },
				{ "seq Root.\ngoal a &.", "True", "the sequent: " } };
		// Each case gives the one failure box, names its reason on the console and leaves the root
		// an open node; the last sequent cannot be parsed.
		for (String[] c : cases) {
			apply("", c[0], c[1]);
			assertEquals(List.of(FAILED), Gui.messages());
			assertTrue(console(), console().contains(c[2]));
			assertEquals("Open node", g.node().toString());
		}
	}

	@Test
	public void ruleOnAChosenHypothesisListsTheFittingOnesAndAppliesInPlace() throws Exception {
		apply("", "seq Root.\nhyp c ; d.\nhyp (a & b) & e.\nhyp f.\ngoal c.", "And-left");
		// The dialog offers only the hypotheses of the rule's shape: of the three, just the
		// conjunction.
		assertEquals(List.of("(a & b) & e"), rows());
		Gui.press(Gui.dialog(), "Select");
		// The chosen conjunction is replaced, where it stood, by its two parts, and the other
		// hypotheses keep their order.
		assertChildren("seq Root_1.\nhyp c ; d.\nhyp a & b.\nhyp e.\nhyp f.\ngoal c.\n");
		g.select();
		assertEquals("(a & b) & e", g.pane("Query", 1).getText());

		g.press("Or-left");
		assertEquals(List.of("c ; d"), rows());
		// Cancelling the choice shows no message and leaves the root's rule as it was. Equality
		// left finds no equation and reports that instead.
		Gui.press(Gui.dialog(), "Cancel");
		assertEquals(List.of(), Gui.messages());
		assertEquals("and-l", g.node().toString());

		g.press("Equality left (unification)");
		assertEquals(List.of("Could not find hypotheses."), Gui.messages());
	}

	@Test
	public void leftRulesSplitRemoveCopyAndOpenTheHypothesis() throws Exception {
		String seq = "seq Root.\nhyp a => b.\nhyp sigma x\\ p x X.\ngoal c.\n";
		// Implication-left gives a premise proving a and one using b. Existential-left opens sigma
		// with X1, as X is taken. Weakening drops the hypothesis, and Contraction doubles it in
		// place.
		String[][] cases = { { "Implication-left", "a => b", "seq Root_1.\nhyp sigma x\\ p x X.\ngoal a.\n",
				"seq Root_2.\nhyp b.\nhyp sigma x\\ p x X.\ngoal c.\n" },
				{ "Existential-left", "sigma x\\ p x X", "seq Root_1.\nhyp a => b.\nhyp p X1 X.\ngoal c.\n" },
				{ "Weakening", "a => b", "seq Root_1.\nhyp sigma x\\ p x X.\ngoal c.\n" },
				{ "Contraction", "a => b", "seq Root_1.\nhyp a => b.\nhyp a => b.\nhyp sigma x\\ p x X.\ngoal c.\n" } };
		for (String[] c : cases) {
			apply("", seq, c[0]);
			// The row is found by the hypothesis text, so no case depends on the order of the
			// list; g.select() then returns to the root for the next case.
			pick(rows().indexOf(c[1]), "Select");
			assertChildren(java.util.Arrays.copyOfRange(c, 2, c.length));
			g.select();
		}
	}

	@Test
	public void equalityLeftAppliesTheUnifierOrProves() throws Exception {
		// Unifying s X with s (f Y) binds X to f Y, and that binding is applied to the whole
		// sequent once the equation is removed.
		apply("", "seq Root.\nhyp s X = s (f Y).\ngoal p X.", "Equality left (unification)");
		Gui.press(Gui.dialog(), "Select");
		assertChildren("seq Root_1.\ngoal p (f Y).\n");
		g.select();
		// s X = X has no unifier, since X occurs in s X, so the rule leaves no premise and the
		// node is proved.
		apply("", "seq Root.\nhyp s X = X.\ngoal p X.", "Equality left (unification)");
		Gui.press(Gui.dialog(), "Select");
		assertTrue(g.sequent().getLeaf());
	}

	@Test
	public void ruleWithATypedTermPrefillsTheLastTermAndFailsOnAnEmptyOne() throws Exception {
		apply("", "seq Root.\ngoal sigma x\\ p x & q x.", "Existential-right");
		Gui.answer("f a", "OK");
		assertChildren("seq Root_1.\ngoal p (f a) & q (f a).\n");
		g.select();
		assertEquals("f a", g.pane("Query", 2).getText());
		g.select(0);

		g.setQuery("seq Root_1.\ngoal sigma y\\ r y.");
		g.press("Existential-right");
		// The dialog opens holding the last term typed, so pressing OK at once reuses f a, and the
		// premise is named Root_1_1.
		assertEquals("f a", Gui.find(Gui.dialog(), JTextPane.class, x -> true).getText());
		Gui.press(Gui.dialog(), "OK");
		assertEquals("seq Root_1_1.\ngoal r (f a).\n", g.query());

		// An empty term and a term that cannot be parsed both fail, each time from the node
		// Root_1_1 set up again.
		for (String[] c : new String[][] { { "", "no term was given" }, { "a &", "the term (a &): " } }) {
			g.setQuery("seq Root_1_1.\ngoal sigma y\\ r y.");
			g.press("Existential-right");
			Gui.answer(c[0], "OK");
			assertEquals(List.of(FAILED), Gui.messages());
			assertTrue(console(), console().contains(c[1]));
		}
	}

	@Test
	public void universalRightOpensWithAFreshEigenvariable() throws Exception {
		apply("", "seq Root.\nhyp q X.\ngoal pi x\\ p x X.", "Universal-right");
		// The eigenvariable is X1 because X already occurs in the hypothesis.
		assertChildren("seq Root_1.\nhyp q X.\ngoal p X1 X.\n");
	}

	@Test
	public void definitionRightUnfoldsDownToTrueAndLeftCasesOnTheClauses() throws Exception {
		// Each press unfolds the premise just selected and removes one s: nat (s (s z)) becomes
		// nat (s z), then nat z, then true, and each name gains _1.
		apply(NAT, "seq Root.\ngoal nat (s (s z)).", "Definition right");
		assertEquals("seq Root_1.\ngoal nat (s z).\n", g.query());
		g.press("Definition right");
		assertEquals("seq Root_1_1.\ngoal nat z.\n", g.query());
		g.press("Definition right");
		assertEquals("seq Root_1_1_1.\ngoal true.\n", g.query());
		g.select();

		apply(NAT, "seq Root.\nhyp nat (s N).\nhyp nat M.\ngoal nat N.", "Definition left");
		assertEquals(List.of("nat (s N)", "nat M"), rows());
		// Select, with no row picked, takes the first row, nat (s N), which the s clause unfolds
		// to nat N.
		Gui.press(Gui.dialog(), "Select");
		assertChildren("seq Root_1.\nhyp nat N.\nhyp nat M.\ngoal nat N.\n");
		g.select();

		// nat (f N) matches no clause head, so case analysis leaves no premise and proves the
		// node.
		apply(NAT, "seq Root.\nhyp nat (f N).\ngoal a.", "Definition left");
		Gui.press(Gui.dialog(), "Select");
		assertTrue(g.sequent().getLeaf());
	}

	@Test
	public void definitionRulesFailOnUndefinedOrUnmatchedGoals() throws Exception {
		String[][] cases = { { "seq Root.\ngoal nat a.", "no clause matches" },
				{ "seq Root.\ngoal even z.", "even is not defined" }, { "seq Root.\ngoal a & b.", "not an atom" } };
		for (String[] c : cases) {
			apply(NAT, c[0], "Definition right");
			assertEquals(List.of(FAILED), Gui.messages());
			assertTrue(console(), console().contains(c[1]));
		}
		apply(NAT, "seq Root.\nhyp even z.\ngoal a.", "Definition left");
		assertEquals(List.of("Could not find hypotheses."), Gui.messages());
	}

	static final String MEMBER = "member X (cons X L).\nmember X (cons Y L) := member X L.\nlist nil.\n";

	@Test
	public void clauseTacticUnfoldsWithTheChosenClauseOrAll() throws Exception {
		String seq = "seq Root.\ngoal member a (cons a nil).";
		String tactic = "definition-right with instantiation";
		apply(MEMBER, seq, tactic);
		assertEquals(List.of("member X (cons X L)", "member X (cons Y L) := member X L"), rows());
		pick(1, "Select");
		assertEquals("def-r-select", g.node().toString());
		assertChildren("seq Root_1.\ngoal member a nil.\n");

		// Instantiate, with no row picked, unfolds by the first clause to true. Try All unfolds by
		// both clauses and joins them with ;. The root is selected again before each run.
		for (String[] c : new String[][] { { "Instantiate", "def-r-one", "seq Root_1.\ngoal true.\n" },
				{ "Try All", "def-r-inst", "seq Root_1.\ngoal true ; member a nil.\n" } }) {
			g.select();
			apply(MEMBER, seq, tactic);
			Gui.press(Gui.dialog(), c[0]);
			assertEquals(c[1], g.node().toString());
			assertChildren(c[2]);
		}

		g.select();
		apply(MEMBER, seq, tactic);
		// Cancelling this clause dialog counts as a failed query, unlike cancelling a hypothesis
		// choice.
		Gui.press(Gui.dialog(), "Cancel");
		assertEquals(List.of("Query failed! See console for details."), Gui.messages());

		apply(MEMBER, "seq Root.\ngoal member a nil.", tactic);
		assertEquals(FAILED, Gui.messages().get(0));
		assertTrue(console(), console().contains("no clause matches"));
	}

	@Test
	public void inductionAndCoinductionGiveTheirPremisesAndCheckTheArity() throws Exception {
		apply(NAT, "seq Root.\nhyp nat N.\ngoal p N.", "Induction");
		// With the invariant x\ nat x for N there is one premise for each clause of nat, whose
		// goal is the invariant at the clause head, and a last one where the hypothesis becomes
		// the invariant at N.
		Gui.answer("x\\ nat x", "Select");
		assertChildren("seq Root_1.\nhyp true.\ngoal nat z.\n", "seq Root_2.\nhyp nat X.\ngoal nat (s X).\n",
				"seq Root_3.\nhyp nat N.\ngoal p N.\n");
		g.select();

		apply(NAT, "seq Root.\ngoal nat N.", "Co-induction");
		Gui.answer("x\\ nat x", "OK");
		// Co-induction gives the invariant at N as the goal, plus a premise that the invariant at
		// a fresh X implies the disjunction of the clauses, each with X equated to that clause's
		// argument.
		assertChildren("seq Root_1.\ngoal nat N.\n",
				"seq Root_2.\nhyp nat X.\ngoal X = z & true ; sigma X1\\ X = s X1 & nat X1.\n");
		g.select();

		apply(NAT, "seq Root.\nhyp nat N.\ngoal p N.", "Induction");
		Gui.answer("x\\ y\\ nat x", "Select");
		assertEquals(List.of(FAILED), Gui.messages());
		assertTrue(console(), console().contains("must bind 1 variable(s)"));
	}

	@Test
	public void focusingLeavesTheOpenPremisesOrProves() throws Exception {
		apply(NAT, "seq Root.\ngoal pi x\\ nat x => nat (s x).", "focusing");
		assertChildren("seq Root_1.\nhyp nat X.\ngoal nat (s X).\n");
		g.select();

		// Allowing equality left lets the hypothesis s X = s z be used, which proves the node;
		// plain focusing on the same sequent below finds no rule.
		apply(NAT, "seq Root.\nhyp s X = s z.\ngoal X = z.", "focusing with equality left");
		assertTrue(g.sequent().getLeaf());
		assertEquals("focus-eql", g.node().toString());

		apply(NAT, "seq Root.\nhyp s X = s z.\ngoal X = z.", "focusing");
		assertEquals(List.of(FAILED), Gui.messages());
		assertTrue(console(), console().contains("no rule applies"));
	}
}
