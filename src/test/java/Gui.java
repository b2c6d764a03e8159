import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/** Drives a Linc window the way a user does, and answers its modal dialogs. */
class Gui {
	final Linc linc;

	Gui() throws Exception {
		linc = onEdt(() -> {
			Linc l = new Linc();
			l.pack();
			l.setVisible(true);
			return l;
		});
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] out = new Object[1];
		Exception[] err = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				out[0] = c.call();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
		return (T) out[0];
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
		Component[] cs = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : cs) {
			if (type.isInstance(c) && p.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, p);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** A button or menu item of the window, by its text or tool tip. */
	AbstractButton button(String name) {
		Predicate<AbstractButton> p = b -> name.equals(b.getText()) || name.equals(b.getToolTipText());
		AbstractButton b = find(linc.getJMenuBar(), AbstractButton.class, p);
		return b != null ? b : find(linc.getContentPane(), AbstractButton.class, p);
	}

	/** Presses it as the user does; a modal dialog it opens is then answered from the test. */
	void press(String name) throws Exception {
		AbstractButton b = button(name);
		SwingUtilities.invokeLater(b::doClick);
		onEdt(() -> null);
	}

	static void press(Container dialog, String text) throws Exception {
		AbstractButton b = find(dialog, AbstractButton.class, x -> text.equals(x.getText()));
		SwingUtilities.invokeLater(b::doClick);
		onEdt(() -> null);
	}

	/** The modal dialog now showing, other than a message. */
	static JDialog dialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JOptionPane.class, x -> true) == null)
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** Types into the dialog's editable pane and presses the button. */
	static void answer(String text, String button) throws Exception {
		JDialog d = dialog();
		JTextPane p = find(d, JTextPane.class, x -> x.isEditable());
		onEdt(() -> {
			p.setText(text);
			return null;
		});
		press(d, button);
	}

	/** The messages shown since the last action, each closed in turn. */
	static List<String> messages() throws Exception {
		List<String> out = new ArrayList<>();
		for (boolean more = true; more;) {
			onEdt(() -> null);
			more = false;
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? find((Container) w, JOptionPane.class, x -> true) : null;
				if (p != null) {
					out.add(String.valueOf(p.getMessage()));
					press((Container) w, "OK");
					more = true;
				}
			}
		}
		return out;
	}

	/** Answers the file chooser that the last menu item opened. */
	static void choose(File f) throws Exception {
		JFileChooser c = find(dialog(), JFileChooser.class, x -> true);
		SwingUtilities.invokeLater(() -> {
			c.setSelectedFile(f);
			c.approveSelection();
		});
		onEdt(() -> null);
	}

	JTree tree() {
		return find(linc.getContentPane(), JTree.class, x -> true);
	}

	DefaultMutableTreeNode node(int... path) {
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree().getModel().getRoot();
		for (int i : path)
			n = (DefaultMutableTreeNode) n.getChildAt(i);
		return n;
	}

	Sequent sequent(int... path) {
		return (Sequent) node(path).getUserObject();
	}

	void select(int... path) throws Exception {
		onEdt(() -> {
			tree().setSelectionPath(new javax.swing.tree.TreePath(node(path).getPath()));
			return null;
		});
	}

	/** The text panes of a tab: Query holds the sequent, main formula and input expression. */
	JTextPane pane(String tab, int i) {
		JTabbedPane tabs = linc.tabPane;
		Container c = (Container) tabs.getComponentAt(tabs.indexOfTab(tab));
		List<JTextPane> panes = new ArrayList<>();
		find(c, JTextPane.class, x -> !panes.add(x));
		return panes.get(i);
	}

	String query() {
		return pane("Query", 0).getText();
	}

	void setQuery(String text) throws Exception {
		onEdt(() -> {
			pane("Query", 0).setText(text);
			return null;
		});
	}

	void dispose() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	/** Starts the program from its main, then exits from the menu or by closing the window. */
	public static void main(String[] args) throws Exception {
		Linc.main(args);
		SwingUtilities.invokeLater(() -> {
			Frame f = Frame.getFrames()[0];
			if (args[0].equals("menu"))
				find(((Linc) f).getJMenuBar(), AbstractButton.class, b -> "Exit".equals(b.getText())).doClick();
			else
				f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		});
		Thread.sleep(20000);
		System.exit(3);
	}
}
