import java.awt.Color;
import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 ** styled document with syntax highlighting
 */
public class LincDoc extends DefaultStyledDocument
{

    /**
     * Default Attribute set
     */
    MutableAttributeSet defAttr;
	
    boolean isLincSymbol(char c){	
		if (Character.isLetterOrDigit(c)) return true;
		if ((c=='%')||(c=='&')||(c==';')||(c=='=')||(c=='>')||(c=='<')) return true;
		return false;
    }

    /**
     * Restyles every whole line touched by [off, off+len]: it resets them to plain black Courier
     * 14, then colours each scanner token. An empty document is left alone.
     */
    public void highlight(int off, int len){
		int docLen = this.getLength();
		if (docLen==0) return;
		String docText;
	
		try{
			docText = this.getText(0, docLen);
		}
		catch (BadLocationException e){
			System.out.println("BadLocation exception");
			return;
		}

		//correct position to lower('\n' or beginning)
		int start = ((off>0) ? off - 1 : 0);
		// Walk back to the previous newline; start then sits on it, or at 0. Starting at off-1
		// keeps a character typed just after a newline on the same line.
		for(;(start>=0)&&(docText.charAt(start)!='\n');--start);
		if (start<0) start=0;
		
		// One past the edit, kept within [0, docLen-1] before scanning forward.
		int end = off+len+1;
		if (end >= docLen) end = docLen-1;
		if (end <0) end = 0;
		
		//correct position to upper bound('\n' or end)
		for(;(end<docLen)&&(docText.charAt(end)!='\n');++end);
        if (end <0) end = 0;
        
		//get line information
		String lineText = docText.substring(start, end);
		// Nothing to style when the range is empty.
		if (lineText.length()==0) return;		
			
        //change the entire subdocument style
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attr, "Courier");
		StyleConstants.setFontSize(attr, 14);
		StyleConstants.setForeground(attr, Color.black);
		StyleConstants.setBold(attr, false);
		StyleConstants.setItalic(attr, false);
		this.setCharacterAttributes(start,end-start,attr,true);

        //use scanner to parse the chunk
        Scanner scanner = new Scanner();
		scanner.scanString(lineText);
		//retrieve the token positions, lengths and categories
		Vector pos = scanner.pos;
		Vector len1 = scanner.len;
		Vector cat = scanner.cat;

		for(int i=0;i<pos.size();++i) 
        {

           Integer currPos = (Integer) pos.elementAt(i);
			Integer currLen = (Integer) len1.elementAt(i);
			Integer currCat = (Integer) cat.elementAt(i);
			SimpleAttributeSet attr1 = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attr1, "Courier");
			StyleConstants.setFontSize(attr1, 14);
			StyleConstants.setBold(attr1, true);
			StyleConstants.setItalic(attr1, false);

            // Category 0 is dark red, 2 is italic dark grey, and 1 or any other value is blue.
            if (currCat.intValue() == 0) 
			StyleConstants.setForeground(attr1, Color.red.darker());
			  
			else if (currCat.intValue() == 1)	
            StyleConstants.setForeground(attr1, Color.blue);
            else if (currCat.intValue() == 2) 
            {
               StyleConstants.setForeground(attr1, Color.darkGray);
               StyleConstants.setItalic(attr1, true);
               // comments
            }
            else
            {
                StyleConstants.setForeground(attr1, Color.blue);

            }	
				
			// A comment is styled up to the next newline or the end of the document, whatever its
			// token length.
			if (currCat.intValue() == 2) {
               // comments run to the end of the line
                int leng = 0;
                for (int j=currPos.intValue()+start; (j < docLen) && docText.charAt(j) != '\n'; ++j)
                   ++leng;
                setCharacterAttributes(currPos.intValue()+start, leng, attr1, true);
            }
            else 
            setCharacterAttributes(currPos.intValue()+start, currLen.intValue(), attr1, true);
		}
	}	

    /**
     * Inserts text into the document with the default attributes and then syntax-colors the
     * affected lines.
     *
     * @param off The offset to insert the string >= 0.
     * @param str The string to insert & syntax color.
     * @param a   The AttributeSet for the inserted text (ignored; the default attributes are used).
     */
    public void insertString(int off, String str, AttributeSet a) throws BadLocationException
	{
		// The caller's attributes are replaced by Courier 14; highlight then adds the colours.
		defAttr = new SimpleAttributeSet();
		StyleConstants.setFontFamily(defAttr, "Courier");
		StyleConstants.setFontSize(defAttr, 14);
		super.insertString(off, str, defAttr);
				
		//always color beyond the main change!
		highlight(off, str.length());
    }

    /**
     * Re-colors the line around the removed text.
     *
     * @param e The current document event which has been posted.
     */
    protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent e)
	{
		// Only the offset survives a removal, so len 0 recolours just the line containing it.
		super.postRemoveUpdate(e);
		highlight(e.getOffset(), 0);
	}
}
/**
 ** end of LincDoc.java 
 */
