import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/*
  DerivationView displays the derivation tree.  It lets the user
  choose a sequent to work on (simply by picking up on a sub branch of
  the derivation tree).  When a node is selected before calling
  another node, the current sequent being displayed will be stored
  first.
*/
public class DerivationView extends JPanel {
  private JTree tree;
  private DefaultMutableTreeNode cur_node = null;
  private Linc parent;
  private DefaultTreeModel treeModel;

  /*
    Create a tree with Root, which is a trivial sequent that makes
    the proof work.  The purpose of Root is to make it easy to store
    and retrieve information in the display tree.
  */
  public DerivationView(Linc p) {
    parent = p;
    // The root holds a trivial sequent whose goal is true. The real derivation hangs below it.
    Sequent seq = new Sequent("seq Root. \ngoal true.");
    DefaultMutableTreeNode root =  new DefaultMutableTreeNode(seq);
    treeModel = new DefaultTreeModel(root);
    cur_node = root;
    tree = new JTree(treeModel);
    tree.getSelectionModel().setSelectionMode
      (TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setCellRenderer(new MyTreeRenderer(this));

    tree.addTreeSelectionListener(new TreeSelectionListener () {
      public void valueChanged(TreeSelectionEvent e) {
	// Single-tree selection, so the last path component is the only selected node. It is null when
	// the selection is cleared.
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
	if (node == null) return;
	if (cur_node != null) {
	  /* first store the current sequent */
	  Sequent s = (Sequent) cur_node.getUserObject();
	  // Editor text is parsed back into the node being left before cur_node moves at the end of
	  // this handler. Reversing the order would write it into the new node.
	  s.parse(parent.getSequent());
	  cur_node.setUserObject(s);
	}
	Sequent s = (Sequent) node.getUserObject();

	cur_node = node;
	parent.displaySequent(s);
      }});
  
    JScrollPane scrollPane = new JScrollPane(tree);
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
    
    setBorder(BorderFactory.createCompoundBorder
              (BorderFactory.createTitledBorder("Derivation"),
               BorderFactory.createEmptyBorder(5,5,5,5)));
  }

  public void newDerivation() {
    cur_node = null;
    Sequent seq = new Sequent("seq Root. \ngoal true.");
    DefaultMutableTreeNode root =  new DefaultMutableTreeNode(seq);
    treeModel = new DefaultTreeModel(root);
    tree.setModel(treeModel);
    // The new root becomes current right away, so writeFile and addNewSequents work without a
    // selection event.
    cur_node = (DefaultMutableTreeNode)treeModel.getRoot();
    parent.displaySequent(seq);
    tree.updateUI();
  }

  /*
    Write out the derivation to a file
   */
  public boolean writeFile(File file) {
    // After loadFile, cur_node stays null until the user selects a node, so saving is refused
    // until then.
    if (cur_node == null)
      return false;
    Sequent s = (Sequent) cur_node.getUserObject();
    /* since the display of a node is edited by the user,
       before saving the tree to file, the current sequent
       is updated to make sure its sentence is current. 
    */
    s.parse(parent.getSequent());
    cur_node.setUserObject(s);
      
    try (FileOutputStream out = new FileOutputStream(file)) {
      ObjectOutputStream oos = 
        new ObjectOutputStream(out);
      // The whole model is serialized, so every Sequent user object must be serializable.
      oos.writeObject(treeModel);
      oos.close();
      return true;
    } catch (IOException e) {
      parent.errMsg("Writing file " + file.getName() + " failed");
      return false;
    }
    
  }

  /*
   Load a derivation from a file
  */
  public boolean loadFile(File file) {
    DefaultTreeModel tmpModel = null; 
    try (FileInputStream in = new FileInputStream(file)) {
      ObjectInputStream ois = 
        new ObjectInputStream(in);
      // The filter is installed before readObject, so every class in the stream passes through
      // filterDerivationClass.
      ois.setObjectInputFilter(DerivationView::filterDerivationClass);
      tmpModel = (DefaultTreeModel) ois.readObject();
      ois.close();
      treeModel.reload();
    } catch (IOException e) {
      parent.errMsg("IO exception in loading file " + file.getName());
      return false;
    } catch (ClassNotFoundException | ClassCastException e) {
      parent.errMsg("Wrong file format");
      return false;
    }

    if (tmpModel == null) {
      parent.errMsg("Loading file " + file.getName() + " failed");
      return false;
    }

    treeModel = tmpModel;
    tree.setModel(treeModel);
    tree.updateUI();
    // With no current node, the first selection in the loaded tree has nothing to store back.
    // Editor text from the old tree is therefore not written into it.
    cur_node = null;
    return true;
  }
  
  
  /*
    Add a list of new sequents to a node in the tree.
    It also updates user object in the present current
    sequent. 
    When sequents is empty, the current sequent
    has been proven true (pending the judgement of the 
    theorem prover). 
    When one or more sequents are added to a node the first new
    sequent is selected
   */
  public void addNewSequents(String rule, String main_form, String exp, String[] sequents) {
    System.out.println("entering addNewSequents");
    System.out.println("Number of sequents: ");
    System.out.println(sequents.length);
 
   if (cur_node == null) {
      System.err.println("addNewSequents: cur_node is null");
      return;
    }

    TreePath path = new TreePath(treeModel.getPathToRoot(cur_node));
    if (path == null) {
      System.out.println("addNewSequents: path is null");
      return;
    }
    
    DefaultMutableTreeNode n = null;
    DefaultMutableTreeNode st = cur_node;
    // Earlier children are removed first, so applying a rule again to the same node replaces its
    // previous subgoals. Index 0 is removed each time because removal shifts the remaining
    // children down.
    int count =  treeModel.getChildCount(st);
    
    while (count > 0) {
      n = (DefaultMutableTreeNode) treeModel.getChild(st, 0);
      treeModel.removeNodeFromParent(n);
      count--;
    }    

    count = 0;
    for (int i = 0; i < sequents.length; i++) {
      /* This is to avoid any unrecognized lines (blank line 
         not caught by sequents.length */
      if (sequents[i].indexOf("seq") != -1) {
	// Only strings containing "seq" become child nodes. count is the number of subgoals actually
	// added.
	count++;
	n = new DefaultMutableTreeNode (new Sequent(sequents[i]));
	treeModel.insertNodeInto(n, st, st.getChildCount());
	TreePath npath = path.pathByAddingChild(n);
	tree.makeVisible(npath);
      }
    }
    
    Sequent seq = (Sequent) st.getUserObject();
    
    // No subgoals means the node is closed. The leaf flag then makes the renderer show leafIcon.
    if (count == 0) {
      seq.setLeaf(Boolean.TRUE);
    } else {
      seq.setLeaf(Boolean.FALSE);
    }
    seq.setMainForm(main_form);
    seq.setRule(rule);
    seq.setExp(exp);
    st.setUserObject(seq);
    
    if (count == 0) {
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
    } else {
      // Selecting the first child fires the selection listener. That stores the editor text into
      // cur_node and makes the child current.
      TreePath child_path = path.pathByAddingChild(treeModel.getChild(cur_node, 0));
      tree.setSelectionPath(child_path);
      tree.scrollPathToVisible(child_path);
    }
    tree.updateUI();
  }


  /*
   Return the present node in the tree
  */
  public DefaultMutableTreeNode getCurrentNode() {
    return cur_node;
  }

  /*
   Classes that may appear in a stored derivation tree
  */
  private static ObjectInputFilter.Status filterDerivationClass(ObjectInputFilter.FilterInfo info) {
    Class<?> c = info.serialClass();
    if (c == null)
      return ObjectInputFilter.Status.UNDECIDED;
    while (c.isArray())
      c = c.getComponentType();
    if (c.isPrimitive())
      return ObjectInputFilter.Status.ALLOWED;
    String pkg = c.getPackageName();
    // Comparing the class loader as well keeps a same-named package from another loader out.
    if ((pkg.equals(DerivationView.class.getPackageName())
         && c.getClassLoader() == DerivationView.class.getClassLoader())
        || pkg.equals("java.lang") || pkg.equals("java.util")
        || pkg.equals("javax.swing.tree") || pkg.equals("javax.swing.event"))
      return ObjectInputFilter.Status.ALLOWED;
    return ObjectInputFilter.Status.REJECTED;
  }

  private static class MyTreeRenderer extends DefaultTreeCellRenderer {
    ImageIcon leafIcon;
    ImageIcon nodeIcon;
    ImageIcon openNodeIcon;
    private final DerivationView view;

    public MyTreeRenderer(DerivationView v) {
      view = v;
      // Icons are looked up relative to Linc's location on the class path.
      URL iconUrl = Linc.class.getResource("leaf.gif");
      Image img  = Toolkit.getDefaultToolkit().getImage(iconUrl);
      leafIcon = new ImageIcon(img);

      iconUrl = Linc.class.getResource("node.gif");
      img  = Toolkit.getDefaultToolkit().getImage(iconUrl);
      nodeIcon = new ImageIcon(img);

      iconUrl = Linc.class.getResource("opennode.gif");
      img  = Toolkit.getDefaultToolkit().getImage(iconUrl);
      openNodeIcon = new ImageIcon(img);
    }

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
      super.getTreeCellRendererComponent
        (tree, value, sel, expanded, leaf, row, hasFocus);

      // A Sequent marked as a leaf always gets leafIcon. A childless node that is not marked gets
      // openNodeIcon.
      if (isSequentLeaf(value)) {
        setIcon(leafIcon);
      } else if (!leaf) {
        setIcon(nodeIcon);
      } else {
        setIcon(openNodeIcon);
      }
      return this;
    }

    protected boolean isSequentLeaf(Object value) {
      // Every node's user object must be a Sequent, or the cast fails while painting.
      Sequent s = (Sequent) ((DefaultMutableTreeNode) value).getUserObject();
      if (s.getLeaf())
        return true;
      else
        return false;
    }
  }




}
