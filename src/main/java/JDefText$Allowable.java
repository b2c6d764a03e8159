import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

  class Allowable extends DefaultStyledDocument {

    private final JDefText text;
    
    protected Allowable(JDefText dt) {
      text = dt;
    }
    
    /**
     * The caller's attributes a are ignored. Every insertion, typed or pasted, comes out as
     * Courier 14, and text.defAttr is replaced with a fresh set on each call.
     */
    public void insertString(int offs, String str, AttributeSet a) 
      throws BadLocationException {

      text.defAttr = new SimpleAttributeSet();
      StyleConstants.setFontFamily(text.defAttr, "Courier");
      StyleConstants.setFontSize(text.defAttr, 14);  
      super.insertString(offs, str, text.defAttr); 
    }
  }
